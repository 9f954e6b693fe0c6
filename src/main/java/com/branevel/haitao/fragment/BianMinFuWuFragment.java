/*
 * Shows a side menu of service categories next to a paged list of branches, and the branch list
 * can slide right to uncover the menu. Setup runs from onActivityCreated through initLoad, which
 * builds both lists; on a fresh instance onLoadCategory then fetches categories, selects the first
 * and calls onLoadBranch for its branches. Both adapters wrap the fragment's own mCategoryList and
 * mBranchList, so each fetch fills those lists in place and then notifies the adapter. mPosition
 * marks the selected category and mOffset marks the next page start. Global.bBianMinFuWuExpand
 * records whether the content list covers the menu (x = 0) or sits shifted right to reveal it.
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
import android.widget.AbsListView;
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

public class BianMinFuWuFragment extends BaseFragment {
@Nullable
@Override
public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_bianminfuwu, container, false);

}
@Override
public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    TextView titleView = (TextView)mActivity.findViewById(R.id.main_title);
    titleView.setText("便民服务");


    // The first time a directory opens, loading waits until the hand-pointer dialog is
    // dismissed, so the lists are only built after it closes.
    if(mActivity.isFirstLaunch("hand_point")) {
        HandPointDialog handpoint = new HandPointDialog(mActivity);
        handpoint.show();
        handpoint.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Deferred until dismissal so both lists are built only once the dialog is gone.
                initLoad();
            }
        });
    }
    else {
        initLoad();
    }
}
/**
 * Both list views must exist before any load, because the load callbacks notify their adapters and
 * move the content list.
 */
private void initLoad() {
    createSlideListView();
    createContentListView();

    // mPosition is -1 only until a category has been selected; otherwise the existing lists are
    // rebound to the new adapters without fetching again.
    if(mPosition == -1)
        onLoadCategory();
}
@Override
public boolean onBackPressed() {
    if(!Global.bBianMinFuWuExpand) {
        expandSlideBar(true);
        return true;
    }
    return false;
}
@Override
public void onResume() {
    super.onResume();
}
/**
 * Clears the categories before the request so the response fills an empty list; a successful but
 * empty result leaves nothing selected and loads no branches.
 */
void onLoadCategory()
{
    final WaitDialog spinner = new WaitDialog(mActivity);
    spinner.show();
    mCategoryList.clear();
    Category.getTopCategoryList(mCType, mCategoryList, new ObjectHttpResponseHandler() {
        @Override
        public void onResult(Boolean isSuccess, int statusCode, int len, Throwable throwable) {
            spinner.dismiss();
            if (isSuccess) {
                if(mCategoryList.size() > 0) {
                    // Selects the first category and reloads its branches from offset 0.
                    mPosition = 0;
                    mSlideListView.setSelection(0);
                    mSlideAdapter.notifyDataSetChanged();

                    onLoadBranch(getCategoryId(), "", 1, mOffset, 100, true);
                }
            } else {
                Constant.Toast(mActivity, statusCode);
            }
        }
    });
}
/**
 * The offset argument is used only when reload is false; a reload clears mBranchList and forces
 * offset and mOffset to 0.
 */
void onLoadBranch(int cid, String search, int disporder, int offset, int length, Boolean reload)
{
    final WaitDialog spinner = new WaitDialog(mActivity);
    spinner.show();
    if(reload) {
        mBranchList.clear();
        offset = 0;
        mOffset = offset;
    }
    Branch.getBranchList("0",cid, search, disporder, offset, length, mBranchList, new ObjectHttpResponseHandler() {
        @Override
        public void onResult(Boolean isSuccess, int statusCode, int len, Throwable throwable) {
            spinner.dismiss();
            if (isSuccess) {
                // mOffset advances by the rows received, e.g. a first page of 100 leaves mOffset
                // at 100 for the next request.
                if(len > 0) {
                    mOffset += len;
                }
                else if(mBranchList.size() <= 0) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.alert_no_data), Toast.LENGTH_SHORT).show();
                }

                mContentAdapter.notifyDataSetChanged();
            } else {
                Constant.Toast(mActivity, statusCode);
            }
        }
    });
}
//menu slider
private abstract class DragAction {
    public float mBaseX = 0.0f;
    public float mLastMotionX = 0.0f;
    public float mLastX = 0.0f;
    public float mLastY = 0.0f;

    public boolean mDirection = true; // true: dragging right, false: dragging left
    public boolean mOpening = false; // true: opening, false: closing
    public boolean mDraggable = false;

    public abstract boolean onTouchEvent(MotionEvent e);
}

public final ArrayList<Category> mCategoryList = new ArrayList<Category>();
public final ArrayList<Branch> mBranchList = new ArrayList<Branch>();
public int mOffset;
public int mPosition = -1;
public int mCType = 2;

