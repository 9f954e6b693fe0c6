/*
 * Shows the user's points balance and a paged list of point transactions, filtered by a segmented
 * control into type codes 5, 6 or both. `onActivityCreated` sets the title and calls
 * `createControl`, which writes `mJifenValue` into the balance view and binds `ContentListAdapter`
 * to `mTranscationList`. It then selects the first filter, which triggers a reload.
 * `onLoadTranscation` requests up to 100 transactions at a given offset and shows a wait dialog
 * until the reply arrives. Reaching the last visible row asks for the next page with the same
 * filter held in `mTType`. `refreshView` swaps between the list and an empty view depending on
 * whether any transactions are held.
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branevel.haitao.R;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.Transaction;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.SegmentedGroup;
import com.branevel.haitao.widget.WaitDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyJiFenFragment extends BaseFragment {
    /**
     * Balance text to display. The caller sets it before the fragment's activity is created,
     * because `createControl` reads it only once.
     */
    public String mJifenValue = "";

    private PullToRefreshListView mJifenListView;
    private ContentListAdapter mContentAdapter;
    /**
     * Number of transactions received since the last reload, used as the start offset of the next
     * page request.
     */
    private int mOffset;
    /**
     * The adapter keeps a reference to this same list, so after the list changes, notifying the
     * adapter is enough to redraw it.
     */
    private final ArrayList<Transaction> mTranscationList = new ArrayList<>();
    /**
     * Current filter as string type codes. Paging reuses it, so later pages match the filter last
     * chosen in `onTypeCheck`.
     */
    private final ArrayList  <String> mTType = new ArrayList<>();

    public MyJiFenFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_myjifen,container,false);
    }

    @Override
    public boolean onBackPressed() {return false;}

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView)mActivity.findViewById(R.id.main_title)).setText("我的积分");
        createControl();
    }

    /**
     * On reload the offset argument is ignored: the list is cleared and both the local offset and
     * `mOffset` restart at 0. Example: a reload that receives 100 items leaves `mOffset` at 100,
     * and the next last-item request then asks for offset 100 with length 100.
     */
    private void onLoadTranscation(ArrayList<String> ttypes, int offset, int length, Boolean reload){
        // Each request gets its own dialog, which is dismissed first thing in that request's
        // callback.
        final WaitDialog spinner = new WaitDialog(mActivity);
        spinner.show();
        if (reload)
        {
            mTranscationList.clear();
            offset = 0;
            mOffset = offset;
        }
        // The same list the adapter wraps is handed to the request, together with the filter, the
        // offset and the page length.
        Transaction.GetTransactionList(Global.uid, Global.token,  ttypes, offset, length, mTranscationList,
                new ObjectHttpResponseHandler() {
                    @Override
                    public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                        spinner.dismiss();
                        if (isSuccess) {
                            // Only a positive count moves the offset forward. A successful empty
                            // reply on an empty list shows a no-data toast, while an empty reply
                            // after earlier pages shows nothing.
                            if (returnLen > 0) {
                                mOffset += returnLen;
                            } else if (mTranscationList.size() <= 0) {
                                Toast.makeText(mActivity, mActivity.getString(R.string.alert_no_data), Toast.LENGTH_SHORT).show();
                            }
                            mContentAdapter.notifyDataSetChanged();
                        } else {
                            // On failure the status code goes to `Constant.Toast`, and `mOffset`
                            // is left as it was, so the next last-item request asks for the same
                            // page again.
                            Constant.Toast(mActivity, statusCode);
                        }
                        // Runs after both success and failure, so the empty view always reflects
                        // the list's current size.
                        refreshView();
                    }
                });
    }
    public void refreshView(){
        if (mTranscationList.size() == 0) {
            mJifenListView.setVisibility(View.GONE);
            ((LinearLayout)mActivity.findViewById(R.id.emptyView)).setVisibility(View.VISIBLE);
        }
        else {
            mJifenListView.setVisibility(View.VISIBLE);
            ((LinearLayout)mActivity.findViewById(R.id.emptyView)).setVisibility(View.GONE);
        }
    }
    private void createControl(){
        TextView idJifenValue = (TextView)mActivity.findViewById(R.id.idJifenValue);
        // When the balance view is not found, none of the list, paging or filter setup below takes
        // place.
        if (idJifenValue != null) {
            idJifenValue.setText(mJifenValue);
            mJifenListView = (PullToRefreshListView)mActivity.findViewById(R.id.jifenList);
            mContentAdapter = new ContentListAdapter(mActivity,mTranscationList);
            ListView actualListView = mJifenListView.getRefreshableView();

            actualListView.setAdapter(mContentAdapter);

            // Fires when the last row becomes visible and requests the next 100 from `mOffset`
            // with reload false, keeping the rows already loaded.
            mJifenListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                    onLoadTranscation(mTType, mOffset, 100, false);
                }
            });

            SegmentedGroup type = (SegmentedGroup) mActivity.findViewById(R.id.type);
            type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    onTypeCheck(checkedId);
                }
            });
            // Selecting the first filter up front also makes the initial load.
            onTypeCheck(R.id.idProcessing);
        }
    }
    /**
     * Maps the checked segment to type codes: `idCanceled` gives only 5, `idCompleted` only 6, and
     * `idProcessing` or any other id gives both. The load is always a reload, so the `mOffset`
     * passed here has no effect on the request.
     */
    protected void onTypeCheck(int checkedId)
    {
        mTType.clear();
        switch (checkedId)
        {
            case R.id.idProcessing: {
                mTType.add(String.valueOf(5));
                mTType.add(String.valueOf(6));
                break;
            }
            case R.id.idCanceled: {
                mTType.add(String.valueOf(5));
                break;
            }
            case R.id.idCompleted: {
                mTType.add(String.valueOf(6));
                break;
            }
            default:
            {
                mTType.add(String.valueOf(5));
                mTType.add(String.valueOf(6));
                break;

            }
        }
        onLoadTranscation(mTType, mOffset, 100, true);
    }
    public  class ContentListAdapter extends BaseAdapter {

        public ArrayList<Transaction> mList;
        private Activity activity;

        public ContentListAdapter(Activity context, ArrayList<Transaction> list) {
            mList = list;
            activity = context;
        }

        @Override
        public int getCount() {
            // A null list reports zero rows instead of failing.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = convertView;

            ContentViewHolder holder;
            // Only a fresh row is inflated and has its three text views looked up. A recycled row
            // gets its holder back from its tag.
            if (v == null) {

                LayoutInflater vi = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                v = vi.inflate(R.layout.jifen_content_list_item, null);

                holder = new ContentViewHolder();
                holder.purchaseName = (TextView)v.findViewById(R.id.purchaseName);
                holder.purchaseDate = (TextView) v.findViewById(R.id.purchaseDate);
                holder.jifenValue = (TextView)v.findViewById(R.id.jifenValue);

                v.setTag(holder);
            } else
                holder = (ContentViewHolder) v.getTag();
            final Transaction purRecord = (Transaction) getItem(position);
            // type 5 deducts points, anything else adds them
            if (Integer.valueOf(purRecord.ttype) == 5) {
                holder.purchaseName.setText(Constant.Jifen_Title_List[1]);
                holder.jifenValue.setText("-" + purRecord.t_mark);
                holder.jifenValue.setTextColor(getResources().getColor(R.color.red_error_color));
            } else {
                holder.purchaseName.setText(Constant.Jifen_Title_List[0]);
                holder.jifenValue.setText("+" + purRecord.t_mark);
                holder.jifenValue.setTextColor(getResources().getColor(R.color.green_ok_color));
            }

            // `t_time` is read as seconds and multiplied by 1000, because `Date` takes
            // milliseconds. For example, 60 becomes 60000 ms, one minute past the epoch.
            Date date = new Date(Long.valueOf(purRecord.t_time) * 1000);
            // Uses the default time zone and the 24-hour clock.
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String strDate = dateformat.format(date);
            holder.purchaseDate.setText(strDate);

            return v;
        }

        public class ContentViewHolder {
            public TextView purchaseName;
            public TextView purchaseDate;
            public TextView jifenValue;
        }
    }
}
