/*
 * Lists the `Recommend` entries the caller places in `mLikeList` before the fragment's activity is
 * created. `onActivityCreated` sets the shared title, finds the pull-to-refresh list in the
 * activity's view tree and calls `onCreatUI`. `onCreatUI` binds `ContentListAdapter` to that list
 * and shows the empty view when the list is null or empty. Each row shows the entry's user avatar,
 * user name, time and the small image of its `mBranch`. Tapping a row opens a `BijiDetailFragment`
 * for that branch on the current tab.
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
import com.branevel.haitao.network.object.Recommend;
import com.branevel.haitao.utils.AppUtils;

import java.util.ArrayList;

public class MyLikeFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private PullToRefreshListView mListView;
    private ContentListAdapter adapter;

    /**
     * Must be set before `onActivityCreated`. The adapter wraps this same list rather than a copy,
     * so row i is entry i.
     */
    public ArrayList <Recommend> mLikeList;

    /**
     * Stores the two strings in the arguments bundle, and `onCreate` reads them back. The bundle
     * is kept when the system recreates the fragment.
     */
    public static MyLikeFragment newInstance(String param1, String param2) {
        MyLikeFragment fragment = new MyLikeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MyLikeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is made with the plain constructor, and the two
        // fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_like, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView)mActivity.findViewById(R.id.main_title)).setText("获赞");
        // Looked up through the hosting activity rather than the inflated view, so the id must be
        // unique in the activity's layout.
        mListView = (PullToRefreshListView)mActivity.findViewById(R.id.my_like_listview);

        onCreatUI();
    }
    public void onCreatUI(){
        if(mLikeList != null) {
            adapter = new ContentListAdapter(mActivity, mLikeList);
            mListView.setAdapter(adapter);

            ListView actualListView = mListView.getRefreshableView();
            actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BijiDetailFragment fragment = new BijiDetailFragment();
                    // Subtracts one so that clicked position 1 maps to index 0. Before opening the
                    // detail, the activity's `mUser` is written into that entry's branch; this
                    // changes the object held in `mLikeList` itself.
                    mLikeList.get(position-1).mBranch.user = mActivity.mUser;
                    fragment.mBranch = mLikeList.get(position-1).mBranch;
                    fragment.mbHeaderLayout = true;
                    fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                    fragment.mbShowTabBar = false;
                    fragment.mbShowRightBtn = true;
                    fragment.mbShowLeftBtn = true;
                    // The flags above ask for the main header with both buttons and no tab bar.
                    // The fragment is then pushed onto the current tab's stack.
                    mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
                }
            });

            //for empty view.
            if (mLikeList.size() == 0)
                ((LinearLayout)mActivity.findViewById(R.id.emptyView)).setVisibility(View.VISIBLE);
            else
                ((LinearLayout)mActivity.findViewById(R.id.emptyView)).setVisibility(View.GONE);
        } else {
            ((LinearLayout)mActivity.findViewById(R.id.emptyView)).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Binds `Recommend` entries to `my_like_list_item` rows. Recycled rows are reused through a
     * `ContentViewHolder` kept in the row's tag.
     */
    public  class ContentListAdapter extends BaseAdapter {

        public ArrayList<Recommend> mList;
        private ImageLoader imageLoader=ImageLoader.getInstance();
        /**
         * Both the avatar and the branch image show the signup logo while loading. Loaded images
         * are cached in memory and on disk.
         */
        private DisplayImageOptions options=new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.logo_signup_signin)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        private Activity activity;

        public ContentListAdapter(Activity context, ArrayList<Recommend> list) {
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
            // Ids are plain positions, so they change whenever the list contents shift.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = convertView;

            ContentViewHolder holder;
            // Only a fresh row is inflated and has its four child views looked up. A recycled row
            // gets its holder from its tag.
            if (v == null) {

                LayoutInflater vi = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                v = vi.inflate(R.layout.my_like_list_item, null);

                holder = new ContentViewHolder();
                holder.mImgImage = (ImageView)v.findViewById(R.id.my_like_list_item_user_imageview);
                holder.mTxtName = (TextView)v.findViewById(R.id.my_like_list_item_user_name_textview);
                holder.mTxtDate = (TextView)v.findViewById(R.id.my_like_list_item_user_date_textview);
                holder.mImgBranch = (ImageView)v.findViewById(R.id.my_like_list_item_biji_imageview);

                v.setTag(holder);
            } else
                holder = (ContentViewHolder) v.getTag();

            Recommend mRecommend = (Recommend) getItem(position);
            imageLoader.displayImage(mRecommend.user_avatar, holder.mImgImage, options);
            holder.mTxtName.setText(mRecommend.user_name);

            // `inserttime` is held as a numeric string and parsed with `Long.parseLong`, so a
            // non-numeric value throws `NumberFormatException`. A null value leaves the date text
            // empty.
            if (mRecommend.inserttime != null)
                holder.mTxtDate.setText(AppUtils.getDate(Long.parseLong(mRecommend.inserttime)));
            else
                holder.mTxtDate.setText("");

            // Reads the branch's small image through `mBranch`, so every entry must carry a
            // branch.
            imageLoader.displayImage(mRecommend.mBranch.b_smallimage, holder.mImgBranch, options);

            return v;
        }

        public class ContentViewHolder {
            public ImageView mImgImage;
            public TextView mTxtName;
            public TextView mTxtDate;
            public ImageView mImgBranch;
        }
    }
}
