/*
 * Robolectric tests of the home screen, each run against a fresh AppDriver whose server data may
 * be edited before launchHome builds the home from it. A test clicks the advert, a slide, a
 * section tile or a header button, then checks the fragment AppDriver.top reports, the id it
 * carries, a started intent or the latest toast. The slider keeps turning on its own timer while a
 * test runs, so slide positions are worked out from the current item instead of being taken as
 * page zero.
 */
package com.branevel.haitao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.app.HaitaoApp;
import com.branevel.haitao.fragment.CategoryFragment;
import com.branevel.haitao.fragment.HomeFragment;
import com.branevel.haitao.fragment.ProductDetailFragment;
import com.branevel.haitao.fragment.SearchFragment;
import com.branevel.haitao.fragment.UserSignInFragment;
import com.branevel.haitao.utils.Global;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Created before each test and stopped after it; the tests reach both the server's rows and
	 * the launched activity through it.
	 */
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
	public void theAdvertOpensItsOwnLinkAndEachSlideItsBanners() {
		// the server lists the advert (category 2) before the slides
		MainActivity main = driver.launchHome();
		ViewPager slider = (ViewPager) main.findViewById(R.id.fragment_home_vp_slider);
		main.findViewById(R.id.home_advertise_banner_imageview).performClick();
		assertEquals(2, ((CategoryFragment) AppDriver.top(main)).cid);

		// Brings the home back on top so its slider can be clicked.
		main.popFragmentsWithoutAnimation();
		int slides = main.sliderImageList.size();	// the timer may have turned the slider: the second slide is set last
		// Integer division rounds the current item down to the start of its run of slides: with 3
		// slides and item 8, 8 / 3 * 3 + 1 gives 7, the run's second slide.
		slider.setCurrentItem(slider.getCurrentItem() / slides * slides + 1, false);	// category 1
		currentSlide(slider).performClick();
		assertEquals(1, ((CategoryFragment) AppDriver.top(main)).cid);
	}

	@Test
	public void aSingleSlideShowsItsImageAndOpensItsLink() throws Exception {
		// Keeps only the first top banner; subList(1, size) needs at least one such row, as
		// subList(1, 0) would throw.
		List<JSONObject> slides = driver.server.data.where("banners", "sb_topbanner", "0");
		for (JSONObject slide : slides.subList(1, slides.size()))
			driver.server.data.delete("banners", slide);
		MainActivity main = driver.launchHome();
		ViewPager slider = (ViewPager) main.findViewById(R.id.fragment_home_vp_slider);
		// Even a single slide must give the pager a page to click.
		assertTrue(slider.getChildCount() > 0);

		currentSlide(slider).performClick();
		// The one remaining banner links to the product detail with pid 1.
		assertEquals(1, ((ProductDetailFragment) AppDriver.top(main)).pid);
	}

	@Test
	public void afterAProductAndBackTheSlideInViewOpensItsOwnLink() {
		// Taken before this test's launch, so the later count leaves out timer threads that
		// earlier tests' homes left running.
		final Set<Thread> earlier = AppDriver.threadsOf(HomeFragment.class, Set.of());	// of earlier tests' homes
		final MainActivity main = driver.launchHome();
		final ViewPager before = (ViewPager) main.findViewById(R.id.fragment_home_vp_slider);
		ListView sections = (ListView) main.findViewById(R.id.home_filter_listview);
		((GridView) sections.getChildAt(0).findViewById(R.id.home_filter_list_item_content_gridview)).performItemClick(null, 0, 0);
		AppDriver.view(main, R.id.idPrice);
		AppDriver.settled();
		main.onBackPressed();
		// A different slider instance means the home was rebuilt on return; it must also be shown
		// before it is driven.
		AppDriver.waitFor("the home's new slider", () -> main.findViewById(R.id.fragment_home_vp_slider) != before
				&& AppDriver.view(main, R.id.fragment_home_vp_slider).isShown());
		AppDriver.settled();
		// Only one new HomeFragment thread, the new slider's timer, may be left, so nothing else
		// can turn the slider during the click.
		AppDriver.waitFor("the new slider's timer alone", () -> AppDriver.threadsOf(HomeFragment.class, earlier).size() == 1);

		ViewPager slider = (ViewPager) main.findViewById(R.id.fragment_home_vp_slider);
		int slides = main.sliderImageList.size();
		slider.setCurrentItem(slider.getCurrentItem() / slides * slides, false);	// the first, whatever its own timer did
		before.setCurrentItem(before.getCurrentItem() + 1);	// the old slider's timer turns it to the second slide
		// The old slider now sits on its second slide, so pid 1, the first slide's link, only
		// comes back if the click follows the new slider's page.
		currentSlide(slider).performClick();
		assertEquals(1, ((ProductDetailFragment) AppDriver.top(main)).pid);
	}

	/**
	 * Returns the child whose left edge equals the pager's scroll offset, which is the page in
	 * view; an AssertionError fails the test when no child matches.
	 */
	private static android.view.View currentSlide(ViewPager slider) {
		for (int i = 0; i < slider.getChildCount(); i++)
			if (slider.getChildAt(i).getLeft() == slider.getScrollX())
				return slider.getChildAt(i);
		throw new AssertionError("no slide on the screen");
	}

	@Test
	public void theHeaderSearchesAndKeepsThePenAndTheOrdersBehindTheSignIn() {
		final MainActivity main = driver.launchHome();
		// With no saved session, the pen leads to the sign-in screen.
		main.findViewById(R.id.main_bijibianji_imageview).performClick();
		AppDriver.waitFor("the sign-in screen", () -> main.findViewById(R.id.idUserId) != null);
		assertTrue(AppDriver.top(main) instanceof UserSignInFragment);
		main.onBackPressed();
		AppDriver.waitFor("the home again", () -> main.mIsHome);

		// The right header button is also kept behind the sign-in while nobody is signed in.
		main.mRightBtn.performClick();
		assertTrue(AppDriver.top(main) instanceof UserSignInFragment);
		AppDriver.waitFor("the sign-in screen", () -> main.findViewById(R.id.idUserId) != null);
		main.onBackPressed();
		AppDriver.waitFor("the home again", () -> main.mIsHome);

		main.mBtnSearch.performClick();
		AppDriver.waitFor("the search screen", () -> main.findViewById(R.id.search_text_edittext) != null);
		assertTrue(AppDriver.top(main) instanceof SearchFragment);
	}

	@Test
	public void aSectionEntryWithoutATypeLeavesTheSectionsBeforeIt() throws Exception {
		// Blanking the type of relation 4 cuts the list at that entry, so only the first section
		// reaches the adapter.
		driver.server.data.find("home_filter_relations", "hfr_id", "4").put("hfr_type", "");	// the second section's first
		MainActivity main = driver.launchHome();
		assertEquals(1, ((ListView) main.findViewById(R.id.home_filter_listview)).getAdapter().getCount());
	}

	@Test
	public void theHomesLeftButtonChatsWithTheServiceQQ() {
		MainActivity main = driver.launchHome();
		main.mLeftBtn.performClick();
		// The left button starts an ACTION_VIEW intent whose URI opens a QQ chat.
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, chat.getAction());
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", chat.getDataString());
	}

	@Test
	public void aSavedSessionLoadsTheUserAndAStaleOneSaysSo() throws Exception {
		// The server's token and the saved one match, so the launch counts as signed in and
		// fetches the user, whose points come back as 800.
		driver.server.data.find("users", "uid", "1").put("token", "t1");
		HaitaoApp.config().setString("user_id", "1");
		HaitaoApp.config().setString("token_id", "t1");
		final MainActivity main = driver.launchHome();
		assertTrue(Global.isLogined());
		AppDriver.waitFor("the user", () -> "800".equals(main.mUser.u_point));

		// Changing only the saved token makes it differ from the server's, so the next launch
		// shows the sign-out toast asserted below.
		HaitaoApp.config().setString("token_id", "old");
		driver.launchHome();
		AppDriver.waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
	}
}
