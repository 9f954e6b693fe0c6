// Stand-in for the WeChat SDK (not served): the kinds of WeChat's answers.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
	public static final int COMMAND_PAY_BY_WX = 5;
}
