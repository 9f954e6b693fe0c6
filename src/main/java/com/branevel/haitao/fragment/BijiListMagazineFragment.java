/*
 * Shows a paged grid of Branch notes, each drawn as a wide image with its name and up to ten
 * keyword chips, and opens a detail fragment when a row is tapped. onCreateView starts the first
 * load only while mBranchList is empty. onActivityCreated sets the title and builds the grid, and
 * reaching the last item loads the next block of 100 rows from mOffset. onLoadBranch takes its
 * rows from Branch.getBranchList when hf_id is 0, and otherwise from the relations of the first
 * HomeFilter returned for hf_id, appending them to mBranchList. The adapter holds that same list,
 * so a successful load only has to call notifyDataSetChanged and refreshView to update the grid
 * and the empty view.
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
import com.branevel.haitao.network.object.HomeFilter;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.WaitDialog;

import java.util.ArrayList;

/**
 * The public fields cid, c_name, search and hf_id are read when the fragment loads and sets its
 * title, so they must hold their values by the time onCreateView runs.
 */
public class BijiListMagazineFragment extends BaseFragment{


    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Argument keys: newInstance uses them to store the two strings and onCreate uses them to read
     * them back.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the arguments in onCreate; they stay null when the fragment was built without
     * arguments.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Pull-to-refresh wrapper around the grid; createContentListView finds it and also installs
     * the paging listener on it.
     */
    private PullToRefreshGridView mPullRefreshGridViewMagazine;
    /**
     * Built in createContentListView around mBranchList; the load handlers call
     * notifyDataSetChanged on it.
     */
    private ContentMagazineListAdapter mContentMagazineListAdapter;
    /**
     * Rows shown in the grid, in load order. The adapter and the item click handler both index
     * this list, so a grid position is an index here.
     */
    public ArrayList<Branch> mBranchList = new ArrayList<Branch>();
    /**
     * Filled by the home filter request; only its first element is read, and it is cleared before
     * each such request.
     */
    public ArrayList<HomeFilter> mHomeFilterList = new ArrayList<HomeFilter>();
    /**
     * Category id sent to Branch.getBranchList through getCategoryId.
     */
    public  int cid = 0;
    /**
     * Page title, used when search is empty.
     */
    public  String c_name = "";
    public  int c_type = 3;
    /**
     * Search text sent with branch list requests; when it is not empty, the title shows this text
     * with a fixed suffix instead of c_name.
     */
    public  String search = "";
    /**
     * Chooses the data source: 0 loads the branch list, and any other value loads the home filter
     * with this id.
     */
    public int hf_id = 0;
    private LinearLayout mLayoutBijiMagazine;

