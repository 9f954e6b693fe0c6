/*
 * Lays out adapter items left to right from a scroll offset, mCurrentX, creating child views only
 * for the items that overlap the visible width and reusing views taken off the screen. Each item's
 * measured width is kept, so every layout can compute the total content width and the scroll limit
 * mMaxX without creating every view again. Touches go to a GestureDetector: a drag moves mCurrentX
 * directly, and a fling runs a Scroller whose position each layout reads, posting a new layout
 * until the fling ends. A change to the data, the adapter or the divider width drops all widths,
 * so every item is measured again.
 */
package com.branevel.haitao.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.branevel.haitao.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A list whose items stand side by side and scroll horizontally, with an optional divider
 * between them.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	/**
	 * The bit that the "horizontal" value of android:requiresFadingEdge sets.
	 */
	private static final int FLAG_HORIZONTAL_FADING_EDGE = 0x1000;

	private ListAdapter mAdapter;
	private Drawable mDivider;
	private int mDividerWidth;

	/**
	 * Pixels the content is scrolled left; held between 0 and mMaxX.
	 */
	private int mCurrentX;
	/**
	 * Largest scroll offset: the content width less the view's width, and never below 0.
	 */
	private int mMaxX;
	// measured width of each item, -1 while unknown
	private final List<Integer> mItemWidths = new ArrayList<Integer>();
	/**
	 * Views taken off the screen, handed back to the adapter as convertView by obtainView and by
	 * onMeasure.
	 */
	private final LinkedList<View> mRecycled = new LinkedList<View>();
	/**
	 * Adapter position of the first child laid out; onSingleTapConfirmed adds a child's index to
	 * it to find its position.
	 */
	private int mFirstPosition;

	private final Scroller mScroller;
	private final GestureDetector mGesture;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetItems();
		}

		@Override
		public void onInvalidated() {
			resetItems();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureListener());

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
		int fadingEdgeLength = a.getDimensionPixelSize(R.styleable.HorizontalListView_android_fadingEdgeLength, 0);
		if (fadingEdgeLength != 0)
			setFadingEdgeLength(fadingEdgeLength);
		setHorizontalFadingEdgeEnabled((a.getInt(R.styleable.HorizontalListView_android_requiresFadingEdge, 0)
				& FLAG_HORIZONTAL_FADING_EDGE) != 0);
		Drawable divider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
		if (divider != null)
			mDivider = divider;
		setDividerWidth(a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth, 0));
		a.recycle();
		// A ViewGroup skips its own draw pass by default, which would leave the fading edges
		// unpainted.
		setWillNotDraw(false);
	}

	public void setDividerWidth(int width) {
		mDividerWidth = width;
		resetItems();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mDataObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mDataObserver);
		// A new adapter starts at the left end with any fling stopped.
		mCurrentX = 0;
		mScroller.forceFinished(true);
		resetItems();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	/**
	 * Clearing the widths makes the next layout measure every item again, since its total width
	 * may have changed.
	 */
	private void resetItems() {
		mItemWidths.clear();
		removeAllViewsInLayout();
		requestLayout();
		invalidate();
	}

	private View obtainView(int position) {
		// poll returns null when no view is waiting, and the adapter then makes a new one.
		View child = mAdapter.getView(position, mRecycled.poll(), this);
		LayoutParams params = child.getLayoutParams();
		if (params == null)
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// A child without a fixed height gets the list's inner height exactly; before the first
		// layout the height is 0, so the child measures itself unspecified instead.
		int heightSpec = params.height >= 0
				? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getHeight() - getPaddingTop() - getPaddingBottom(),
						getHeight() > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED);
		// Without a fixed width the child takes its natural width.
		int widthSpec = params.width >= 0
				? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
		addViewInLayout(child, -1, params, true);
		return child;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Without an exact height the list takes item 0's natural height plus padding, capped by
		// an AT_MOST limit. The measured view goes to mRecycled, so the next layout can reuse it.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null
				&& mAdapter.getCount() > 0) {
			View child = mAdapter.getView(0, mRecycled.poll(), this);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mRecycled.add(child);
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Every child is put back for reuse first, so each layout builds its visible children
		// afresh from the adapter.
		for (int i = 0; i < getChildCount(); i++)
			mRecycled.add(getChildAt(i));
		removeAllViewsInLayout();
		if (mAdapter == null)
			return;

		// While a fling runs, the Scroller gives the offset for this frame.
		if (mScroller.computeScrollOffset())
			mCurrentX = mScroller.getCurrX();

		int count = mAdapter.getCount();
		// New items get -1, so they are measured below; old widths stay valid until resetItems.
		while (mItemWidths.size() < count)
			mItemWidths.add(-1);
		int width = right - left;
		int x = getPaddingLeft() - mCurrentX;
		mFirstPosition = -1;
		for (int position = 0; position < count; position++) {
			int itemWidth = mItemWidths.get(position);
			// An item with an unknown width counts as visible until it is measured. Example: width
			// 300, offset 150, items 100 wide, divider 10: item 0 spans -150..-50 and is skipped;
			// item 1 spans -40..60 and becomes the first child.
			boolean visible = itemWidth < 0 || (x + itemWidth > 0 && x < width);
			if (visible && x < width) {
				View child = obtainView(position);
				itemWidth = child.getMeasuredWidth();
				mItemWidths.set(position, itemWidth);
				// A freshly measured item may still end left of the screen; it is then taken off
				// and recycled at once.
				if (x + itemWidth > 0) {
					if (mFirstPosition < 0)
						mFirstPosition = position;
					int childTop = getPaddingTop();
					child.layout(x, childTop, x + itemWidth, childTop + child.getMeasuredHeight());
				} else {
					removeViewInLayout(child);
					mRecycled.add(child);
				}
			} else if (itemWidth < 0) {
				View child = obtainView(position);
				itemWidth = child.getMeasuredWidth();
				mItemWidths.set(position, itemWidth);
				removeViewInLayout(child);
				mRecycled.add(child);
			}
			x += itemWidth + mDividerWidth;
		}
		// x has run one divider past the last item, which this takes back. With 6 items 100 wide
		// and a divider of 10, the content is 650 wide, so a view 300 wide gets mMaxX 350.
		int contentWidth = x + mCurrentX - mDividerWidth + getPaddingRight();
		mMaxX = Math.max(0, contentWidth - width);
		// The data may have shrunk under the offset: the offset is clamped and a second layout
		// places the items at the new offset.
		if (mCurrentX > mMaxX) {
			mCurrentX = mMaxX;
			mScroller.forceFinished(true);
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		} else if (!mScroller.isFinished()) {
			// A running fling needs one layout per frame; each layout posts the next until the
			// Scroller finishes.
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDivider == null || mDividerWidth <= 0)
			return;
		Rect bounds = new Rect();
		// A divider is drawn to the right of each child except the last one on screen, filling the
		// gap that onLayout left between items.
		for (int i = 0; i < getChildCount() - 1; i++) {
			View child = getChildAt(i);
			bounds.set(child.getRight(), child.getTop(), child.getRight() + mDividerWidth, child.getBottom());
			mDivider.setBounds(bounds);
			mDivider.draw(canvas);
		}
	}

	@Override
	protected float getLeftFadingEdgeStrength() {
		// An edge fades only when there is more content to scroll toward on that side.
		return mCurrentX > 0 ? 1.0f : 0.0f;
	}

	@Override
	protected float getRightFadingEdgeStrength() {
		return mCurrentX < mMaxX ? 1.0f : 0.0f;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The children get the event first, and the gesture detector then sees every event as
		// well, so a drag that starts on a clickable item still scrolls.
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}

	private void scrollTo(int x) {
		// Clamps the offset to 0..mMaxX and lays the items out again at it.
		mCurrentX = Math.max(0, Math.min(mMaxX, x));
		requestLayout();
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops a running fling where it is.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Keeps a parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			// distanceX is positive when the finger moves left, which scrolls the content further
			// right.
			scrollTo(mCurrentX + (int) distanceX);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The velocity is negated because mCurrentX grows as the content moves left; the fling
			// is bounded by 0 and mMaxX, and the layout it triggers starts the frame chain in
			// onLayout.
			mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Rect hit = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(hit);
				// Children sit in order of position from mFirstPosition, so the index of the child
				// under the tap gives its adapter position.
				if (hit.contains((int) e.getX(), (int) e.getY())) {
					int position = mFirstPosition + i;
					performItemClick(child, position, mAdapter.getItemId(position));
					return true;
				}
			}
			return false;
		}
	}
}
