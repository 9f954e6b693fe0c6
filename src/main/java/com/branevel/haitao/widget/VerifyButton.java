package com.branevel.haitao.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

import com.branevel.haitao.R;

/**
 * The button that asks for an SMS code: after a request it stays disabled for a minute and counts
 * the seconds down.
 */
public class VerifyButton extends Button {
	private static final int COUNT_DOWN_SECONDS = 60;

	public VerifyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startCountDown() {
		setEnabled(false);
		new CountDownTimer(COUNT_DOWN_SECONDS * 1000L, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				setText((millisUntilFinished + 999) / 1000 + getContext().getString(R.string.verify_second_unit));
			}

			@Override
			public void onFinish() {
				setText(R.string.verify_code_btn_title);
				setEnabled(true);
			}
		}.start();
	}
}
