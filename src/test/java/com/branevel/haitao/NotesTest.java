/*
 * Drives MainActivity under Robolectric through AppDriver against a stub server, and checks the
 * notes home, its category bars and sections, the photo, magazine and video lists, their paging
 * and the search's note results. Tests seed or delete rows in driver.server.data, mostly before
 * launchHome so the first answers see them; some delete a row after a screen showed it, to make a
 * later request miss. The helpers section, category and notes wait for their view and settle all
 * answers before reading, and notes picks the list from whichever list fragment is on top.
 * tearDown settles pending answers before stopping the driver, so none reaches the next test.
 */
package com.branevel.haitao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.fragment.BijiDetailFragment;
import com.branevel.haitao.fragment.BijiFragment;
import com.branevel.haitao.fragment.BijiListFragment;
import com.branevel.haitao.fragment.BijiListMagazineFragment;
import com.branevel.haitao.fragment.BijiListVideoFragment;
import com.branevel.haitao.network.object.Branch;
import com.branevel.haitao.widget.HorizontalListView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The notes home, its categories and sections, and the photo, magazine and video lists. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
	/**
	 * A new driver for each test; its server's data is what the tests change.
	 */
	private AppDriver driver;
	/**
	 * Null until a test calls launchHome.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		AppDriver.settled();	// no answer left on its way to the next test's screens
		driver.stop();
	}

	private String text(int id) {
		return ((TextView) AppDriver.view(main, id)).getText().toString();
	}

	/** The section at the row of the notes home. */
	private View section(int row) {
		// getChildAt counts only the rows on screen, so row must be a visible row.
		final ListView sections = AppDriver.view(main, R.id.home_filter_listview);
		AppDriver.waitFor("section " + row, () -> sections.getChildCount() > row);
		// Settling lets the row's grid hold its answer, not only exist.
		AppDriver.settled();
		return sections.getChildAt(row);
	}

	/** Taps the large category at the position in the bar, and waits for its sub-categories. */
	private void category(final int bar, int position, final String firstSub) {
		// The bar must have its items before one can be tapped.
		AppDriver.waitFor("the categories", () -> main.findViewById(bar) != null && ((ViewGroup) main.findViewById(bar)).getChildCount() > 0);
		AppDriver.settled();	// the home's own answers, after a Back to it
		AppDriver.tap((HorizontalListView) main.findViewById(bar), position);
		// The sub-category bar keeps its id across categories, so only its first name shows that
		// the new category's answer is in.
		AppDriver.waitFor("the sub-category " + firstSub, () -> {
			HorizontalListView subs = (HorizontalListView) main.findViewById(R.id.biji_category_listview);
			return subs != null && subs.getChildCount() > 0 && AppDriver.texts(subs).get(0).equals(firstSub);
		});
		AppDriver.settled();
	}

	/** The notes of the list screen on top, once its first page is in. */
	private List<Branch> notes(int grid) {
		AppDriver.view(main, grid);
		AppDriver.settled();
		Object top = AppDriver.top(main);
		// Anything on top that is neither a photo nor a magazine list is cast to the video list,
		// which fails for any other screen.
		return top instanceof BijiListFragment ? ((BijiListFragment) top).mBranchList
				: top instanceof BijiListMagazineFragment ? ((BijiListMagazineFragment) top).mBranchList
				: ((BijiListVideoFragment) top).mBranchList;
	}

	/**
	 * Keeps the list's order, so comparisons also check the sort.
	 */
	private static List<String> names(List<Branch> notes) {
		List<String> names = new ArrayList<>();
		for (Branch note : notes)
			names.add(note.b_name);
		return names;
	}

	@Test
	public void theHomeShowsBannersCategoriesSubCategoriesAndSectionsAndTheStickyBarSwitchesThem() {
		main = driver.launchHome();
		AppDriver.notesHome(main);
		AppDriver.waitFor("the slides", () -> ((ViewPager) main.findViewById(R.id.fragment_home_vp_slider)).getChildCount() > 0);
		// Two banners give two dots; the single-banner test below shows none.
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.fragment_home_ll_dot_list)).getChildCount());
		assertEquals(List.of("精选", "穿搭", "美食", "杂志", "视频"), AppDriver.texts(main.findViewById(R.id.home_category_listview1)));
		assertEquals(List.of("编辑推荐"), AppDriver.texts(AppDriver.view(main, R.id.biji_category_listview)));
		assertEquals("热门笔记", AppDriver.texts(section(0)).get(0));
		// Section 1's grid holds nine notes.
		assertEquals(9, ((GridView) section(1).findViewById(R.id.home_filter_list_item_content_gridview)).getCount());
		assertTrue(AppDriver.texts(section(1)).containsAll(List.of("美食笔记", "COORDINATE")));

		View scroll = main.findViewById(R.id.scrollView_Home);
		scroll.scrollTo(0, 2000);	// past the banner: the sticky bar, as a frame tells it
		// Calls the observer's scroll dispatch directly so its listeners see the new scroll
		// position.
		ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
		AppDriver.waitFor("the sticky bar", () -> main.findViewById(R.id.home_category_listview).isShown());
		category(R.id.home_category_listview, 3, "生活杂志");	// 杂志
		assertEquals("精选杂志", AppDriver.texts(section(0)).get(0));
		GridView magazines = (GridView) section(0).findViewById(R.id.home_filter_list_item_content_gridview);
		// The magazine section shows two columns.
		assertEquals(2, magazines.getNumColumns());
		assertEquals(10, magazines.getCount());	// the first nine, and a blank to fill the row
		// The tapped category in the sticky bar takes the button_default_color.
		assertEquals(main.getResources().getColor(R.color.button_default_color), ((TextView) ((ViewGroup) main
				.findViewById(R.id.home_category_listview)).getChildAt(3).findViewById(R.id.home_category_list_item1_name_textview)).getCurrentTextColor());

		// Tapping the first sub-category opens the magazine list, titled with the sub-category's
		// name.
		AppDriver.tap((HorizontalListView) main.findViewById(R.id.biji_category_listview), 0);
		assertEquals(List.of("春季餐桌杂志", "家居收纳特刊"), names(notes(R.id.contentListMagazine)));
		assertEquals("生活杂志", text(R.id.main_title));
	}

	/**
	 * The slide in view is the child whose left edge equals the pager's scroll; it fails if none
	 * does.
	 */
	private static View currentSlide(ViewPager slider) {
		for (int i = 0; i < slider.getChildCount(); i++)
			if (slider.getChildAt(i).getLeft() == slider.getScrollX())
				return slider.getChildAt(i);
		throw new AssertionError("no slide on the screen");
	}

	@Test
	public void aSingleBannerShowsItsSlideWhichOpensItsNote() throws Exception {
		// Removing banner 6 leaves one banner.
		driver.server.data.delete("banners", driver.server.data.find("banners", "sb_id", "6"));
		main = driver.launchHome();
		// Threads of both fragments running before the home opens are collected, and passed to the
		// later calls, so those see only the threads started since.
		Set<Thread> before = AppDriver.threadsOf(BijiFragment.class, Set.of());
		before.addAll(AppDriver.threadsOf(BijiDetailFragment.class, Set.of()));
		AppDriver.notesHome(main);
		final ViewPager slider = (ViewPager) main.findViewById(R.id.fragment_home_vp_slider);
		AppDriver.waitFor("the slide", () -> slider.getChildCount() > 0);
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.fragment_home_ll_dot_list)).getChildCount());
		final Set<Thread> homeSlider = AppDriver.threadsOf(BijiFragment.class, before);
		// One banner still starts one slider thread.
		assertEquals(1, homeSlider.size());
		currentSlide(slider).performClick();
		// The single slide opens note 8.
		assertEquals(8, ((BijiDetailFragment) AppDriver.top(main)).bid);
		AppDriver.view(main, R.id.biji_detail_scrollview);
		AppDriver.settled();
		assertEquals("笔记详情", text(R.id.main_title));
		assertEquals("一件白衬衫配牛仔裤，再加一双小白鞋，清爽又好看。", text(R.id.biji_detail_text_textview));
		assertEquals(List.of("穿搭", "衬衫", "春季"), AppDriver.texts(main.findViewById(R.id.biji_detail_keyword_container_linearlayout)));
		// the home's view is gone, and its slider with it; the note's three photos slide, until Back
		AppDriver.waitFor("the home's slider to end", () -> !homeSlider.iterator().next().isAlive());
		final Set<Thread> noteSlider = AppDriver.threadsOf(BijiDetailFragment.class, before);
		assertEquals(1, noteSlider.size());
		main.onBackPressed();
		// Back from the note must end its slider thread too.
		AppDriver.waitFor("the note's slider to end", () -> !noteSlider.iterator().next().isAlive());
	}

	@Test
	public void aPhotoListSortsByItsTabsAndListsASectionMyNotesOrNothing() throws Exception {
		driver.server.data.insert("categories", new JSONObject(driver.server.data.find("categories", "cid", "22").toString())
				.put("cid", "33").put("c_cat_sm", "2").put("c_name", "空的"));
		driver.session("1");
		main = driver.launchHome();
		AppDriver.notesHome(main);
		category(R.id.home_category_listview1, 1, "上衣");	// 穿搭
		AppDriver.tap((HorizontalListView) main.findViewById(R.id.biji_category_listview), 0);
		assertEquals(List.of("春日白衬衫穿搭", "针织开衫叠穿"), names(notes(R.id.contentList)));	// 热门: the most viewed first
		assertEquals("上衣", text(R.id.main_title));
		HorizontalListView tabs = (HorizontalListView) main.findViewById(R.id.biji_list_filter_listview);
		assertEquals(List.of("热门", "最新", "推荐"), AppDriver.texts(tabs));
		// The tabs sort by newest and by most liked in turn.
		AppDriver.tap(tabs, 1);
		assertEquals("针织开衫叠穿", notes(R.id.contentList).get(0).b_name);	// the newest
		AppDriver.tap((HorizontalListView) main.findViewById(R.id.biji_list_filter_listview), 2);
		assertEquals("春日白衬衫穿搭", notes(R.id.contentList).get(0).b_name);	// the most liked
		// Back returns to the notes home, with 穿搭 still chosen.
		main.onBackPressed();

		// Section 0's more button lists its 12 notes.
		section(0).findViewById(R.id.home_filter_list_item_gengduo_imageview).performClick();
		assertEquals(12, notes(R.id.contentList).size());
		assertEquals("热门笔记笔记", text(R.id.main_title));	// the search word, the section's name, and 笔记
		main.onBackPressed();
		// The button is taken before section 3 is deleted, so its click asks for a section the
		// server no longer has and gets an empty list.
		View more = section(0).findViewById(R.id.home_filter_list_item_gengduo_imageview);
		driver.server.data.delete("home_filters", driver.server.data.find("home_filters", "hf_id", "3"));	// gone since the home showed it
		more.performClick();
		assertEquals(0, notes(R.id.contentList).size());
		main.onBackPressed();
		// Sub-category 1 of 精选 has no notes: the empty view shows, the grid is hidden, and the
		// toast says 没有数据.
		category(R.id.home_category_listview1, 0, "编辑推荐");	// 精选
		AppDriver.tap((HorizontalListView) main.findViewById(R.id.biji_category_listview), 1);
		AppDriver.view(main, R.id.emptyView);
		assertFalse(main.findViewById(R.id.contentList).isShown());
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());

		// Settling before the tab change, so no answer of the home lands on the user centre.
		AppDriver.settled();
		main.setCurrentTab(1);
		// The user centre's note count opens 我的笔记, user 1's seven notes.
		AppDriver.view(main, R.id.user_bisi_cnt_linearlayout).performClick();
		assertEquals(7, notes(R.id.contentList).size());
		assertEquals("我的笔记", text(R.id.main_title));

		// The first cell and its like count are read while the server still answers.
		View cell = ((PullToRefreshGridView) main.findViewById(R.id.contentList)).getRefreshableView().getChildAt(0);
		TextView likes = (TextView) cell.findViewById(R.id.biji_filter_list_item_list_item_like_number_textview);
		String count = likes.getText().toString();
		driver.server.stop();	// the like fails: nothing is liked
		cell.findViewById(R.id.biji_filter_list_item_list_item_like_imageview).performClick();
		AppDriver.settled();
		assertTrue(cell.findViewById(R.id.biji_filter_list_item_list_item_like_imageview).isEnabled());
		// A failed like leaves the count, the button and the note's isMeRecommended as they were.
		assertEquals(count, likes.getText().toString());
		assertFalse(notes(R.id.contentList).get(0).isMeRecommended);
	}

	@Test
	public void theListsPageByAHundredAndTheSectionsPaddingAddsNoNote() throws Exception {
		// Adds 150 notes, 100 to 249, copied from note 10, so each falls under 家常菜 with it.
		for (int bid = 100; bid < 250; bid++)
			driver.server.data.insert("branches", new JSONObject(driver.server.data.find("branches", "bid", "10").toString())
					.put("bid", String.valueOf(bid)).put("b_name", "家常菜" + bid));
		for (int i = 0; i < 89; i++)	// 101 in 热门笔记
			relation(1000 + i, "3", "2", "9");
		// Ids from 1000 and 2000 on keep these relations clear of the seeded ones.
		relation(2000, "5", "3", "16");	// 13 in 精选杂志
		relation(2001, "6", "4", "18");	// 13 in 精彩视频
		main = driver.launchHome();
		AppDriver.notesHome(main);
		category(R.id.home_category_listview1, 2, "家常菜");	// 美食
		AppDriver.tap((HorizontalListView) main.findViewById(R.id.biji_category_listview), 0);
		// Pages hold 100 notes: 家常菜 has 152, so the second page brings 52 and the third nothing
		// but the 已经到底了 toast.
		assertEquals(100, notes(R.id.contentList).size());
		nextPage(R.id.contentList);
		assertEquals(152, notes(R.id.contentList).size());
		nextPage(R.id.contentList);
		assertEquals("已经到底了", ShadowToast.getTextOfLatestToast());
		assertEquals(152, notes(R.id.contentList).size());
		main.onBackPressed();

		section(0).findViewById(R.id.home_filter_list_item_gengduo_imageview).performClick();
		assertEquals(100, notes(R.id.contentList).size());
		nextPage(R.id.contentList);
		// The section's 101 notes come in two pages, 100 and 1, and any blank cell filling the
		// grid's row is not added as a null note.
		assertFalse(notes(R.id.contentList).contains(null));
		assertEquals(101, notes(R.id.contentList).size());
		main.onBackPressed();
		category(R.id.home_category_listview1, 3, "生活杂志");
		section(0).findViewById(R.id.home_filter_list_item_gengduo_imageview).performClick();
		// The magazine and video sections each get 13, their 12 and the added one, again with no
		// null.
		assertEquals(13, notes(R.id.contentListMagazine).size());
		assertFalse(notes(R.id.contentListMagazine).contains(null));
		main.onBackPressed();
		category(R.id.home_category_listview1, 4, "美食视频");
		section(0).findViewById(R.id.home_filter_list_item_gengduo_imageview).performClick();
		assertEquals(13, notes(R.id.contentListVideo).size());
		assertFalse(notes(R.id.contentListVideo).contains(null));
	}

	/**
	 * Links the note bid to the home section section, with the given hfr_type and hfr_pid "0".
	 */
	private void relation(int id, String section, String type, String bid) throws Exception {
		driver.server.data.insert("home_filter_relations", new JSONObject().put("hfr_id", String.valueOf(id)).put("hf_id", section)
				.put("hfr_type", type).put("hfr_pid", "0").put("hfr_bid", bid));
	}

	private void nextPage(int grid) {
		// Showing the last item asks for the next page; settling waits for its answer.
		AppDriver.lastItemVisible(main.findViewById(grid));
		AppDriver.settled();
	}

	@Test
	public void theMagazineAndVideoListsOpenFromTheirSectionsAndSubCategoriesAndARowOpensItsNote() throws Exception {
		main = driver.launchHome();
		AppDriver.notesHome(main);
		category(R.id.home_category_listview1, 3, "生活杂志");
		section(0).findViewById(R.id.home_filter_list_item_gengduo_imageview).performClick();
		assertEquals(12, notes(R.id.contentListMagazine).size());
		assertEquals("精选杂志笔记", text(R.id.main_title));
		GridView magazines = ((PullToRefreshGridView) main.findViewById(R.id.contentListMagazine)).getRefreshableView();
		// The magazine list has one column, so position 1 is the second magazine.
		assertEquals(1, magazines.getNumColumns());
		AppDriver.tap(magazines, 1);
		AppDriver.view(main, R.id.biji_detail_scrollview);
		AppDriver.settled();
		assertEquals("家居收纳特刊", ((BijiDetailFragment) AppDriver.top(main)).mBranch.b_name);
		assertEquals("杂志详情", text(R.id.main_title));
		// Two Backs leave the detail and the list, back to the home.
		main.onBackPressed();
		main.onBackPressed();
		// As with section 3, the button is taken before section 5 is deleted, so the list it opens
		// is empty.
		View more = section(0).findViewById(R.id.home_filter_list_item_gengduo_imageview);
		driver.server.data.delete("home_filters", driver.server.data.find("home_filters", "hf_id", "5"));	// gone since the home showed it
		more.performClick();
		assertEquals(0, notes(R.id.contentListMagazine).size());
		main.onBackPressed();

		category(R.id.home_category_listview1, 4, "美食视频");
		AppDriver.tap((HorizontalListView) main.findViewById(R.id.biji_category_listview), 0);
		assertEquals(List.of("三分钟早餐", "手工饺子"), names(notes(R.id.contentListVideo)));
		assertEquals("美食视频", text(R.id.main_title));
		main.onBackPressed();
		section(0).findViewById(R.id.home_filter_list_item_gengduo_imageview).performClick();
		assertEquals(12, notes(R.id.contentListVideo).size());
		assertEquals("精彩视频笔记", text(R.id.main_title));
		// Position 1 of the video list opens its second video.
		AppDriver.tap(((PullToRefreshGridView) main.findViewById(R.id.contentListVideo)).getRefreshableView(), 1);
		assertEquals("视频详情", text(R.id.main_title));
		AppDriver.view(main, R.id.biji_detail_scrollview);
		AppDriver.settled();	// the note's answers, which must not land after Back
		main.onBackPressed();
		// Waits for the video list again before the next Back.
		notes(R.id.contentListVideo);
		main.onBackPressed();
		more = section(0).findViewById(R.id.home_filter_list_item_gengduo_imageview);
		// With the server stopped the section's list gets no answer and stays empty.
		driver.server.stop();	// the section's request fails
		more.performClick();
		assertEquals(0, notes(R.id.contentListVideo).size());
	}

	/**
	 * Needs the search screen to be open; it waits for the results area after the search runs.
	 */
	private void search(String keyword) {
		((EditText) AppDriver.view(main, R.id.search_text_edittext)).setText(keyword);
		main.findViewById(R.id.search_search_textview).performClick();
		AppDriver.view(main, R.id.search_content_after_linearlayout);
	}

	@Test
	public void theSearchsNoteMagazineAndVideoResultsOpenTheirLists() {
		main = driver.launchHome();
		AppDriver.settled();	// the home answered
		// Opens the search screen once; the second search runs on it after the Back from the
		// magazine list.
		main.mBtnSearch.performClick();
		search("春");
		main.findViewById(R.id.search_result_biji_layout).performClick();
		assertTrue(names(notes(R.id.contentList)).contains("春日白衬衫穿搭"));
		// The list's title is the keyword followed by 笔记.
		assertEquals("春笔记", text(R.id.main_title));
		main.onBackPressed();
		AppDriver.view(main, R.id.search_result_biji_magazine_layout).performClick();
		assertEquals(List.of("春季餐桌杂志"), names(notes(R.id.contentListMagazine)));
		assertEquals("春笔记", text(R.id.main_title));
		main.onBackPressed();

		search("饺子");
		AppDriver.view(main, R.id.search_result_biji_video_layout).performClick();
		assertEquals(List.of("手工饺子"), names(notes(R.id.contentListVideo)));
		assertEquals("饺子笔记", text(R.id.main_title));
	}

	@Test
	public void aSearchsSectionListsTheSearchsNotesOfItsKindAndPagesOnAfterThem() throws Exception {
		String[][] notes = { { "16", "桂花杂志" }, { "18", "桂花视频" }, { "10", "桂花糕" } };	// a magazine, a video, a photo note
		// The copies become notes 30, 31 and 32 and keep the kind of the note they copy.
		for (int i = 0; i < notes.length; i++)
			driver.server.data.insert("branches", new JSONObject(driver.server.data.find("branches", "bid", notes[i][0]).toString())
					.put("bid", String.valueOf(30 + i)).put("b_name", notes[i][1]));
		main = driver.launchHome();
		AppDriver.settled();	// the home answered
		main.mBtnSearch.performClick();
		search("桂花");
		main.findViewById(R.id.search_result_biji_layout).performClick();
		// The photo results hold only the copy of note 10.
		assertEquals(List.of("桂花糕"), names(notes(R.id.contentList)));
		AppDriver.tap(((PullToRefreshGridView) main.findViewById(R.id.contentList)).getRefreshableView(), 0);
		AppDriver.view(main, R.id.biji_detail_scrollview);
		AppDriver.settled();
		main.onBackPressed();	// back to the search's list, which keeps its one note
		assertEquals(List.of("桂花糕"), names(notes(R.id.contentList)));
		main.onBackPressed();

		AppDriver.view(main, R.id.search_result_biji_magazine_layout).performClick();
		assertEquals(List.of("桂花杂志"), names(notes(R.id.contentListMagazine)));
		nextPage(R.id.contentListMagazine);	// nothing follows the search's notes
		// The toast comes after the next page's answer, so this waits for it.
		AppDriver.waitFor("the end", () -> "已经到底了".equals(ShadowToast.getTextOfLatestToast()));
		// The failed next page adds nothing to the search's one magazine.
		assertEquals(List.of("桂花杂志"), names(notes(R.id.contentListMagazine)));
	}
}
