// Stand-in for the WeChat SDK (not served). There is no WeChat app here: each request that a
// registered app sends is kept in WXAPIFactory.sent, in order, where the start or a test reads it.
// As a billing stand-in it answers every WeChat Pay request unpaid (cancelled by the user), the
// way WeChat answers: by starting the app's wxapi.WXPayEntryActivity with the answer.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	public static final List<BaseReq> sent = new ArrayList<BaseReq>();

	private static final String EXTRA_ERR_CODE = "wx_pay_err_code";
	private static final String EXTRA_EXT_DATA = "wx_pay_ext_data";

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String mRegistered;

			@Override
			public boolean registerApp(String id) {
				mRegistered = id;
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (mRegistered == null)
					return false;
				sent.add(req);
				if (req instanceof PayReq) {
					String entry = context.getPackageName() + ".wxapi.WXPayEntryActivity";
					context.startActivity(new Intent().setClassName(context.getPackageName(), entry)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							.putExtra(EXTRA_ERR_CODE, BaseResp.ERR_USER_CANCEL)
							.putExtra(EXTRA_EXT_DATA, ((PayReq) req).extData));
				}
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra(EXTRA_ERR_CODE))
					return false;
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ERR_USER_CANCEL);
				resp.extData = intent.getStringExtra(EXTRA_EXT_DATA);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
