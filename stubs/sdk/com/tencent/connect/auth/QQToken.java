// Stand-in for the Tencent QQ SDK (not served): the session of a QQ login.
package com.tencent.connect.auth;

public class QQToken {
	private final String mAppId;
	private String mAccessToken;
	private String mOpenId;

	public QQToken(String appId) {
		mAppId = appId;
	}

	public void setAccessToken(String token, String expires) {
		mAccessToken = token;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public String getOpenId() {
		return mOpenId;
	}
}
