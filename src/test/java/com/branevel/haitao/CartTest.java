/*
 * Checks the cart's arithmetic on the main activity without its screen. Three units of two
 * products go in and one unit of each comes out, and the test follows the per-product count, the
 * stored rows and the total. The total is a float, so it is compared within 0.01.
 */
package com.branevel.haitao;

import static org.junit.Assert.assertEquals;

import com.branevel.haitao.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CartTest {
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
	public void theCartCountsEachUnitAndSumsItsTotal() throws Exception {
		MainActivity main = driver.launchHome();
		main.pushInBusket("1", "1", "红富士苹果", "", "", "1", "39.9", "红", "5斤", "5斤装");
		main.pushInBusket("1", "1", "红富士苹果", "", "", "1", "39.9", "红", "5斤", "5斤装");
		main.pushInBusket("2", "1", "赣南脐橙", "", "", "3", "45.0", "橙", "5斤", "5斤装");
		assertEquals(2, main.getProductOrderCountInBasket("1"));
		assertEquals(2 * 39.9f + 45.0f, main.sumBusketTotalPrice(), 0.01f);

		// One unit of each leaves a single apple.
		main.popInBusket("1");
		main.popInBusket("3");
		assertEquals(1, main.getProductOrderCountInBasket("1"));
		assertEquals(0, main.getProductOrderCountInBasket("3"));
		assertEquals(1, main.mSimpleDao.queryForAll().size());
		assertEquals(39.9f, main.sumBusketTotalPrice(), 0.01f);
	}
}
