// Stand-in for the Tencent QQ SDK (not served): the profile of the QQ account that
// Tencent.account holds, when the session is that account's.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
	private final QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final JSONObject account = Tencent.account;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (account == null || !account.optString("openid").equals(mToken.getOpenId()))
					listener.onError(new UiError(100030, "not signed in to QQ"));
				else
					listener.onComplete(account);
			}
		});
	}
}
