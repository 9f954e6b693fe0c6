/*
 * Shows a splash screen that fetches system settings from the server, then either opens
 * MainActivity or offers an app update when the server reports a newer version. On a 200 response,
 * checkVersion compares the server's version string with the installed one; if none is newer, the
 * main screen opens and the province and city lists are refetched into the shared Global lists. If
 * the user accepts the update, the old database is removed, the APK is downloaded with a visible
 * percentage, checked for a matching package name and signatures, and handed to the installer. The
 * other paths end in showMain, except a non-200 settings response, which shows a toast and
 * finishes without opening the main screen.
 */
package com.branevel.haitao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.branevel.haitao.R;
import com.branevel.haitao.app.HaitaoApp;
import com.branevel.haitao.network.object.City;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.Province;
import com.branevel.haitao.utils.AppUtils;
import com.branevel.haitao.utils.Global;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.Header;

public class SplashActivity extends Activity {
	public static final int SPLASH_DELAY = 1000;
	private TextView mTxtPercent;
	private ProgressBar mProgressBar;
	/**
	 * Passed to AppUtils.installApp as the request code for the installer launch.
	 */
	private final int APPINSTALL_REQUEST_CODE = 1;
	/**
	 * Container for the percent text and progress bar; made visible while the APK downloads and
	 * hidden when the download ends.
	 */
	private View mPercentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		HaitaoApp.config();
		mTxtPercent = (TextView) findViewById(R.id.txt_percent);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		mPercentLayout = findViewById(R.id.percentLayout);
		Global.mSetting
				.GetSystemSettingList(new ObjectHttpResponseHandler() {

					@Override
					public void onResult(Boolean isSuccess, int statusCode,
							int returnLen, Throwable throwable) {
						// The branch rests on statusCode alone; any code other than 200 shows an
						// error toast and closes the splash without reaching the main screen.
						switch (statusCode) {
						case 200:
							// A false result means the update dialog is now showing, and its
							// buttons decide what opens next, so nothing else happens here.
							if (checkVersion()) {
								showMain();
								// 重新取数据, in place of an earlier start's
								Global.mProvinceList.clear();
								Global.mCityList.clear();
								Province.getProvinceList(Global.mProvinceList,
										new ObjectHttpResponseHandler() {
											@Override
											public void onResult(
													Boolean isSuccess,
													int statusCode,
													int returnLen,
													Throwable throwable) {

											}
										});
								City.getCityList(0, Global.mCityList,
										new ObjectHttpResponseHandler() {
											@Override
											public void onResult(
													Boolean isSuccess,
													int statusCode,
													int returnLen,
													Throwable throwable) {

											}
										});
							}
							break;
						default:
							Toast.makeText(
									SplashActivity.this,
									getString(R.string.unknown_from_server_error),
									Toast.LENGTH_LONG).show();
							SplashActivity.this.finish();
							break;
						}
					}
				});

	}

	/**
	 * Returns true when no newer version exists. It also returns true if either version fails to
	 * parse, so a malformed value leads straight to the main screen. Versions compare part by part
	 * as numbers, so "1.10" beats "1.9", and a missing part counts as 0.
	 */
	protected boolean checkVersion() {
		boolean isUpdate = false;
		try {
			String currentVersionStr = AppUtils.getAppVersion(this,
					getPackageName());
			String[] newVersion = Global.mSetting.app_android_version.split("\\.");
			String[] currentVersion = currentVersionStr.split("\\.");
			int compare = 0;
			for (int i = 0; i < Math.max(newVersion.length, currentVersion.length); i++) {
				int newPart = i < newVersion.length ? Integer.parseInt(newVersion[i]) : 0;
				int currentPart = i < currentVersion.length ? Integer.parseInt(currentVersion[i]) : 0;
				// The loop still parses every part after a difference is found, so a bad later
				// part throws; for example, new "2.x" against current "1.0" sets compare to 1,
				// then fails on "x" and returns true.
				if (compare == 0)
					compare = Integer.compare(newPart, currentPart);
			}
			if (compare > 0) {
				isUpdate = true;
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.alert_title))
						.setMessage(
								getString(R.string.alert_confirm_update_version))
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(R.string.alert_yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										update();
									}
								})
						.setNegativeButton(R.string.alert_no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										showMain();
									}
								})
						// Back or a tap outside the dialog counts as "no".
						.setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) {
										showMain();
									}
								}).show();
			}
		} catch (Exception e) {
			Log.e("Splash", "checkVersion():", e);
		}

		// Only a dialog actually shown makes this false.
		return !isUpdate;
	}

	/**
	 * Failures are only printed, so the update download still goes ahead.
	 */
	private void clearDB() {
		try {
			// 清空老版本的数据
			getApplicationContext().deleteDatabase("suiguoBase.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The database is removed before the download starts, so it is gone even if the download later
	 * fails.
	 */
	private boolean update() {
		clearDB();
		toggleProgress(true);
		// A fixed file name in the app's external files directory, so every update uses the same
		// path.
		File apkFile = new File(getExternalFilesDir(""), "Suiguo.apk");
		AsyncHttpClient client = new AsyncHttpClient();

		String url = Global.mSetting.app_android_apk_url;
		client.get(url, new FileAsyncHttpResponseHandler(apkFile, true) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, File file) {
				toggleProgress(false);
				Toast.makeText(SplashActivity.this,
						getString(R.string.action_settings), Toast.LENGTH_LONG)
						.show();
				showMain();
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				// Multiplying by 100.0 first keeps the division in floating point: 512 of 2048
				// bytes gives 25.0, cast to 25.
				int percent = (int) (100.0 * bytesWritten / totalSize);
				mTxtPercent.setText(String.valueOf(percent) + "%");
				mProgressBar.setProgress(percent);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				toggleProgress(false);
				// The APK is installed only if it matches this app's package and signatures.
				// Otherwise the downloaded file is deleted and the main screen opens.
				if (!isSignedLikeThisApp(file)) {
					file.delete();
					Toast.makeText(SplashActivity.this,
							getString(R.string.action_settings), Toast.LENGTH_LONG)
							.show();
					showMain();
					return;
				}
				AppUtils.installApp(SplashActivity.this,
						APPINSTALL_REQUEST_CODE, file.getAbsolutePath());

			}
		});

		// The result is the same on every path; the real outcome arrives later through the handler
		// callbacks.
		return false;
	}

	/**
	 * Requires the archive to parse, carry this app's package name and have at least one
	 * signature, then compares its signatures with the installed app's; any exception counts as a
	 * mismatch.
	 */
	private boolean isSignedLikeThisApp(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)
					|| archive.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// Comparing as sets ignores order and duplicates, so the two arrays only need to hold
			// the same signatures.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(installed.signatures)));
		} catch (Exception e) {
			Log.e("Splash", "isSignedLikeThisApp():", e);
			return false;
		}
	}

	private void toggleProgress(boolean show) {
		if (show) {
			mPercentLayout.setVisibility(View.VISIBLE);
		} else {
			mPercentLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed here with no further action.
		if (id == R.id.action_settings)
			return true;
		return super.onOptionsItemSelected(item);
	}

	protected void showMain() {

		// Reached from the up-to-date path, the "no" and cancel choices, a failed download and a
		// rejected APK.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from the main screen does not
		// return here.
		this.finish();
	}
}
