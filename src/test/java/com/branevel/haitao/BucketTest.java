/*
 * Drives the cart screen in the running app against the server's replacement. A unit goes into the
 * cart and the cart opens from a product page. The tests then check the totals, the pay button's
 * minimum-order state, deleting a row and handing the lines to the checkout. Each test starts its
 * own driver and server and launches to the shop home before it touches the cart.
 */
package com.branevel.haitao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.fragment.BucketFragment;
import com.branevel.haitao.fragment.DingDanJieSuanFragment;
import com.branevel.haitao.fragment.UserSignInFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BucketTest {
	/**
	 * A new one for each test, which resets the app's sign-in, the directories' expanded flags and
	 * the image loader.
	 */
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		// Stops the server that setUp started.
		driver.stop();
	}

	/** Puts 红富士苹果 5斤装 (39.9) into the cart and opens the cart from its product page. */
	private ListView openCart(final MainActivity main) {
		// Puts the unit straight into the cart's store, then opens the first product of the home's
		// first section, whose page carries the cart icon.
		main.pushInBusket("1", "1", "红富士苹果", "", "", "1", "39.9", "红", "5斤", "5斤装");
		ListView sections = (ListView) main.findViewById(R.id.home_filter_listview);
		((android.widget.GridView) sections.getChildAt(0).findViewById(R.id.home_filter_list_item_content_gridview))
				.performItemClick(null, 0, 0);
		AppDriver.view(main, R.id.imageViewBucket);
		// The price fills in once the product's answer comes, so the page has loaded before the
		// cart opens from it.
		AppDriver.waitFor("the product", () -> ((TextView) main.findViewById(R.id.idPrice)).length() > 0);
		main.findViewById(R.id.imageViewBucket).performClick();
		assertTrue(AppDriver.top(main) instanceof BucketFragment);
		final ListView rows = AppDriver.view(main, R.id.bucketListView);
		// One row, for the single unit put in above.
		AppDriver.waitFor("the row", () -> rows.getChildCount() == 1);
		return rows;
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void theTotalAddsDeliveryAndPayWaitsForTheMinimumOrder() {
		final MainActivity main = driver.launchHome();
		ListView rows = openCart(main);
		// The minimum counts only the goods: 50 less 39.90 is the 10.10 the button shows, though
		// the total with delivery is 44.90.
		Button pay = (Button) main.findViewById(R.id.btnPay);
		assertEquals("￥44.90", text(main, R.id.totalSumPrice));	// 39.9 and the delivery's 5.00
		assertEquals("还差10.10元", pay.getText().toString());	// below the minimum of 50
		assertFalse(pay.isEnabled());

		// Two units make 79.80; with the 5.00 delivery that is 84.80, and 79.80 clears the minimum
		// of 50, so pay turns on.
		rows.getChildAt(0).findViewById(R.id.btnPlus).performClick();
		assertEquals("￥84.80", text(main, R.id.totalSumPrice));
		assertEquals("结 算", pay.getText().toString());
		assertTrue(pay.isEnabled());
		assertEquals(2, main.getProductOrderCountInBasket("1"));

		// The list's single row is awaited again before its check box is tapped.
		AppDriver.waitFor("the row again", () -> rows.getChildCount() == 1);
		rows.getChildAt(0).findViewById(R.id.btnCheck).performClick();	// not selected
		// With no row selected, only the delivery's 5.00 remains, and nothing counts toward the
		// minimum.
		assertEquals("￥5.00", text(main, R.id.totalSumPrice));
		assertEquals("共计0件商品", text(main, R.id.totalCountProduct));
		assertFalse(pay.isEnabled());
	}

	@Test
	public void aUnitAddedOnItsProductKeepsItsNameInTheCartAndTheOrder() throws Exception {
		// Signed in, so pay goes to the checkout rather than the sign-in.
		driver.session("1");
		final MainActivity main = driver.launchHome();
		ListView sections = (ListView) main.findViewById(R.id.home_filter_listview);
		((android.widget.GridView) sections.getChildAt(0).findViewById(R.id.home_filter_list_item_content_gridview))
				.performItemClick(null, 0, 0);	// 红富士苹果
		AppDriver.waitFor("the product", () -> ((TextView) AppDriver.view(main, R.id.idPrice)).length() > 0);
		// Waits out the page's spinners before the size dialog opens.
		AppDriver.settled();
		main.findViewById(R.id.product_detail_select_size_button).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);	// 10斤
		// Adds the chosen size's unit from the product page itself, not through pushInBusket.
		main.findViewById(R.id.btnPlus).performClick();
		main.findViewById(R.id.imageViewBucket).performClick();
		final ListView rows = AppDriver.view(main, R.id.bucketListView);
		AppDriver.waitFor("the row", () -> rows.getChildCount() == 1);
		assertTrue(AppDriver.texts(rows.getChildAt(0)).contains("(10斤装)"));

		main.findViewById(R.id.btnPay).performClick();
		assertEquals("10斤装", ((DingDanJieSuanFragment) AppDriver.top(main)).mBusket.get(0).pu_name);	// its order line's
	}

	@Test
	public void aRowIsDeletedAfterTheConfirmationAndTheEmptyCartGoesShopping() {
		final MainActivity main = driver.launchHome();
		ListView rows = openCart(main);
		// Delete asks first, and the positive button confirms it.
		rows.getChildAt(0).findViewById(R.id.btnDel).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor("the empty cart", () -> main.findViewById(R.id.emptyBucket).isShown());
		assertEquals(0, main.getProductOrderCountInBasket("1"));

		main.findViewById(R.id.btnGoShopping).performClick();
		assertFalse(AppDriver.top(main) instanceof BucketFragment);
	}

	@Test
	public void payOpensTheCheckoutBehindTheSignIn() throws Exception {
		final MainActivity main = driver.launchHome();
		ListView rows = openCart(main);
		rows.getChildAt(0).findViewById(R.id.btnPlus).performClick();
		main.findViewById(R.id.btnPay).performClick();
		// Signed out, pay stops at the sign-in.
		assertTrue(AppDriver.top(main) instanceof UserSignInFragment);
		// Back to the cart, so pay can be tapped again.
		main.popFragmentsWithoutAnimation();

		main.login("1", "token1");
		// Gives the server's user the token the app now holds, as session does for a saved
		// sign-in.
		driver.server.data.find("users", "uid", "1").put("token", "token1");
		main.findViewById(R.id.btnPay).performClick();
		DingDanJieSuanFragment checkout = (DingDanJieSuanFragment) AppDriver.top(main);
		assertEquals(1, checkout.mBusket.size());
		assertEquals("1", checkout.mBusket.get(0).puid);
		// The two units of the one product make a single line with a count of 2.
		assertEquals(2, checkout.mBusket.get(0).pu_count);
	}
}
