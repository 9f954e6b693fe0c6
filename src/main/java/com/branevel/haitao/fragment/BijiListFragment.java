/*
 * Shows a two-column grid of notes (Branch objects) that the user can page through, open and like,
 * above a three-tab sort bar. The caller fills the public fields (cid, hf_id, search, user_uid,
 * c_name and sometimes mBranchList) before the fragment is shown. onActivityCreated sets the title
 * and builds the grid, and initCategory then starts the first load through onShowBranchList unless
 * a list was handed in. onLoadBranch fetches either a plain page of notes or a home filter's
 * relations and appends the notes to mBranchList, which the grid adapter reads directly. It also
 * advances mOffset, so reaching the last cell asks for the next page.
 */
package com.branevel.haitao.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.branevel.haitao.network.object.Recommend;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.HorizontalListView;
import com.branevel.haitao.widget.WaitDialog;

import java.util.ArrayList;

public class BijiListFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Shared by reference with ContentBijiListAdapter and filled in place by the network calls, so
     * adding to it and then calling notifyDataSetChanged is how new notes appear; a caller may
     * fill it before onCreate to show a ready list.
     */
    public ArrayList < Branch> mBranchList = new ArrayList < Branch> ();
    /**
     * Receives the home-filter response; only its first element's relations are read, and each
     * load in filter mode clears it first.
     */
    public ArrayList <HomeFilter> mHomeFilterList = new ArrayList <HomeFilter> ();

    /**
     * cid is the category sent with every plain load; a nonzero hf_id switches onLoadBranch to the
     * home-filter request instead.
     */
    public int cid = 0, hf_id = 0;
    /**
     * search and user_uid also pick the title in onActivityCreated; user_uid is sent only by the
     * logged-in request.
     */
    public String c_name = "", search = "", user_uid = "";
    public int c_type = 2;

    /**
     * Count of notes loaded since the last reload, used as the offset of the next page; e.g. after
     * two full pages of 100 it is 200.
     */
    public int mOffset;
    // A list handed in (the search's) shows as it is, also after Back; mOffset then follows it.
    private boolean mbHanded;
    private String mParam1;
    private String mParam2;

    private FrameLayout mLayoutContainer;
    private FrameLayout mFilterBar;
    private RelativeLayout mContentLayout;
    private PullToRefreshGridView mPullRefreshGridView;

    private ContentBijiListAdapter mContentAdapter;
    private LinearLayout mLayoutBiji;
    private HorizontalListView mListView;

    private Boolean mTimeFilterOrder = true;
    private Boolean mViewFilterOrder = true;
    private Boolean mLikeFilterOrder = true;

    /**
     * Sort code passed to the server; set to 2 in onCreateView and replaced by onShowBranchList
     * from the selected tab.
     */
    private int mFilterOrder = 0;

    /**
     * Tab labels; their count also fixes each tab's width and bounds the mapping in
     * onShowBranchList.
     */
    private String[] mLabelArray = {"热门","最新","推荐"};
    private ArrayList<String> mLabelList = new ArrayList<String>();
    /**
     * Index of the highlighted tab, read by CategoryListAdapter.getView; it is a field of the
     * fragment instance, so it outlives a rebuilt view.
     */
    private int mIntCurrentCategory = 0;
    /**
     * Stores both strings in the arguments bundle so onCreate can read them back; the list-setup
     * fields still have to be assigned on the returned instance.
     */
    public static BijiListFragment newInstance(String param1, String param2) {
        BijiListFragment fragment = new BijiListFragment();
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
        // Must be taken here, before any load adds notes, because once a fetch has filled the list
        // it could no longer be told apart from a handed-in one.
        mbHanded = mBranchList.size() > 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_biji_list, container, false);

        mContentLayout = (RelativeLayout) view.findViewById(R.id.contentLayout);
        mFilterBar = (FrameLayout) view.findViewById(R.id.filterBar);
        mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.contentList);

        mLayoutBiji = (LinearLayout) view.findViewById(R.id.biji_list_layout);
        mListView = (HorizontalListView) view.findViewById(R.id.biji_list_filter_listview);
        // Default sort for paging when no tab load replaces it, as when a handed-in list skips the
        // first load.
        mFilterOrder = 2;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The three title assignments run in order, so the last matching case wins: a non-empty
        // user_uid over a non-empty search over c_name.
        TextView viewTitle = (TextView)mActivity.findViewById(R.id.main_title);
        viewTitle.setText(c_name);

        if ( !search.isEmpty() ){
            viewTitle.setText(search + "笔记");
        }

        if(!user_uid.isEmpty()) {
            viewTitle.setText("我的笔记");
        }
        mActivity.mRightBtn.setImageResource(R.drawable.ic_share);
        // Set before onShowActivityControlByFragment, which receives this fragment, so the new
        // value is already in place when that call runs.
        mbShowRightBtn = false;
        mActivity.onShowActivityControlByFragment(this);

        TextView rightBtnSend = (TextView) mActivity.findViewById(R.id.rightBtn_send_textview);
        rightBtnSend.setVisibility(View.GONE);

        // Runs after the title and header are set, using the views found in onCreateView.
        createContentListView();
    }

    /**
     * Loads one page of up to length notes and appends it to mBranchList. With reload true, both
     * lists are cleared and offset and mOffset restart at zero whatever offset was passed. The cid
     * argument is sent, but the hf_id field chooses the mode. Results arrive later in the
     * handlers, which dismiss the spinner and refresh the grid and the empty view.
     */
    void onLoadBranch(int cid, String search, int order, int offset, int length, Boolean reload){
        if(reload){
            mBranchList.clear();
            mHomeFilterList.clear();
            offset = 0;
            mOffset = offset;
        }

        if ( this.hf_id ==0){
            final WaitDialog spinner = new WaitDialog(this.mActivity);
            spinner.show();

            // Both requests append into mBranchList; the logged-in one also sends Global.uid and
            // user_uid, the other an empty string and no user_uid.
            if(Global.isLogined()) {
                Branch.getBranchList(Global.uid, user_uid, cid, search, order, offset, length, mBranchList, new ObjectHttpResponseHandler() {
                    @Override
                    public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                        spinner.dismiss();
                        if (isSuccess) {
                            // A nonzero count advances mOffset for the next page; zero means
                            // nothing new came back, shown as end-of-list if notes already exist
                            // or as no-data otherwise.
                            if (returnLen > 0) {
                                mOffset += returnLen;
                            } else {
                                if (mBranchList.size() > 0) {
                                    Toast.makeText(mActivity, mActivity.getString(R.string.alert_end), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mActivity, mActivity.getString(R.string.alert_no_data), Toast.LENGTH_SHORT).show();
                                }
                            }
                            mContentAdapter.notifyDataSetChanged();
                        } else {
                            Constant.Toast(mActivity, statusCode);
                        }
                        // Runs after a failure too, so the empty view always matches the current
                        // list.
                        refreshView();
                    }
                });
            }else{
                Branch.getBranchList("", cid, search, order, offset, length, mBranchList, new ObjectHttpResponseHandler() {
                    @Override
                    public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                        spinner.dismiss();
                        if (isSuccess) {
                            if (returnLen > 0) {
                                mOffset += returnLen;
                            } else {
                                if (mBranchList.size() > 0) {
                                    Toast.makeText(mActivity, mActivity.getString(R.string.alert_end), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mActivity, mActivity.getString(R.string.alert_no_data), Toast.LENGTH_SHORT).show();
                                }
                            }
                            mContentAdapter.notifyDataSetChanged();
                        } else {
                            Constant.Toast(mActivity, statusCode);
                        }
                        refreshView();
                    }
                });
            }
        }else{
            final WaitDialog spinner = new WaitDialog(this.mActivity);
            spinner.show();
            // The filter request takes "0" as uid when Global.uid is empty.
            String uid = "0";

            if(!Global.uid.isEmpty()){
                uid = Global.uid;
            }
            // Cleared on every filter load, so mHomeFilterList holds only this response while
            // mBranchList keeps the accumulated notes.
            mHomeFilterList.clear();
            // Sends the fixed first argument 2 and then hf_id, page size, uid, offset and sort
            // order, all as strings.
            HomeFilter.getHomeFilter(2, String.valueOf(hf_id), String.valueOf(length), uid, String.valueOf(offset), String.valueOf(order), mHomeFilterList, new ObjectHttpResponseHandler() {
                @Override
                public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                    // A failed request or one without the filter leaves the list as it was.
                    if (!isSuccess || mHomeFilterList.size() == 0) {
                        spinner.dismiss();
                        return;
                    }
                    // The blank relations that pad the last row carry no note, so they go first.
                    for(int i = mHomeFilterList.get(0).mHomeFilterRelation.size() - 1 ; i >= 0 ; i--)
                        if(mHomeFilterList.get(0).mHomeFilterRelation.get(i).hfr_id.equals("-1"))
                            mHomeFilterList.get(0).mHomeFilterRelation.remove(i);
                    // Only the relations that remain count toward mOffset; e.g. a page of 100 with
                    // 4 blank ones removed advances it by 96.
                    if(mHomeFilterList.get(0).mHomeFilterRelation.size() > 0){
                        mOffset = mOffset + mHomeFilterList.get(0).mHomeFilterRelation.size();
                    }else{
                        if ( mBranchList.size() > 0 ){
                            Toast.makeText(mActivity, mActivity.getString(R.string.alert_end), Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(mActivity, mActivity.getString(R.string.alert_no_data), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Each remaining relation's note joins the grid in the order received.
                    for(int i = 0 ; i < mHomeFilterList.get(0).mHomeFilterRelation.size() ; i++){
                        mBranchList.add(mHomeFilterList.get(0).mHomeFilterRelation.get(i).mBranch);
                    }

                    refreshView();
                    mContentAdapter.notifyDataSetChanged();
                    spinner.dismiss();
                    // Reset only here, after a successful filter load.
                    Global.isRefresh = false;
                }
            });
        }
    }

    private void createContentListView() {
        mContentLayout.setVisibility(View.VISIBLE);
        mLayoutBiji.setVisibility(View.VISIBLE);
        // Reaching the last cell requests the next 100 notes from mOffset without reload, using
        // the current tab's sort code.
        mPullRefreshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                onLoadBranch(getCategoryId(), search, mFilterOrder,  mOffset, 100, false);
            }
        });

        GridView actualGridView = mPullRefreshGridView.getRefreshableView();
        // The adapter holds the same mBranchList object, so the loads need no hand-over.
        mContentAdapter = new ContentBijiListAdapter(mActivity, mBranchList);

        actualGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BijiDetailFragment fragment = new BijiDetailFragment();
                fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                fragment.mbHeaderLayout = true;
                fragment.mbShowLeftBtn = true;
                fragment.mbShowRightBtn = true;
                fragment.mbShowTabBar = false;
                // position indexes mBranchList directly because the adapter shows that list one
                // cell per note, in order.
                fragment.mBranch = mBranchList.get(position);

                mActivity.pushFragments(mActivity.mCurrentTab, fragment, false, true);
            }
        });
        actualGridView.setAdapter(mContentAdapter);

        // 10dp converted to pixels, e.g. 30px at density 3; the adapter assumes this same gap when
        // it computes the cell width.
        float space = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        actualGridView.setHorizontalSpacing((int)space);

        // Fixes the content width to the activity's mGWidth, the width the adapter splits between
        // two columns.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mActivity.mGWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        mContentLayout.setLayoutParams(params);

        initCategory();
    }

    /**
     * Looks the views up in the whole activity rather than this fragment's view, and shows either
     * the grid or the empty placeholder depending on whether any note is loaded.
     */
    public void refreshView(){
        LinearLayout emptyLayout = (LinearLayout)mActivity.findViewById(R.id.emptyView);
        RelativeLayout mLayoutContent = (RelativeLayout)mActivity.findViewById(R.id.contentLayout);

        if(mBranchList.size() > 0 ){
            emptyLayout.setVisibility(View.GONE);
            mLayoutContent.setVisibility(View.VISIBLE);
        }else{
            emptyLayout.setVisibility(View.VISIBLE);
            mLayoutContent.setVisibility(View.GONE);
        }
    }

    public int getCategoryId(){
        return cid;
    }

    /**
     * Rebuilds the labels, attaches the tab bar, starts the first load for the current tab unless
     * a list was handed in, and then wires tab taps.
     */
    protected void initCategory(){
        // Cleared first so a rebuilt view does not list the labels twice.
        mLabelList.clear();
        for( int i = 0 ; i<mLabelArray.length ; i++){
            mLabelList.add(mLabelArray[i]);
        }

        CategoryListAdapter mAdapter = new CategoryListAdapter(mActivity, mLabelList);
        mListView.setAdapter(mAdapter);
        if (!mbHanded) onShowBranchList(mIntCurrentCategory);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mIntCurrentCategory = position;
                // A fresh adapter makes every tab redraw with the new highlight, since its getView
                // compares each position with mIntCurrentCategory.
                mListView.setAdapter(new CategoryListAdapter(mActivity, mLabelList));

                onShowBranchList(position);
            }
        });
    }

    /**
     * Each call reloads from offset 0 with reload true, so the grid's content is replaced, not
     * extended.
     */
    public void onShowBranchList(int position){
        if ( mLabelArray.length > 0 ){
            // map the selected tab to the server-side sort order code
            switch (position){
                case 0:
                    mFilterOrder = 4;
                    break;
                case 1:
                    mFilterOrder = 2;
                    break;
                case 2:
                    mFilterOrder = 6;
                    break;
            }

            onLoadBranch(getCategoryId(), search, mFilterOrder, 0, 100, true);
        }
    }


    /**
     * Reads the fragment's mBranchList by reference, so it sees each append once
     * notifyDataSetChanged is called.
     */
    public class ContentBijiListAdapter extends BaseAdapter {
        private Activity activity;
        public ArrayList<Branch> mList;

        public ContentBijiListAdapter(Activity context, ArrayList<Branch> list) {
            mList = list;
            activity = context;
        }

        @Override
        public int getCount() {
            // A null list shows as an empty grid rather than failing.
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
            public ImageView mImgBiji;
            public ImageView mImgLike;
            public ImageView mImgUser;
            public TextView mTxtUsername;

            public ImageView mImgLikeSmall;
            public TextView mTxtLikeCount;
            public TextView mTxtViewCount;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            final ContentViewHolder holder;
            // Views are inflated once and reused with the holder kept in the tag; every field
            // below is set again on each call because a reused cell still shows its previous note.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.biji_list_item, null);

                holder = new ContentViewHolder();
                holder.mImgBiji = (ImageView) v.findViewById(R.id.biji_filter_list_item_list_item_image_imageview);
                holder.mImgLike = (ImageView) v.findViewById(R.id.biji_filter_list_item_list_item_like_imageview);
                holder.mImgUser = (ImageView) v.findViewById(R.id.biji_filter_list_item_list_item_user_imageview);
                holder.mTxtUsername = (TextView) v.findViewById(R.id.biji_filter_list_item_list_item_username_textview);
                holder.mImgLikeSmall = (ImageView) v.findViewById(R.id.biji_filter_list_item_list_item_like_small_imageview);
                holder.mTxtLikeCount = (TextView) v.findViewById(R.id.biji_filter_list_item_list_item_like_number_textview);
                holder.mTxtViewCount = (TextView) v.findViewById(R.id.biji_filter_list_item_list_item_view_number_textview);

                v.setTag(holder);
            } else {
                holder = (ContentViewHolder) v.getTag();
            }

            Resources r = getResources();
            float spaceWitElements = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
            float spaceWithMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
            // Two columns share the width left after one 10dp inner gap and two 10dp margins; e.g.
            // mGWidth 1080 at density 3 gives (1080 - 30 - 60) / 2 = 495 pixels.
            float elementWidth = (mActivity.mGWidth - 1.0f * spaceWitElements - 2.0f * spaceWithMargin ) / 2.0f;
            // Height keeps a 0.67 width-to-height ratio, e.g. 495 / 0.67 ≈ 738.8, which the int
            // cast below truncates to 738.
            float elementHeight = 1.0f * elementWidth / 0.67f;

            holder.mImgBiji.getLayoutParams().width = (int)elementWidth;
            holder.mImgBiji.getLayoutParams().height = (int)elementHeight;
            holder.mImgBiji.requestLayout();

            final Branch branch = (Branch)getItem(position);
            ImageLoader imageLoader = ImageLoader.getInstance();
            // These options show a placeholder while loading and cache in memory and on disk; the
            // admin image below is loaded without them.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.logo_signup_signin)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            imageLoader.displayImage(branch.b_smallimage, holder.mImgBiji, options);

            // Reset to the off state before the recommended check, since the cell may have shown a
            // liked note.
            holder.mImgLike.setImageResource(R.drawable.ic_biji_like);

            // A uid of "0" takes the name and image from the admin fields of Global.mSetting
            // instead of branch.user.
            if (branch.uid.equals("0")){
                holder.mTxtUsername.setText(Global.mSetting.admin_name);
                imageLoader.displayImage(Global.mSetting.admin_image, holder.mImgUser);
            }else{
                imageLoader.displayImage(branch.user.u_avatar, holder.mImgUser, options);
                holder.mTxtUsername.setText(branch.user.u_name);
            }

            holder.mImgLikeSmall.setImageResource(R.drawable.ic_biji_like_small_off);
            holder.mTxtLikeCount.setText(branch.b_like);
            holder.mTxtViewCount.setText(branch.b_view + " views");

            // An already-liked note gets the on icons and a disabled heart; otherwise the heart
            // gets a click listener that sends the like.
            if( branch.isMeRecommended ){
                holder.mImgLike.setImageResource(R.drawable.ic_biji_like_on);
                holder.mImgLikeSmall.setImageResource(R.drawable.ic_biji_like_small_on);
                holder.mTxtLikeCount.setTextColor(getResources().getColor(R.color.button_default_color));

                holder.mImgLike.setEnabled(false);
            }else{
                holder.mTxtLikeCount.setTextColor(getResources().getColor(R.color.grey_text_color));
                holder.mImgLike.setEnabled(true);

                // Final copy for the callback, which updates the cell this holder belongs to when
                // the response arrives.
                final ContentViewHolder holder1 = holder;
                holder.mImgLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the activity reports no login, the tap does nothing.
                        if (mActivity.isLogined() ){
                            final WaitDialog spinner = new WaitDialog(mActivity);
                            spinner.show();

                            final Recommend recommend = new Recommend();

                            // recommend is filled by the call, and on success its count_like
                            // replaces the shown like count.
                            Recommend.SetRecommend(Global.uid, Global.token, branch.bid, "", "", "","", "1", "", recommend, new ObjectHttpResponseHandler() {
                                @Override
                                public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                                    spinner.dismiss();
                                    // A failed like leaves the note and its cell as they were.
                                    if (!isSuccess) {
                                        return;
                                    }

                                    holder1.mImgLike.setImageResource(R.drawable.ic_biji_like_on);
                                    holder1.mImgLikeSmall.setImageResource(R.drawable.ic_biji_like_small_on);
                                    holder1.mTxtLikeCount.setTextColor(getResources().getColor(R.color.button_default_color));

                                    holder1.mTxtLikeCount.setText(recommend.count_like);
                                    holder1.mImgLike.setEnabled(false);

                                    // Recorded on the note itself so a later getView for it draws
                                    // the liked state and sets no listener.
                                    branch.isMeRecommended = true;
                                }
                            });
                        }
                    }
                });
            }

            return v;
        }
    }

    /**
     * Draws the tab bar: each label gets an equal share of the screen width, and the tab at
     * mIntCurrentCategory gets the accent color on its text and underline.
     */
    public class CategoryListAdapter extends BaseAdapter {

        private Activity activity;
        public ArrayList<String> mList;
        public ArrayList<View> mViewList = new ArrayList<View>();

        public CategoryListAdapter(Activity context, ArrayList<String> list) {
            mList = list;
            activity = context;
        }

        @Override
        public int getCount() {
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
            public TextView title;
            public LinearLayout mDividerLayout;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ContentViewHolder holder;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.home_category_list_item1, null);

                holder = new ContentViewHolder();
                holder.title = (TextView) v.findViewById(R.id.home_category_list_item1_name_textview);
                holder.mDividerLayout = (LinearLayout) v.findViewById(R.id.home_category_list_item1_divider_linearlayout);

                v.setTag(holder);
            } else {
                holder = (ContentViewHolder) v.getTag();
            }

            String label = (String)getItem(position);

            // Equal share of the width, e.g. 1080 / 3 = 360 pixels; integer division drops any
            // remainder.
            holder.title.getLayoutParams().width = mActivity.mGWidth/mLabelArray.length;
            holder.title.requestLayout();
            holder.title.setText(label);

            if(mIntCurrentCategory == position){
                holder.mDividerLayout.setBackgroundColor(getResources().getColor(R.color.button_default_color));

                holder.title.setTextColor(getResources().getColor(R.color.button_default_color));
            }else{
                // Unselected tabs get a transparent underline and grey text, reset here because
                // views are reused.
                holder.mDividerLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));

                holder.title.setTextColor(Color.parseColor("#555555"));
            }

            mViewList.add(v);
            return v;
        }
    }

    /**
     * Callback type that takes a drawable, an int array of location values, and an image width and
     * height.
     */
    public interface HolderClickListener{
        public void onHolderClick(Drawable drawable, int[] location, int imgWidth, int imgHeight);
    }
}
