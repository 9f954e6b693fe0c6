// Stand-in for the WeChat SDK (not served): WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public static final int ERR_OK = 0;
	public static final int ERR_USER_CANCEL = -2;

	public int errCode;
	public String errStr;

	public abstract int getType();
}
