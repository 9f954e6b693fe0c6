/*
 * Shows a list of Recommend entries as rows, each with an avatar, a name, the comment text, a time
 * and a thumbnail of the linked branch, and opens a BijiDetailFragment for the tapped row. A
 * caller may set mCommentList before the fragment is shown. onActivityCreated then calls
 * onCreatUI, which binds that list at once; if the list is still null, onCreatUI creates an empty
 * one and has onLoadRecommendList fill it through Recommend.GetRecommendList for Global.uid. Both
 * paths bind a ContentListAdapter to the pull-to-refresh list, install the same tap handler and
 * show or hide the emptyView layout according to the list size.
 */
package com.branevel.haitao.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.branevel.haitao.R;
import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.Recommend;
import com.branevel.haitao.utils.AppUtils;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.WaitDialog;

import java.util.ArrayList;

public class MyPinglunFragment extends BaseFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private PullToRefreshListView mListView;
    private ContentListAdapter adapter;
    /**
     * Public so that a creating fragment such as NewsFragment can preset it. If it is null,
     * onCreatUI starts a request; if it is non-null, even when empty, it is shown as is with no
     * request.
     */
    public ArrayList<Recommend> mCommentList;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MyPinglunFragment.
     */
    public static MyPinglunFragment newInstance(String param1, String param2) {
        MyPinglunFragment fragment = new MyPinglunFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public MyPinglunFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was built through newInstance; a fragment made
        // with the bare constructor, as NewsFragment does, keeps both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_pinglun, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((TextView)mActivity.findViewById(R.id.main_title)).setText("评论");

        // Looked up through the activity rather than the fragment's own view, so this id must be
        // unique across the activity's whole view tree.
        mListView = (PullToRefreshListView)mActivity.findViewById(R.id.my_pinglun_listview);

        // Must run after mListView is assigned, because both branches of onCreatUI call setAdapter
        // on it.
        onCreatUI();
    }

    public void onCreatUI() {
        if(mCommentList != null) {
            adapter = new ContentListAdapter(mActivity, mCommentList);
            mListView.setAdapter(adapter);
            ListView actualListView = mListView.getRefreshableView();
            actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BijiDetailFragment fragment = new BijiDetailFragment();
                    // The position is reduced by one to skip the leading row that the
                    // pull-to-refresh ListView holds ahead of the data. Tapping the first comment
                    // gives position 1, which reads index 0. The branch's user is set to the
                    // activity's mUser before it is handed on, which changes the shared Recommend
                    // entry itself.
                    mCommentList.get(position - 1).mBranch.user = mActivity.mUser;
                    fragment.mBranch = mCommentList.get(position - 1).mBranch;
                    fragment.mbHeaderLayout = true;
                    fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                    fragment.mbShowTabBar = false;
                    fragment.mbShowRightBtn = true;
                    fragment.mbShowLeftBtn = true;
                    mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
                }
            });
            // An empty list shows the emptyView layout in place of a blank list; one or more
            // entries hide it.
            if (mCommentList.size() == 0)
                ((LinearLayout) mActivity.findViewById(R.id.emptyView)).setVisibility(View.VISIBLE);
            else
                ((LinearLayout) mActivity.findViewById(R.id.emptyView)).setVisibility(View.GONE);

        } else {
            // Created before the request so that GetRecommendList has a list to fill, and so the
            // adapter built in the callback binds this same instance.
            mCommentList = new ArrayList<Recommend>();
            onLoadRecommendList();
        }
    }
    public void onLoadRecommendList() {
        // The dialog stays up for the whole request and is dismissed first thing in onResult.
        final WaitDialog spinner = new WaitDialog(mActivity);
        spinner.show();
        // Results are written into mCommentList itself, and the callback reads that list rather
        // than any returned value.
        Recommend.GetRecommendList(Global.uid, mCommentList, new ObjectHttpResponseHandler() {
            @Override
            public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                spinner.dismiss();

                // isSuccess is not consulted, so the rows and the emptyView reflect whatever
                // GetRecommendList left in mCommentList.
                adapter = new ContentListAdapter(mActivity, mCommentList);
                mListView.setAdapter(adapter);
                ListView actualListView = mListView.getRefreshableView();
                actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        BijiDetailFragment fragment = new BijiDetailFragment();
                        // Applies the same one-row shift and user stamping as the handler in
                        // onCreatUI; the two handlers have to be kept in step.
                        mCommentList.get(position - 1).mBranch.user = mActivity.mUser;
                        fragment.mBranch = mCommentList.get(position - 1).mBranch;
                        fragment.mbHeaderLayout = true;
                        fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                        fragment.mbShowTabBar = false;
                        fragment.mbShowRightBtn = true;
                        fragment.mbShowLeftBtn = true;
                        mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
                    }
                });
                if (mCommentList.size() == 0)
                    ((LinearLayout) mActivity.findViewById(R.id.emptyView)).setVisibility(View.VISIBLE);
                else
                    ((LinearLayout) mActivity.findViewById(R.id.emptyView)).setVisibility(View.GONE);
            }
        });
    }
    /**
     * Binds Recommend entries to my_pinglun_list_item rows. Because it is an inner class, it
     * reaches the fragment's mActivity for the user fallback in getView.
     */
    public class ContentListAdapter extends BaseAdapter {
        public ArrayList<Recommend> mList;
        private Activity activity;
        private ImageLoader imageLoader= ImageLoader.getInstance();
        /**
         * Shows a placeholder drawable while each image loads, and caches images in memory and on
         * disk so that rows recycled on scroll can be served from the cache.
         */
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.logo_signup_signin)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        public ContentListAdapter(Activity context, ArrayList<Recommend> list) {
            mList = list;
            activity = context;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows instead of throwing.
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

        public class ContentViewHolder {
            public ImageView mImgImage;
            public TextView mTxtName;
            public TextView mTxtComment;
            public TextView mTxtDate;
            public ImageView mImgBranch;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ContentViewHolder holder;
            // A new row is inflated once, and its child views are cached in a holder stored as the
            // view's tag. A recycled row reuses that holder, so every field of the row must be
            // rewritten below.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.my_pinglun_list_item, null);
                holder = new ContentViewHolder();
                holder.mImgImage = (ImageView) v
                        .findViewById(R.id.my_pinglun_list_item_user_image_imageview);
                holder.mTxtName = (TextView) v
                        .findViewById(R.id.my_pinglun_list_item_user_name_textview);
                holder.mTxtComment = (TextView) v
                        .findViewById(R.id.my_pinglun_list_item_user_comment_textview);
                holder.mTxtDate = (TextView) v
                        .findViewById(R.id.my_pinglun_list_item_user_date_textview);
                holder.mImgBranch = (ImageView) v
                        .findViewById(R.id.my_pinglun_list_item_biji_imageview);
                v.setTag(holder);
            } else {
                holder = (ContentViewHolder) v.getTag();
            }

            Recommend mRecommend = (Recommend)getItem(position);

            // When user_name is null, the row falls back to the avatar and name of the activity's
            // mUser; otherwise it uses the entry's own user_avatar and user_name.
            if(mRecommend.user_name == null) {
                imageLoader.displayImage(mActivity.mUser.u_avatar, holder.mImgImage, options);
                holder.mTxtName.setText(mActivity.mUser.u_name);
            } else {
                imageLoader.displayImage(mRecommend.user_avatar, holder.mImgImage, options);
                holder.mTxtName.setText(mRecommend.user_name);
            }
            holder.mTxtComment.setText(mRecommend.comment);

            // inserttime must be a decimal long string, or parseLong throws NumberFormatException.
            // A null value clears the text so that a recycled row does not keep an older date.
            if(mRecommend.inserttime != null)
                holder.mTxtDate.setText(AppUtils.getDate(Long.parseLong(mRecommend.inserttime)));
            else
                holder.mTxtDate.setText("");
            // mBranch must be non-null here; its small image fills the second image view.
            imageLoader.displayImage(mRecommend.mBranch.b_smallimage, holder.mImgBranch, options);

            return v;
        }
    }

}
