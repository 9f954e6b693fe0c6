/*
 * Robolectric tests drive MainActivity through the signed-in user's addresses, cart checkout,
 * payment and order lists. They act on views the way a user would, then check the results on
 * screen and in the test server's rows through driver.server.data. Each test gets a fresh
 * AppDriver in setUp, signed in as user "1" and showing the user tab once the user's points have
 * loaded, and tearDown stops it. Small helpers read a TextView's text, wait for a given toast,
 * press a dialog's positive button, find an order by its tag and wait for a pull-to-refresh list
 * to reach a row count. Several tests change server rows directly between steps, or stop the
 * server, to bring about refusals and failed reloads.
 */
package com.branevel.haitao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.fragment.AddressAddFragment;
import com.branevel.haitao.fragment.AddressViewFragment;
import com.branevel.haitao.fragment.DingDanJieSuanFragment;
import com.branevel.haitao.fragment.HomeFragment;
import com.branevel.haitao.fragment.KuaidiCompanyFragment;
import com.branevel.haitao.fragment.MyDingDanDetailFragment;
import com.branevel.haitao.fragment.MyDingDanFragment;
import com.branevel.haitao.fragment.PayModeFragment;
import com.branevel.haitao.fragment.PaySuccessFragment;
import com.branevel.haitao.fragment.TuiHuanHuoRequestFragment;
import com.branevel.haitao.fragment.UserFragment;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.wxapi.WXPayEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	private AppDriver driver;
	private MainActivity main;

	/**
	 * The wait needs a UserFragment on top with mUser.u_point set, so every test starts after the
	 * user has loaded. Resetting ShadowToast afterwards stops toasts raised during start-up from
	 * satisfying a later toast check.
	 */
	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		driver.session("1");
		main = driver.launchHome();
		main.setCurrentTab(1);
		AppDriver.waitFor("the user", () -> AppDriver.top(main) instanceof UserFragment
				&& main.mUser != null && main.mUser.u_point != null);
		ShadowToast.reset();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/**
	 * Casts to TextView, so the id must name a TextView or a subclass such as Button or EditText.
	 */
	private String text(int id) {
		return ((TextView) AppDriver.view(main, id)).getText().toString();
	}

	/**
	 * Waits until the latest toast has exactly this text, then resets ShadowToast so the next call
	 * cannot match the same toast again.
	 */
	private void toast(final String text) {
		AppDriver.waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/**
	 * Presses the positive button of the most recently shown AlertDialog, so it is called straight
	 * after the click that opens a confirmation.
	 */
	private void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Finds the server's orders row by ordertag; tests compare the result with null to see that an
	 * order was deleted.
	 */
	private JSONObject order(String tag) {
		return driver.server.data.find("orders", "ordertag", tag);
	}

	/** The rows of a pull-to-refresh list, once there are the given number. */
	private ListView rows(int id, final int count) {
		// The pull-to-refresh wrapper holds the real ListView, and because of its header views
		// that list's adapter is a HeaderViewListAdapter.
		final ListView list = ((PullToRefreshListView) AppDriver.view(main, id)).getRefreshableView();
		// Counting the wrapped adapter leaves headers out. Requiring more children than headers
		// means at least one data row has been laid out before the caller reads rows.
		AppDriver.waitFor(count + " rows", () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == count
				&& list.getChildCount() > list.getHeaderViewsCount());
		return list;
	}

	/**
	 * Skips the header views: with one header, index 0 is child 1. getChildAt sees only laid-out
	 * rows, so a row that is off screen gives null.
	 */
	private static View row(ListView list, int index) {
		return list.getChildAt(index + list.getHeaderViewsCount());
	}

	/** Adds orders of the status to the user's, older than the seed's. */
	private void addOrders(int count, String status) throws Exception {
		// Each copy takes seed order 20240304000004 and changes its id, tag, status and time. For
		// i = 0 that gives oid 100, tag 20230101100 and ordertime 1700000000; for i = 95 it gives
		// oid 195, tag 20230101195 and 1699999905. Copying through toString makes a new
		// JSONObject, so the seed row itself keeps its values.
		for (int i = 0; i < count; i++)
			driver.server.data.insert("orders", new JSONObject(order("20240304000004").toString()).put("oid", String.valueOf(100 + i))
					.put("ordertag", "20230101" + (100 + i)).put("orderstatus", status).put("ordertime", String.valueOf(1700000000 - i)));
	}

	/** An order list's pay labels, which count their rebuilds: its clock's ticks. */
	private static class Ticks extends ArrayList<String> {
		/**
		 * Number of clear calls; the test sets it back to 0 between measurements.
		 */
		int count;

		@Override
		public void clear() {
			// Counted before delegating, so a clear on an empty list still counts as a rebuild.
			count++;
			super.clear();
		}
	}

	/** The address list on the screen, once it shows the given number. */
	private ListView addresses(final int count) {
		// The view is looked up again on every check because moving between screens can replace
		// the list. isShown keeps a list in a hidden fragment from matching.
		AppDriver.waitFor(count + " addresses", () -> {
			View list = main.findViewById(R.id.idAddresslistView);
			return list != null && list.isShown() && ((ListView) list).getChildCount() == count;
		});
		return (ListView) main.findViewById(R.id.idAddresslistView);
	}

	/**
	 * Finishes the first activity and launches a new one in the same process. The first address
	 * must still read 河北省 廊坊市, with each part once.
	 */
	@Test
	public void theAppOpenedAgainNamesEachAddresssCityOnce() throws Exception {
		main.finish();	// backed out of, then opened again in the same process
		main = driver.launchHome();
		main.setCurrentTab(1);
		AppDriver.view(main, R.id.idShippingAddress).performClick();
		assertEquals("河北省 廊坊市", ((TextView) addresses(2).getChildAt(0).findViewById(R.id.idContent)).getText().toString());
	}

	@Test
	public void addressesAreAddedCheckedEditedMadeDefaultAndDeleted() throws Exception {
		main.findViewById(R.id.idShippingAddress).performClick();
		// Row 0 is the default address, whose idStatus mark is shown.
		assertTrue(addresses(2).getChildAt(0).findViewById(R.id.idStatus).isShown());	// the default

		main.mRightBtn.performClick();	// add
		assertTrue(AppDriver.top(main) instanceof AddressAddFragment);
		AppDriver.view(main, R.id.btnOK);
		AppDriver.settled();	// the districts and provinces
		main.findViewById(R.id.btnOK).performClick();
		// An empty form is refused first with the name prompt. Once name, phone and detail are
		// filled, the next refusal asks for a city.
		toast("请输入收货人姓名");
		((EditText) main.findViewById(R.id.idName)).setText("王五");
		((EditText) main.findViewById(R.id.idPhone1)).setText("13600000003");
		((EditText) main.findViewById(R.id.idAddressDetail)).setText("迎宾路8号");
		main.findViewById(R.id.btnOK).performClick();
		toast("请选择城市");
		main.findViewById(R.id.address_add_province_button).performClick();
		// The city button is enabled once the cities of the chosen province have loaded.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);	// 河北省
		AppDriver.waitFor("its cities", () -> main.findViewById(R.id.address_add_city_button).isEnabled());
		main.findViewById(R.id.address_add_city_button).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);	// 三河市
		main.findViewById(R.id.btnOK).performClick();
		ListView list = addresses(3);
		JSONObject added = driver.server.data.find("addresses", "realname", "王五");
		// The saved row's city_id is 2 for 三河市, item 1 of the city dialog; editing it to 廊坊市, item
		// 0, later makes it 1.
		assertEquals("2", added.getString("city_id"));

		// Position 2 is the added address, the third row; clicking a row opens it for editing.
		list.performItemClick(list.getChildAt(2), 2, 2);	// edit it: the city picker has the province's cities
		AppDriver.view(main, R.id.address_add_city_button);
		AppDriver.settled();	// the districts, then its cities
		assertEquals("三河市", text(R.id.address_add_city_button));
		main.findViewById(R.id.address_add_city_button).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);	// 廊坊市
		main.findViewById(R.id.btnOK).performClick();
		AppDriver.waitFor("the new city", () -> "1".equals(driver.server.data.find("addresses", "realname", "王五").optString("city_id")));

		list = addresses(3);
		// The new default is confirmed on the server before the test tries to delete it, which is
		// refused with a toast. Non-default row 1 is then deleted after its confirmation, leaving
		// two.
		list.getChildAt(2).findViewById(R.id.btnDefaultAddress).performClick();
		AppDriver.waitFor("the new default", () -> "1".equals(driver.server.data.find("addresses", "realname", "王五").optString("isdefault")));
		list.performItemClick(list.getChildAt(2), 2, 2);
		AppDriver.view(main, R.id.btnCancel).performClick();
		toast("您不可以删除默认地址.");
		main.onBackPressed();
		list = addresses(3);
		list.performItemClick(list.getChildAt(1), 1, 1);
		AppDriver.view(main, R.id.btnCancel).performClick();
		confirm();
		addresses(2);
	}

	@Test
	public void theFifthAddressIsTheLast() throws Exception {
		// Copies of address uaid 2 get uaids 10, 11 and 12 with isdefault 0. With the seed's two
		// the user has five, so saving a sixth is refused.
		for (int i = 0; i < 3; i++)
			driver.server.data.insert("addresses", new JSONObject(driver.server.data.find("addresses", "uaid", "2").toString())
					.put("uaid", String.valueOf(10 + i)).put("isdefault", "0"));
		main.findViewById(R.id.idShippingAddress).performClick();
		AppDriver.view(main, R.id.idAddresslistView);
		main.mRightBtn.performClick();
		AppDriver.view(main, R.id.btnOK);
		AppDriver.settled();	// the districts and provinces
		((EditText) AppDriver.view(main, R.id.idName)).setText("王五");
		((EditText) main.findViewById(R.id.idPhone1)).setText("13600000003");
		((EditText) main.findViewById(R.id.idAddressDetail)).setText("迎宾路8号");
		main.findViewById(R.id.address_add_province_button).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppDriver.waitFor("its cities", () -> main.findViewById(R.id.address_add_city_button).isEnabled());
		main.findViewById(R.id.address_add_city_button).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		main.findViewById(R.id.btnOK).performClick();
		toast("收货地址太多了");
	}

	/** Puts 红富士苹果 5斤装 twice into the cart and checks it out from the cart. */
	private DingDanJieSuanFragment checkoutFromTheCart() {
		// Both calls add the same unit, so the checkout sums 2 × 39.9 = 79.80.
		main.pushInBusket("1", "1", "红富士苹果", "", "", "1", "39.9", "红", "5斤", "5斤装");
		main.pushInBusket("1", "1", "红富士苹果", "", "", "1", "39.9", "红", "5斤", "5斤装");
		main.findViewById(R.id.user_cart_linearlayout).performClick();
		AppDriver.view(main, R.id.btnPay);
		// The cart's pay button is clicked only after it becomes enabled.
		AppDriver.waitFor("the pay button", () -> main.findViewById(R.id.btnPay).isEnabled());
		main.findViewById(R.id.btnPay).performClick();
		// The checkout fragment is taken from the top of the stack right after the click, before
		// its views are waited on.
		DingDanJieSuanFragment checkout = (DingDanJieSuanFragment) AppDriver.top(main);
		AppDriver.view(main, R.id.btnPayDingDan);
		AppDriver.settled();	// the default address
		return checkout;
	}

	@Test
	public void theCartChecksOutToItsDefaultAddressOrAStoreAndCreatesTheOrder() throws Exception {
		checkoutFromTheCart();
		// Two units at 39.90 make 79.80 for the goods alone.
		assertEquals("￥79.80", text(R.id.priceSum));
		assertEquals("￥84.80", text(R.id.totalPriceSum));	// and the delivery's 5.00
		main.findViewById(R.id.idTxtSelf).performClick();
		assertEquals("￥79.80", text(R.id.totalPriceSum));	// a pickup has none
		// The pickup store spinner is waited on because its two stores come from the server.
		AppDriver.waitFor("the stores", () -> ((android.widget.Spinner) main.findViewById(R.id.idSingleSpinnerStore)).getCount() == 2);

		main.findViewById(R.id.btnPayDingDan).performClick();
		AppDriver.waitFor("the payment", () -> AppDriver.top(main) instanceof PayModeFragment);
		PayModeFragment pay = (PayModeFragment) AppDriver.top(main);
		// The pay screen's tag finds the new row. Status 0 is unpaid, sendtype 1 records the
		// pickup, and the price leaves out delivery.
		JSONObject order = order(pay.mOrderTag);
		assertEquals("0", order.getString("orderstatus"));
		assertEquals("1", order.getString("sendtype"));
		assertEquals(79.8f, Float.parseFloat(order.getString("price")), 0.01f);
		assertEquals(0, main.getProductOrderCountInBasket("1"));	// it left the cart
	}

	@Test
	public void aUnitOutOfStockIsRefused() throws Exception {
		// Only one unit is in stock while the cart holds two, so placing the order is refused with
		// a toast.
		driver.server.data.find("product_units", "puid", "1").put("pu_in_amount", "1");
		checkoutFromTheCart();
		main.findViewById(R.id.btnPayDingDan).performClick();
		toast("有商品无法下单");
	}

	@Test
	public void weChatPayAnswersUnpaidAndTheResultOffersToPayAgain() throws Exception {
		checkoutFromTheCart();
		main.findViewById(R.id.btnPayDingDan).performClick();
		AppDriver.waitFor("the payment", () -> AppDriver.top(main) instanceof PayModeFragment);
		String tag = ((PayModeFragment) AppDriver.top(main)).mOrderTag;
		AppDriver.view(main, R.id.btnSetPaymode).performClick();	// WeChat, the default

		// The WeChat pay request starts WXPayEntryActivity; the test takes that intent and replays
		// it itself.
		Intent answer = shadowOf(main).getNextStartedActivity();	// WeChat answers through the entry activity
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		ActivityController<MainActivity> controller = driver.controller();
		// MainActivity is paused while the entry activity handles the answer and finishes, then
		// resumed. At that point a PaySuccessFragment is expected on top, showing a failure for
		// the same tag.
		controller.pause();
		assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
		controller.resume();
		PaySuccessFragment result = (PaySuccessFragment) AppDriver.top(main);
		assertFalse(result.bSuccess);
		assertEquals(tag, result.mOrderTag);
		AppDriver.view(main, R.id.pay_fail_return_newpay_button).performClick();
		assertTrue(AppDriver.top(main) instanceof PayModeFragment);
		// Choosing to pay again returns to PayModeFragment, and the order stays unpaid.
		assertEquals("0", order(tag).getString("orderstatus"));
	}

	@Test
	public void aPointsProductIsPaidWithPointsWhichTheUsersPointsShow() throws Exception {
		// Back from the user screen to the home tab, where the search starts.
		main.onBackPressed();
		main.setCurrentTab(0);
		AppDriver.view(main, R.id.home_filter_listview);
		AppDriver.settled();	// the home's answers, before it is left
		main.mBtnSearch.performClick();
		((EditText) AppDriver.view(main, R.id.search_text_edittext)).setText("保温杯");
		main.findViewById(R.id.search_search_textview).performClick();
		AppDriver.view(main, R.id.search_result_product_layout).performClick();
		final android.widget.GridView grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) AppDriver.view(main, R.id.contentList)).getRefreshableView();
		AppDriver.waitFor("the product", () -> grid.getAdapter().getCount() == 1);
		// Passes a null view; the click listener still gets position 0.
		grid.performItemClick(null, 0, 0);
		AppDriver.waitFor("the points price", () -> "500积分".equals(text(R.id.idPrice)));
		AppDriver.settled();	// its favourite's answer too
		// For a points product, btnPlus opens the checkout directly, where the total and pay mode
		// are in points.
		main.findViewById(R.id.btnPlus).performClick();
		AppDriver.view(main, R.id.btnPayDingDan);
		AppDriver.settled();	// the default address
		assertEquals("500积分", text(R.id.totalPriceSum));
		assertEquals("积分支付", text(R.id.idPaymodeResult));

		main.findViewById(R.id.btnPayDingDan).performClick();
		AppDriver.waitFor("the payment", () -> AppDriver.top(main) instanceof PayModeFragment);
		final String tag = ((PayModeFragment) AppDriver.top(main)).mOrderTag;
		AppDriver.view(main, R.id.btnPaymode_JiFen);	// a points order pays with points only
		assertFalse(main.findViewById(R.id.btnPaymode_WeiXin).isShown() || main.findViewById(R.id.btnPaymode_Card).isShown());
		main.findViewById(R.id.btnSetPaymode).performClick();
		AppDriver.waitFor("the result", () -> AppDriver.top(main) instanceof PaySuccessFragment);
		AppDriver.waitFor("the order", () -> tag.equals(text(R.id.txtOrderTag)));
		assertEquals("支付成功", text(R.id.textView1));
		assertEquals("1", order(tag).getString("orderstatus"));
		// Spending 500 of the user's 800 points leaves 300 on the server, which the user screen
		// and then the points screen show.
		assertEquals("300", driver.server.data.find("users", "uid", "1").getString("u_point"));

		main.setCurrentTab(1);	// the points screen shows the spending
		AppDriver.waitFor("the user's points", () -> AppDriver.top(main) instanceof UserFragment
				&& "300".equals(text(R.id.user_point_textview)));
		AppDriver.view(main, R.id.idMyPoint).performClick();
		assertEquals("300", text(R.id.idJifenValue));
		// The points history first lists four entries, the newest being the -500 spend.
		ListView rows = rows(R.id.jifenList, 4);
		assertEquals("-500", ((TextView) row(rows, 0).findViewById(R.id.jifenValue)).getText().toString());
		// A new earned transaction, copied from tid 2 with mark 7, is dated 2030-01-01 15:30 in
		// the default time zone. t_time is in seconds, so the milliseconds are divided by 1000.
		// The date shown has no seconds, so the seconds that Calendar keeps from the current time
		// do not matter.
		java.util.Calendar afternoon = java.util.Calendar.getInstance();
		afternoon.set(2030, 0, 1, 15, 30);
		driver.server.data.insert("transactions", new JSONObject(driver.server.data.find("transactions", "tid", "2").toString())
				.put("tid", "9").put("t_mark", "7").put("t_time", String.valueOf(afternoon.getTimeInMillis() / 1000)));
		main.findViewById(R.id.idCompleted).performClick();	// earned only: the new one first
		rows = rows(R.id.jifenList, 3);
		// With the earned filter there are three rows, and the one dated 2030 comes first, shown
		// as +7.
		assertEquals("+7", ((TextView) row(rows, 0).findViewById(R.id.jifenValue)).getText().toString());
		assertEquals("2030-01-01 15:30", ((TextView) row(rows, 0).findViewById(R.id.purchaseDate)).getText().toString());
	}

	@Test
	public void onDeliveryTheOrderIsSubmitted() throws Exception {
		checkoutFromTheCart();
		main.findViewById(R.id.btnPayDingDan).performClick();
		AppDriver.waitFor("the payment", () -> AppDriver.top(main) instanceof PayModeFragment);
		// Card is chosen before paying, and the result waited for is PaySuccessFragment reading
		// 提交成功.
		AppDriver.view(main, R.id.btnPaymode_Card).performClick();
		assertFalse(main.findViewById(R.id.btnPaymode_JiFen).isShown());	// a cash order never pays with points
		main.findViewById(R.id.btnSetPaymode).performClick();
		AppDriver.waitFor("the result", () -> AppDriver.top(main) instanceof PaySuccessFragment
				&& "提交成功".equals(text(R.id.textView1)));
	}

	@Test
	public void aPaymentsResultWhoseOrderDoesNotLoadStillLeadsOn() throws Exception {
		// With the server stopped, the result screen cannot load its order. It still shows the tag
		// it was given, and its OK button leads to the home screen.
		driver.server.stop();
		PaySuccessFragment result = new PaySuccessFragment();	// as the pay screen opens it
		result.mbShowTabBar = false;
		result.mOrderTag = "20240302000002";
		main.pushFragments(main.mCurrentTab, result, false, true);
		AppDriver.view(main, R.id.btnOK);
		AppDriver.settled();
		assertEquals("20240302000002", text(R.id.txtOrderTag));
		main.findViewById(R.id.btnOK).performClick();
		assertTrue(AppDriver.top(main) instanceof HomeFragment);
	}

	@Test
	public void allMyOrdersPageOnAndAReviewedOrdersRowOffersTheNextOneForReview() throws Exception {
		// Ninety-six added orders make 101, one more than the first page shows.
		addOrders(96, "2");	// 101 with the seed's
		main.findViewById(R.id.idMyDingDan).performClick();
		ListView rows = rows(R.id.myDingDanList, 100);
		// Row 1 is a reviewed order, whose comment button reads 已评论.
		assertEquals("已评论", ((TextView) row(rows, 1).findViewById(R.id.btnComment)).getText().toString());	// 20240305000005
		// Scrolling to the last row loads the next page, which brings the 101st order.
		AppDriver.lastItemVisible(main.findViewById(R.id.myDingDanList));
		rows(R.id.myDingDanList, 101);	// the next page

		main.findViewById(R.id.idCompleted).performClick();
		// Under idCompleted two rows remain, and row 1 still offers a clickable 评价 button.
		Button review = (Button) row(rows(R.id.myDingDanList, 2), 1).findViewById(R.id.btnComment);	// 20240304000004
		assertEquals("评价", review.getText().toString());
		assertTrue(review.isClickable());

		// With the server stopped, the next reload fails.
		driver.server.stop();
		main.findViewById(R.id.idProcessing).performClick();	// a reload that fails shows no orders
		AppDriver.view(main, R.id.emptyDingDan);
	}

	@Test
	public void myUnpaidOrdersArePaidAgainOrDeleted() throws Exception {
		main.findViewById(R.id.user_weizhifu_linearlayout).performClick();
		rows(R.id.myDingDanList, 1);
		MyDingDanFragment orders = (MyDingDanFragment) AppDriver.top(main);
		main.findViewById(R.id.idWaiting).performClick();	// loaded again: its countdown still ticks once a second
		ListView rows = rows(R.id.myDingDanList, 1);
		AppDriver.settled();
		// The fragment's label list is replaced by a Ticks holding the same labels, so each
		// rebuild that clears it is counted.
		Ticks ticks = new Ticks();
		ticks.addAll(orders.mZhifuButtonLabelList);
		orders.mZhifuButtonLabelList = ticks;
		// Three seconds of main-looper time must give three rebuilds, one per tick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(3, ticks.count);
		View first = row(rows, 0);
		assertEquals("未付款", ((TextView) first.findViewById(R.id.idState)).getText().toString());
		assertEquals("￥61.9", ((TextView) first.findViewById(R.id.idPrice)).getText().toString());	// 56.90 and delivery
		first.findViewById(R.id.btnPay).performClick();	// the payment is not kept on the tab's stack
		// Found through the fragment manager's container rather than AppDriver.top, since the
		// payment is not on the tab's stack.
		AppDriver.waitFor("the payment", () -> main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof PayModeFragment);
		assertEquals("20240301000001", ((PayModeFragment) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent)).mOrderTag);
		// Reset so that only rebuilds after the list has been left are counted.
		ticks.count = 0;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, ticks.count);	// the list left, it ticks no more
		main.onBackPressed();
		AppDriver.view(main, R.id.user_weizhifu_linearlayout).performClick();

		rows = rows(R.id.myDingDanList, 1);
		// Deleting the unpaid order needs a confirmation; after it the order's row is gone from
		// the server.
		row(rows, 0).findViewById(R.id.btnRemove).performClick();
		confirm();
		AppDriver.waitFor("the order deleted", () -> order("20240301000001") == null);
	}

	@Test
	public void anUnpaidOrdersNoteIsWrittenInItsDetailAndAPaidOrderShowsIts() throws Exception {
		// The paid order 20240303000003 gets a note directly on the server, to be shown read-only
		// in its detail.
		order("20240303000003").put("comment", "放门口");
		main.findViewById(R.id.user_weizhifu_linearlayout).performClick();
		row(rows(R.id.myDingDanList, 1), 0).findViewById(R.id.mydingdan_content_list_item_header).performClick();
		EditText note = AppDriver.view(main, R.id.mydingdan_detail_request_text_edittext);
		note.setText("请下午送");
		// The keyboard's done action saves the note; the test waits for it in the server row of
		// 20240301000001.
		note.onEditorAction(EditorInfo.IME_ACTION_DONE);
		AppDriver.waitFor("the note saved", () -> "请下午送".equals(order("20240301000001").optString("comment")));
		main.onBackPressed();
		AppDriver.view(main, R.id.myDingDanList);
		main.onBackPressed();

		AppDriver.view(main, R.id.user_yizhifu_linearlayout).performClick();
		row(rows(R.id.myDingDanList, 2), 0).findViewById(R.id.mydingdan_content_list_item_header).performClick();	// 20240303000003
		// A paid order's detail lists its note as text and does not show the editable field.
		assertEquals(List.of("放门口"), AppDriver.texts(AppDriver.view(main, R.id.mydingdan_detail_request_display_linearlayout)));
		assertFalse(main.findViewById(R.id.mydingdan_detail_request_text_edittext).isShown());
	}

	@Test
	public void aShippedOrderIsTrackedAndConfirmedAndItsDetailShowsItsAddress() throws Exception {
		main.findViewById(R.id.user_yizhifu_linearlayout).performClick();
		ListView rows = rows(R.id.myDingDanList, 2);
		View shipped = row(rows, 0);	// the newest: 20240303000003, shipped
		assertEquals("已发货", ((TextView) shipped.findViewById(R.id.idState)).getText().toString());
		// Tracking opens KuaidiCompanyFragment, whose list shows three steps for this shipment.
		shipped.findViewById(R.id.mydingdan_content_list_item_kuaidi_view_textview).performClick();
		assertTrue(AppDriver.top(main) instanceof KuaidiCompanyFragment);
		final ListView steps = AppDriver.view(main, R.id.kuaidi_company_listview);
		AppDriver.waitFor("the tracking", () -> steps.getChildCount() == 3);
		main.onBackPressed();

		rows = rows(R.id.myDingDanList, 2);
		// getChildAt(1) is a raw child index, without the header offset that row() adds. The
		// detail it opens is 20240303000003, the same order that row(rows, 0) returned.
		rows.getChildAt(1).findViewById(R.id.mydingdan_content_list_item_header).performClick();
		MyDingDanDetailFragment detail = (MyDingDanDetailFragment) AppDriver.top(main);
		assertEquals("20240303000003", text(R.id.idOrderTag));
		assertEquals("SF1234567890", text(R.id.mydingdan_detail_kuaidi_number_texview));
		main.findViewById(R.id.mydingdan_receiver_info_linearlayout).performClick();
		assertTrue(AppDriver.top(main) instanceof AddressViewFragment);
		// The receiver screen shows the name held by the detail's order.
		assertEquals(detail.mOrderHistory.realname, text(R.id.idName));
		main.onBackPressed();
		AppDriver.view(main, R.id.idOrderTag);
		main.onBackPressed();

		rows = rows(R.id.myDingDanList, 2);
		// Confirming receipt moves the shipped order to status 5.
		row(rows, 0).findViewById(R.id.btnAcceptConfirm).performClick();
		confirm();
		AppDriver.waitFor("received", () -> "5".equals(order("20240303000003").optString("orderstatus")));
	}

	@Test
	public void aCompletedOrderIsReviewedAndItsProductShowsTheReview() throws Exception {
		main.findViewById(R.id.user_yiwangcheng_linearlayout).performClick();
		ListView rows = rows(R.id.myDingDanList, 2);
		View open = null;
		for (int i = 0; i < 2; i++)
			if (row(rows, i).findViewById(R.id.btnComment).isEnabled() && "评价".equals(((TextView) row(rows, i).findViewById(R.id.btnComment)).getText().toString()))
				open = row(rows, i);
		// The order tag is read from the row's idPhoneNumber view.
		String tag = ((TextView) open.findViewById(R.id.idPhoneNumber)).getText().toString();
		open.findViewById(R.id.btnComment).performClick();
		// A star is picked in each of the three ratings before idOK submits the review.
		AppDriver.view(main, R.id.idImgStar04).performClick();
		main.findViewById(R.id.mydingdan_comment_tuijian_start5_imageview).performClick();
		main.findViewById(R.id.mydingdan_comment_miaoshu_start3_imageview).performClick();
		main.findViewById(R.id.idOK).performClick();
		AppDriver.waitFor("the review", () -> main.findViewById(R.id.view_success).isShown());
		// The order is marked isrecommended 1, and a recommends row exists for the product on its
		// order_details line.
		assertEquals("1", order(tag).getString("isrecommended"));
		JSONObject line = driver.server.data.find("order_details", "oid", order(tag).getString("oid"));
		assertTrue(driver.server.data.where("recommends", "pid", line.getString("pid")).size() > 0);
	}

	@Test
	public void aReturnIsRequestedOnceAndTheHistoryShowsReturns() throws Exception {
		// Ninety-nine orders in status 9 join the seed's two history orders, 101 in all, one more
		// than the first page shows.
		addOrders(99, "9");
		main.findViewById(R.id.user_tuihuanhuo_linearlayout).performClick();
		ListView rows = rows(R.id.tuiHuanList, 100);	// the history's first page: requested and returned
		assertEquals("已退", ((TextView) row(rows, 0).findViewById(R.id.idState)).getText().toString());
		AppDriver.lastItemVisible(main.findViewById(R.id.tuiHuanList));
		rows(R.id.tuiHuanList, 101);	// and the next

		main.findViewById(R.id.idPreTuiHuan).performClick();
		rows = rows(R.id.tuiHuanList, 2);	// unpaid and paid
		// The order of the two rows is not assumed; the paid one is found by its 已付款 state.
		View paid = "已付款".equals(((TextView) row(rows, 0).findViewById(R.id.idState)).getText().toString()) ? row(rows, 0) : row(rows, 1);
		paid.findViewById(R.id.btnTuiHuan).performClick();
		assertTrue(AppDriver.top(main) instanceof TuiHuanHuoRequestFragment);
		((EditText) AppDriver.view(main, R.id.idReasonTuiHuan)).setText("买多了");
		// Setting status 9 on the server before submitting makes the request a duplicate, which is
		// refused with a toast. Once it is set back to 1, the second submit records status 9 and
		// the reason.
		order("20240302000002").put("orderstatus", "9");	// requested meanwhile, elsewhere
		main.findViewById(R.id.btnSubmit).performClick();
		toast("已经申请退货了");
		order("20240302000002").put("orderstatus", "1");
		main.findViewById(R.id.btnSubmit).performClick();
		AppDriver.waitFor("the return", () -> "9".equals(order("20240302000002").optString("orderstatus")));
		assertEquals("买多了", order("20240302000002").getString("reason"));

		AppDriver.view(main, R.id.user_tuihuanhuo_linearlayout).performClick();
		rows(R.id.tuiHuanList, 100);
		// After the history has reloaded once, stopping the server makes the switch to
		// idPreTuiHuan fail, and the empty view is shown.
		driver.server.stop();
		main.findViewById(R.id.idPreTuiHuan).performClick();	// a reload that fails shows no orders
		AppDriver.view(main, R.id.emptyTuiHuan);
	}
}
