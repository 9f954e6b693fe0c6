// Stand-in for the WeChat SDK (not served). There is no WeChat app here: each request that a
// registered app sends is kept in WXAPIFactory.sent, in order, where the start or a test reads it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	public static final List<BaseReq> sent = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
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
				return true;
			}
		};
	}
}
