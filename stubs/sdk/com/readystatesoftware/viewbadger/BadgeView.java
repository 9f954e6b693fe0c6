// Small replacement of ViewBadger's BadgeView (not served): a rounded red label drawn over the
// top right corner of its target view. The target is wrapped in a FrameLayout that takes its
// place, so the badge can lie above it.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		setGravity(Gravity.CENTER);
		setPadding((int) (5 * density), 0, (int) (5 * density), 0);
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(8 * density);
		background.setColor(Color.rgb(0xd3, 0x2f, 0x2f));
		setBackground(background);
		setVisibility(View.GONE);
		if (target != null && target.getParent() instanceof ViewGroup)
			wrap(target);
	}

	private void wrap(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(getContext());
		parent.addView(container, index, params);
		container.addView(target, new FrameLayout.LayoutParams(params.width, params.height));
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
