/*
 * Robolectric tests of the app's launch: the splash, its version check and update offer, and the
 * shop home filled from the server's data. Each test gets a fresh AppDriver in setUp and stops it
 * in tearDown. A test either launches through the driver or builds SplashActivity itself, then
 * polls with AppDriver.waitFor until the asynchronous result appears. Only then does it assert on
 * views, toasts, dialogs and the next started activity.
 */
package com.branevel.haitao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.activity.SplashActivity;
import com.branevel.haitao.fragment.HomeFragment;
import com.branevel.haitao.fragment.TiaoguoFragment;
import com.branevel.haitao.widget.HorizontalListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	@Test
	public void firstLaunchShowsTheWelcomeThenTheShopHomeWithTheServersData() {
		final MainActivity main = driver.launch();
		// The server's version matches the installed one, so no dialog may exist right after
		// launch.
		assertNull("same version: no update offer", ShadowAlertDialog.getLatestAlertDialog());
		AppDriver.waitFor("the welcome screen", () -> AppDriver.top(main) instanceof TiaoguoFragment);

		main.findViewById(R.id.tiaoguo_skip_layout).performClick();
		// The sections adapter fills only after the server answers, so the test polls for two
		// entries rather than checking at once.
		AppDriver.waitFor("the home sections", () -> {
			ListView sections = (ListView) main.findViewById(R.id.home_filter_listview);
			return sections != null && sections.getAdapter() != null && sections.getAdapter().getCount() == 2;
		});
		assertTrue(AppDriver.top(main) instanceof HomeFragment);
		// The counts asserted here and below (8 buttons, 4 categories, 3 slider images) are what
		// the driver's server data yields for the home screen.
		AppDriver.waitFor("the home buttons", () -> ((GridView) main.findViewById(R.id.home_button_gridview)).getAdapter().getCount() == 8);
		assertEquals(4, ((HorizontalListView) main.findViewById(R.id.home_category_listview)).getAdapter().getCount());
		assertEquals(3, main.sliderImageList.size());
		assertTrue(((ViewPager) main.findViewById(R.id.fragment_home_vp_slider)).getChildCount() > 0);
		assertTrue(AppDriver.texts(main.getWindow().getDecorView()).containsAll(
				Arrays.asList("新鲜水果", "精选蔬菜", "红富士苹果", "39.9 yuan", "水果", "大米")));
	}

	@Test
	public void aFailedSettingsAnswerShowsItsToastAndClosesTheSplash() {
		// The driver is stopped before the splash starts, so the splash's settings request gets no
		// answer and the failure toast is expected.
		driver.stop();
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppDriver.waitFor("the splash to close", splash::isFinishing);
		assertEquals("服务器连接失败", ShadowToast.getTextOfLatestToast());
		// On a failed answer the splash must close without starting any activity.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void aNewerVersionOffersTheUpdateWhoseDownloadMustBeSignedLikeThisApp() throws Exception {
		// Setting the server's version to 2.0, newer than the installed one, is what makes the
		// splash offer the update.
		driver.server.data.settings().put("app_android_version", "2.0");
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppDriver.waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新版本，要更新吗？", shadowOf(offer).getMessage().toString());

		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor("the download's end", () -> ShadowToast.getTextOfLatestToast() != null);
		// the server's file is no package signed like this app, so it is not installed
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		// The rejected download must leave no file behind in the app's external files directory.
		assertFalse(new File(splash.getExternalFilesDir(""), "Suiguo.apk").exists());
		// not the installer but the main screen, with the version that is installed
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void versionsCompareByTheirPartsAndBackOnTheOfferOpensTheMainScreen() throws Exception {
		// With 1.9 installed and 1.10 on the server, comparing whole strings would rank 1.10
		// lower, since "1" sorts before "9". Comparing part by part gives 10 > 9, so the offer
		// must appear.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9";
		driver.server.data.settings().put("app_android_version", "1.10");
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppDriver.waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

		// Cancelling the dialog acts as Back and must still lead to MainActivity.
		ShadowAlertDialog.getLatestAlertDialog().cancel();	// Back
		AppDriver.waitFor("the splash to close", splash::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
