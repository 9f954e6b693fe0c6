/*
 * Shows, read-only, the recipient and delivery address stored on an OrderHistory, which the caller
 * must assign to mOrderHistory before the fragment's activity is created; createControl copies its
 * fields into the layout, and the OK button only goes back.
 */
package com.branevel.haitao.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.branevel.haitao.R;
import com.branevel.haitao.network.object.OrderHistory;

public class AddressViewFragment extends BaseFragment
{
    /**
     * Must be non-null by onActivityCreated, because createControl reads its fields without
     * checks.
     */
    public OrderHistory mOrderHistory;

    private TextView idName;
    private TextView idPhone;
    private TextView idFixPhone;
    private TextView idAddressDetail;
    private TextView idArea;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_address_view, container, false);
    }

    @Override
    public boolean onBackPressed()
    {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        final TextView viewTitle = (TextView) mActivity.findViewById(R.id.main_title);
        viewTitle.setText("收货地址");

        createControl();
    }

    private void createControl()
    {
        idName = (TextView) mActivity.findViewById(R.id.idName);
        idName.setText(mOrderHistory.realname);

        idPhone = (TextView) mActivity.findViewById(R.id.idPhone1);
        idPhone.setText(mOrderHistory.handphone);

        idFixPhone = (TextView) mActivity.findViewById(R.id.idFixPhone);
        idFixPhone.setText(mOrderHistory.phone);

        idAddressDetail = (TextView) mActivity.findViewById(R.id.idAddressDetail);
        // Joins a string-resource prefix, the district and the street address with single spaces;
        // the district is shown again on its own in idArea.
        idAddressDetail.setText(mActivity.getString(R.string.prefix_district_address) + " " + mOrderHistory.district + " " + mOrderHistory.address);

        idArea = (TextView) mActivity.findViewById(R.id.idArea);
        idArea.setText(mOrderHistory.district);

        Button btnOK = (Button) mActivity.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mActivity.onBackPressed();
            }
        });
    }
}
