/*
 * Shows the signed-in user's shipping addresses, lets them add or edit one or make one the
 * default, and in selection mode hands the tapped address back to the fragment that opened it.
 * onActivityCreated sets up the shared header and plus button, then fetches the addresses into
 * mAddressList. Only when that request succeeds does createControl attach the adapter and choose
 * between the list and the empty view. The adapter and every click handler index the same
 * mAddressList, so list positions and row tags always refer to one shared list. Setting a default
 * changes the isdefault flags in memory and redraws instead of fetching the list again.
 */
package com.branevel.haitao.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branevel.haitao.R;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.ShippingAddress;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.WaitDialog;

import java.util.ArrayList;

public class AddressListFragment extends BaseFragment
{
    /**
     * When true, a row tap casts orginalFragment to DingDanJieSuanFragment and writes the address
     * into its order, so a caller that sets this flag must also set orginalFragment to such a
     * fragment.
     */
    public boolean isGlobalSetting = false;
    /**
     * Address to highlight; getView only sets row backgrounds while this is non-null, matching
     * rows by uaid.
     */
    public ShippingAddress mAddress;
    private ListView mListView;
    private ContentListAdapter mContentAdapter;
    /**
     * Recreated on every onActivityCreated and filled in place by the list request; the adapter
     * keeps a reference to this same object.
     */
    private ArrayList<ShippingAddress> mAddressList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_address_list, container, false);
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

        // The title view and right button belong to the hosting MainActivity and are shared by all
        // fragments, so this screen sets them again each time its view is created.
        final TextView viewTitle = (TextView) mActivity.findViewById(R.id.main_title);
        viewTitle.setText("收货地址");

        mActivity.mRightBtn.setImageResource(R.drawable.btn_plus);
        mActivity.mRightBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap while logged out does nothing.
                if (mActivity.isLogined())
                {
                    AddressAddFragment addressAddFragment = new AddressAddFragment();

                    addressAddFragment.mbShowTabBar = false;
                    addressAddFragment.mbShowRightBtn = false;
                    addressAddFragment.bBackReturn = true;

                    mActivity.pushFragments(mActivity.mCurrentTab, addressAddFragment, true, true);
                }
            }
        });

        // The spinner is hidden in the callback on both success and failure.
        final WaitDialog spinner = new WaitDialog(mActivity);
        spinner.show();

        mAddressList = new ArrayList<>();

        // The request fills mAddressList itself rather than returning a new list, which is why
        // createControl can hand that field to the adapter.
        ShippingAddress.GetShippingAddressList(Global.uid, Global.token, mAddressList, new ObjectHttpResponseHandler()
        {
            @Override
            public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable)
            {
                spinner.hide();
                // On failure createControl is never called, so no adapter is attached and the list
                // and empty views keep their layout defaults.
                if (isSuccess)
                {
                    createControl();
                }
                else
                {
                    Constant.Toast(mActivity, statusCode);
                }
            }
        });
    }

    private void createControl()
    {
        mListView = (ListView) mActivity.findViewById(R.id.idAddresslistView);
        // If the list view is not found, nothing is bound and the empty view is left untouched.
        if (mListView != null)
        {
            mContentAdapter = new ContentListAdapter(mActivity, mAddressList);

            mListView.setAdapter(mContentAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Selection mode highlights the tapped row, stores the address and pops back
                    // to the caller; otherwise the tap opens the address for editing.
                    if (isGlobalSetting == true)
                    {
                        ((DingDanJieSuanFragment) orginalFragment).mOrder.address = mAddressList.get(position);
                        view.setBackgroundColor(Color.parseColor("#eeeeee"));
                        mActivity.onBackPressed();
                    }
                    else
                    {
                        AddressAddFragment addressAddFragment = new AddressAddFragment();

                        addressAddFragment.mbShowTabBar = false;
                        addressAddFragment.mbShowRightBtn = false;
                        addressAddFragment.bBackReturn = true;
                        addressAddFragment.bIsEdit = true;
                        addressAddFragment.mAddress = mAddressList.get(position);
                        mActivity.pushFragments(mActivity.mCurrentTab, addressAddFragment, true, true);
                    }
                }
            });

            View _viewEmpty = mActivity.findViewById(R.id.emptyData);

            // An empty result hides the list and shows the empty-data view, and any result the
            // other way round.
            if (mAddressList.size() > 0)
            {
                _viewEmpty.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
            else
            {
                _viewEmpty.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one row per address. It reads mComList, while the row buttons' listeners read the
     * fragment's mAddressList; these are the same list because the constructor is given
     * mAddressList.
     */
    public class ContentListAdapter extends BaseAdapter
    {
        public ArrayList<ShippingAddress> mComList;
        private Activity activity;

        public ContentListAdapter(Activity context, ArrayList<ShippingAddress> comList)
        {
            this.mComList = comList;
            this.activity = context;
        }

        @Override
        public int getCount()
        {
            // A null list yields zero rows instead of failing.
            return mComList == null ? 0 : mComList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mComList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Ids are plain positions, so they change whenever the list is reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            ViewHolder holder;

            // Listeners are attached only when a row is first inflated, so they cannot capture a
            // position; they read it from the button tag that each bind refreshes.
            if (v == null)
            {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.view_address_item, null);

                holder = new ViewHolder();
                holder.idName = (TextView) v.findViewById(R.id.idName);
                holder.idContent = (TextView) v.findViewById(R.id.idContent);
                holder.idDetailAddress = (TextView) v.findViewById(R.id.idDetailAddress);
                holder.btnDefaultAddress = (TextView) v.findViewById(R.id.btnDefaultAddress);
                holder.btnEditAddress = (ImageView) v.findViewById(R.id.idEditAddress);
                holder.idStatus = (TextView) v.findViewById(R.id.idStatus);
                holder.btnEditAddress.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        AddressAddFragment addressAddFragment = new AddressAddFragment();

                        addressAddFragment.mbShowTabBar = false;
                        addressAddFragment.mbShowRightBtn = false;
                        addressAddFragment.bBackReturn = true;
                        addressAddFragment.bIsEdit = true;
                        // the row view is recycled, so the current position comes from the tag
                        addressAddFragment.mAddress = mAddressList.get((Integer) v.getTag());
                        mActivity.pushFragments(mActivity.mCurrentTab, addressAddFragment, true, true);
                    }
                });
                holder.btnDefaultAddress.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        final WaitDialog spinner = new WaitDialog(mActivity);
                        spinner.show();

                        // The tag holds the row position set during the latest bind, so a recycled
                        // row still acts on the address it currently shows.
                        final int pos = (Integer) v.getTag();
                        final ShippingAddress address = mAddressList.get(pos);
                        // The request needs credentials, so they are copied onto the address
                        // object itself before the call.
                        address.uid = Global.uid;
                        address.token = Global.token;

                        address.SetDefaultShippingAddress(new ObjectHttpResponseHandler()
                        {
                            @Override
                            public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable)
                            {
                                spinner.hide();
                                if (isSuccess)
                                {
                                    // selectCurPos sets isdefault to 1 on the chosen entry and 0
                                    // on every other, for example flags 0,1,0 for position 1 of
                                    // three; the redraw then moves the status label to that row.
                                    selectCurPos(pos);
                                    mContentAdapter.notifyDataSetChanged();
                                }
                                else
                                {
                                    Constant.Toast(mActivity, statusCode);
                                }
                            }

                            private void selectCurPos(int nPos)
                            {
                                for (int i = 0; i < mAddressList.size(); i++)
                                {
                                    ShippingAddress addr = mAddressList.get(i);

                                    addr.isdefault = (i == nPos ? 1 : 0);
                                }
                            }
                        });
                    }
                });
                v.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) v.getTag();
            }

            // The row's address is looked up from the adapter's list for this position on every
            // bind, recycled view or not.
            ShippingAddress address = (ShippingAddress) getItem(position);

            if (mAddress != null)
            {
                if (mAddress.uaid.equals(address.uaid))
                {
                    v.setBackgroundColor(Color.parseColor("#eeeeee"));
                }
                else
                {
                    v.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }

            holder.idName.setText(address.realname + " " + address.handphone);
            String tempAddress = "";
            // pro_id and city_id are parsed as integers, so both must be numeric strings; when
            // either is 0 or less the area line is cleared.
            if (Integer.parseInt(address.pro_id) > 0 && Integer.parseInt(address.city_id) > 0)
            {
                // Linear scans over the global province and city lists; a later match overwrites
                // an earlier province, and a city is appended after a space even if no province
                // matched, giving for example " CityName".
                for (int i = 0; i < Global.mProvinceList.size(); i++)
                {
                    if (Global.mProvinceList.get(i).pro_id.equals(address.pro_id) == true)
                    {
                        tempAddress = Global.mProvinceList.get(i).pro_name;
                    }
                }
                for (int i = 0; i < Global.mCityList.size(); i++)
                {
                    if (Global.mCityList.get(i).city_id.equals(address.city_id) == true)
                    {
                        tempAddress += " " + Global.mCityList.get(i).city_name;
                    }
                }
                holder.idContent.setText(tempAddress);
            }
            else
            {
                holder.idContent.setText("");
            }
            holder.idDetailAddress.setText(address.address);
            // Tags are refreshed on every bind, since recycled rows reuse the listeners attached
            // when they were inflated.
            holder.btnDefaultAddress.setTag(position);
            holder.btnEditAddress.setTag(position);
            // The default row shows its status label and hides the set-default button with
            // INVISIBLE, which keeps the button's space so rows stay aligned.
            if (address.isdefault == 1)
            {
                holder.idStatus.setVisibility(View.VISIBLE);
                holder.btnDefaultAddress.setVisibility(View.INVISIBLE);
            }
            else
            {
                holder.idStatus.setVisibility(View.INVISIBLE);
                holder.btnDefaultAddress.setVisibility(View.VISIBLE);
            }

            return v;
        }

        /**
         * Caches a row's child views on the row tag so findViewById runs only when a row is
         * inflated.
         */
        public class ViewHolder
        {
            public TextView idName;
            public TextView idContent;
            public TextView idDetailAddress;
            public ImageView btnEditAddress;
            public TextView btnDefaultAddress;
            public TextView idStatus;
        }
    }
}
