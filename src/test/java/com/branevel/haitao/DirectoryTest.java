/*
 * Drives the home's two directory tiles, the services and the merchants, along with the phone and
 * browser tiles, against the server's replacement. A directory opens behind a hand-pointing hint
 * that a touch passes, then shows a category menu beside a pull-to-refresh list. A first tap on a
 * row, or a first Back, slides the list over the menu. Only after that does a tap open the row's
 * page, and only then does Back leave the directory. The names, numbers and counts asserted come
 * from the server's data.
 */
package com.branevel.haitao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.fragment.BianMinFuWuDetailFragment;
import com.branevel.haitao.fragment.UserSignInFragment;
import com.branevel.haitao.fragment.WebViewFragment;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.HandPointDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/** Opens a directory from its home tile, past its hint, and waits for its first category's rows. */
	private static ListView open(final MainActivity main, int tile, final int rows) {
		main.findViewById(tile).performClick();
		AppDriver.waitFor("the hint", () -> ShadowDialog.getLatestDialog() instanceof HandPointDialog);
		// A down touch at the corner passes the hint.
		ShadowDialog.getLatestDialog().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The pull-to-refresh view wraps the real list, whose rows the tests tap.
		final ListView list = ((PullToRefreshListView) AppDriver.view(main, R.id.contentList)).getRefreshableView();
		AppDriver.waitFor(rows + " rows", () -> rows(list) == rows);
		return list;
	}

	private static int rows(ListView list) {
		// The list's adapter is wrapped to carry header and footer views, so the count comes from
		// the inner adapter, which holds the data rows alone.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static View row(ListView list, int id) {
		// Searches only the rows laid out as children and returns the first that holds a view with
		// the id.
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(id) != null)
				return list.getChildAt(i);
		throw new AssertionError("no row");
	}

	@Test
	public void theServicesListTheirCategoriesRowsAndARowOpensOnceTheListCoversTheMenu() {
		final MainActivity main = driver.launchHome();
		ListView list = open(main, R.id.bianminfuwu, 3);
		final ListView menu = (ListView) main.findViewById(R.id.menuList);
		// Three service categories in the menu.
		assertEquals(3, menu.getAdapter().getCount());

		list.performItemClick(null, 1, 1);	// slides the list over the menu
		assertTrue(Global.bBianMinFuWuExpand);
		// The same tap again, now with the list over the menu, opens the row's page.
		list.performItemClick(null, 1, 1);
		BianMinFuWuDetailFragment detail = (BianMinFuWuDetailFragment) AppDriver.top(main);
		assertEquals("阳光家政保洁", detail.mBranch.b_name);
		AppDriver.waitFor("the page", () -> "阳光家政保洁".equals(((TextView) AppDriver.view(main, R.id.idTitle)).getText().toString()));
		// A service's page shows no recommend button, unlike a merchant's.
		assertFalse(main.findViewById(R.id.imageViewRecomend).isShown());

		main.onBackPressed();
		// The list is looked up again after Back rather than reusing the earlier one.
		final ListView again = ((PullToRefreshListView) AppDriver.view(main, R.id.contentList)).getRefreshableView();
		menu.performItemClick(null, 1, 1);	// 维修服务
		// The second category holds a single row.
		AppDriver.waitFor("its rows", () -> rows(again) == 1);
		// Its spinners finish before Back, so no answer lands on the home.
		AppDriver.settled();
		main.onBackPressed();	// with the list over the menu, Back leaves the services
		AppDriver.waitFor("the home again", () -> main.mIsHome);
	}

	@Test
	public void aMerchantsPhoneIconDialsItsNumber() {
		final MainActivity main = driver.launchHome();
		ListView list = open(main, R.id.shangjiayouzhi, 2);
		// The first laid-out row with a phone icon, whose number comes from the server's merchant
		// data.
		row(list, R.id.imageButtonPhoneCall).findViewById(R.id.imageButtonPhoneCall).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01066001122", dial.getDataString());
	}

	@Test
	public void aMerchantIsRecommendedOnceBehindTheSignIn() throws Exception {
		driver.session("1");
		final MainActivity main = driver.launchHome();
		ListView list = open(main, R.id.shangjiayouzhi, 2);
		// Two taps: the first slides the list over the menu, the second opens the merchant.
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 1, 1);
		final TextView count = AppDriver.view(main, R.id.recommendCount);
		AppDriver.waitFor("the count", () -> count.length() > 0);	// IsRecommend's answer fills it
		// The count it should reach: a shown 12 gives 13.
		final String more = String.valueOf(Integer.parseInt(count.getText().toString()) + 1);

		main.findViewById(R.id.imageViewRecomend).performClick();
		AppDriver.waitFor("the count", () -> more.equals(count.getText().toString()));
		// The server's branch 5 holds the new count as well.
		assertEquals(more, driver.server.data.find("branches", "bid", "5").getString("b_like"));
		main.findViewById(R.id.imageViewRecomend).performClick();
		// A second recommendation is refused with a toast, and the count stays.
		AppDriver.waitFor("the answer", () -> "您已经推荐过这个商家了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(more, count.getText().toString());
	}

	@Test
	public void aSignedOutRecommendationAsksToSignIn() {
		final MainActivity main = driver.launchHome();
		ListView list = open(main, R.id.shangjiayouzhi, 2);
		main.onBackPressed();	// slides the list over the menu
		assertTrue(Global.bYouZhiShangJiaExpand);
		// The list is already over the menu, so one tap opens the merchant.
		list.performItemClick(null, 1, 1);
		AppDriver.view(main, R.id.imageViewRecomend).performClick();
		// Signed out, the recommend button leads to the sign-in.
		assertTrue(AppDriver.top(main) instanceof UserSignInFragment);
	}

	@Test
	public void thePhoneAndBrowserTilesOpenTheSettingsNumberAndPage() {
		MainActivity main = driver.launchHome();
		main.findViewById(R.id.dianhuazhilian).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());

		main.findViewById(R.id.yanjiaodongtai).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The news page's address is built on the server's root, which the driver set as the app's
		// web root.
		assertEquals(driver.server.getRootUrl() + "/index.php/home/index/news.html", page.getDataString());
	}

	@Test
	public void theWebPageLoadsAboutUsWhichTheServerServes() throws Exception {
		MainActivity main = driver.launchHome();
		WebViewFragment page = new WebViewFragment();	// as the settings' 关于我们 opens it
		page.mbShowTabBar = false;
		page.mTitle = "关于我们";
		page.mUrl = Global.mSetting.aboutus_path;
		main.pushFragments(main.mCurrentTab, page, true, true);
		android.webkit.WebView web = AppDriver.view(main, R.id.dongtaiUrl);
		String url = driver.server.getRootUrl() + "/index.php/home/index/aboutus.html";
		// The page loads the settings' about-us path, which is the server's root plus the page's
		// path.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));	// a link opens in the page
		// The server itself answers at the page's address.
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
	}
}
