package com.branevel.haitao.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.Window;

import com.branevel.haitao.R;

/**
 * The hint that the list slides aside to show the menu; a touch closes it.
 */
public class HandPointDialog extends Dialog {

	public HandPointDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hand_point);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dismiss();
		return true;
	}
}
