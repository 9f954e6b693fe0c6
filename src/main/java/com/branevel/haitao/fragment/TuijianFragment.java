/*
 * Shows the logged-in user's own code and the name of the friend who referred them, and lets the
 * user copy that code to the clipboard by tapping an icon, which is confirmed with a long toast.
 * All views are looked up on the host activity once it exists, and the copy action reads the same
 * user object as the labels.
 */
package com.branevel.haitao.fragment;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branevel.haitao.R;
import com.branevel.haitao.network.object.User;

public class TuijianFragment extends BaseFragment {

	/**
	 * Must be assigned before the fragment reaches onActivityCreated, because both labels and the
	 * copy handler read it without a null check.
	 */
	public User mUser;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tuijianma, container, false);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final TextView ttitle = (TextView) mActivity.findViewById(R.id.main_title);
		ttitle.setText("推荐码");

		final TextView txtTuiguangma = (TextView) mActivity.findViewById(R.id.idTxtTuiguangmaValue);
		txtTuiguangma.setText(mUser.u_owncode);

		final TextView friendCode = (TextView) mActivity.findViewById(R.id.idTuijianrenValue);
		friendCode.setText(mUser.friend_name);

		final ImageView imgTuiguangma = (ImageView) mActivity.findViewById(R.id.idCopyTuiguangma);
		imgTuiguangma.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setClipboard(mActivity, mUser.u_owncode);
				Toast.makeText(mActivity, mActivity.getString(R.string.msg_copytext), Toast.LENGTH_LONG).show();
			}
		});
	}



	@SuppressWarnings("deprecation")
	private void setClipboard(final Context context, final String text) {
		// Below API 11 only the older text clipboard exists, and it takes plain text directly;
		// from API 11 on, the text is wrapped in a ClipData with a fixed label and set as the
		// primary clip.
		if(Build.VERSION.SDK_INT < 11) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		} else {
			android.content.ClipboardManager clipboard =
					(android.content.ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("Copied Text", text);
			clipboard.setPrimaryClip(clip);
		}
	}
}
