/*
 * Shows a two-pane directory of branches: a category list sits behind a pull-to-refresh content
 * list, which slides right to uncover it. Setup runs through initLoad, possibly after a one-time
 * hint dialog; it builds both lists and then loads categories. A successful category load fetches
 * the first page of branches for the selected category, and reaching the last visible row fetches
 * the next page from mOffset. Horizontal drags on the content list move it between 0 and
 * mLeftBehindViewWidth, and release snaps it through expandSlideBar, which stores the state in
 * Global.bYouZhiShangJiaExpand.
 */
package com.branevel.haitao.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.branevel.haitao.R;
import com.branevel.haitao.network.object.Branch;
import com.branevel.haitao.network.object.Category;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.HandPointDialog;
import com.branevel.haitao.widget.WaitDialog;

import java.util.ArrayList;

public class YouZhiShangJiaFragment extends BaseFragment {

    /**
     * Passed as the first argument to Category.getTopCategoryList on each category load.
     */
    public int mCType = 3;
    /**
     * Filled in place by Category.getTopCategoryList and shared by reference with the slide
     * adapter, so it stays final and is cleared rather than replaced.
     */
    public final ArrayList<Category> mCategoryList = new ArrayList<Category>();
    /**
     * Shared with the content adapter, cleared on a reload and appended to when paging.
     */
    public final ArrayList<Branch> mBranchList = new ArrayList<Branch>();
    private ListView mSlideListView;
    private PullToRefreshListView mPullRefreshListView;
    private ContentListAdapter mContentAdapter;
    private CategorySlideListAdapter mSlideAdapter;

    /**
     * Index into mCategoryList of the highlighted category, read by getCategoryId and by the slide
     * adapter; -1 makes getCategoryId return -1.
     */
    public int mPosition = 0;
    /**
     * Number of branches loaded so far, sent as the offset of the next page and advanced by each
     * response's len.
     */
    public int mOffset;

    /**
     * The farthest right, in pixels, that the content list can move; 120dp becomes 240 px on a
     * screen whose density is 2.0.
     */
    private int mLeftBehindViewWidth;