private ListView mSlideListView;
private PullToRefreshListView mPullRefreshListView;
private CategorySlideListAdapter mSlideAdapter;
private ContentListAdapter mContentAdapter;

private int mLeftBehindViewWidth;
/**
 * Drags the content list horizontally with the finger, keeping its x within 0 and
 * mLeftBehindViewWidth. On release it snaps to one edge, chosen by the direction of the last move.
 */
public DragAction mLeftDragAction = new DragAction() {
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean consume = false;

        final int action = e.getAction();
        final int actionCode = action & MotionEvent.ACTION_MASK;

        switch (actionCode) {

            case MotionEvent.ACTION_DOWN:
                // mLastMotionX is where each drag step is measured from, and mBaseX is the list's
                // current position.
                mLastMotionX = e.getRawX();
                mDraggable = false;
                mBaseX = mPullRefreshListView.getX();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // mDirection is true when the last move went right, so the list then opens fully
                // (x = mLeftBehindViewWidth); otherwise it closes to 0.
                if (mLeftDragAction.mDraggable) {
                    if (mDirection) {
                        expandSlideBar(false);
                    } else {
                        expandSlideBar(true);
                    }
                }

                mLastX = 0.0f;
                mLastY = 0.0f;

                break;

            case MotionEvent.ACTION_MOVE: {
                // The distance is measured from the point saved by the previous move; after an up
                // or cancel that point is reset to (0, 0).
                final float disX = Math.abs(e.getRawX() - mLastX);
                final float disY = Math.abs(e.getRawY() - mLastY);
                // A move with no horizontal change is ignored and does not update the saved point.
                if (disX == 0) {
                    break;
                }
                // A move becomes a drag only when it goes more than 5 px sideways and under 5 px
                // up or down; mDraggable then stays true until the next touch down.
                if (disY < 5.0f && disX > 5.0f) {
                    mDraggable = true;
                }
                mLastX = e.getRawX();
                mLastY = e.getRawY();

                if (mDraggable) {
                    final float current = e.getRawX();
                    final float diff = (current - mLastMotionX);
                    mOpening = mLastMotionX < current;
                    mLastMotionX = current;
                    mDirection = diff > 0;

                    // Each step adds to the running position, e.g. mBaseX 200 plus diff 60 gives
                    // 260, which clamps to 240 when 120dp is 240 px.
                    float nextX = mBaseX + diff;
                    if (nextX < 0) {
                        nextX = 0;
                    } else if (nextX > mLeftBehindViewWidth) {
                        nextX = mLeftBehindViewWidth;
                    }

                    mPullRefreshListView.animate().x(nextX).setDuration(0).start();
                    mBaseX = nextX;

                    // Returning true while dragging keeps the ListView from handling this move.
                    consume = true;
                }
            }

            break;

            case MotionEvent.ACTION_POINTER_DOWN:
                break;

            case MotionEvent.ACTION_POINTER_UP:
                break;
        }

        return consume;
    }
};

private void createSlideListView() {
    mSlideListView = (ListView) mActivity.findViewById(R.id.menuList);

    mSlideAdapter = new CategorySlideListAdapter(mActivity,mCategoryList);
    mSlideListView.setAdapter(mSlideAdapter);

    mSlideListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mPosition = position;
            mSlideAdapter.notifyDataSetChanged();

            // Choosing a category always reloads from offset 0, since reload is true.
            onLoadBranch(getCategoryId(), "", 1, mOffset, 100, true);
        }
    });

    mSlideListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
}
private void createContentListView() {
    mPullRefreshListView = (PullToRefreshListView) mActivity.findViewById(R.id.contentList);

    mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            // Reaching the last row asks for the next page at mOffset and appends it to the list.
            onLoadBranch(getCategoryId(), "", 1, mOffset, 100, false);
        }
    });

    ListView actualListView = mPullRefreshListView.getRefreshableView();

    actualListView.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every touch on the list goes through the drag handler first.
            return mLeftDragAction.onTouchEvent(event);
        }
    });

    actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tap that ended a drag is ignored.
            if (!mLeftDragAction.mDraggable) {
                if(Global.bBianMinFuWuExpand) {

                    BianMinFuWuDetailFragment fragment = new BianMinFuWuDetailFragment();
                    fragment.mbShowTabBar = false;
                    // The click position is one higher than the branch's index in mBranchList, so
                    // one is subtracted.
                    fragment.mBranch = mBranchList.get(position - 1);
                    fragment.mTitle = "便民服务";
                    fragment.mbCanRecommend = false;
                    mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
                }
                else {
                    // With the menu uncovered, a tap on the list only slides it back closed.
                    expandSlideBar(true);
                }
            }
        }
    });

    mContentAdapter = new ContentListAdapter(mActivity, mBranchList);
    actualListView.setAdapter(mContentAdapter);

    // The maximum slide distance is 120dp in pixels, e.g. 240 px at density 2.0.
    mLeftBehindViewWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120f, getResources().getDisplayMetrics());

    // Gives the list a fixed width of mActivity.mGWidth instead of matching its parent.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mActivity.mGWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
    mPullRefreshListView.setLayoutParams(params);

    // Restores the saved open or closed position, animating there over 300 ms.
    expandSlideBar(Global.bBianMinFuWuExpand);
}

