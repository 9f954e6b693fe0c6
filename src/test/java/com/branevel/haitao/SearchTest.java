/*
 * Robolectric tests of the search screen, which setUp opens from the home screen's search button
 * without calling driver.session. They cover hot keywords, result sections, an empty keyword, a
 * search with no results and the recent-keywords list. The search helper types a keyword, presses
 * search and waits for the results section, so the tests go back with onBackPressed before the
 * next search.
 */
package com.branevel.haitao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.fragment.ProductListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private AppDriver driver;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		main = driver.launchHome();
		main.mBtnSearch.performClick();
		AppDriver.view(main, R.id.search_text_edittext);
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	private void search(String keyword) {
		((EditText) main.findViewById(R.id.search_text_edittext)).setText(keyword);
		main.findViewById(R.id.search_search_textview).performClick();
		AppDriver.view(main, R.id.search_content_after_linearlayout);
	}

	@Test
	public void aHotKeywordFillsTheFieldAndTheProductResultsOpenAsAList() {
		final ViewGroup rows = (ViewGroup) main.findViewById(R.id.search_hot_keyword_linearlayout);
		AppDriver.waitFor("the hot keywords", () -> rows.getChildCount() > 0);
		// Each hot-keyword row is itself a group, so the first keyword's text view is one level
		// down.
		TextView first = (TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0);
		first.performClick();
		assertEquals(first.getText().toString(), ((EditText) main.findViewById(R.id.search_text_edittext)).getText().toString());

		search("苹果");
		main.onBackPressed();
		search("脐橙");
		main.onBackPressed();
		// Searching 苹果 after 脐橙 must still show 苹果, quoted, in the results heading.
		search("苹果");	// an older keyword again
		assertEquals("“苹果”", ((TextView) main.findViewById(R.id.search_result_product_textview)).getText().toString());
		main.findViewById(R.id.search_result_product_layout).performClick();
		ProductListFragment results = (ProductListFragment) AppDriver.top(main);
		assertEquals(1, results.mProductList.size());
		assertEquals("红富士苹果", results.mProductList.get(0).p_name);

		AppDriver.settled();
		main.onBackPressed();	// the results again, in a new view
		assertEquals("“苹果”", ((TextView) AppDriver.view(main, R.id.search_result_product_textview)).getText().toString());
	}

	@Test
	public void nothingFoundShowsTheBlankSectionAndAnEmptyKeywordAToast() {
		search("没有的东西");
		assertTrue(main.findViewById(R.id.search_result_blank_layout).isShown());
		main.onBackPressed();	// back to the keywords

		((EditText) main.findViewById(R.id.search_text_edittext)).setText("");
		main.findViewById(R.id.search_search_textview).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theRecentKeywordsKeepTheNewestFiveAndCanBeDeletedOneOrAll() {
		// Six searches, and five are kept: the newest, 土豆, comes first and the oldest kept, 脐橙,
		// last, so 苹果 has dropped out.
		for (String keyword : new String[] { "苹果", "脐橙", "大米", "坚果", "菠菜", "土豆" }) {
			search(keyword);
			main.onBackPressed();
		}
		final ListView recent = AppDriver.view(main, R.id.search_recent_search_key_listview);
		AppDriver.waitFor("the recent keywords", () -> recent.getChildCount() == 5);
		assertEquals("土豆", keyword(recent, 0));
		assertEquals("脐橙", keyword(recent, 4));

		recent.getChildAt(0).findViewById(R.id.search_recent_keyword_item_close_imageview).performClick();
		AppDriver.waitFor("one deleted", () -> recent.getChildCount() == 4);
		// Deleting the first row removes 土豆, and 菠菜 moves up.
		assertEquals("菠菜", keyword(recent, 0));

		main.findViewById(R.id.search_clear_textview).performClick();
		AppDriver.waitFor("all deleted", () -> recent.getChildCount() == 0);
	}

	/**
	 * Reads the keyword of a laid-out row; the row must be on screen, or getChildAt returns null.
	 */
	private static String keyword(ListView recent, int row) {
		return ((TextView) recent.getChildAt(row).findViewById(R.id.search_recent_keyword_item_keyword_textview)).getText().toString();
	}
}
