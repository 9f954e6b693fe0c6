/*
 * Shows shipment tracking for one order: the carrier name, tracking number, receiver address and a
 * list of dated status entries. mOrderHistory has to be assigned before the fragment reaches
 * onActivityCreated, since CreateUI builds a Kuaidi from its ordertag and starts the lookup right
 * away. When the lookup reports back, the labels are filled from the Kuaidi object's fields, a
 * StatusListAdapter is attached over its mStatusArray, and refreshView chooses between the list
 * and an empty placeholder. The adapter only reads the status list it is given and renders each
 * entry's date and status text into a recycled row.
 */
package com.branevel.haitao.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branevel.haitao.R;
import com.branevel.haitao.network.object.Kuaidi;
import com.branevel.haitao.network.object.Kuaidi.KauidiStatus;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.OrderHistory;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.WaitDialog;

import java.util.ArrayList;

public class KuaidiCompanyFragment extends BaseFragment {
    /**
     * Set by the caller before display; only ordertag is read here, to key the tracking lookup.
     */
    public OrderHistory mOrderHistory;
    private TextView mTxtKuaidiCompanyName;
    private TextView mTxtOrderTag;
    private TextView mTxtReceiverAddress;
    private ListView mStatusListView;
    /**
     * Created in CreateUI and read again by the response callback and by refreshView, so both
     * depend on CreateUI having run first.
     */
    private Kuaidi kuaidi;


    public static KuaidiCompanyFragment newInstance(String param1, String param2) {
        KuaidiCompanyFragment fragment = new KuaidiCompanyFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public KuaidiCompanyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_kuaidi_company, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextView textTitle = (TextView) mActivity.findViewById(R.id.main_title);
        textTitle.setText("物流详情");

        CreateUI();
    }

    public void CreateUI() {
        mTxtKuaidiCompanyName = (TextView) mActivity
                .findViewById(R.id.kuaidi_company_name_textview);
        mTxtOrderTag = (TextView) mActivity.findViewById(R.id.kuaidi_company_dingdan_number_textview);
        mTxtReceiverAddress = (TextView) mActivity.findViewById(R.id.kuaidi_company_receiver_address_textview);
        mStatusListView = (ListView) mActivity.findViewById(R.id.kuaidi_company_listview);

        // The views are looked up first because the callback writes into them; the request itself
        // is sent with the session's Global.uid and Global.token.
        kuaidi = new Kuaidi(mOrderHistory.ordertag);
        final WaitDialog spinner = new WaitDialog(mActivity);
        spinner.show();
        kuaidi.GetKuaidiCompany(Global.uid, Global.token, new ObjectHttpResponseHandler() {
            @Override
            public void onResult(Boolean isSuccess, int status, int returnLen, Throwable throwable) {
                // The callback does not check isSuccess: whatever the Kuaidi object holds at this
                // point is written to the labels and the list.
                spinner.hide();
                mTxtKuaidiCompanyName.setText(kuaidi.company_name);
                mTxtOrderTag.setText(kuaidi.kuaid_tag);
                mTxtReceiverAddress.setText(kuaidi.receiver_address);

                // A new adapter is built for each response over kuaidi.mStatusArray itself; the
                // adapter keeps that reference rather than a copy.
                mStatusListView.setAdapter(new StatusListAdapter(
                        mActivity, kuaidi.mStatusArray));
                refreshView();
            }
        });

    }

    public void refreshView() {
        LinearLayout emptyLayout = (LinearLayout) mActivity
                .findViewById(R.id.emptyView);
        // An empty status array hides the list and shows the emptyView layout; one or more entries
        // do the reverse.
        if (kuaidi.mStatusArray.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            mStatusListView.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            mStatusListView.setVisibility(View.GONE);
        }
    }

    public class StatusListAdapter extends BaseAdapter {

        public ArrayList<KauidiStatus> mList;
        private Activity activity;

        public StatusListAdapter(Activity context,
                                 ArrayList<KauidiStatus> statusList) {
            // Keeps the caller's list reference as given; a null list is reported as zero rows by
            // getCount.
            mList = statusList;
            activity = context;
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int index) {
            return mList.get(index);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ContentViewHolder viewHolder;

            // Inflates kuaidi_company_list_item only when no row is being recycled; a recycled row
            // brings its ContentViewHolder in its tag.
            if (v == null) {
                LayoutInflater li = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = li.inflate(R.layout.kuaidi_company_list_item, null);

                viewHolder = new ContentViewHolder();

                viewHolder.mTxtDate = (TextView) v
                        .findViewById(R.id.kuaidi_company_list_item_date_textview);
                viewHolder.mTxtStatus = (TextView) v
                        .findViewById(R.id.kuaidi_company_list_item_status_textview);

                v.setTag(viewHolder);
            } else {
                viewHolder = (ContentViewHolder) v.getTag();
            }

            KauidiStatus status = (KauidiStatus) getItem(position);

            viewHolder.mTxtDate.setText(status.getDate());
            viewHolder.mTxtStatus.setText(status.getStatus());

            return v;
        }

        public class ContentViewHolder {
            public TextView mTxtDate;
            public TextView mTxtStatus;
        }

    }

}