    /**
     * Offset for the next page. A reload resets it to 0, and each successful load advances it by
     * the number of rows added. Example: after pages of 100 and 37 rows it is 137, so the next
     * request starts there.
     */
    public int mOffset;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BijiListMagazineFragment.
     */
    public static BijiListMagazineFragment newInstance(String param1, String param2) {
        // The strings go into a Bundle set as arguments, so they survive the system recreating the
        // fragment; onCreate reads them back.
        BijiListMagazineFragment fragment = new BijiListMagazineFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sort order passed with every load; nothing in this class changes it from 0.
     */
    private int mFilterOrder = 0;

    public BijiListMagazineFragment() {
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
        View view = inflater.inflate(R.layout.fragment_biji_list_magazine, container, false);
        // The list outlives the view, so returning to this fragment keeps the loaded rows and
        // skips a new request. Only an empty list triggers the first page: offset 0, 100 rows,
        // with reload set.
        if(mBranchList.size() == 0)
        {
            // This request's handler uses the adapter that onActivityCreated builds later, after
            // this view has been returned.
            onLoadBranch(getCategoryId(), search, mFilterOrder, 0, 100, true);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //set page title
        TextView viewTitle=(TextView)mActivity.findViewById(R.id.main_title);
        // The title and the right button belong to the activity layout, so they are set through
        // mActivity rather than through this fragment's view.
        viewTitle.setText(c_name);
        if (!search.isEmpty())  viewTitle.setText(search+"笔记");
        mActivity.mRightBtn.setImageResource(R.drawable.ic_share);

        // The flag is set before the fragment is handed to the activity control update that
        // follows.
        mbShowRightBtn = false;
        mActivity.onShowActivityControlByFragment(BijiListMagazineFragment.this);

        // The activity's send text beside the right button is hidden on this screen.
        TextView sendTxt = (TextView) mActivity.findViewById(R.id.rightBtn_send_textview);
        sendTxt.setVisibility(View.GONE);

        // Runs here rather than in onCreateView because it uses getView(), which is only set once
        // onCreateView has returned.
        createContentListView();

    }

    //================= BIJI Magazine List ===========================

    void onLoadBranch(
            int cid,
            String search,
            int order,
            int offset,
            int length,
            final Boolean reload
    )
    {

        // Requests one page of up to length rows and appends them to mBranchList; cid and search
        // here are the arguments, not the fields of the same names. With reload set, the list is
        // emptied and the page starts at 0 whatever offset was passed, so a reload always starts
        // from the first row.
        if(reload){
            mBranchList.clear();
            offset = 0;
            this.mOffset = offset;
        }

        // hf_id of 0 selects the plain branch list request; any other value selects the home
        // filter request below.
        if (hf_id == 0) {

            // A wait dialog covers the request, and the handler dismisses it on every outcome.
            final WaitDialog spinner= new WaitDialog(mActivity);
            spinner.show();
            if(Global.isLogined()){
                // The request is given mBranchList, and the handler then reads its size; retLen is
                // the count the handler adds to mOffset.
                Branch.getBranchList(
                        "",
                        cid,
                        search,
                        order,
                        offset,
                        length,
                        mBranchList,
                        new ObjectHttpResponseHandler() {
                            @Override
                            public void onResult(Boolean isSuccess, int code, int retLen, Throwable e) {

                                // The dialog is dismissed before the result is checked, so it closes
                                // on both success and failure.
                                spinner.dismiss();
                                // On success retLen drives paging. A positive count moves mOffset
                                // forward, while zero means no more rows came back. That is
                                // reported as the end of the list when rows are already shown, or
                                // as no data when the list is empty.
                                if(isSuccess){
                                    if(retLen > 0)
                                        mOffset += retLen;
                                    else {
                                        if(mBranchList.size() > 0){
                                            Toast.makeText(mActivity, mActivity.getString(R.string.alert_end), Toast.LENGTH_SHORT).show();
                                        }
                                        else {
                                            Toast.makeText(mActivity, mActivity.getString(R.string.alert_no_data), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    // Notified even when nothing was added, since a reload may
                                    // have emptied the list before the request.
                                    mContentMagazineListAdapter.notifyDataSetChanged();
                                } else {
                                    // A failure shows a toast for the response code and leaves
                                    // mOffset unchanged, so the next last-item scroll asks for the
                                    // same page again.
                                    Constant.Toast(mActivity, code);
                                }
                                // Runs on success and failure, so the empty view matches the list,
                                // including a list that a reload has cleared.
                                refreshView();
                            }
                        }
                );

            }else{
                // Same request and handling as above, for a user who is not logged in.
                Branch.getBranchList(
                        "",
                        cid,
                        search,
                        order,
                        offset,
                        length,
                        mBranchList,
                        new ObjectHttpResponseHandler() {
                            @Override
                            public void onResult(Boolean isSuccess, int code, int retLen, Throwable e) {

                                spinner.dismiss();
                                if(isSuccess){
                                    if(retLen > 0)
                                        mOffset += retLen;
                                    else {
                                        if(mBranchList.size() > 0){
                                            Toast.makeText(mActivity, mActivity.getString(R.string.alert_end), Toast.LENGTH_SHORT).show();
                                        }
                                        else {
                                            Toast.makeText(mActivity, mActivity.getString(R.string.alert_no_data), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    mContentMagazineListAdapter.notifyDataSetChanged();
                                } else {
                                    Constant.Toast(mActivity, code);
                                }
                                refreshView();
                            }
                        }
                );
            }

        }
        else {

            final WaitDialog spinner= new WaitDialog(mActivity);
            spinner.show();
            // An empty Global.uid is sent as the id "0".
            String uid = "0";
            if(!Global.uid.isEmpty()){
                uid = Global.uid;
            }
            // Cleared so the handler sees only this response's filters, starting at index 0.
            mHomeFilterList.clear();
            // The values passed are hf_id, length, uid, offset and order, each as a string, after
            // the leading 2.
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
                        public void onResult(Boolean isSuccess, int code, int retLen, Throwable e) {
                            // A failed request or one without the filter leaves the list as it
                            // was.
                            if (!isSuccess || mHomeFilterList.size() == 0) {
                                spinner.dismiss();
                                return;
                            }
                            // The blank relations that pad the last row carry no note, so they go
                            // first.
                            for(int i = mHomeFilterList.get(0).mHomeFilterRelation.size() - 1 ; i >= 0 ; i--)
                                if(mHomeFilterList.get(0).mHomeFilterRelation.get(i).hfr_id.equals("-1"))
                                    mHomeFilterList.get(0).mHomeFilterRelation.remove(i);
                            // Only the first HomeFilter is used. mOffset moves by the number of
                            // relations left after the blank ones are dropped; for example, 20
                            // relations of which 2 are blank move it by 18.
                            if (mHomeFilterList.get(0).mHomeFilterRelation.size() > 0) {
                                mOffset += mHomeFilterList.get(0).mHomeFilterRelation.size();
                            }
                            else {
                                // No relations left means the end of the list, or no data when
                                // nothing has been shown yet.
                                if (mBranchList.size() > 0) {
                                    Toast.makeText(mActivity, mActivity.getString(R.string.alert_end), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mActivity, mActivity.getString(R.string.alert_no_data), Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Each remaining relation contributes its mBranch, appended after the
                            // rows already in mBranchList.
                            for(int i = 0 ; i < mHomeFilterList.get(0).mHomeFilterRelation.size() ; i++){
                                mBranchList.add(mHomeFilterList.get(0).mHomeFilterRelation.get(i).mBranch);
                            }

                            mContentMagazineListAdapter.notifyDataSetChanged();
                            spinner.dismiss();
                            // Global.isRefresh is cleared only here, after a successful home
                            // filter load; the branch list path leaves it alone.
                            Global.isRefresh = false;
                            refreshView();
                        }
                    }
            );
        }

    }


    /**
     * Switches between the activity's empty view and the content layout depending on whether
     * mBranchList holds any row. Both views are looked up through mActivity, so they come from the
     * activity's current view tree.
     */
    public void refreshView(){

        LinearLayout emptyLayout = (LinearLayout)mActivity.findViewById(R.id.emptyView);
        LinearLayout mLayoutContent = (LinearLayout)mActivity.findViewById(R.id.biji_list_magazine_layout);

        if(mBranchList.size() > 0){
            emptyLayout.setVisibility(View.GONE);
            mLayoutContent.setVisibility(View.VISIBLE);
        }
        else {
            emptyLayout.setVisibility(View.VISIBLE);
            mLayoutContent.setVisibility(View.GONE);
        }

    }

    /**
     * Category for each load: the public cid field as it is at call time.
     */
    public int getCategoryId(){

        return cid;

    }

    /**
     * Wires up the grid once the fragment view exists: paging listener, shared adapter, click
     * handling and spacing.
     */
    private void createContentListView() {

        mPullRefreshGridViewMagazine = (PullToRefreshGridView) getView().findViewById(R.id.contentListMagazine);

        // Reaching the last item asks for the next 100 rows from mOffset without a reload, so new
        // rows are appended. Example: with 100 rows loaded, mOffset is 100 and the request starts
        // at row 100.
        mPullRefreshGridViewMagazine.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                onLoadBranch(
                    getCategoryId(),
                    search,
                    mFilterOrder,
                        mOffset,
                        100,
                    false
                );
            }
        });


        GridView actualGridView = mPullRefreshGridViewMagazine.getRefreshableView();

        // The adapter holds the mBranchList object itself, so rows that the load handlers append
        // show up after notifyDataSetChanged.
        mContentMagazineListAdapter = new ContentMagazineListAdapter(mActivity, mBranchList);
        actualGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                // The detail screen gets its header flags (header layout and both buttons shown,
                // tab bar hidden) and the tapped Branch, then is pushed onto the current tab.
                BijiDetailFragment fragment=new BijiDetailFragment();

                fragment.mIntHeaderCategory=  MainActivity.MAIN_HEADER;
                fragment.mbHeaderLayout=true;
                fragment.mbShowLeftBtn=true;
                fragment.mbShowRightBtn=true;
                fragment.mbShowTabBar=false;

                // The position matches the mBranchList index because the adapter serves that same
                // list.
                fragment.mBranch = mBranchList.get(position);

                mActivity.pushFragments(mActivity.mCurrentTab, fragment, false, true);

            }

        });

        actualGridView.setAdapter(mContentMagazineListAdapter);

        //Biji list spacing


        float space = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()
        );

        // 10 dp converted to pixels for the current density, e.g. 30 px at density 3, then
        // truncated to int.
        actualGridView.setHorizontalSpacing(((int)space));

    }

    /**
     * Grid adapter over a Branch list that reuses row views through a ContentViewHolder kept in
     * each view's tag.
     */
    public class ContentMagazineListAdapter extends BaseAdapter{

        /**
         * The same object as mBranchList when createContentListView builds the adapter.
         */
        public ArrayList<Branch> mList;


        @Override
        public int getCount(){
            // A null list reads as empty.
            return (mList == null) ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position){
            return mList.get(position);
        }

        @Override
        public long getItemId(int position){
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }


        /**
         * Views of one row, found once when the row is inflated and then kept in its tag.
         */
        public class ContentViewHolder{
            public ImageView mImgBiji;
            public TextView mTxtName;
            public LinearLayout mLayoutKeyword;

        }


        /**
         * Used only for the inflater; image sizing and keyword chips use the fragment's mActivity
         * instead.
         */
        private Activity activity;

        public ContentMagazineListAdapter(Activity context, ArrayList<Branch> list) {

            this.mList = list;
            this.activity = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            ContentViewHolder holder;

            // A new row is inflated only when no recycled view is offered. Recycled rows get their
            // holder from the tag, so the findViewById lookups run once per row view.
            if(v == null){
                LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the item layout's own root layout parameters are
                // not applied.
                v = inflater.inflate(R.layout.biji_list_item_magazine_item, null);

                holder = new ContentViewHolder();

                holder.mImgBiji = (ImageView)v.findViewById(R.id.biji_list_item_magazine_item_image_imageview);
                holder.mTxtName = (TextView)v.findViewById(R.id.biji_list_item_magazine_item_name_textview);
                holder.mLayoutKeyword = (LinearLayout)v.findViewById(R.id.biji_list_item_magazine_item_keyword_linearlayout);

                v.setTag(holder);
            }
            else {
                holder = (ContentViewHolder)v.getTag();
            }

            float spaceWitElements = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()
            );
            // The image spans mActivity.mGWidth and keeps a width-to-height ratio of 1.77. With
            // mGWidth 1080, the width is 1080 and the height is 1080 / 1.77 = 610.17, truncated to
            // 610.
            float elementWidth = (mActivity.mGWidth - 0 * spaceWitElements)/1;
            float elementHeight = (elementWidth / 1 ) / (float)1.77;
            holder.mImgBiji.getLayoutParams().width =(int) elementWidth;
            holder.mImgBiji.getLayoutParams().height =(int) elementHeight;
            // requestLayout makes the new size take effect on recycled rows too.
            holder.mImgBiji.requestLayout();

            Branch branch = (Branch)getItem(position);

            ImageLoader imageLoader = ImageLoader.getInstance();

            // Shows a placeholder drawable while b_largeimage loads, and caches the loaded image
            // in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.logo_signup_signin) // resource or drawable
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            imageLoader.displayImage(branch.b_largeimage, holder.mImgBiji, options);

            holder.mTxtName.setText(branch.b_name);

            // Keyword chips are rebuilt on every bind.
            addKeyword(holder.mLayoutKeyword, branch);

            return v;
        }


    /**
     * Adds one chip for each of keyword1 to keyword10, in that order, skipping any keyword that is
     * null, empty or the literal text null.
     */
    public void addKeyword(LinearLayout container, Branch branch){

        // Recycled rows still hold the previous branch's chips, so the container is emptied first.
        container.removeAllViews();

        // One params object serves every chip; its 20 px right margin spaces the chips apart.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        params.setMargins(0, 0, 20, 0);

        if (branch.keyword1 != null && !branch.keyword1.equals("null") && !branch.keyword1.isEmpty()) {
            {
                // Chip style: text size 16 sp (setTextSize takes sp), 15 px padding left and
                // right, 5 px top and bottom, and a fixed background colour.
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16.0f);
                mTxtKeyword.setText(branch.keyword1);
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                container.addView(mTxtKeyword);
            }
        }

        // Same chip as for keyword1; the remaining blocks differ only in which keyword they read.
        if (branch.keyword2 != null && !branch.keyword2.equals("null") && !branch.keyword2.isEmpty()) {
            {
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16.0f);
                mTxtKeyword.setText(branch.keyword2);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                container.addView(mTxtKeyword);
            }
        }

        if (branch.keyword3 != null && !branch.keyword3.equals("null") && !branch.keyword3.isEmpty()) {
            {
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16.0f);
                mTxtKeyword.setText(branch.keyword3);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                container.addView(mTxtKeyword);
            }
        }

