/*
 * Receives the WeChat SDK's callback as an activity: handleIntent hands the intent's answer to
 * onResp, which records a payment answer in Global and closes the activity at once. Both the first
 * intent and any later one delivered to the same instance go through handleIntent.
 */
package com.branevel.haitao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.branevel.haitao.utils.Global;

/**
 * WeChat's answer to a payment. It leaves the result for MainActivity.onResume, which shows it.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WeiXinConstants.APP_ID, true);
		api.handleIntent(getIntent(), this);
	}

	/**
	 * A running instance gets a later answer here, not in onCreate, so it must be handled as well.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only payment answers are recorded; any other answer just closes the activity. The type
		// check also makes the cast to PayResp below valid.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Global.bWeiXinPayState = true;
			Global.nWeiXinPayReturnCode = resp.errCode;	// 0 : paid
			Global.orderTag = ((PayResp) resp).extData;
		}
		// Called for every answer, so the activity never stays on screen.
		finish();
	}
}