    /**
     * A drag starts only once a move is mostly horizontal. After that, each move shifts the
     * content list by the finger's travel, clamped to [0, mLeftBehindViewWidth]. Release snaps it
     * fully open or shut by the direction of the last move.
     */
    public DragAction mLeftDragAction = new DragAction(){
        @Override
        public boolean onTouchEvent(MotionEvent ev){
            boolean bHandled = false;
            // Masking drops the pointer-index bits so the action can be compared with the plain
            // constants.
            final int action = ev.getAction() & MotionEvent.ACTION_MASK;
            switch (action){
                case MotionEvent.ACTION_DOWN:{
                    mLastMotionX = ev.getRawX();
                    mDraggable = false;
                    // Starting from the list's current x lets a drag continue from wherever the
                    // list already sits.
                    mBaseX = mPullRefreshListView.getX();
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:{
                    // A final move to the right (mDirection true) calls expandSlideBar(false),
                    // which parks the list at mLeftBehindViewWidth and shows the categories; a
                    // final move to the left returns it to 0.
                    if (mLeftDragAction.mDraggable){
                        if (mDirection){
                            expandSlideBar(false);
                        }else{
                            expandSlideBar(true);
                        }
                    }
                    mLastX = 0;
                    mLastY = 0;
                    break;
                }
                case MotionEvent.ACTION_MOVE:{
                    float difx = Math.abs(ev.getRawX() - mLastX);
                    float dify = Math.abs(ev.getRawY() - mLastY);
                    if (difx != 0){
                        // For example, 8 px across and 2 px down turns dragging on, but 8 px
                        // across and 6 px down does not. Once on, it stays on until the next
                        // ACTION_DOWN.
                        if((dify< 5) && (difx > 5)){
                            mDraggable = true;
                        }
                        mLastX = ev.getRawX();
                        mLastY = ev.getRawY();
                        if (mDraggable){
                            float curMotionX = ev.getRawX();
                            float diffX = curMotionX - mLastMotionX;
                            mOpening = (mLastMotionX < curMotionX);
                            mLastMotionX = curMotionX;
                            mDirection = (diffX > 0);
                            // With mBaseX 100 and diffX 30 the list goes to 130. If
                            // mLeftBehindViewWidth is 240, a diffX of 200 gives 300, which is
                            // clamped to 240, and anything below 0 becomes 0.
                            float x = mBaseX + diffX;
                            if (0 > x){
                                x = 0;
                            }else if (x > mLeftBehindViewWidth){
                                x = mLeftBehindViewWidth;
                            }
                            // A zero duration moves the list at once, so it tracks the finger.
                            mPullRefreshListView.animate().x(x).setDuration(0).start();
                            mBaseX = x;
                            // Returning true consumes the move, so the ListView gets it only while
                            // no drag is active.
                            bHandled = true;
                        }
                    }
                    break;
                }
            }
            return bHandled;
        }
    };

    /**
     * Gesture state shared across events of one touch; ACTION_DOWN resets mDraggable, and
     * ACTION_UP/CANCEL reset mLastX and mLastY to 0.
     */
    private abstract class DragAction {
        public abstract boolean onTouchEvent(MotionEvent ev);
        public float mBaseX = 0.0f;
        public float mLastMotionX = 0.0f;
        public float mLastX = 0.0f;
        public float mLastY = 0.0f;
        public boolean mDirection = true;
        public boolean mOpening = false;
        public boolean mDraggable = false;
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bianminfuwu, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((TextView)mActivity.findViewById(R.id.main_title)).setText("优质商家");

        // The first time a directory opens, loading waits until the hand-pointer dialog is dismissed.
        if (mActivity.isFirstLaunch("hand_point")){
            // initLoad runs from the dismiss listener, so the lists are built only after the hint
            // is closed.
            HandPointDialog handpoint = new HandPointDialog(mActivity);
            handpoint.show();
            handpoint.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    initLoad();
                }
            });
        }else{
            initLoad();
        }
    }

    /**
     * Views and adapters must exist before onLoadCategory, because its callbacks use
     * mSlideListView, mSlideAdapter and mContentAdapter.
     */
    private void initLoad(){
        createSlideListView();
        createContentListView();
        onLoadCategory();
    }

    /**
     * Returns true when it used the back press. If the list is shifted right, it slides back to 0
     * instead of leaving.
     */
    public boolean onBackPressed(){
        if (!Global.bYouZhiShangJiaExpand){
            expandSlideBar(true);
            return true;
        }
        return false;
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * mPosition is not reset here, so the first branch load uses whichever category index is
     * already selected. An empty successful result loads no branches, and a failure shows a toast
     * built from the status code.
     */
    void onLoadCategory(){
        final WaitDialog spinner = new WaitDialog(mActivity);
        spinner.show();

        mCategoryList.clear();
        Category.getTopCategoryList(mCType, mCategoryList, new ObjectHttpResponseHandler() {
            @Override
            public void onResult(Boolean isSuccess, int statusCode, int len, Throwable error) {
                spinner.dismiss();
                if (isSuccess){
                    if (mCategoryList.size() > 0){
                        mSlideListView.setSelection(0);
                        mSlideAdapter.notifyDataSetChanged();
                        onLoadBranch(getCategoryId(), "", 1, mOffset, 100, true);
                    }
                }else{
                    Constant.Toast(mActivity, statusCode);
                }
            }
        });
    }

    /**
     * When reload is true, the list is cleared and the offset is forced to 0 whatever was passed.
     * For example, a first page with len 100 sets mOffset to 100, and the next last-item call asks
     * for offset 100. A len of 0 shows the no-data toast only when nothing has been loaded.
     */
    void onLoadBranch(int cid, String search, int disporder, int offset, int length, Boolean reload){
        final WaitDialog spinner = new WaitDialog(mActivity);
        spinner.show();

        if (reload){
            mBranchList.clear();
            offset = 0;
            mOffset = 0;
        }
        // The response handler fills mBranchList before onResult runs, and the adapter is
        // refreshed afterwards.
        Branch.getBranchList("", cid, search, disporder, offset, length, mBranchList, new ObjectHttpResponseHandler() {
            @Override
            public void onResult(Boolean isSuccess, int statusCode, int len, Throwable error) {
                spinner.dismiss();
                if (isSuccess){
                    if (len > 0){
                        mOffset += len;
                    }else{
                        if (mBranchList.size() <= 0){
                            Toast.makeText(mActivity, mActivity.getString(R.string.alert_no_data), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The adapter is notified even when len is 0, so a cleared list is redrawn as
                    // empty.
                    mContentAdapter.notifyDataSetChanged();
                }else{
                    Constant.Toast(mActivity, statusCode);
                }
            }
        });
    }

    private void createSlideListView() {
        mSlideListView = (ListView)mActivity.findViewById(R.id.menuList);
        mSlideAdapter = new CategorySlideListAdapter(mActivity, mCategoryList);
        mSlideListView.setAdapter(mSlideAdapter);
        mSlideListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position,
                                    long id) {
                // Redrawing moves the highlight, and reload true discards the current branches
                // whatever mOffset holds.
                mPosition = position;
                mSlideAdapter.notifyDataSetChanged();

                onLoadBranch(getCategoryId(), "", 1, mOffset, 100, true);
            }
        });
        mSlideListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    private void createContentListView(){
        mPullRefreshListView = (PullToRefreshListView)mActivity.findViewById(R.id.contentList);
        // Passes reload false, so each page is appended at mOffset instead of replacing the list.
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                onLoadBranch(getCategoryId(), "", 1, mOffset, 100, false);
            }
        });
        final ListView actualListView = mPullRefreshListView.getRefreshableView();
        // The touch listener is on the inner ListView, so drags start over the rows; its return
        // value decides whether the list sees the event.
        actualListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mLeftDragAction.onTouchEvent(event);
            }
        });
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mDraggable stays true until the next ACTION_DOWN, so the tap that ends a drag
                // does not open a detail. While the list is shifted, a tap slides it back instead.
                if (!mLeftDragAction.mDraggable) {
                    if (Global.bYouZhiShangJiaExpand) {
                        BianMinFuWuDetailFragment fragment = new BianMinFuWuDetailFragment();
                        fragment.mbShowTabBar = false;
                        // position includes the pull-to-refresh header row
                        fragment.mBranch = mBranchList.get(position-1);
                        mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
                    }else{
                        expandSlideBar(true);
                    }
                }
            }
        });

        mContentAdapter = new ContentListAdapter(mActivity, mBranchList);
        actualListView.setAdapter(mContentAdapter);

        // Converts 120dp to pixels with the screen's display metrics.
        mLeftBehindViewWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());


        // The content list keeps the activity's full width, with MATCH_PARENT for height, so
        // shifting it right moves it partly off-screen instead of narrowing it.
        RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(mActivity.mGWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        mPullRefreshListView.setLayoutParams(layoutParams);

        // Restores the last state stored in Global, animating to 0 or to the full width over 300
        // ms.
        expandSlideBar(Global.bYouZhiShangJiaExpand);
    }

    /**
     * Parses the cid string of the selected category. It needs mPosition to be inside
     * mCategoryList, and parseInt throws NumberFormatException when cid is not numeric.
     */
    public int getCategoryId() {
        int cid = -1;
        if (mPosition != -1) {
            cid = Integer.parseInt(mCategoryList.get(mPosition).cid);
        }
        return cid;
    }

    /**
     * true puts the list at 0, covering the categories; false moves it by mLeftBehindViewWidth to
     * uncover them. The flag goes to Global, where onBackPressed and the click handler read it.
     */
    public void expandSlideBar(Boolean flag){
        Global.bYouZhiShangJiaExpand = flag;
        float x;
        if (flag) {
            x = 0;
        }else{
            x = mLeftBehindViewWidth;
        }
        mPullRefreshListView.animate().x(x).setDuration(300).start();
    }

    /**
     * Holds the fragment's own category list, so notifyDataSetChanged after a load shows the new
     * items without handing the list over again.
     */
    public class CategorySlideListAdapter extends BaseAdapter {
        public ArrayList<Category> mList;
        private Activity activity;

        public CategorySlideListAdapter(Activity context, ArrayList<Category> list){
            mList = list;
            activity = context;
        }

        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            public LinearLayout background;
            public LinearLayout background_selected;
            public ImageView image;
            public ImageView image_selected;
            public TextView caption;
            public TextView caption_selected;
        }

        /**
         * Rows are recycled through a ViewHolder kept in the view's tag. Both caption views get
         * the same text, and the selection is shown by swapping which background is visible, based
         * on the fragment's mPosition.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            ViewHolder holder;
            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.cat_slide_child_menu_item, null);

                holder = new ViewHolder();
                holder.caption = (TextView)vi.findViewById(R.id.caption);
                holder.caption_selected = (TextView)vi.findViewById(R.id.caption_selected);
                holder.background = (LinearLayout)vi.findViewById(R.id.background);
                holder.background_selected = (LinearLayout)vi.findViewById(R.id.background_selected);
                vi.setTag(holder);
            }else {
                holder =(ViewHolder)vi.getTag();
            }

            Category category = (Category)getItem(position);

            // An empty or null name hides both captions rather than showing a blank line.
            if (!TextUtils.isEmpty(category.c_name)) {
                holder.caption.setText(category.c_name);
                holder.caption_selected.setText(category.c_name);

                holder.caption.setVisibility(View.VISIBLE);
                holder.caption_selected.setVisibility(View.VISIBLE);
            }else{
                holder.caption.setVisibility(View.GONE);
                holder.caption_selected.setVisibility(View.GONE);
            }

            if (mPosition == position) {
                // INVISIBLE keeps the row's layout space, so swapping backgrounds does not shift
                // the row.
                holder.background.setVisibility(View.INVISIBLE);
                holder.background_selected.setVisibility(View.VISIBLE);
            }else{
                holder.background.setVisibility(View.VISIBLE);
                holder.background_selected.setVisibility(View.INVISIBLE);
            }
            return vi;
        }
    }

    /**
     * Binds rows from the fragment's branch list and loads each thumbnail through the shared
     * ImageLoader.
     */
    public class ContentListAdapter extends BaseAdapter{

        public ArrayList<Branch> mList;
        private ImageLoader imageLoader = ImageLoader.getInstance();
        /**
         * Shows a placeholder while the image loads, and caches results in memory and on disk.
         */
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.p_01)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        private Activity activity;

        public ContentListAdapter(Activity context, ArrayList<Branch> list){
            mList = list;
            activity = context;
        }

        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public class ContentViewHolder {
            public ImageView image;
            public TextView title;
            public TextView content;
            public ImageView phoneCall;
            public TextView recomends;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            ContentViewHolder holder;
            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.youzhishangjia_content_list_item, null);

                holder = new ContentViewHolder();

                holder.title = (TextView)vi.findViewById(R.id.title);
                holder.image = (ImageView)vi.findViewById(R.id.cat_suiguo_preview);
                holder.content = (TextView)vi.findViewById(R.id.content);
                holder.recomends = (TextView)vi.findViewById(R.id.idRecommendCount);
                holder.phoneCall = (ImageView)vi.findViewById(R.id.imageButtonPhoneCall);
                // The listener is attached once per inflated row and reads the number from the
                // button's tag at click time. A recycled row therefore dials its current branch.
                holder.phoneCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.callPhone((String)v.getTag());
                    }
                });
                vi.setTag(holder);
            }else {
                holder =(ContentViewHolder)vi.getTag();
            }
            Branch branch = (Branch)getItem(position);

            holder.title.setText(branch.b_name);
            holder.recomends.setText(branch.b_like);
            // The tag is rewritten on every bind so the click listener sees this row's number.
            holder.phoneCall.setTag(branch.user.u_phone);
            imageLoader.displayImage(branch.b_smallimage, holder.image, options);
            return vi;
        }
    }
}
