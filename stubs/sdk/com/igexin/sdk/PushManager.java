// Stand-in for Getui's push SDK (not served): there is no push service here; the client id is
// this device's id.
package com.igexin.sdk;

import android.content.Context;
import android.provider.Settings;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public String getClientid(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
