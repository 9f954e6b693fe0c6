/*
 * Robolectric tests of the shopping screens: categories and their tabs, product lists that sort
 * and page, home sections, a product's units, favourites, WeChat sharing, the cart badge and
 * points products. Each test makes a fresh AppDriver and launches the home screen itself, calling
 * driver.session first where it needs a signed-in user, and several change server rows beforehand.
 * setUp clears the static WXAPIFactory.sent list so each test sees only its own share requests.
 * Helpers unwrap the product grid, read a product name by position, wait for a product count and
 * open a product from the home screen's first section.
 */
package com.branevel.haitao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.fragment.CategoryFragment;
import com.branevel.haitao.fragment.DingDanJieSuanFragment;
import com.branevel.haitao.fragment.ProductDetailFragment;
import com.branevel.haitao.fragment.ProductListFragment;
import com.branevel.haitao.fragment.UserSignInFragment;
import com.branevel.haitao.network.object.Category;
import com.branevel.haitao.widget.HorizontalListView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.readystatesoftware.viewbadger.BadgeView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		WXAPIFactory.sent.clear();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	private static GridView grid(MainActivity main) {
		return ((PullToRefreshGridView) AppDriver.view(main, R.id.contentList)).getRefreshableView();
	}

	/**
	 * Returns an empty string when the grid has too few items, so a wait condition can compare
	 * names before the products arrive without throwing.
	 */
	private static String name(GridView grid, int position) {
		if (grid.getAdapter().getCount() <= position)
			return "";
		return ((com.branevel.haitao.network.object.Product) grid.getAdapter().getItem(position)).p_name;
	}

	private static void waitForProducts(MainActivity main, final int count) {
		AppDriver.waitFor(count + " products", () -> grid(main).getAdapter().getCount() == count);
	}

	/** Opens the product of the shop home's first section at the position. */
	private static ProductDetailFragment openFromHome(final MainActivity main, int position) {
		final ListView sections = AppDriver.view(main, R.id.home_filter_listview);
		AppDriver.waitFor("the sections", () -> sections.getChildCount() > 0);
		GridView tiles = (GridView) sections.getChildAt(0).findViewById(R.id.home_filter_list_item_content_gridview);
		tiles.performItemClick(null, position, position);
		final ProductDetailFragment detail = (ProductDetailFragment) AppDriver.top(main);
		// The product counts as open once its price text is non-empty.
		AppDriver.waitFor("the product's units", () -> ((TextView) AppDriver.view(main, R.id.idPrice)).length() > 0);
		return detail;
	}

	@Test
	public void aCategoryListsItsTabsAllFirstAndEachTabItsProducts() {
		final MainActivity main = driver.launchHome();
		HorizontalListView strip = (HorizontalListView) main.findViewById(R.id.home_category_listview);
		strip.performItemClick(strip.getChildAt(0), 0, 0);	// 水果
		assertTrue(AppDriver.top(main) instanceof CategoryFragment);
		final HorizontalListView tabs = AppDriver.view(main, R.id.category_listview);
		// There are three tabs with 全部 first. Under 全部 both products of the category are listed,
		// and under the 苹果 tab there is one.
		AppDriver.waitFor("the tabs", () -> tabs.getAdapter() != null && tabs.getAdapter().getCount() == 3);
		assertEquals("全部", ((TextView) tabs.getAdapter().getView(0, null, tabs)
				.findViewById(R.id.home_category_list_item1_name_textview)).getText().toString());
		waitForProducts(main, 2);

		tabs.performItemClick(tabs.getChildAt(1), 1, 1);	// 苹果
		waitForProducts(main, 1);
		assertEquals("红富士苹果", name(grid(main), 0));
		assertEquals("水果", ((TextView) main.findViewById(R.id.main_title)).getText().toString());

		main.onBackPressed();	// the factory shows the category that it is given
		// CategoryFragment.newInstance is given adapter item 1 directly, and the title must be
		// that category's name.
		main.pushFragments(main.mCurrentTab, CategoryFragment.newInstance((Category) strip.getAdapter().getItem(1)), true, true);	// 蔬菜
		AppDriver.view(main, R.id.category_listview);
		AppDriver.settled();
		assertEquals("蔬菜", ((TextView) main.findViewById(R.id.main_title)).getText().toString());
	}

	@Test
	public void theTodaysOffersListSortsByPriceAndSales() {
		final MainActivity main = driver.launchHome();
		main.findViewById(R.id.jinritehui).performClick();
		// Six offers load with 红富士苹果 first. The price sort puts 土豆 first and the sales sort 赣南脐橙,
		// and sorting keeps all six.
		waitForProducts(main, 6);
		assertEquals("红富士苹果", name(grid(main), 0));

		main.findViewById(R.id.filter_price_button).performClick();
		AppDriver.waitFor("the cheapest first", () -> name(grid(main), 0).equals("土豆"));
		main.findViewById(R.id.filter_amount_button).performClick();
		AppDriver.waitFor("the best selling first", () -> name(grid(main), 0).equals("赣南脐橙"));
		assertEquals(6, grid(main).getAdapter().getCount());
	}

	@Test
	public void theNextPageLoadsAtTheLastRowUntilTheEnd() throws Exception {
		// Copies of product 4 with pids 100 to 199 add 100 offers to the seed's six. The first
		// page shows 100, scrolling to the last row brings the other 6, and scrolling again raises
		// 已经到底了 with the count still 106.
		for (int i = 100; i < 200; i++)
			driver.server.data.insert("products", new JSONObject(driver.server.data.find("products", "pid", "4").toString())
					.put("pid", String.valueOf(i)).put("p_name", "土豆" + i));
		final MainActivity main = driver.launchHome();
		main.findViewById(R.id.jinritehui).performClick();
		waitForProducts(main, 100);

		AppDriver.lastItemVisible(main.findViewById(R.id.contentList));
		waitForProducts(main, 106);
		AppDriver.lastItemVisible(main.findViewById(R.id.contentList));
		AppDriver.waitFor("the end", () -> "已经到底了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(106, grid(main).getAdapter().getCount());
	}

	@Test
	public void aSectionsMoreListsItsProductsAndAnEmptyCategorySaysSo() throws Exception {
		final MainActivity main = driver.launchHome();
		ListView sections = (ListView) main.findViewById(R.id.home_filter_listview);
		// The first section's more button lists its three products under the section's title.
		sections.getChildAt(0).findViewById(R.id.home_filter_list_item_gengduo_imageview).performClick();
		waitForProducts(main, 3);
		assertEquals("新鲜水果商品", ((TextView) main.findViewById(R.id.main_title)).getText().toString());
		main.onBackPressed();

		// After the section's server row is deleted, the first section's more button lists no
		// products.
		driver.server.data.delete("home_filters", driver.server.data.find("home_filters", "hf_id", "1"));	// the section is gone from the server
		final ListView again = AppDriver.view(main, R.id.home_filter_listview);
		AppDriver.waitFor("the sections", () -> again.getChildCount() > 0);
		again.getChildAt(0).findViewById(R.id.home_filter_list_item_gengduo_imageview).performClick();
		AppDriver.view(main, R.id.contentList);
		AppDriver.settled();
		assertEquals(0, grid(main).getAdapter().getCount());
		main.onBackPressed();

		// A category copied from cid 4 as cid 15 has no products, so its fragment shows the empty
		// view and the 没有数据 toast.
		driver.server.data.insert("categories", new JSONObject(driver.server.data.find("categories", "cid", "4").toString())
				.put("cid", "15").put("c_cat_lg", "15").put("c_name", "其他"));
		CategoryFragment empty = new CategoryFragment();	// as a link of type 3 opens it
		empty.cid = 15;
		main.pushFragments(main.mCurrentTab, empty, true, true);
		AppDriver.waitFor("the empty view", () -> main.findViewById(R.id.emptyView) != null && main.findViewById(R.id.emptyView).isShown());
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aProductShowsItsUnitsAndThePickedSizeSetsThePrice() throws Exception {
		// The product_unit field is filled with product 2's rows from product_units.
		driver.server.data.find("products", "pid", "2")	// a related product with its own units
				.put("product_unit", new JSONArray(driver.server.data.where("product_units", "pid", "2")));
		final MainActivity main = driver.launchHome();
		// Threads of ProductDetailFragment already running are recorded first, so only threads
		// started by this product count later.
		final Set<Thread> before = AppDriver.threadsOf(ProductDetailFragment.class, Set.of());
		openFromHome(main, 0);
		assertEquals("红富士苹果 5斤装", ((TextView) main.findViewById(R.id.idProductName)).getText().toString());
		assertEquals("￥39.9", ((TextView) main.findViewById(R.id.idPrice)).getText().toString());
		assertTrue(main.findViewById(R.id.emptyViewFeedback).isShown());
		assertTrue(((HorizontalListView) main.findViewById(R.id.relateListView)).getAdapter().getCount() > 0);

		main.findViewById(R.id.product_detail_select_size_button).performClick();
		// Choosing item 1, 10斤, sets the price to 69.9 and puts that size into the name.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);	// 10斤
		assertEquals("￥69.9", ((TextView) main.findViewById(R.id.idPrice)).getText().toString());
		assertEquals("红富士苹果 10斤装", ((TextView) main.findViewById(R.id.idProductName)).getText().toString());

		assertFalse(AppDriver.threadsOf(ProductDetailFragment.class, before).isEmpty());	// the pictures' slider turns
		main.onBackPressed();
		// Going back must end the thread that turns the slider.
		AppDriver.waitFor("the slider to stop", () -> AppDriver.threadsOf(ProductDetailFragment.class, before).isEmpty());
	}

	@Test
	public void theStarFavouritesAndUnfavouritesOnTheServer() throws Exception {
		driver.session("1");
		final MainActivity main = driver.launchHome();
		openFromHome(main, 0);
		final View star = main.findViewById(R.id.product_detail_shouzang_container_layout);
		// The star is clicked only once it has an OnClickListener.
		AppDriver.waitFor("the star's state", () -> shadowOf(star).getOnClickListener() != null);
		star.performClick();
		AppDriver.waitFor("the favourite", () -> driver.server.data.find("guanzhu", "gz_pid", "1") != null);
		AppDriver.waitFor("the star on", () -> starIs(main, R.drawable.icon_start_on));

		main.onBackPressed();	// the state comes back from the server
		openFromHome(main, 0);
		AppDriver.waitFor("the star on", () -> starIs(main, R.drawable.icon_start_on));
		main.findViewById(R.id.product_detail_shouzang_container_layout).performClick();
		AppDriver.waitFor("the star off", () -> starIs(main, R.drawable.icon_start_off));
		assertNull(driver.server.data.find("guanzhu", "gz_pid", "1"));

		main.onBackPressed();
		ShadowToast.reset();
		ProductDetailFragment gone = new ProductDetailFragment();	// a link to a product that the server does not have
		gone.pid = 99;
		main.pushFragments(main.mCurrentTab, gone, true, true);
		// A product id the server lacks ends in a toast.
		AppDriver.waitFor("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
		AppDriver.settled();
	}

	private static boolean starIs(MainActivity main, int drawable) {
		// Compares the resource id that the checkbox background's drawable was created from, as
		// Robolectric's drawable shadow records it.
		return shadowOf(main.findViewById(R.id.product_detail_shouzang_checkbox).getBackground()).getCreatedFromResId() == drawable;
	}

	@Test
	public void theStarAsksASignedOutUserToSignIn() {
		final MainActivity main = driver.launchHome();
		openFromHome(main, 0);
		// Without a session, the star opens the sign-in screen.
		main.findViewById(R.id.product_detail_shouzang_container_layout).performClick();
		assertTrue(AppDriver.top(main) instanceof UserSignInFragment);
	}

	@Test
	public void aProductIsSharedToAWeChatChatAndToTheMoments() {
		final MainActivity main = driver.launchHome();
		openFromHome(main, 0);
		main.mRightBtn.performClick();
		assertTrue(main.mPopupShareMenu.isShowing());
		main.mPopupShareMenu.getContentView().findViewById(R.id.shareFriend).performClick();
		main.mPopupShareMenu.getContentView().findViewById(R.id.shareFriendGroup).performClick();

		// Two requests are sent. The first has scene WXSceneSession, the product's name as title
		// and a page URL with pid=1 under the server's root URL; the second has scene
		// WXSceneTimeline.
		assertEquals(2, WXAPIFactory.sent.size());
		SendMessageToWX.Req chat = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		assertEquals("红富士苹果", chat.message.title);
		assertEquals(driver.server.getRootUrl() + "/index.php/home/index/product.html?pid=1",
				((WXWebpageObject) chat.message.mediaObject).webpageUrl);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.sent.get(1)).scene);
	}

	@Test
	public void plusAddsTheUnitToTheCartWithItsTotalOnTheBadgeAndMinusStopsAtOne() {
		final MainActivity main = driver.launchHome();
		openFromHome(main, 0);
		TextView amount = (TextView) main.findViewById(R.id.txtSelectedAmount);
		main.findViewById(R.id.btnPlus).performClick();
		main.findViewById(R.id.btnPlus).performClick();
		// Two plus clicks make amount 2, and the cart badge shows 2 × 39.9 = 79.8.
		assertEquals("2", amount.getText().toString());
		AppDriver.waitFor("the badge", () -> badge(main) != null && badge(main).isShown());
		assertEquals("￥79.8", badge(main).getText().toString());

		// From 2, two minus clicks stop at 1, and the cart keeps one of product 1.
		main.findViewById(R.id.btnMinus).performClick();
		main.findViewById(R.id.btnMinus).performClick();
		assertEquals("1", amount.getText().toString());
		assertEquals(1, main.getProductOrderCountInBasket("1"));
	}

	@Test
	public void theAmountShowsTheCountOfThePickedUnit() {
		final MainActivity main = driver.launchHome();
		openFromHome(main, 0);
		TextView amount = (TextView) main.findViewById(R.id.txtSelectedAmount);
		// The amount follows the picked unit: 3 for the 5斤 unit added three times, 0 for 10斤.
		for (int i = 0; i < 3; i++)
			main.findViewById(R.id.btnPlus).performClick();
		main.findViewById(R.id.product_detail_select_size_button).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);	// 10斤, none in the cart
		assertEquals("0", amount.getText().toString());
		main.findViewById(R.id.product_detail_select_color_button).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);	// 红, and its first size, 5斤
		assertEquals("3", amount.getText().toString());
	}

	private static BadgeView badge(MainActivity main) {
		// Looks for the badge among the cart icon's siblings; the result is null until one has
		// been added.
		View parent = (View) main.findViewById(R.id.imageViewBucket).getParent();
		for (int i = 0; i < ((android.view.ViewGroup) parent).getChildCount(); i++)
			if (((android.view.ViewGroup) parent).getChildAt(i) instanceof BadgeView)
				return (BadgeView) ((android.view.ViewGroup) parent).getChildAt(i);
		return null;
	}

	/** Opens the points product 保温杯 from a search for it. */
	private static void openPointsProduct(final MainActivity main) {
		main.mBtnSearch.performClick();
		((TextView) AppDriver.view(main, R.id.search_text_edittext)).setText("保温杯");
		main.findViewById(R.id.search_search_textview).performClick();
		AppDriver.view(main, R.id.search_result_product_layout).performClick();
		waitForProducts(main, 1);
		grid(main).performItemClick(null, 0, 0);
		// The product counts as open once its price reads 500积分.
		AppDriver.waitFor("the points price", () -> "500积分".equals(((TextView) AppDriver.view(main, R.id.idPrice)).getText().toString()));
	}

	@Test
	public void pointsCoverTheRedeemButtonWhichOpensTheCheckout() throws Exception {
		driver.session("1");	// 800 points
		final MainActivity main = driver.launchHome();
		openPointsProduct(main);
		// Here btnPlus is the redeem button. With 800 points it is enabled and reads 可用500积分, and
		// pressing it puts 保温杯 into the checkout's basket.
		View redeem = main.findViewById(R.id.btnPlus);
		assertTrue(redeem.isEnabled());
		assertEquals("可用500积分", ((TextView) redeem).getText().toString());
		redeem.performClick();
		DingDanJieSuanFragment checkout = (DingDanJieSuanFragment) AppDriver.top(main);
		assertEquals("保温杯", checkout.mBusket.get(0).p_name);
	}

	@Test
	public void redeemSignsInFirstAndThenCountsTheUsersPoints() throws Exception {
		final MainActivity main = driver.launchHome();	// signed out
		openPointsProduct(main);
		main.findViewById(R.id.btnPlus).performClick();
		assertTrue(AppDriver.top(main) instanceof UserSignInFragment);
		((TextView) AppDriver.view(main, R.id.idUserId)).setText("zhangsan");	// 800 points
		((TextView) main.findViewById(R.id.idPassword)).setText("123456");
		// After sign-in the product screen returns, and the button is enabled for the user's
		// points.
		main.findViewById(R.id.idSignInlinearLayout).performClick();
		AppDriver.waitFor("the product again", () -> AppDriver.top(main) instanceof ProductDetailFragment
				&& "500积分".equals(((TextView) AppDriver.view(main, R.id.idPrice)).getText().toString()));
		AppDriver.settled();
		assertTrue(main.findViewById(R.id.btnPlus).isEnabled());
	}

	@Test
	public void tooFewPointsDisableTheRedeemButton() throws Exception {
		driver.session("2");	// 100 points
		final MainActivity main = driver.launchHome();
		// Waits for the user's points first, so the button is judged against the loaded 100
		// points, below the 500 needed.
		AppDriver.waitFor("the user", () -> main.mUser.u_point != null);
		openPointsProduct(main);
		assertFalse(main.findViewById(R.id.btnPlus).isEnabled());
	}
}