/**
 * Renders one row per branch, showing its name and small image; it reads mBranchList directly, so
 * the fragment must notify it after every change.
 */
public class ContentListAdapter extends BaseAdapter {

    public class ContentViewHolder {
        public ImageView image;
        public TextView title;
        public TextView content;
    }

    private ImageLoader imageLoader=ImageLoader.getInstance();
    private DisplayImageOptions options;

    private Activity activity;
    public ArrayList<Branch> mList;

    public ContentListAdapter(Activity a, ArrayList<Branch> list) {
        mList = list;
        activity = a;

        // Images show a placeholder while loading and are cached in memory and on disk.
        options=new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.p_01)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public int getCount() {
        return mList == null? 0: mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ContentViewHolder holder;

        if(v == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.bianminfuwu_content_list_item, null);

            holder = new ContentViewHolder();
            holder.title = (TextView) v.findViewById(R.id.title);
            holder.image = (ImageView) v.findViewById(R.id.cat_suiguo_preview);
            holder.content = (TextView) v.findViewById(R.id.content);

            v.setTag(holder);
        } else {
            holder = (ContentViewHolder) v.getTag();
        }

        Branch branch = (Branch)getItem(position);

        holder.title.setText(branch.b_name);
        imageLoader.displayImage(branch.b_smallimage,holder.image,options);

        return v;
    }
}

/**
 * Renders each category with a normal and a selected variant in the same row, and the fragment's
 * mPosition decides which background shows.
 */
public class CategorySlideListAdapter extends BaseAdapter {

    public class ViewHolder {
        public LinearLayout background;
        public LinearLayout background_selected;
        public TextView caption;
        public TextView caption_selected;
        public ImageView image;
        public ImageView image_selected;
    }

    private Activity activity;
    public ArrayList<Category> mList;

    public CategorySlideListAdapter(Activity a, ArrayList<Category> list) {
        mList = list;
        activity = a;
    }

    public int getCount() {
        return mList == null? 0: mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        if(v == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.cat_slide_child_menu_item, null);

            holder = new ViewHolder();
            holder.caption = (TextView) v.findViewById(R.id.caption);
            holder.caption_selected = (TextView) v.findViewById(R.id.caption_selected);

            holder.background = (LinearLayout) v.findViewById(R.id.background);
            holder.background_selected = (LinearLayout) v.findViewById(R.id.background_selected);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        Category category = (Category)getItem(position);
        // Both caption views are hidden when the name is empty, so a recycled row never shows the
        // text of an earlier category.
        if(!TextUtils.isEmpty(category.c_name)) {
            holder.caption.setText(category.c_name);
            holder.caption_selected.setText(category.c_name);
            holder.caption.setVisibility(View.VISIBLE);
            holder.caption_selected.setVisibility(View.VISIBLE);
        }
        else {
            holder.caption.setVisibility(View.GONE);
            holder.caption_selected.setVisibility(View.GONE);
        }

        // Rows are recycled, so both backgrounds must be set on every call.
        if(mPosition == position) {
            holder.background.setVisibility(View.INVISIBLE);
            holder.background_selected.setVisibility(View.VISIBLE);
        } else {
            holder.background.setVisibility(View.VISIBLE);
            holder.background_selected.setVisibility(View.INVISIBLE);
        }

        return v;
    }
}

/**
 * Returns -1 when no category is selected; otherwise it parses the selected category's cid, which
 * throws NumberFormatException if the text is not an integer.
 */
public int getCategoryId() {
    int cid = -1;
    if(mPosition != -1)
    {
        cid = Integer.parseInt(mCategoryList.get(mPosition).cid);
    }
    return cid;
}

/**
 * true slides the content list to x = 0, covering the menu, and false slides it to
 * mLeftBehindViewWidth, uncovering it; the flag is saved in Global first.
 */
public void expandSlideBar(Boolean flag) {
    Global.bBianMinFuWuExpand = flag;
    float destX;

    if(flag) {
        destX = 0;
    }
    else {
        destX = mLeftBehindViewWidth;
    }

    mPullRefreshListView.animate().x(destX).setDuration(300).start();
}
}
