/*
 * Shows the user's favourites in a pull-to-refresh grid, fetching them from the server a page at a
 * time and choosing one of four adapters by the type and btype fields. Each request is handed
 * mGuanzhuList, and sortList then splits what that list holds into a product list and a branch
 * list of equal length. All four adapters keep references to those two lists, so refilling them in
 * place and calling notifyDataSetChanged is enough to redraw. CreateView builds the adapters,
 * wires paging and taps, and starts the first load; a tap opens the detail fragment for the item
 * at that position.
 */
package com.branevel.haitao.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import com.branevel.haitao.network.object.Guanzhu;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.Product;
import com.branevel.haitao.network.object.Recommend;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.WaitDialog;

import java.util.ArrayList;

public class ShouzangListFragment extends BaseFragment {


    /**
     * Bundle keys shared by newInstance, which writes the two strings, and onCreate, which reads
     * them back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Filter sent with every request as a string, and also read to pick the adapter and the tap
     * target. A value of 1 shows products in three columns and 2 shows branches chosen by btype.
     * With 3, neither the load callback nor the click listener does anything. Set it before
     * onActivityCreated, because CreateView starts loading at once.
     */
    public int type = 0;
    /**
     * Sub-filter that matters only when type is 2: 1 picks the note adapter, 2 the magazine
     * adapter and 3 the video adapter, and the value is also sent to the server as is. Any other
     * value leaves the grid without an adapter.
     */
    public int btype = 0;
    /**
     * friendid, begintime and endtime are only passed through to the request as decimal strings;
     * with their defaults each is sent as "0".
     */
    public int friendid = 0;
    public int begintime = 0;
    public int endtime = 0;
    /**
     * Sort field and direction, sent unchanged with each request.
     */
    public String sort = "gz_id";
    public String order = "desc";
    /**
     * Offset of the next page. It is reset to 0 on reload and moved forward by the count each
     * successful response reports, so after two full pages of 100 it is 200.
     */
    public int first = 0;
    public int mOffset = 0;
    /**
     * Inner GridView of mGridView3. Click handling, spacing and column count are set on this view,
     * while the adapter is set through the wrapper.
     */
    private GridView mActualGridview;
    private PullToRefreshGridView mGridView2;
    private PullToRefreshGridView mGridView3;

    /**
     * Holds every entry fetched since the last reload. mProductList and mBranchList are rebuilt
     * from it by sortList, and they are the lists the adapters display.
     */
    private ArrayList<Guanzhu> mGuanzhuList = new ArrayList<Guanzhu>();
    private ArrayList<Product> mProductList = new ArrayList<Product>();
    private ArrayList<Branch> mBranchList = new ArrayList<Branch>();
    /**
     * Each adapter is created once in CreateView; on reload the load callback attaches the one
     * that matches type and btype.
     */
    ContentProductListAdapter mProductListAdapter;
    ContentBijiListAdapter mBijiListAdapter;
    ContentMagazineListAdapter mMagazineListApdater;
    ContentVideoListAdapter mVideoListAdapter;


    /**
     * Packs the two strings into the arguments bundle, so they survive the system re-creating the
     * fragment; onCreate unpacks them.
     */
    public static ShouzangListFragment newInstance(String param1, String param2) {
        ShouzangListFragment fragment = new ShouzangListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty public constructor, which the framework needs to re-create the fragment; arguments
     * come in through newInstance.
     */
    public ShouzangListFragment() {
    }

    /**
     * Copies the two arguments into fields when a bundle was supplied; with no arguments both stay
     * null.
     */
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

        // Both grids are looked up here, so they exist before onActivityCreated runs CreateView.
        View view = inflater.inflate(R.layout.fragment_shouzang_list, container, false);
        mGridView2 = (PullToRefreshGridView) view.findViewById(R.id.shouzang_list_gridview2);
        mGridView3 = (PullToRefreshGridView) view.findViewById(R.id.shouzang_list_gridview3);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mGridView3 is already set when CreateView wires it up and
        // starts the first load.
        CreateView();
    }


