/*
 * Wraps one private preferences file, "haitao_config", that keeps the session and the first-launch
 * flag across restarts; each getter takes the caller's default for a missing key, and each setter
 * writes one value with commit, so the value is stored before the call returns.
 */
package com.branevel.haitao.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings that outlive a restart (the session and the first-launch flag).
 */
public class AppConfig {
	private final SharedPreferences mPreferences;

	public AppConfig(Context context) {
		mPreferences = context.getSharedPreferences("haitao_config", Context.MODE_PRIVATE);
	}

	public String getString(String key, String def) {
		return mPreferences.getString(key, def);
	}

	public void setString(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean def) {
		return mPreferences.getBoolean(key, def);
	}

	public void setBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}
}
