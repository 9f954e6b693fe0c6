package com.branevel.haitao.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtils {

	/*
	 * return	: versionName of the installed package
	 */
	public static String getAppVersion(Context context, String packageName)
			throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
	}

	/*
	 * purpose	: hand the downloaded apk to the package installer
	 */
	public static void installApp(Activity activity, int requestCode, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		activity.startActivityForResult(intent, requestCode);
	}

	/*
	 * param	: time in epoch seconds
	 */
	public static String getDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000));
	}
}
