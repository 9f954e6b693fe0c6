package com.branevel.haitao.qqapi;

/**
 * The app's QQ Connect id, and the keys of the QQ login answer.
 */
public class AppConstant {
	public static final String APP_ID = "YOUR_QQ_APP_ID";

	public static final String PARAM_ACCESS_TOKEN = "access_token";
	public static final String PARAM_EXPIRES_IN = "expires_in";
	public static final String PARAM_OPEN_ID = "openid";
}