    /**
     * Sets up the grid once per view. It creates the four adapters over the shared lists, loads
     * the next page whenever the last cell becomes visible, routes taps by type and btype, applies
     * 5dp horizontal spacing and then starts a fresh load. No adapter is attached here; the first
     * load's callback attaches it.
     */
    public void CreateView()
    {

        // The three branch adapters share mBranchList and the product adapter takes mProductList.
        // Each keeps the reference, so whatever sortList refills in place is what it shows after
        // notifyDataSetChanged.
        mBijiListAdapter = new ContentBijiListAdapter(mActivity, mBranchList);
        mMagazineListApdater = new ContentMagazineListAdapter(mActivity, mBranchList);
        mVideoListAdapter = new ContentVideoListAdapter(mActivity, mBranchList);
        mProductListAdapter = new ContentProductListAdapter(mActivity, mProductList);

        // Reaching the last cell asks for the next page without clearing, so new rows are appended
        // from offset first.
        mGridView3.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                onLoadShouzangData(false);
            }
        });

        // Spacing between items in dp
        float horizontalSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

        // Get the actual gridview control
        mActualGridview = mGridView3.getRefreshableView();
        // Position indexes mProductList or mBranchList directly. This works because sortList puts
        // the i-th favourite at index i in both lists, and the adapters show those lists in order.
        mActualGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                if(type == 1)
                {
                    // Product taps open the product detail with its header and both header buttons
                    // shown and the tab bar hidden.
                    ProductDetailFragment fragment = new ProductDetailFragment();
                    fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                    fragment.mbHeaderLayout = true;
                    fragment.mbShowLeftBtn = true;
                    fragment.mbShowRightBtn = true;
                    fragment.mbShowTabBar = false;
                    fragment.mProduct = mProductList.get(position);
                    // pushFragments gets false as its third argument here and true for the note
                    // detail below; the flags are passed through as written.
                    mActivity.pushFragments(mActivity.mCurrentTab, fragment, false, true);
                }
                else if(type == 2)
                {
                    // All three btype values open a BijiDetailFragment set up the same way,
                    // holding the branch at the tapped position. Type 2 with any other btype does
                    // nothing on tap.
                    if(btype == 1)
                    {
                        BijiDetailFragment fragment = new BijiDetailFragment();
                        fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                        fragment.mbHeaderLayout = true;
                        fragment.mbShowLeftBtn = true;
                        fragment.mbShowRightBtn = true;
                        fragment.mbShowTabBar = false;
                        fragment.mBranch = mBranchList.get(position);
                        mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
                    }
                    else if(btype == 2)
                    {
                        BijiDetailFragment fragment = new BijiDetailFragment();
                        fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                        fragment.mbHeaderLayout = true;
                        fragment.mbShowLeftBtn = true;
                        fragment.mbShowRightBtn = true;
                        fragment.mbShowTabBar = false;
                        fragment.mBranch = mBranchList.get(position);
                        mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
                    }
                    else if(btype == 3)
                    {
                        BijiDetailFragment fragment = new BijiDetailFragment();
                        fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                        fragment.mbHeaderLayout = true;
                        fragment.mbShowLeftBtn = true;
                        fragment.mbShowRightBtn = true;
                        fragment.mbShowTabBar = false;
                        fragment.mBranch = mBranchList.get(position);
                        mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
                    }
                }
                else if(type == 3)
                {
                }
            }
        });

        // The 5dp spacing was converted to pixels above; at a density of 2 that is 10 pixels, and
        // the cast drops any fraction.
        mActualGridview.setHorizontalSpacing((int) horizontalSpacing);

        // The first load passes reload as true, so the callback attaches an adapter and sets the
        // column count.
        onLoadShouzangData(true);
    }

    // Loads the next page of favourites; reload starts again from the first entry
    void onLoadShouzangData(Boolean reload){
        // A new WaitDialog is shown for each request and dismissed in the callback, whether the
        // request succeeds or fails.
        final WaitDialog spinner = new WaitDialog(mActivity);
        spinner.show();

        // Reload empties the fetched entries and resets the offset before the request. The server
        // is then asked for entries from 0, and the new page replaces the old rows instead of
        // extending them.
        if(reload)
        {
            mGuanzhuList.clear();
            first = 0;
        }

        // Every argument is sent as a string and the page size is fixed at 100, so a second page
        // goes out with first as "100". mGuanzhuList is handed to the request and read again
        // through sortList once the callback runs.
        Guanzhu.GetGuanzhuList("" + Global.uid, "" + Global.token,
                "" + type, "" + btype, "" + friendid,
                "" + begintime, "" + endtime,
                sort, order,
                "" + first, "100", mGuanzhuList, new ObjectHttpResponseHandler() {
                    @Override
                    public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                        spinner.dismiss();
                        if (isSuccess) {
                            // returnLen is the count this response reports. A positive count moves
                            // the offset on. Zero shows the end-of-list notice if rows are already
                            // loaded, or the no-data notice if nothing has been fetched.
                            if (returnLen > 0){
                                first += returnLen;
                            } else if (mGuanzhuList.size() > 0){
                                Toast.makeText(mActivity, mActivity.getString(R.string.alert_end), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, mActivity.getString(R.string.alert_no_data), Toast.LENGTH_SHORT).show();
                            }
                            // Runs on every success, even when nothing new arrived, so the display
                            // lists match mGuanzhuList before any adapter is notified.
                            sortList();
                            // On reload the adapter is attached again and the column count is set.
                            // On an append, only the adapter already attached is told to redraw,
                            // so appends rely on an earlier reload with the same type and btype.
                            if(type == 1) {
                                if (reload) {
                                    mGridView3.setAdapter(mProductListAdapter);
                                    mProductListAdapter.notifyDataSetChanged();
                                    mActualGridview.setNumColumns(3);
                                } else {
                                    mProductListAdapter.notifyDataSetChanged();
                                }

                                // The empty view is found through the activity, not through this
                                // fragment's view. It is shown only when the display list has no
                                // rows after this response.
                                if(mProductList.size() == 0){
                                    ((LinearLayout)mActivity.findViewById(R.id.emptyView)).setVisibility(View.VISIBLE);
                                } else {
                                    ((LinearLayout)mActivity.findViewById(R.id.emptyView)).setVisibility(View.GONE);
                                }

                            } else if(type == 2) {
                                // Notes and videos get their own adapter over the same
                                // mBranchList; as their cells are sized, notes and videos use 2
                                // columns and magazines 1.
                                if(btype == 1)
                                {
                                    if (reload) {
                                        mGridView3.setAdapter(mBijiListAdapter);
                                        mBijiListAdapter.notifyDataSetChanged();
                                        mActualGridview.setNumColumns(2);
                                    } else {
                                        mBijiListAdapter.notifyDataSetChanged();
                                    }
                                }
                                else if(btype == 2)
                                {
                                    if (reload) {
                                        mGridView3.setAdapter(mMagazineListApdater);
                                        mMagazineListApdater.notifyDataSetChanged();
                                        mActualGridview.setNumColumns(1);
                                    } else {
                                        mMagazineListApdater.notifyDataSetChanged();
                                    }
                                }
                                else if(btype == 3)
                                {
                                    if (reload) {
                                        mGridView3.setAdapter(mVideoListAdapter);
                                        mVideoListAdapter.notifyDataSetChanged();
                                        mActualGridview.setNumColumns(2);
                                    } else {
                                        mVideoListAdapter.notifyDataSetChanged();
                                    }
                                }

                                if(mBranchList.size() == 0){
                                    ((LinearLayout)mActivity.findViewById(R.id.emptyView)).setVisibility(View.VISIBLE);
                                } else {
                                    ((LinearLayout)mActivity.findViewById(R.id.emptyView)).setVisibility(View.GONE);
                                }
                            } else if(type == 3) {
                            }
                        } else {
                            // A failure only shows a message for the status code. first and the
                            // lists keep their values, so the next scroll to the end asks for the
                            // same offset again.
                            Constant.Toast(mActivity, statusCode);
                        }
                    }
                });
    }

    /**
     * Rebuilds both display lists from scratch, one entry per favourite in the same order. Three
     * favourites give three products and three branches, and index 1 in either list comes from the
     * second favourite.
     */
    public void sortList()
    {
        // Clearing the lists, rather than creating new ones, keeps the references the adapters
        // hold pointing at the data shown.
        mProductList.clear();
        mBranchList.clear();
        for(int i = 0; i < mGuanzhuList.size(); i ++)
        {
            mProductList.add(mGuanzhuList.get(i).mProduct);
            mBranchList.add(mGuanzhuList.get(i).mBranch);
        }
    }

    /**
     * Product cells show a name, an image and a price or points line. The adapter reads mList,
     * which is the fragment's mProductList.
     */
    public class ContentProductListAdapter extends BaseAdapter {

        public ArrayList<Product> mList ;
        private Activity activity;
        /**
         * Display options are built once per adapter: a placeholder while the image loads, and
         * caching in memory and on disk.
         */
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options;

        public ContentProductListAdapter(Activity context, ArrayList<Product> list) {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.logo_signup_signin)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            mList = list;
            activity = context;
        }

        /**
         * Caches the cell's views in its tag, so a recycled cell does not need findViewById again.
         */
        public class ContentViewHolder
        {
            public TextView title;
            public ImageView image ;
            public TextView price;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View vi = v;
            ContentViewHolder holder;
            // A null convertView means there is no cell to recycle, so the layout is inflated and
            // its holder stored in the tag; otherwise the stored holder is reused.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.home_filter_list_item_list_item, null);
                holder = new ContentViewHolder();
                holder.title = (TextView)vi.findViewById(R.id.home_filter_list_item_list_item_product_name_textview);;
                holder.image=(ImageView)vi.findViewById(R.id.home_filter_list_item_list_item_product_imageview);
                holder.price = (TextView)vi.findViewById(R.id.home_filter_list_item_list_item_product_price_textview);
                vi.setTag(holder);
            } else {
                holder = (ContentViewHolder)v.getTag();
            }

            // autoSizeOfImage gets 0.67 and 10 and runs on every bind, whether the cell is new or
            // recycled.
            autoSizeOfImage(holder.image, 0.67f, 10);


            Product product = (Product) getItem(position);

            holder.title.setText(product.p_name);
            // A p_type of "2" shows pu_point followed by the points suffix. Any other type shows
            // pu_price after the yuan sign, so a price of 99 reads ￥99.
            if(product.p_type.equals("2"))
                holder.price.setText(product.pu_point + "积分");
            else
                holder.price.setText("￥" + product.pu_price);

            // Loads p_smallimage into the cell, with the placeholder shown first; a reused cell
            // gets the new URL on each bind.
            imageLoader.displayImage(product.p_smallimage, holder.image, options);

            return vi;
        }

        /**
         * A null list counts as zero cells.
         */
        @Override
        public int getCount() { return mList == null ? 0 : mList.size(); }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) { return i; }
    }


    /**
     * Note cells show a large image, a like button, the author's avatar and name, and like and
     * view counts. A like is sent to the server straight from the cell.
     */
    public class ContentBijiListAdapter extends BaseAdapter {

        public ArrayList<Branch> mList ;
        private Activity activity;

        public ContentBijiListAdapter(Activity context, ArrayList<Branch> list) {
            mList = list;
            activity = context;
        }

        public class ContentViewHolder
        {
            public ImageView mImgBiji;
            public ImageView mImgLike;
            public ImageView mImgUser;
            public TextView mTxtUsername;
            public ImageView mImgLikeSmall;
            public TextView mTxtLikeCount;
            public TextView mTxtViewCount;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View vi = v;
            final ContentViewHolder holder;
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.biji_filter_list_item_list_item, null);
                holder = new ContentViewHolder();

                holder.mImgBiji = (ImageView) vi.findViewById(R.id.biji_filter_list_item_list_item_image_imageview);
                holder.mImgLike = (ImageView) vi.findViewById(R.id.biji_filter_list_item_list_item_like_imageview);

                holder.mImgUser = (ImageView) vi.findViewById(R.id.biji_filter_list_item_list_item_user_imageview);
                holder.mTxtUsername = (TextView) vi.findViewById(R.id.biji_filter_list_item_list_item_username_textview);
                holder.mImgLikeSmall = (ImageView) vi.findViewById(R.id.biji_filter_list_item_list_item_like_small_imageview);

                holder.mTxtLikeCount = (TextView) vi.findViewById(R.id.biji_filter_list_item_list_item_like_number_textview);
                holder.mTxtViewCount = (TextView) vi.findViewById(R.id.biji_filter_list_item_list_item_view_number_textview);
                vi.setTag(holder);
            } else {
                holder = (ContentViewHolder)v.getTag();
            }

            // Cell width leaves room for three 5dp gaps across two columns, and height is width
            // divided by 0.99. With mGWidth at 720 and 5dp as 10 pixels, width is (720 - 30) / 2 =
            // 345 and height about 348.5, so the casts give 345 by 348.
            float horizontalSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
            float width = (mActivity.mGWidth - horizontalSpacing * 3) / 2;
            float height = width / 0.99f;

            // The layout params are changed in place, and requestLayout makes the new size take
            // effect; recycled cells are resized on every bind.
            holder.mImgBiji.getLayoutParams().width = (int)width;
            holder.mImgBiji.getLayoutParams().height = (int)height;
            holder.mImgBiji.requestLayout();

            final Branch branch = (Branch) getItem(position);

            // Unlike the product adapter, this one builds its display options on every bind, with
            // the same placeholder and caching.
            ImageLoader imageLoader = ImageLoader.getInstance();
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.logo_signup_signin)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            imageLoader.displayImage(branch.b_smallimage, holder.mImgBiji, options);
            // The big like icon is reset to its plain image on each bind, and the liked branch
            // below replaces it.
            holder.mImgLike.setImageResource(R.drawable.ic_biji_like);

            // The avatar uses the same options, so it also shows the placeholder while it loads.
            imageLoader.displayImage(branch.user.u_avatar, holder.mImgUser, options);
            holder.mTxtUsername.setText(branch.user.u_name);

            // The off icons and the plain count colour are set first so a recycled cell never
            // keeps the previous row's liked state; the branch below turns them on when needed.
            holder.mImgLikeSmall.setImageResource(R.drawable.ic_biji_like_small_off);
            holder.mTxtLikeCount.setTextColor(getResources().getColor(R.color.grey_text_color));
            holder.mTxtLikeCount.setText(branch.b_like);
            holder.mTxtViewCount.setText(branch.b_view + " views");

            if(branch.isMeRecommended)
            {
                holder.mImgLike.setImageResource(R.drawable.ic_biji_like_on);
                holder.mImgLikeSmall.setImageResource(R.drawable.ic_biji_like_small_on);
                holder.mTxtLikeCount.setTextColor(getResources().getColor(R.color.button_default_color));
                // Disabling the button stops a recycled cell's earlier click listener from firing
                // for a note that is already liked.
                holder.mImgLike.setEnabled(false);
            }
            else
            {
                // Re-enabled because a recycled cell may have been disabled by a liked row. A new
                // listener, bound to this row's branch and holder, replaces the old one.
                holder.mImgLike.setEnabled(true);
                holder.mImgLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the user is not logged in, the tap does nothing.
                        if(mActivity.isLogined())
                        {
                            final WaitDialog spinner = new WaitDialog(mActivity);
                            spinner.show();
                            Recommend recommend = new Recommend();
                            // "1" is the like argument of SetRecommend, and branch.bid identifies
                            // the note being liked.
                            Recommend.SetRecommend(Global.uid, Global.token, branch.bid, "" , "", "" , "", "1", "", recommend, new ObjectHttpResponseHandler() {
                                @Override
                                public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                                    // The dialog is dismissed on both outcomes; a failed request
                                    // changes nothing and shows no message.
                                    spinner.dismiss();
                                    // Only a like that the server recorded shows as liked.
                                    if (isSuccess) {
                                        holder.mImgLike.setImageResource(R.drawable.ic_biji_like_on);
                                        holder.mImgLikeSmall.setImageResource(R.drawable.ic_biji_like_small_on);
                                        holder.mTxtLikeCount.setTextColor(getResources().getColor(R.color.button_default_color));
                                        holder.mImgLike.setEnabled(false);
                                        // Marking the branch keeps the liked state when the cell
                                        // is bound again, because getView reads isMeRecommended.
                                        branch.isMeRecommended = true;
                                        // The cell may show another note by now; a rebind draws
                                        // each cell from its own note.
                                        notifyDataSetChanged();
                                    }
                                }
                            });

                        }
                    }
                });
            }

            return vi;
        }

        @Override
        public int getCount() { return mList == null ? 0 : mList.size(); }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) { return i; }
    }

    /**
     * Magazine cells show a full-width image, the name and a row of keyword chips.
     */
    public class ContentMagazineListAdapter extends BaseAdapter {

        public ArrayList<Branch> mList ;
        private Activity activity;

        public ContentMagazineListAdapter(Activity context, ArrayList<Branch> list) {
            mList = list;
            activity = context;
        }

        public class ContentViewHolder
        {
            public ImageView mImgBiji;
            public TextView mTxtName;
            public LinearLayout mLayoutKeyword;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View vi = v;
            final ContentViewHolder holder;
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.biji_list_item_magazine_item, null);
                holder = new ContentViewHolder();

                holder.mImgBiji = (ImageView) vi.findViewById(R.id.biji_list_item_magazine_item_image_imageview);
                holder.mTxtName = (TextView) vi.findViewById(R.id.biji_list_item_magazine_item_name_textview);
                holder.mLayoutKeyword = (LinearLayout) vi.findViewById(R.id.biji_list_item_magazine_item_keyword_linearlayout);

                vi.setTag(holder);
            } else {
                holder = (ContentViewHolder)v.getTag();
            }

            // One column spans mGWidth with no gap subtracted, and height is width / 1.77; at 720
            // wide that gives 720 by 406 after the casts.
            float horizontalSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
            float width = (mActivity.mGWidth - horizontalSpacing * 0) / 1;
            float height = width / 1.77f;

            holder.mImgBiji.getLayoutParams().width = (int)width;
            holder.mImgBiji.getLayoutParams().height = (int)height;
            holder.mImgBiji.requestLayout();

            final Branch branch = (Branch) getItem(position);

            ImageLoader imageLoader = ImageLoader.getInstance();
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.logo_signup_signin)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            // Uses b_largeimage, whereas the note and video cells use b_smallimage.
            imageLoader.displayImage(branch.b_largeimage, holder.mImgBiji, options);
            holder.mTxtName.setText(branch.b_name);
            // Keywords are rebuilt on each bind, because a recycled cell may still hold the
            // previous magazine's chips.
            addKeyword(holder.mLayoutKeyword, branch);

            return vi;
        }

        @Override
        public int getCount() { return mList == null ? 0 : mList.size(); }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) { return i; }

        /**
         * Adds one grey chip per keyword, from keyword1 to keyword10 in that order, skipping any
         * that is null, empty or the literal text "null". With keyword1 "travel", keyword2 "null",
         * keyword3 "" and the rest null, only one chip is added.
         */
        public void addKeyword(LinearLayout container, Branch branch)
        {
            // Cleared first, so rebinding never stacks chips from earlier binds.
            container.removeAllViews();

            // One params object is shared by all the chips: wrap content, with a 20 pixel right
            // margin between chips.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 20, 0);

            if(branch.keyword1 != null && !branch.keyword1.equals("null") && !branch.keyword1.isEmpty())
            {
                // Each chip is a new TextView with 16sp grey text on a light grey background and
                // 15 by 5 pixel padding. The nine blocks below repeat this for the other keywords.
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16);
                mTxtKeyword.setText(branch.keyword1);
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                container.addView(mTxtKeyword);
            }

            if(branch.keyword2 != null && !branch.keyword2.equals("null") && !branch.keyword2.isEmpty())
            {
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16);
                mTxtKeyword.setText(branch.keyword2);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                container.addView(mTxtKeyword);
            }

            if(branch.keyword3 != null && !branch.keyword3.equals("null") && !branch.keyword3.isEmpty())
            {
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16);
                mTxtKeyword.setText(branch.keyword3);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                container.addView(mTxtKeyword);
            }

            if(branch.keyword4 != null && !branch.keyword4.equals("null") && !branch.keyword4.isEmpty())
            {
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16);
                mTxtKeyword.setText(branch.keyword4);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                container.addView(mTxtKeyword);
            }

            if(branch.keyword5 != null && !branch.keyword5.equals("null") && !branch.keyword5.isEmpty())
            {
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16);
                mTxtKeyword.setText(branch.keyword5);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                container.addView(mTxtKeyword);
            }

            if(branch.keyword6 != null && !branch.keyword6.equals("null") && !branch.keyword6.isEmpty())
            {
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16);
                mTxtKeyword.setText(branch.keyword6);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                container.addView(mTxtKeyword);
            }

            if(branch.keyword7 != null && !branch.keyword7.equals("null") && !branch.keyword7.isEmpty())
            {
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16);
                mTxtKeyword.setText(branch.keyword7);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                container.addView(mTxtKeyword);
            }

            if(branch.keyword8 != null && !branch.keyword8.equals("null") && !branch.keyword8.isEmpty())
            {
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16);
                mTxtKeyword.setText(branch.keyword8);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                container.addView(mTxtKeyword);
            }

            if(branch.keyword9 != null && !branch.keyword9.equals("null") && !branch.keyword9.isEmpty())
            {
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16);
                mTxtKeyword.setText(branch.keyword9);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                container.addView(mTxtKeyword);
            }

            if(branch.keyword10 != null && !branch.keyword10.equals("null") && !branch.keyword10.isEmpty())
            {
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16);
                mTxtKeyword.setText(branch.keyword10);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                container.addView(mTxtKeyword);
            }
        }
    }

    /**
     * Video cells show a thumbnail, a play icon, the name, and like and view counts. Unlike the
     * note adapter, this one shows the liked state but offers no like button.
     */
    public class ContentVideoListAdapter extends BaseAdapter
    {
        public ArrayList<Branch> mList ;
        private Activity activity;

        public ContentVideoListAdapter(Activity context, ArrayList<Branch> list) {
            mList = list;
            activity = context;
        }

        public class ContentViewHolder
        {
            public ImageView mImgBiji;
            public ImageView mImgPlay;
            public TextView mTxtName;
            public ImageView mImgLikeSmall;
            public TextView mTxtLikeCount;
            public TextView mTxtViewCount;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View vi = v;
            final ContentViewHolder holder;
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.biji_list_item_video_item, null);
                holder = new ContentViewHolder();

                holder.mImgBiji = (ImageView) vi.findViewById(R.id.biji_filter_list_item_list_item_zazivideo_image_imageview);
                holder.mImgPlay = (ImageView) vi.findViewById(R.id.biji_list_item_video_play_imageview);
                holder.mTxtName = (TextView) vi.findViewById(R.id.biji_list_item_video_name_textview);
                holder.mImgLikeSmall = (ImageView) vi.findViewById(R.id.biji_list_item_video_like_small_imageview);

                holder.mTxtLikeCount = (TextView) vi.findViewById(R.id.biji_list_item_video_like_textview);
                holder.mTxtViewCount = (TextView) vi.findViewById(R.id.biji_list_item_video_view_textview);

                vi.setTag(holder);
            } else {
                holder = (ContentViewHolder)v.getTag();
            }

            // Same width as the note cells, but height is width / 1.66: at 345 wide that is about
            // 207.8, stored as 207.
            float horizontalSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
            float width = (mActivity.mGWidth - horizontalSpacing * 3) / 2;
            float height = width * 1.0f / 1.66f;

            holder.mImgBiji.getLayoutParams().width = (int)width;
            holder.mImgBiji.getLayoutParams().height = (int)height;
            holder.mImgBiji.requestLayout();

            final Branch branch = (Branch) getItem(position);
            ImageLoader imageLoader = ImageLoader.getInstance();
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.logo_signup_signin)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            imageLoader.displayImage(branch.b_smallimage, holder.mImgBiji, options);
            holder.mTxtName.setText(branch.b_name);
            // The off icon and the plain count colour are set first so recycled cells do not
            // carry a previous row's liked state.
            holder.mImgLikeSmall.setImageResource(R.drawable.ic_biji_like_small_off);
            holder.mTxtLikeCount.setTextColor(getResources().getColor(R.color.grey_text_color));
            holder.mTxtLikeCount.setText(branch.b_like);
            holder.mTxtViewCount.setText(branch.b_view + " views");

            // For a liked video only the small icon and the count colour change; otherwise the
            // defaults set above stay.
            if(branch.isMeRecommended)
            {
                holder.mImgLikeSmall.setImageResource(R.drawable.ic_biji_like_small_on);
                holder.mTxtLikeCount.setTextColor(getResources().getColor(R.color.button_default_color));
            }

            return vi;
        }

        @Override
        public int getCount() { return mList == null ? 0 : mList.size(); }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) { return i; }
    }

}
