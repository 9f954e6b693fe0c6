/*
 * Shows notes as a two-column grid of thumbnails and loads them from the server in pages. Each
 * page comes either from a category or search list or, when hf_id is set, from a home filter's
 * relations. The first page loads when the view is first built, and the next page loads when the
 * last cell becomes visible. Each page is added to mBranchList, which the adapter shares, and
 * mOffset tracks where the next request starts. After each successful load, refreshView switches
 * between the empty layout and the grid, and tapping a cell pushes a detail fragment for that
 * note.
 */
package com.branevel.haitao.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.branevel.haitao.R;
import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.network.object.Branch;
import com.branevel.haitao.network.object.HomeFilter;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.WaitDialog;

import java.util.ArrayList;

/**
 * Callers set cid, c_name, search and hf_id on the instance before it is shown, because
 * onCreateView starts the first load from these fields.
 */
public class BijiListVideoFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * This is the same list object the adapter renders, so clearing or adding here changes the
     * grid once notifyDataSetChanged runs.
     */
    public ArrayList<Branch> mBranchList = new ArrayList<>();
    /**
     * It is cleared before every home-filter request, so index 0 always holds the entry from the
     * latest response.
     */
    public ArrayList<HomeFilter> mHomeFilterList = new ArrayList<>();
    public int cid = 0;                                   //category_id
    public String c_name = "";                            //category_name
    public int c_type = 2;                                //category_type
    public String search = "";
    /**
     * A nonzero value makes onLoadBranch use the home-filter request instead of the
     * category/search list, and then cid and search are not sent.
     */
    public int hf_id = 0;

    private PullToRefreshGridView mPullRefreshGridViewVideo;
    private ContentVideoListAdapter mContentVideoAdapter;
    private String mParam1;
    private String mParam2;
    /**
     * This is the offset for the next page. A reload resets it to 0, and each success adds the
     * number of items received, e.g. 100 then 40 makes 140.
     */
    public int mOffset;
    /**
     * This is sent as the order argument of every request. onCreateView sets it to 1 before the
     * first load.
     */
    private int mFilterOrder = 0;

    /**
     * Stores both strings in the arguments Bundle, so onCreate can read them back into mParam1 and
     * mParam2.
     */
    public static BijiListVideoFragment newInstance(String param1, String param2) {
        BijiListVideoFragment fragment = new BijiListVideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_biji_list_video, container, false);

        mFilterOrder = 1;

        // The first page loads only while the list is empty. A view rebuilt for a fragment that
        // already holds items keeps those items and mOffset. The callbacks use
        // mContentVideoAdapter, which createContentListView assigns in onActivityCreated.
        if (mBranchList.size() == 0) onLoadBranch(getCategoryId(), search, mFilterOrder, 0, 100, true);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TextView viewTitle = (TextView) mActivity.findViewById(R.id.main_title);
        // The title starts as the category name. A non-empty search replaces it with the search
        // text plus a fixed suffix.
        viewTitle.setText(c_name);
        if (!search.isEmpty()) {
            viewTitle.setText(search + "\u7b14\u8bb0");
        }
        mActivity.mRightBtn.setImageResource(R.drawable.ic_share);
        // The flag is cleared before onShowActivityControlByFragment so the activity reads it when
        // it applies this fragment's header controls.
        mbShowRightBtn = false;
        mActivity.onShowActivityControlByFragment(this);
        TextView mViewTextSend = (TextView) mActivity.findViewById(R.id.rightBtn_send_textview);
        mViewTextSend.setVisibility(View.GONE);

        // The grid is looked up through getView(), so this step must follow onCreateView.
        createContentListView();
    }

    void onLoadBranch(int cid, String search, int order, int offset, int length, Boolean reload) {

        // A reload ignores the offset it was passed and always requests from 0 on an empty list.
        if (reload) {
            mBranchList.clear();
            offset = 0;
            mOffset = offset;
        }

        if (hf_id == 0) {
            final WaitDialog spinner = new WaitDialog(mActivity);
            spinner.show();
            if (Global.isLogined()) {
                // The response is written into mBranchList. responseLength 0 with items already
                // shown means the end was reached, while 0 with no items means there is no data at
                // all. refreshView runs on both success and failure.
                Branch.getBranchList("", cid, search, order, offset, length, mBranchList, new ObjectHttpResponseHandler() {
                    @Override
                    public void onResult(Boolean isSuccess, int errorCode, int responseLength, Throwable error) {
                        spinner.dismiss();
                        if (isSuccess == true) {
                            if (responseLength > 0) {
                                mOffset = mOffset + responseLength;
                            } else if (mBranchList.size() > 0) {
                                Toast.makeText(mActivity, mActivity.getString(R.string.alert_end), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, mActivity.getString(R.string.alert_no_data), Toast.LENGTH_SHORT).show();
                            }

                            mContentVideoAdapter.notifyDataSetChanged();

                        } else {
                            Constant.Toast(mActivity, errorCode);
                        }

                        refreshView();
                    }
                });
            } else {
                // This is the same request and handling as the logged-in branch.
                Branch.getBranchList("", cid, search, order, offset, length, mBranchList, new ObjectHttpResponseHandler() {
                    @Override
                    public void onResult(Boolean isSuccess, int errorCode, int responseLength, Throwable error) {
                        spinner.dismiss();
                        if (isSuccess == true) {
                            if (responseLength > 0) {
                                mOffset = mOffset + responseLength;
                            } else if (mBranchList.size() > 0) {
                                Toast.makeText(mActivity, mActivity.getString(R.string.alert_end), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, mActivity.getString(R.string.alert_no_data), Toast.LENGTH_SHORT).show();
                            }

                            mContentVideoAdapter.notifyDataSetChanged();

                        } else {
                            Constant.Toast(mActivity, errorCode);
                        }

                        refreshView();
                    }
                });
            }
        } else {
            final WaitDialog spinner = new WaitDialog(mActivity);
            spinner.show();

            // When no user id is stored, "0" is sent as the uid.
            String uid = "0";
            if (!Global.uid.isEmpty()) {
                uid = Global.uid;
            }

            mHomeFilterList.clear();
            // Every argument except the leading 2 is sent as a string, and it is paired with the
            // shared home-filter list.
            HomeFilter.getHomeFilter(
                    2,
                    String.valueOf(hf_id),
                    String.valueOf(length),
                    uid,
                    String.valueOf(offset),
                    String.valueOf(order),
                    mHomeFilterList,
                    new ObjectHttpResponseHandler() {
                        @Override
                        public void onResult(Boolean isSuccess, int errorCode, int responseLength, Throwable error) {

                            // A failed request or one without the filter leaves the list as it
                            // was.
                            if (!isSuccess || mHomeFilterList.size() == 0) {
                                // This exit skips refreshView and leaves Global.isRefresh as it
                                // was.
                                spinner.dismiss();
                                return;
                            }

                            // The blank relations that pad the last row carry no note, so they go
                            // first.
                            for (int i = mHomeFilterList.get(0).mHomeFilterRelation.size() - 1; i >= 0; i--)
                                if (mHomeFilterList.get(0).mHomeFilterRelation.get(i).hfr_id.equals("-1"))
                                    mHomeFilterList.get(0).mHomeFilterRelation.remove(i);

                            // Only the first entry's relations are read.
                            if (mHomeFilterList.get(0).mHomeFilterRelation.size() > 0) {
                                // Only the remaining notes count toward the offset. For example, 7
                                // relations including one "-1" pad add 6 to mOffset.
                                mOffset = mOffset + mHomeFilterList.get(0).mHomeFilterRelation.size();
                            } else if (mBranchList.size() > 0) {
                                Toast.makeText(mActivity, mActivity.getString(R.string.alert_end), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, mActivity.getString(R.string.alert_no_data), Toast.LENGTH_SHORT).show();
                            }

                            // The note of each remaining relation is appended in order after the
                            // items already shown.
                            for (int i = 0; i < mHomeFilterList.get(0).mHomeFilterRelation.size(); i++) {
                                mBranchList.add(mHomeFilterList.get(0).mHomeFilterRelation.get(i).mBranch);
                            }

                            mContentVideoAdapter.notifyDataSetChanged();

                            spinner.dismiss();

                            // This shared flag is cleared only after a successful home-filter
                            // load.
                            Global.isRefresh = false;

                            refreshView();
                        }
                    }
            );
        }
    }

    private void createContentListView() {
        mPullRefreshGridViewVideo = (PullToRefreshGridView) getView().findViewById(R.id.contentListVideo);

        // Reaching the last cell requests 100 more items from mOffset without a reload, so the new
        // page is appended.
        mPullRefreshGridViewVideo.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                onLoadBranch(getCategoryId(), search, mFilterOrder, mOffset, 100, false);
            }
        });

        GridView actualGridView = mPullRefreshGridViewVideo.getRefreshableView();
        // The adapter gets the fragment's own list rather than a copy, and that is why
        // notifyDataSetChanged in the callbacks is enough to redraw.
        mContentVideoAdapter = new ContentVideoListAdapter(mActivity, mBranchList);
        actualGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BijiDetailFragment fragment = new BijiDetailFragment();
                fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                fragment.mbHeaderLayout = true;
                fragment.mbShowLeftBtn = true;
                fragment.mbShowRightBtn = true;
                fragment.mbShowTabBar = false;
                // The position indexes mBranchList directly, in the same order the adapter uses.
                fragment.mBranch = mBranchList.get(position);
                mActivity.pushFragments(mActivity.mCurrentTab, fragment, false, true);
            }
        });
        actualGridView.setAdapter(mContentVideoAdapter);

        // 10dp is converted to pixels for the device. This matches the gap that getView subtracts
        // when it sizes each cell.
        float space = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        actualGridView.setHorizontalSpacing((int) space);
    }

    public void refreshView() {
        // Both layouts are found through the activity, not this fragment's view.
        LinearLayout emptyLayout = (LinearLayout) mActivity.findViewById(R.id.emptyView);
        LinearLayout mLayoutContent = (LinearLayout) mActivity.findViewById(R.id.biji_list_video_layout);

        // The empty layout shows only when no notes are loaded. Otherwise the content layout shows
        // instead.
        if (mBranchList.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            mLayoutContent.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            mLayoutContent.setVisibility(View.GONE);
        }
    }

    public int getCategoryId() {
        return this.cid;
    }

    /**
     * The callback receives an icon, its on-screen location, and its width and height.
     */
    public interface HolderClickListener {
        public void onHolderClick(Drawable icon, int[] screenLocation, int width, int height);
    }

    /**
     * The adapter reads the list it was given at construction time, so the caller's changes to
     * that list show after notifyDataSetChanged.
     */
    public class ContentVideoListAdapter extends BaseAdapter {

        public ArrayList<Branch> mList;

        private Activity activity;

        public ContentVideoListAdapter(Activity context, ArrayList<Branch> list) {
            mList = list;
            activity = context;
        }

        @Override
        public int getCount() {
            // A null list is counted as zero cells.
            return (mList == null) ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position itself serves as the item id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ContentViewHolder mContentViewHolder = null;

            // A row view is inflated only when there is none to recycle. Its holder is stored as
            // the tag so later calls skip the findViewById lookups.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.biji_list_item_video_item, null);

                mContentViewHolder = new ContentViewHolder();
                mContentViewHolder.mImgBiji = (ImageView) view.findViewById(R.id.biji_filter_list_item_list_item_zazivideo_image_imageview);
                mContentViewHolder.mImgPlay = (ImageView) view.findViewById(R.id.biji_list_item_video_play_imageview);
                mContentViewHolder.mTxtName = (TextView) view.findViewById(R.id.biji_list_item_video_name_textview);
                mContentViewHolder.mImgLikeSmall = (ImageView) view.findViewById(R.id.biji_list_item_video_like_small_imageview);
                mContentViewHolder.mTxtLikeCount = (TextView) view.findViewById(R.id.biji_list_item_video_like_textview);
                mContentViewHolder.mTxtViewCount = (TextView) view.findViewById(R.id.biji_list_item_video_view_textview);

                view.setTag(mContentViewHolder);

            } else {
                mContentViewHolder = (ContentViewHolder) view.getTag();
            }

            float spaceWitElements = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            // Two cells share the width after three 10dp gaps (left, middle and right). For
            // example, mGWidth 1080 at density 3 gives 30px gaps, (1080-90)/2 = 495 wide and
            // 495/1.66 ≈ 298 high.
            float elementWidth = (mActivity.mGWidth - (3 * spaceWitElements)) / 2;
            float elementHeight = (1 * elementWidth) / 1.66f;


            mContentViewHolder.mImgBiji.getLayoutParams().width = (int) elementWidth;
            mContentViewHolder.mImgBiji.getLayoutParams().height = (int) elementHeight;
            mContentViewHolder.mImgBiji.requestLayout();

            Branch branch = (Branch) getItem(position);

            ImageLoader imageLoader = ImageLoader.getInstance();
            // A placeholder is shown while the thumbnail downloads, and the loaded image is cached
            // both in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.logo_signup_signin)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            imageLoader.displayImage(branch.b_smallimage, mContentViewHolder.mImgBiji, options);
            mContentViewHolder.mTxtName.setText(branch.b_name);
            // The icon is reset to off on every call because a recycled view may still show
            // another note's liked state.
            mContentViewHolder.mImgLikeSmall.setImageResource(R.drawable.ic_biji_like_small_off);
            mContentViewHolder.mTxtLikeCount.setText(branch.b_like);
            mContentViewHolder.mTxtViewCount.setText(branch.b_view + " views");

            //update like UI
            if (branch.isMeRecommended) {
                mContentViewHolder.mImgLikeSmall.setImageResource(R.drawable.ic_biji_like_small_on);
                mContentViewHolder.mTxtLikeCount.setTextColor(getResources().getColor(R.color.button_default_color));
            } else {
                // Only the text colour changes for notes that are not liked, since the icon was
                // already reset above.
                mContentViewHolder.mTxtLikeCount.setTextColor(getResources().getColor(R.color.grey_text_color));
            }

            return view;
        }

        /**
         * One holder is kept in each recycled view's tag and holds that view's child widgets.
         */
        public class ContentViewHolder {
            public ImageView mImgBiji;
            public ImageView mImgPlay;
            public TextView mTxtName;
            public ImageView mImgLikeSmall;
            public TextView mTxtLikeCount;
            public TextView mTxtViewCount;
        }
    }
}
