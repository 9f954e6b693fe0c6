/*
 * Builds, for each child of the group, a background with one drawable for the checked state and
 * one for the rest, both outlined in the tint colour, rounding only the outer corners of the first
 * and last children. The colours, radius and border width are read once in the constructor;
 * updateBackground runs after inflation and must be called again when children are added or
 * removed in code, since the shape of each segment depends on its place in the group.
 */
package com.branevel.haitao.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.branevel.haitao.R;

/**
 * A RadioGroup whose buttons are drawn as the joined segments of one bar: the checked segment is
 * filled with the tint colour, the others are outlined with it.
 */
public class SegmentedGroup extends RadioGroup {
	private final float mCornerRadius;
	private final int mBorderWidth;
	private final int mTintColor;
	private final int mCheckedTextColor;

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentedGroup);
		// Defaults: a radius of 5 dp and a border of 1 dp, with a tint and a white checked text
		// when the layout sets none.
		mCornerRadius = a.getDimension(R.styleable.SegmentedGroup_corner_radius, 5 * density);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.SegmentedGroup_border_width, (int) density);
		mTintColor = a.getColor(R.styleable.SegmentedGroup_tint_color, Color.rgb(0x33, 0xb5, 0xe5));
		mCheckedTextColor = a.getColor(R.styleable.SegmentedGroup_checked_text_color, Color.WHITE);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		updateBackground();
	}

	/**
	 * Each call replaces the backgrounds of all children.
	 */
	public void updateBackground() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// The first child rounds its left corners and the last its right ones; a single child
			// rounds all four, and a middle child stays square.
			float left = i == 0 ? mCornerRadius : 0;
			float right = i == count - 1 ? mCornerRadius : 0;
			// setCornerRadii takes x and y radii for the corners in the order top-left, top-right,
			// bottom-right, bottom-left.
			float[] radii = { left, left, right, right, right, right, left, left };
			StateListDrawable background = new StateListDrawable();
			background.addState(new int[] { android.R.attr.state_checked }, segment(radii, mTintColor));
			// The empty state set matches any state, so it must be added after the checked one.
			background.addState(new int[] {}, segment(radii, Color.WHITE));
			child.setBackground(background);
			// An empty StateListDrawable hides the radio circle; the text takes the checked text
			// colour when checked and the tint otherwise.
			if (child instanceof RadioButton) {
				((RadioButton) child).setButtonDrawable(new StateListDrawable());
				((RadioButton) child).setTextColor(new ColorStateList(
						new int[][] { { android.R.attr.state_checked }, {} },
						new int[] { mCheckedTextColor, mTintColor }));
			}
		}
	}

	/**
	 * Each segment gets its own drawable, stroked in the tint colour at the border width.
	 */
	private GradientDrawable segment(float[] radii, int fill) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadii(radii);
		drawable.setColor(fill);
		drawable.setStroke(mBorderWidth, mTintColor);
		return drawable;
	}
}
