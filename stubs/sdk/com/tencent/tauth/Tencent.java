// Stand-in for the Tencent QQ SDK (not served). There is no QQ app here: a login completes
// with the QQ account that the start or a test sets in Tencent.account, and is cancelled when
// none is set.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	/** The QQ user signed in on this device: openid, nickname, figureurl_qq_1, gender. */
	public static JSONObject account = null;

	private final QQToken mToken;

	private Tencent(String appId) {
		mToken = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject signedIn = account;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (signedIn == null) {
					listener.onCancel();
					return;
				}
				try {
					JSONObject answer = new JSONObject();
					answer.put("openid", signedIn.getString("openid"));
					answer.put("access_token", "qq-" + signedIn.getString("openid"));
					answer.put("expires_in", "7776000");
					listener.onComplete(answer);
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage()));
				}
			}
		});
		return 0;
	}

	public void setAccessToken(String token, String expires) {
		mToken.setAccessToken(token, expires);
	}

	public void setOpenId(String openId) {
		mToken.setOpenId(openId);
	}

	public QQToken getQQToken() {
		return mToken;
	}
}
