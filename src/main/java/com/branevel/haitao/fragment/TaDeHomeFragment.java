/*
 * Shows another user's home page: a header with that user's avatar, name, description, counts and
 * a follow toggle, above a grid of the user's branches loaded page by page from the server.
 * onActivityCreated sets the activity title and buttons, then createUI looks up the header and
 * grid views, and initUI fills them, requests the user's info and follow state, and wires up the
 * grid. mUser is read throughout, so its uid and name must be set before the view is created, and
 * mUser.uid must parse as an int. The grid adapter and onLoadBranch share mBranchList, and mOffset
 * counts how many branches have arrived so the scroll listener can ask for the next page. Each
 * server request shows a WaitDialog that its result handler dismisses.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.branevel.haitao.R;
import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.network.object.Branch;
import com.branevel.haitao.network.object.Guanzhu;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.Recommend;
import com.branevel.haitao.network.object.User;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.WaitDialog;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

public class TaDeHomeFragment extends BaseFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private ImageView mUserImg;
    private TextView mTxtUsername;
    private TextView mTxtUserDescription;
    private TextView mBtnGuanzhu;
    private TextView mTxtFensiCnt;
    private TextView mTxtGuanzhuCnt;
    private TextView mTxtBijiCnt;
    private TextView mTxtShouzangCnt;
    private GridViewWithHeaderAndFooter mPullRefreshGridView;
    public ContentListAdapter mContentAdapter;
    /**
     * Number of branches received so far. It is sent as the offset of the next page request and
     * reset to 0 by a reload. Example: after two full pages of 100 it is 200.
     */
    private int mOffset;
    /**
     * The lastItem value at which a page was last requested, so repeated scroll callbacks at the
     * same bottom position request only once. It starts at 0.
     */
    private int preLast;

    /**
     * The user whose home page this is. Its u_name, u_avatar and uid are read while the view is
     * built, and the GetUserInfo result supplies the description and counts.
     */
    public User mUser = new User();
    public int cid = 0;
    public String c_name = "";
    public int c_type = 2;
    public String search = "";
    public int mFilterOrder = 1;
    /**
     * Backing list, shared by reference with mContentAdapter and filled by Branch.getBranchList,
     * so loaded pages appear once notifyDataSetChanged is called.
     */
    public ArrayList<Branch> mBranchList = new ArrayList<Branch>();

    private View headerView;
    public int currentVisibleItemCount;
    public int currentScrollState;
    public int currentFirstVisibleItem;
    /**
     * The follow and unfollow listeners swap each other onto mBtnGuanzhu in their result handlers.
     * After a successful response, the button carries the listener for the opposite action; a
     * failed one leaves it as it was. Clicks do nothing unless the activity reports a logged-in
     * user.
     */
    public OnClickListener GuanzhuClickLister = new OnClickListener() {
        public void onClick(View v) {
            if (mActivity.isLogined())
            {
                final WaitDialog spinner = new WaitDialog(mActivity);
                spinner.show();
                final Guanzhu mGuanzhu = new Guanzhu();
                // Both ids go through Integer.parseInt, so Global.uid and mUser.uid must be
                // decimal integer strings, or the click throws NumberFormatException before any
                // request is sent.
                Guanzhu.SetGuanzhu(Integer.parseInt(Global.uid), Global.token, Integer.parseInt(mUser.uid), mGuanzhu, new ObjectHttpResponseHandler() {
                    @Override
                    public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable details) {
                        if (isSuccess)
                        {
                            mBtnGuanzhu.setText("取消关注");
                            mBtnGuanzhu.setOnClickListener(CloseGuanzhuClickLister);
                        }
                        // The spinner is dismissed whether or not the request succeeded.
                        spinner.dismiss();
                    }
                });
            }

        }
    };

    /**
     * Unfollow counterpart of GuanzhuClickLister. It sends CloseGuanzhu with the same parsed ids
     * and puts the follow label and listener back only on success.
     */
    public OnClickListener CloseGuanzhuClickLister = new OnClickListener() {
        public void onClick(View v) {
            if (mActivity.isLogined())
            {
                final WaitDialog spinner = new WaitDialog(mActivity);
                spinner.show();
                final Guanzhu mGuanzhu = new Guanzhu();
                Guanzhu.CloseGuanzhu(Integer.parseInt(Global.uid), Global.token, Integer.parseInt(mUser.uid), mGuanzhu, new ObjectHttpResponseHandler() {
                    @Override
                    public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable details) {
                        if (isSuccess)
                        {
                            mBtnGuanzhu.setText("关注");
                            mBtnGuanzhu.setOnClickListener(GuanzhuClickLister);
                        }
                        spinner.dismiss();
                    }
                });
            }


        }
    };

    /**
     * Stores the two strings in the argument bundle, which Android keeps when it re-creates the
     * fragment. onCreate copies them into mParam1 and mParam2.
     */
    public static TaDeHomeFragment newInstance(String param1, String param2) {
        TaDeHomeFragment fragment = new TaDeHomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public TaDeHomeFragment() {
        // Required empty public constructor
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ta_de_home, container, false);
    }

    /**
     * Runs after onCreateView, so the fragment's layout is already in place and createUI can reach
     * the grid through mActivity.findViewById. The right button gets the share icon, but
     * mbShowRightBtn is cleared before onShowActivityControlByFragment(this) is called, and the
     * send text button is hidden.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final TextView viewTitle = (TextView) mActivity.findViewById(R.id.main_title);
        // The title uses whatever u_name mUser holds at this moment. The later GetUserInfo result
        // does not update it.
        viewTitle.setText(mUser.u_name + "主页");

        mActivity.mRightBtn.setImageResource(R.drawable.ic_share);
        mbShowRightBtn = false;
        mActivity.onShowActivityControlByFragment(this);
        ((TextView) mActivity.findViewById(R.id.rightBtn_send_textview)).setVisibility(View.GONE);

        // createUI must run first, because initUI writes into the views it looks up.
        createUI();
        initUI();
    }

    /**
     * Inflates the header with no parent, so it can later be handed to the grid as a header view,
     * and caches its child views. The grid itself is found in the activity's hierarchy instead of
     * the header.
     */
    public void createUI()
    {
        //create header view
        headerView = LayoutInflater.from(mActivity).inflate(R.layout.header_ta_de_home, null);
        mUserImg = (ImageView) headerView.findViewById(R.id.ta_de_home_user_image_imageview);
        mTxtUsername = (TextView) headerView.findViewById(R.id.ta_de_home_user_name_textview);
        mTxtUserDescription = (TextView) headerView.findViewById(R.id.ta_de_home_user_description_textview);
        mBtnGuanzhu = (TextView) headerView.findViewById(R.id.ta_de_home_guanzhu_button_textview);
        mTxtFensiCnt = (TextView) headerView.findViewById(R.id.ta_de_home_fensi_count_textview);
        mTxtGuanzhuCnt = (TextView) headerView.findViewById(R.id.ta_de_home_guanzhu_count_textview);
        mTxtBijiCnt = (TextView) headerView.findViewById(R.id.ta_de_home_biji_count_textview);
        mTxtShouzangCnt = (TextView) headerView.findViewById(R.id.ta_de_home_shouzang_count_textview);
        mPullRefreshGridView = (GridViewWithHeaderAndFooter) mActivity.findViewById(R.id.ta_de_home_biji_gridview);
    }
    /**
     * Shows the avatar and name already in mUser straight away, then asks the server for the rest
     * of the profile.
     */
    public void initUI()
    {
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.logo_signup_signin).cacheInMemory(true)
                .cacheOnDisk(true).build();

        imageLoader.displayImage(mUser.u_avatar, mUserImg, options);
        mTxtUsername.setText(mUser.u_name);

        final WaitDialog spinner = new WaitDialog(mActivity);
        spinner.show();
        // The handler writes the description and the four counts from mUser whether or not
        // isSuccess is true.
        mUser.GetUserInfo(new ObjectHttpResponseHandler() {
            @Override
            public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable details) {
                spinner.dismiss();
                mTxtUserDescription.setText(mUser.u_description);
                mTxtShouzangCnt.setText(mUser.shouzang_cnt);
                mTxtFensiCnt.setText(mUser.fensi_cnt);
                mTxtGuanzhuCnt.setText(mUser.guanzhu_cnt);
                mTxtBijiCnt.setText(mUser.biji_cnt);
            }
        });

        // The follow-state check and the grid setup start right after the info request is sent,
        // without waiting for its result.
        initGuanzhu();
        createContentListView();
    }
    /**
     * Sets the follow button's label and listener from the server's answer. The profile counts as
     * followed only when IsGuanzhued succeeds and the returned gz_uid equals Global.uid. Example:
     * Global.uid "12" and gz_uid "12" give the unfollow label and CloseGuanzhuClickLister. A
     * failed request, a different gz_uid or a logged-out viewer leaves the follow label, and the
     * logged-out case shows no spinner.
     */
    public void initGuanzhu()
    {
        if (Global.isLogined()) { // Logined user

            final Guanzhu mGuanzhu = new Guanzhu();
            final WaitDialog spinner = new WaitDialog(mActivity);
            spinner.show();
            Guanzhu.IsGuanzhued(Integer.parseInt(Global.uid), Global.token, Integer.parseInt(mUser.uid), mGuanzhu, new ObjectHttpResponseHandler() {
                @Override
                public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable details) {
                    if (isSuccess)
                    {
                        if (Global.uid.equals(mGuanzhu.gz_uid))
                        {
                            mBtnGuanzhu.setText("取消关注");
                            mBtnGuanzhu.setOnClickListener(CloseGuanzhuClickLister);
                            spinner.dismiss();
                        }
                        else
                        {
                            mBtnGuanzhu.setText("关注");
                            mBtnGuanzhu.setOnClickListener(GuanzhuClickLister);
                            spinner.dismiss();
                        }
                    }
                    else
                    {
                        mBtnGuanzhu.setText("关注");
                        mBtnGuanzhu.setOnClickListener(GuanzhuClickLister);
                        spinner.dismiss();
                    }
                }
            });
        }
        else
        {
            mBtnGuanzhu.setText("关注");
            mBtnGuanzhu.setOnClickListener(GuanzhuClickLister);
        }
    }
    /**
     * Sets up the grid with 5 dp of horizontal spacing converted to pixels, the header view, an
     * adapter over mBranchList, paging on scroll, and opening a branch's detail on tap. No page is
     * requested directly here; page requests come only from the scroll listener.
     */
    private void createContentListView() {

        //--------------------grid list view part ---------------------------------
        //Control GridView spaces
        float GRIDSPACING = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        mPullRefreshGridView.setHorizontalSpacing((int) GRIDSPACING);
        //Control GridView spaces end.

        mContentAdapter = new ContentListAdapter(mActivity, mBranchList);
        mPullRefreshGridView.addHeaderView(headerView);
        mPullRefreshGridView.setAdapter(mContentAdapter);

        mPullRefreshGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            // A page is requested when the last visible position reaches totalItemCount and
            // differs from preLast. Example: first 0, 8 visible, total 8 gives lastItem 8. With
            // preLast 0, onLoadBranch is called with offset mOffset and length 100, and preLast
            // becomes 8, so later callbacks at 8 do nothing until the total grows.
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Paginated
                int lastItem = firstVisibleItem + visibleItemCount;
                //总数相同且上次加载数据位置不同时 才进行新一页的载入。
                if (lastItem == totalItemCount) {
                    if (preLast != lastItem) {
                        //Load next page
                        onLoadBranch(0, search, mFilterOrder, mOffset, 100, false);
                        preLast = lastItem;
                    }
                }
            }
        });
        // On list item click, view the branch detail
        mPullRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position is used directly as the index into mBranchList. The detail fragment gets
            // the main header, both side buttons shown and the tab bar hidden, then it is pushed
            // onto the current tab's stack.
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                BijiDetailFragment fragment = new BijiDetailFragment();
                fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                fragment.mbHeaderLayout = true;
                fragment.mbShowLeftBtn = true;
                fragment.mbShowRightBtn = true;
                fragment.mbShowTabBar = false;
                fragment.mBranch = mBranchList.get(position);
                mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
            }
        });
        //--------------------grid list view part end-------------------------------
    }
    /**
     * Requests length branches of mUser starting at offset and lets Branch.getBranchList fill
     * mBranchList. The cid parameter shadows the field of the same name, and the scroll listener
     * passes 0. With reload true, the list is cleared and both the local offset and mOffset are
     * reset to 0 before the request, so the first page is fetched again. A logged-in viewer's uid
     * is sent as an extra first argument; otherwise the shorter overload is used.
     */
    void onLoadBranch(int cid, String search, int order, int offset, int length, Boolean reload) {
        final WaitDialog spinner = new WaitDialog(mActivity);
        spinner.show();
        if (reload)
        {
            mBranchList.clear();
            offset = mOffset = 0;
        }

        if ( Global.isLogined())
        {
            Branch.getBranchList(Global.uid, mUser.uid, cid, search, order, offset, length, mBranchList, new ObjectHttpResponseHandler() {
                @Override
                public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable details) {
                    spinner.dismiss();
                    if (isSuccess)
                    {
                        // A positive returnLen advances mOffset by the count received, so pages of
                        // 100 and then 37 give 137. A count of 0 means nothing new arrived: it is
                        // reported as the end of the list if some branches are loaded, or as no
                        // data if none are.
                        if (returnLen > 0)
                        {
                            mOffset += returnLen;
                        }
                        else
                        {
                            if (mBranchList.size() > 0) {
                                Toast.makeText(mActivity, mActivity.getString(R.string.alert_end), Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                Toast.makeText(mActivity, mActivity.getString(R.string.alert_no_data), Toast.LENGTH_SHORT).show();
                            }

                        }
                        // The adapter is refreshed only on success, and it reads mBranchList
                        // directly.
                        mContentAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        // On failure the status code is reported and mOffset is left unchanged.
                        Constant.Toast(mActivity, statusCode);
                    }

                    // Runs after both success and failure, and shows the activity's emptyView only
                    // while mBranchList is empty.
                    if (mBranchList.size() == 0)
                    {
                        ((LinearLayout) mActivity.findViewById(R.id.emptyView)).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        ((LinearLayout) mActivity.findViewById(R.id.emptyView)).setVisibility(View.GONE);
                    }
                }
            });
        }
        else
        {
            // Result handling matches the logged-in branch above; only the request differs,
            // because it omits the viewer's uid.
            Branch.getBranchList(mUser.uid, cid, search, order, offset, length, mBranchList, new ObjectHttpResponseHandler() {
                @Override
                public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable details) {
                    spinner.dismiss();
                    if (isSuccess)
                    {
                        if (returnLen > 0)
                        {
                            mOffset += returnLen;
                        }
                        else
                        {
                            if (mBranchList.size() > 0) {
                                Toast.makeText(mActivity, mActivity.getString(R.string.alert_end), Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                Toast.makeText(mActivity, mActivity.getString(R.string.alert_no_data), Toast.LENGTH_SHORT).show();
                            }

                        }
                        mContentAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Constant.Toast(mActivity, statusCode);
                    }

                    if (mBranchList.size() == 0)
                    {
                        ((LinearLayout) mActivity.findViewById(R.id.emptyView)).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        ((LinearLayout) mActivity.findViewById(R.id.emptyView)).setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Grid adapter over the same list object as mBranchList. Each cell shows a scaled branch
     * image, the author's avatar and name, like and view counts, and a like icon that sends a
     * recommend request.
     */
    public class ContentListAdapter extends BaseAdapter {

        private Activity activity;
        public ArrayList<Branch> mList;

        public ContentListAdapter(Activity c, ArrayList<Branch> list) {
            mList = list;
            activity = c;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position.
            return position;
        }

        /**
         * Reuses convertView when one is given. A new cell is inflated only when needed, and its
         * views are cached in a ContentViewHolder stored as the view's tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

        ContentViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = ((LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.biji_filter_list_item_list_item, null);

            viewHolder = new ContentViewHolder();
            viewHolder.mImgBiji = (ImageView) convertView
                    .findViewById(R.id.biji_filter_list_item_list_item_image_imageview);
            viewHolder.mImgLike = (ImageView) convertView
                    .findViewById(R.id.biji_filter_list_item_list_item_like_imageview);
            viewHolder.mImgUser = (ImageView) convertView
                    .findViewById(R.id.biji_filter_list_item_list_item_user_imageview);
            viewHolder.mTxtUsername = (TextView) convertView
                    .findViewById(R.id.biji_filter_list_item_list_item_username_textview);
            viewHolder.mImgLikeSmall = (ImageView) convertView
                    .findViewById(R.id.biji_filter_list_item_list_item_like_small_imageview);
            viewHolder.mTxtLikeCount = (TextView) convertView
                    .findViewById(R.id.biji_filter_list_item_list_item_like_number_textview);
            viewHolder.mTxtViewCount = (TextView) convertView
                    .findViewById(R.id.biji_filter_list_item_list_item_view_number_textview);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ContentViewHolder) convertView.getTag();
        }

        // Scale the branch images based on the device width
        final float paddingOffset = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        // Three images fit across mGWidth less 10 dp on each side, at a width-to-height ratio of
        // 0.67. Example: mGWidth 1080 px at density 3 gives a padding of 30, a width of (1080 -
        // 60) / 3 = 340 and a height of 340 / 0.67, truncated to 507.
        final float imgWidth = (mActivity.mGWidth - 2 * paddingOffset) / 3;
        final float imgHeight = imgWidth * 1.0f / 0.67f;

        ViewGroup.LayoutParams layoutParams = viewHolder.mImgBiji
                .getLayoutParams();
        layoutParams.width = (int) imgWidth;
        layoutParams.height = (int) imgHeight;
        viewHolder.mImgBiji.requestLayout();

      // The position must be within mList, since getItem indexes it directly.
      final Branch branch = (Branch) getItem(position);

        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.logo_signup_signin).cacheInMemory(true)
                .cacheOnDisk(true).build();
        imageLoader.displayImage(branch.b_smallimage, viewHolder.mImgBiji, options);

        // The like icons and the count's colour are reset to "off" before the state check, so a
        // recycled row does not keep the previous row's liked look.
        viewHolder.mImgLike.setImageResource(R.drawable.ic_biji_like);
        imageLoader.displayImage(branch.user.u_avatar, viewHolder.mImgUser, options);

        viewHolder.mTxtUsername.setText(branch.user.u_name);
        viewHolder.mImgLikeSmall.setImageResource(R.drawable.ic_biji_like_small_off);
        viewHolder.mTxtLikeCount.setTextColor(getResources().getColor(R.color.grey_text_color));
        viewHolder.mTxtLikeCount.setText(branch.b_like);
        viewHolder.mTxtViewCount.setText(branch.b_view+" views");

        // A liked branch gets the on icons and the highlight colour, and its like icon is
        // disabled, so no new click listener is attached to it.
        if (branch.isMeRecommended)
        {
            viewHolder.mImgLike.setImageResource(R.drawable.ic_biji_like_on);
            viewHolder.mImgLikeSmall.setImageResource(R.drawable.ic_biji_like_small_on);
            viewHolder.mTxtLikeCount.setTextColor(getResources().getColor(R.color.button_default_color));
            viewHolder.mImgLike.setEnabled(false);
        }
        else
        {
            // The icon is re-enabled because a recycled view may have been disabled for an earlier
            // liked branch. The listener set here is bound to this binding's branch and holder.
            viewHolder.mImgLike.setEnabled(true);
            final ContentViewHolder holder1 = viewHolder;

            viewHolder.mImgLike.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks do nothing unless the activity reports a logged-in user. The request
                    // sends the branch id and "1" among otherwise empty fields. On success the
                    // shown count becomes recommend.count_like from the response, and
                    // branch.isMeRecommended is set, so later bindings of this branch show it as
                    // liked.
                    if (mActivity.isLogined())
                    {
                        final WaitDialog spinner = new WaitDialog(mActivity);
                        spinner.show();
                        final Recommend recommend = new Recommend();
                        recommend.SetRecommend(Global.uid, Global.token, branch.bid,
                                "", "","","", "1", "", recommend, new ObjectHttpResponseHandler() {
                                    @Override
                                    public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable details) {
                                        spinner.dismiss();
                                        // Only a like that the server recorded shows as liked.
                                        if (isSuccess)
                                        {
                                            holder1.mImgLike.setImageResource(R.drawable.ic_biji_like_on);
                                            holder1.mImgLikeSmall.setImageResource(R.drawable.ic_biji_like_small_on);
                                            holder1.mTxtLikeCount.setTextColor(getResources().getColor(R.color.button_default_color));
                                            holder1.mTxtLikeCount.setText(recommend.count_like);
                                            holder1.mImgLike.setEnabled(false);
                                            branch.isMeRecommended = true;
                                        }
                                    }
                        });
                    }

                }
            });
        }
        // Tapping the image opens the same detail fragment as an item click, using the branch
        // captured for this binding.
        viewHolder.mImgBiji.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BijiDetailFragment fragment = new BijiDetailFragment();
                fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                fragment.mbHeaderLayout = true;
                fragment.mbShowLeftBtn = true;
                fragment.mbShowRightBtn = true;
                fragment.mbShowTabBar = false;
                fragment.mBranch = branch;
                mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
            }
        });

            return convertView;
        }

        /**
         * Holds a cell's views, found once at inflation, so rebinding the cell skips findViewById.
         */
        public class ContentViewHolder {
            public TextView mTxtUsername;
            public ImageView mImgBiji;
            public ImageView mImgLike;
            public ImageView mImgUser;
            public ImageView mImgLikeSmall;
            public TextView mTxtLikeCount;
            public TextView mTxtViewCount;

        }
    }
    /**
     * Callback type for a holder click, carrying a drawable, an int array named locationx, a load
     * time and a position.
     */
    public interface HolderClickListener
    {
        public void onHolderClick(Drawable drawable,int[] locationx, int loadtime, int position);
    }
}