        if (branch.keyword4 != null && !branch.keyword4.equals("null") && !branch.keyword4.isEmpty()) {
            {
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16.0f);
                mTxtKeyword.setText(branch.keyword4);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                container.addView(mTxtKeyword);
            }
        }

        if (branch.keyword5 != null && !branch.keyword5.equals("null") && !branch.keyword5.isEmpty()) {
            {
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16.0f);
                mTxtKeyword.setText(branch.keyword5);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                container.addView(mTxtKeyword);
            }
        }

        if (branch.keyword6 != null && !branch.keyword6.equals("null") && !branch.keyword6.isEmpty()) {
            {
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16.0f);
                mTxtKeyword.setText(branch.keyword6);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                container.addView(mTxtKeyword);
            }
        }

        if (branch.keyword7 != null && !branch.keyword7.equals("null") && !branch.keyword7.isEmpty()) {
            {
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16.0f);
                mTxtKeyword.setText(branch.keyword7);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                container.addView(mTxtKeyword);
            }
        }

        if (branch.keyword8 != null && !branch.keyword8.equals("null") && !branch.keyword8.isEmpty()) {
            {
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16.0f);
                mTxtKeyword.setText(branch.keyword8);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                container.addView(mTxtKeyword);
            }
        }

        if (branch.keyword9 != null && !branch.keyword9.equals("null") && !branch.keyword9.isEmpty()) {
            {
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16.0f);
                mTxtKeyword.setText(branch.keyword9);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                container.addView(mTxtKeyword);
            }
        }

        // The tenth and last keyword slot, so a branch never gets more than ten chips.
        if (branch.keyword10 != null && !branch.keyword10.equals("null") && !branch.keyword10.isEmpty()) {
            {
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16.0f);
                mTxtKeyword.setText(branch.keyword10);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                container.addView(mTxtKeyword);
            }
        }

    }

    }

}
