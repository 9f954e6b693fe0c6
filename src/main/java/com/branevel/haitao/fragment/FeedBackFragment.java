/*
 * Shows a product's review screen: a header with the product's average star value, its review
 * count and a matching rating bar, followed by a list of individual reviews fetched from the
 * network. setProduct must be called before the fragment reaches onActivityCreated, because that
 * method reads mProduct to fill the header and uses its pid to request the reviews. The request
 * fills mRecommendList, which the inner adapter reads directly, so a successful response only
 * needs notifyDataSetChanged to redraw the list. Each row masks the reviewer name, formats a
 * seconds-based timestamp as a date and scales the numeric mark onto a rating bar.
 */
package com.branevel.haitao.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.branevel.haitao.R;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.Product;
import com.branevel.haitao.network.object.Recommend;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.widget.WaitDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FeedBackFragment extends BaseFragment {

    /**
     * The same list object is handed to Recommend.GetRecommendList and read by FeedBackAdapter;
     * being final, it is never replaced, so both always refer to one list.
     */
    private final ArrayList<Recommend> mRecommendList = new ArrayList<Recommend>();

    private ListView mListView;
    private FeedBackAdapter mAdapter;
    private Product mProduct;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextView textTitle = (TextView) mActivity.findViewById(R.id.main_title);
        textTitle.setText("商品评价");

        TextView view = (TextView) mActivity.findViewById(R.id.idStarNum);
        view.setText(String.valueOf(mProduct.p_recommend));

        view = (TextView) mActivity.findViewById(R.id.idPercent);
        view.setText(mProduct.p_recommendcount + "人");

        RatingBar ratingBar = (RatingBar) mActivity.findViewById(R.id.ratingBarPinlunFeedBack);
        // The header rating bar takes p_recommend as it is, unlike the list rows, which divide
        // each mark by 20.
        ratingBar.setRating(mProduct.p_recommend.floatValue());

        mListView = (ListView) mActivity.findViewById(R.id.idFeedBackList);
        mAdapter = new FeedBackAdapter();
        mListView.setAdapter(mAdapter);

        // The adapter is attached before loading starts, so the list shows no rows until the
        // request reports back.
        onLoadRecommend();

    }

    public void onLoadRecommend()
    {
        final WaitDialog spinner = new WaitDialog(mActivity);
        spinner.show();
        Recommend.GetRecommendList(mProduct.pid, mRecommendList, new ObjectHttpResponseHandler() {
            @Override
            public void onResult(Boolean isSuccess, int status, int returnLen, Throwable throwable) {
                // The wait dialog is closed on both outcomes; on failure Constant.Toast turns the
                // status code into a message and notifyDataSetChanged is not called.
                spinner.dismiss();
                if (isSuccess) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    Constant.Toast(mActivity, status);
                }
            }
        });
    }

    /**
     * Must run before onActivityCreated, which dereferences mProduct for the header and for the
     * request.
     */
    public void setProduct(Product proudct)
    {
        mProduct = proudct;
    }

    public class FeedBackAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRecommendList == null ? 0 : mRecommendList.size();
        }

        @Override
        public Object getItem(int position) {
            return mRecommendList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View ret = convertView;
            ViewHolder holder;

            // Rows are inflated once and then recycled: the ViewHolder stored as the tag saves the
            // four findViewById lookups on later calls.
            if (ret == null) {
                LayoutInflater li = (LayoutInflater) mActivity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                ret = li.inflate(R.layout.feedback_list_item, null);

                holder = new ViewHolder();
                holder.name = (TextView) ret.findViewById(R.id.idName);
                holder.time = (TextView) ret.findViewById(R.id.idTime);
                holder.rating = (RatingBar) ret.findViewById(R.id.ratingBarPinlunFeedBackList);
                holder.comment = (TextView) ret.findViewById(R.id.idComment);
                ret.setTag(holder);
            } else {
                holder = (ViewHolder) ret.getTag();
            }

            Recommend recommend = (Recommend) getItem(position);
            holder.name.setText(getName(recommend.user_name));
            holder.time.setText(getTime(recommend.updatetime));
            // Marks are scaled by 20 onto the star bar, so a mark of 100 shows 5 stars and a mark
            // of 70 shows 3.5.
            holder.rating.setRating(recommend.mark.floatValue() / 20.0f);
            holder.comment.setText(recommend.comment);

            return ret;
        }

        public class ViewHolder {
            public TextView name;
            public TextView time;
            public RatingBar rating;
            public TextView comment;
        }

        /**
         * Keeps at most the first two characters of the name and appends three asterisks, so
         * "abcdef" becomes "ab***" and "a" becomes "a***".
         */
        public String getName(String name)
        {
            if (name.length() > 2)
            {
                name = name.substring(0,2);
            }

            return name + "***";
        }

        /**
         * The stored time is parsed as whole seconds since the epoch, multiplied by 1000 to get
         * the milliseconds Date expects, and printed as year-month-day in the device's default
         * time zone.
         */
        public String getTime(String time)
        {
            Date start_date = new Date(Long.valueOf(time)*1000);
            SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd");

            return dateformat1.format(start_date);
        }

        public void SetOnSetHolderClickListener(HolderClickListener listener)
        {

        }
    }
    public interface HolderClickListener {
        public void onHolderClick();
    }

};
