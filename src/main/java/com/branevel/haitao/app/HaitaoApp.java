/*
 * Sets up process-wide state when the app starts: mApp points at the running Application, config()
 * returns one shared AppConfig, and the image loader gets its default configuration.
 */
package com.branevel.haitao.app;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.branevel.haitao.utils.AppConfig;

public class HaitaoApp extends Application {
	public static HaitaoApp mApp;
	private static AppConfig mConfig;

	@Override
	public void onCreate() {
		super.onCreate();
		mApp = this;
		mConfig = new AppConfig(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static AppConfig config() {
		return mConfig;
	}
}
