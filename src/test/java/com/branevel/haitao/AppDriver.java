package com.branevel.haitao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.activity.SplashActivity;
import com.branevel.haitao.app.HaitaoApp;
import com.branevel.haitao.fragment.BijiFragment;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.WaitDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import stubserver.HaitaoServer;

/**
 * Runs the app under Robolectric against the server's replacement: starts the server, points the
 * app at it, and waits on the main looper while the app's requests come back.
 */
public class AppDriver {
	public final HaitaoServer server;
	private ActivityController<MainActivity> mainController;
	/** The activity on the screen. */
	private static Activity shown;

	public AppDriver(int port) throws IOException {
		server = new HaitaoServer(port).start();
		Constant.webRootUrl = server.getRootUrl();
		// a new start of the app: its shared state as a new process has it
		Global.logOut();
		Global.bBianMinFuWuExpand = false;
		Global.bYouZhiShangJiaExpand = false;
		ImageLoader.getInstance().destroy();	// of the last test's app
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(HaitaoApp.mApp));
	}

	public AppDriver() throws IOException {
		this(0);
	}

	public void stop() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, or fails after 20 seconds. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out waiting for " + what);
				Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				if (shown != null)
					dropDisappearingViews(shown.getWindow().getDecorView());
				Thread.sleep(20);
			}
			// a frame, so that the screen is laid out
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Robolectric ends a view's animation at once but leaves a removed view that was animating
	 * among its parent's disappearing children, drawn forever; a display's next frame drops it.
	 */
	private static void dropDisappearingViews(View view) {
		if (view instanceof ViewGroup) {
			((ViewGroup) view).clearDisappearingChildren();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				dropDisappearingViews(((ViewGroup) view).getChildAt(i));
		}
	}

	/** Starts the splash; once it opens the main screen, returns that screen. */
	public MainActivity launch() {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		waitFor("the splash to open the main screen", () -> (next[0] = Shadows.shadowOf(splash).getNextStartedActivity()) != null);
		// the provinces and cities, which the splash loads behind the main screen
		waitFor("the provinces and cities", () -> !Global.mProvinceList.isEmpty() && !Global.mCityList.isEmpty());
		mainController = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
		shown = mainController.get();
		return mainController.get();
	}

	/** The main screen's lifecycle, as another app that comes and goes over it drives it. */
	public ActivityController<MainActivity> controller() {
		return mainController;
	}

	/** Signs the seed's user in for the next launch, as a saved session. */
	public void session(String uid) throws Exception {
		server.data.find("users", "uid", uid).put("token", "token" + uid);
		HaitaoApp.config().setString("user_id", uid);
		HaitaoApp.config().setString("token_id", "token" + uid);
	}

	/** Waits for the view with the id to show on the screen, and returns it. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T view(final Activity activity, final int id) {
		waitFor("view " + activity.getResources().getResourceEntryName(id), () -> {
			View view = activity.findViewById(id);
			return view != null && view.isShown();
		});
		return (T) activity.findViewById(id);
	}

	/** Starts the app past its first launch, and waits for the shop home's sections. */
	public MainActivity launchHome() {
		HaitaoApp.config().setBoolean("is_launched", false);
		final MainActivity main = launch();
		waitFor("the shop home", () -> {
			ListView sections = (ListView) main.findViewById(R.id.home_filter_listview);
			return sections != null && sections.getAdapter() != null && sections.getAdapter().getCount() > 0;
		});
		settled();	// the banners' and buttons' answers too, which must not land on a later screen
		return main;
	}

	/** The list with the id in the dialog on the screen, once it has rows. */
	public static ListView waitForDialogList(final int id) {
		waitFor("the dialog's list", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(id) != null
				&& ((ListView) ShadowDialog.getLatestDialog().findViewById(id)).getChildCount() > 0);
		return (ListView) ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** The fragment on top of the current tab. */
	public static Fragment top(MainActivity main) {
		return main.mStacks.get(main.mCurrentTab).lastElement();
	}

	/** The texts of the visible text views under the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	public static void screenshot(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Switches the home to the notes with the header's toggle, and waits for its sections. */
	public static BijiFragment notesHome(final MainActivity main) {
		settled();	// the shop home's banners first, whose answer would land on the notes home
		main.btnHomeMainMenu.performClick();
		waitFor("the notes home", () -> main.findViewById(R.id.home_category_listview1) != null
				&& ((ViewGroup) main.findViewById(R.id.home_category_listview1)).getChildCount() > 0
				&& ((ListView) main.findViewById(R.id.home_filter_listview)).getChildCount() > 0);
		settled();
		return (BijiFragment) top(main);
	}

	/** Waits until no request's spinner shows any more. */
	public static void settled() {
		waitFor("the requests", () -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				if (dialog instanceof WaitDialog && dialog.isShowing())
					return false;
			return true;
		});
	}

	/** Scrolls a pull-to-refresh list to its last item, as its listener hears it. */
	public static void lastItemVisible(View list) {
		((PullToRefreshBase.OnLastItemVisibleListener) ReflectionHelpers.getField(list, "mOnLastItemVisibleListener")).onLastItemVisible();
	}

	/** Taps the item at the position of a list, a grid or a horizontal list. */
	public static void tap(AdapterView<?> list, int position) {
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(child, position, list.getAdapter().getItemId(position));
	}

	/** The live threads that run code of the class (a slider's thread), but none of those before. */
	public static Set<Thread> threadsOf(Class<?> type, Set<Thread> before) {
		Set<Thread> threads = new HashSet<>();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : thread.getValue())
				if (frame.getClassName().startsWith(type.getName() + "$") && !before.contains(thread.getKey()))
					threads.add(thread.getKey());
		return threads;
	}
}
