/*
 * Drives MainActivity under Robolectric through AppDriver against a stub server, and checks
 * following users, a user's page, the user lists, my favourites and my messages, both on screen
 * and in the server's tables. Each test logs in with driver.session("1") and launches the home,
 * then moves on with taps and Back presses. The helpers shown, row and AppDriver.waitFor hold each
 * step until the screen on top has its answers, so later asserts do not race the requests. The
 * field main is set by launchHome and read by every helper, so no helper may run before a test has
 * launched the home.
 */
package com.branevel.haitao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.fragment.BijiDetailFragment;
import com.branevel.haitao.fragment.TaDeHomeFragment;
import com.branevel.haitao.fragment.UserFragment;
import com.branevel.haitao.fragment.UserListFragment;
import com.branevel.haitao.widget.HorizontalListView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Data;

/** Follows, a user's page, the user lists, my favourites and my messages. */
@RunWith(RobolectricTestRunner.class)
public class NoteUserTest {
	/**
	 * A new driver for each test; its server's data is what the tests seed before launch and read
	 * back after a tap.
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

	/**
	 * Casts whatever AppDriver.view finds, so the id must belong to a TextView.
	 */
	private String text(int id) {
		return ((TextView) AppDriver.view(main, id)).getText().toString();
	}

	/** The screen on top once it has shown the view and its requests are answered. */
	private Object shown(int id) {
		AppDriver.view(main, id);
		// Settling before reading the top screen lets callers assert on the fragment's fields,
		// which its answers fill in.
		AppDriver.settled();
		return AppDriver.top(main);
	}

	/** Opens the note of the notes home's first section at the position: 12 (lisi's) at 4. */
	private BijiDetailFragment openTile(int position) {
		AppDriver.notesHome(main);
		ListView sections = AppDriver.view(main, R.id.home_filter_listview);
		// Takes child 0 of the section list, which is the first row on screen, so the home must
		// still be scrolled to its top.
		AppDriver.tap((GridView) sections.getChildAt(0).findViewById(R.id.home_filter_list_item_content_gridview), position);
		// The cast fails if the tap opened any screen other than a note's detail.
		return (BijiDetailFragment) shown(R.id.biji_detail_scrollview);
	}

	/**
	 * Switches to tab 1 and returns only once the user centre is on top and its login layout
	 * exists.
	 */
	private void userTab() {
		// Settling first keeps the home's late answers from landing while the tab changes.
		AppDriver.settled();	// the home answered
		main.setCurrentTab(1);
		AppDriver.waitFor("the user centre", () -> AppDriver.top(main) instanceof UserFragment
				&& main.findViewById(R.id.user_login_relativelayout) != null);
	}

	/** The row of a user list that shows the name. */
	private View row(int list, final String name) {
		// Child rows appear only after the list's answer, so the search over them is repeated
		// inside waitFor rather than done once.
		final ListView rows = ((PullToRefreshListView) AppDriver.view(main, list)).getRefreshableView();
		// A one-element array, because the lambda cannot assign a local; each checked child is
		// stored in it, so once the lambda returns true it holds the matching row.
		final View[] row = new View[1];
		AppDriver.waitFor("the row of " + name, () -> {
			for (int i = 0; i < rows.getChildCount(); i++)
				if (AppDriver.texts(row[0] = rows.getChildAt(i)).contains(name))
					return true;
			return false;
		});
		return row[0];
	}

	private void tapRow(int list, String name) {
		// Uses findViewById rather than AppDriver.view, so the list must already be on screen when
		// this is called.
		ListView rows = ((PullToRefreshListView) main.findViewById(list)).getRefreshableView();
		View row = row(list, name);
		// getPositionForView turns the row into its position in the list, so the item listener
		// gets the same position a real tap would give it.
		rows.performItemClick(row, rows.getPositionForView(row), 0);
	}

	/**
	 * Opens the search from the home, searches for the keyword, opens the user results and waits
	 * for the user list.
	 */
	private void search(String keyword) {
		AppDriver.settled();	// the home answered
		main.mBtnSearch.performClick();
		((EditText) AppDriver.view(main, R.id.search_text_edittext)).setText(keyword);
		main.findViewById(R.id.search_search_textview).performClick();
		AppDriver.view(main, R.id.search_result_user_layout).performClick();
		shown(R.id.userlist_listview);
	}

	/**
	 * Returns the first follow row of uid for friend, or null. Only rows whose gz_type is "3"
	 * count, so the favourites added by favourite(), of types "1" and "2" with friend "0", never
	 * match.
	 */
	private JSONObject follow(String uid, String friend) {
		for (JSONObject row : driver.server.data.where("guanzhu", "gz_uid", uid))
			if (row.optString("gz_type").equals("3") && row.optString("gz_friendid").equals(friend))
				return row;
		return null;
	}

	@Test
	public void aUserIsFollowedFromAUserRowANotesAuthorRowAndHisPage() throws Exception {
		driver.session("1");
		main = driver.launchHome();
		search("zha");
		// The first tap is on zhangsan, user 1 himself.
		row(R.id.userlist_listview, "zhangsan").findViewById(R.id.userlist_list_item_guanzhu_textview).performClick();	// himself: refused
		AppDriver.settled();
		// A refused follow leaves the button at +关注.
		assertTrue(AppDriver.texts(row(R.id.userlist_listview, "zhangsan")).contains("+关注"));
		row(R.id.userlist_listview, "zhajiangmian").findViewById(R.id.userlist_list_item_guanzhu_textview).performClick();
		// The label changes only once the follow request has been answered, so this waits for it.
		AppDriver.waitFor("the follow", () -> AppDriver.texts(row(R.id.userlist_listview, "zhajiangmian")).contains("已关注"));
		assertNotNull(follow("1", "3"));
		// The two Backs leave the user list and the search.
		main.onBackPressed();
		main.onBackPressed();

		openTile(4);	// lisi's 红烧排骨
		assertEquals("关注", text(R.id.biji_detail_created_user_quanzu_textview));
		// The same button follows and then unfollows, and the server row appears and goes away
		// with it.
		main.findViewById(R.id.biji_detail_created_user_quanzu_textview).performClick();
		AppDriver.waitFor("the follow", () -> "取消关注".equals(text(R.id.biji_detail_created_user_quanzu_textview)));
		assertNotNull(follow("1", "2"));
		main.findViewById(R.id.biji_detail_created_user_quanzu_textview).performClick();
		AppDriver.waitFor("no follow", () -> "关注".equals(text(R.id.biji_detail_created_user_quanzu_textview)));
		assertNull(follow("1", "2"));

		// The author's page opens after the unfollow above, so its button starts at 关注 again.
		main.findViewById(R.id.biji_detail_created_user_relativelayout).performClick();
		shown(R.id.ta_de_home_biji_gridview);
		assertEquals("关注", text(R.id.ta_de_home_guanzhu_button_textview));
		main.findViewById(R.id.ta_de_home_guanzhu_button_textview).performClick();
		AppDriver.waitFor("the follow", () -> "取消关注".equals(text(R.id.ta_de_home_guanzhu_button_textview)));
		assertNotNull(follow("1", "2"));
	}

	@Test
	public void aUsersPageFromAnAuthorOrACommentShowsHimAndHisNotesWhichOpen() throws Exception {
		driver.session("1");
		main = driver.launchHome();
		openTile(4);
		main.findViewById(R.id.biji_detail_created_user_relativelayout).performClick();
		TaDeHomeFragment page = (TaDeHomeFragment) shown(R.id.ta_de_home_biji_gridview);
		assertEquals("lisi主页", text(R.id.main_title));
		assertEquals("爱做饭", text(R.id.ta_de_home_user_description_textview));
		// The counts are in the order fans, follows, notes, favourites; the third, 5, matches the
		// five notes in mBranchList.
		assertEquals(List.of("0", "1", "5", "0"), List.of(text(R.id.ta_de_home_fensi_count_textview), text(R.id.ta_de_home_guanzhu_count_textview),
				text(R.id.ta_de_home_biji_count_textview), text(R.id.ta_de_home_shouzang_count_textview)));
		assertEquals("关注", text(R.id.ta_de_home_guanzhu_button_textview));
		assertEquals(5, page.mBranchList.size());
		GridView notes = AppDriver.view(main, R.id.ta_de_home_biji_gridview);
		int first = notes.getNumColumns();	// the positions of the header's row come first
		// With n columns the header's row takes positions 0 to n-1, so first + 1 is the second
		// note.
		AppDriver.tap(notes, first + 1);
		assertEquals("针织开衫叠穿", ((BijiDetailFragment) shown(R.id.biji_detail_scrollview)).mBranch.b_name);
		main.onBackPressed();
		shown(R.id.ta_de_home_biji_gridview);
		// The second Back returns to the note's detail, whose comment list is then used.
		main.onBackPressed();

		shown(R.id.biji_detail_scrollview);
		ListView comments = AppDriver.view(main, R.id.biji_detail_recommend_listview);
		AppDriver.tap(comments, 0);	// zhangsan's
		shown(R.id.ta_de_home_biji_gridview);
		assertEquals("zhangsan主页", text(R.id.main_title));
		assertEquals("喜欢水果", text(R.id.ta_de_home_user_description_textview));
	}

	@Test
	public void theSearchsUsersPageOnWithoutRepeatsAndMyFansAndFollowsListTheirUsers() throws Exception {
		driver.session("1");
		main = driver.launchHome();
		search("zha");
		UserListFragment users = (UserListFragment) AppDriver.top(main);
		assertEquals("zha用户", text(R.id.main_title));
		// Two users match "zha".
		assertEquals(2, users.mUserList.size());
		// Asking for the next page of a two-user result gives the 已经到底了 toast and adds no row.
		AppDriver.lastItemVisible(main.findViewById(R.id.userlist_listview));
		AppDriver.settled();
		assertEquals("已经到底了", ShadowToast.getTextOfLatestToast());
		assertEquals(2, users.mUserList.size());
		tapRow(R.id.userlist_listview, "zhajiangmian");
		shown(R.id.ta_de_home_biji_gridview);
		assertEquals("zhajiangmian主页", text(R.id.main_title));

		userTab();
		// The fan count opens 我的粉丝.
		AppDriver.view(main, R.id.user_friend_cnt_linearlayout).performClick();
		shown(R.id.userlist_listview);
		assertEquals("我的粉丝", text(R.id.main_title));
		assertTrue(AppDriver.texts(row(R.id.userlist_listview, "lisi")).contains("爱做饭"));	// the fan's signature
		tapRow(R.id.userlist_listview, "lisi");
		shown(R.id.ta_de_home_biji_gridview);
		assertEquals("lisi主页", text(R.id.main_title));
		main.onBackPressed();
		shown(R.id.userlist_listview);
		main.onBackPressed();

		// The follow count opens 我关注的人, which for user 1 is empty and shows the empty view and the
		// 没有数据 toast.
		AppDriver.view(main, R.id.user_favorite_cnt_linearlayout).performClick();
		AppDriver.view(main, R.id.emptyView);
		assertEquals("我关注的人", text(R.id.main_title));
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Adds a favourite row for user 1 with the next free gz_id; gz_friendid is "0", so follow()
	 * skips it.
	 */
	private void favourite(String type, String bid, String pid) throws Exception {
		driver.server.data.insert("guanzhu", new JSONObject().put("gz_id", driver.server.data.nextId("guanzhu", "gz_id")).put("gz_type", type)
				.put("gz_uid", "1").put("gz_friendid", "0").put("gz_pid", pid).put("gz_bid", bid).put("gz_time", "1700500000"));
	}

	/** Taps the tab of my favourites, and waits for its grid to show the text. */
	private GridView favourites(int tab, final String shows) {
		// Every tab fills a grid with the same id, so the wait is on the grid's text, which tells
		// whose answer is in.
		AppDriver.tap((HorizontalListView) AppDriver.view(main, R.id.myshouzang_listview), tab);
		AppDriver.waitFor("the favourites " + shows, () -> main.findViewById(R.id.shouzang_list_gridview3) != null
				&& AppDriver.texts(main.findViewById(R.id.shouzang_list_gridview3)).contains(shows));
		return ((PullToRefreshGridView) main.findViewById(R.id.shouzang_list_gridview3)).getRefreshableView();
	}

	@Test
	public void myFavouritesListTheNotesMagazinesVideosAndProductsByTabAndOpenThem() throws Exception {
		// Notes 16 and 18 are favourited with type "2" and product 1 with type "1"; with the
		// seeded data they fill the magazine, video and product tabs.
		favourite("2", "16", "0");
		favourite("2", "18", "0");
		favourite("1", "0", "1");
		driver.session("1");
		main = driver.launchHome();
		userTab();
		AppDriver.view(main, R.id.user_myshouzhang_linearlayout).performClick();
		shown(R.id.shouzang_list_gridview3);
		assertEquals("我的收藏", text(R.id.main_title));
		assertEquals(List.of("笔记", "杂志", "视频", "商品"), AppDriver.texts(main.findViewById(R.id.myshouzang_listview)));
		GridView magazines = favourites(1, "春季餐桌杂志");
		assertEquals(List.of(1, 1), List.of(magazines.getCount(), magazines.getNumColumns()));	// columns as the cells are sized
		assertEquals(1, favourites(2, "三分钟早餐").getCount());
		assertEquals(1, favourites(3, "红富士苹果").getCount());
		GridView notes = favourites(0, "lisi");
		assertEquals(List.of(1, 2), List.of(notes.getCount(), notes.getNumColumns()));
		AppDriver.tap(notes, 0);
		assertEquals("针织开衫叠穿", ((BijiDetailFragment) shown(R.id.biji_detail_scrollview)).mBranch.b_name);
		// The note is in user 1's favourites, so its detail offers 取消收藏.
		assertEquals("取消收藏", text(R.id.biji_detail_shouzang_button_textview));

		main.onBackPressed();
		shown(R.id.shouzang_list_gridview3);
		// The grid is found again after Back, since the old one belongs to the screen that was
		// left.
		notes = favourites(0, "lisi");
		AppDriver.settled();
		View like = notes.getChildAt(0).findViewById(R.id.biji_filter_list_item_list_item_like_imageview);
		// The like view is taken while the server still answers; the server is stopped just before
		// the click.
		driver.server.stop();	// the like's request fails
		like.performClick();
		AppDriver.settled();
		// After the failed request the like can be tapped again.
		assertTrue(like.isEnabled());
	}

	/**
	 * The count sits in the second child of the frame holding the icon, so it depends on that
	 * layout order.
	 */
	private String badge(int icon) {
		ViewGroup frame = (ViewGroup) main.findViewById(icon).getParent();
		return ((TextView) frame.getChildAt(1)).getText().toString();
	}

	@Test
	public void theMessagesCountNewFansCommentsAndLikesAndListThemAndTheSystemsNone() throws Exception {
		driver.session("1");
		main = driver.launchHome();
		userTab();
		AppDriver.view(main, R.id.idNews).performClick();
		shown(R.id.news_fenxi_linearlayout);
		assertEquals("消息", text(R.id.main_title));
		// The badges read fans, comments and likes in that order.
		assertEquals(List.of("1", "2", "3"), List.of(badge(R.id.news_fenxi_imageview), badge(R.id.news_pinglun_imageview), badge(R.id.news_zan_imageview)));

		main.findViewById(R.id.news_fenxi_linearlayout).performClick();
		assertEquals("你最近涨了1个粉丝", text(R.id.my_fensi_count_textview));
		assertTrue(AppDriver.texts(row(R.id.my_fensi_listview, "lisi")).contains("爱做饭"));	// the fan's signature
		tapRow(R.id.my_fensi_listview, "lisi");
		shown(R.id.ta_de_home_biji_gridview);
		assertEquals("lisi主页", text(R.id.main_title));
		main.onBackPressed();
		shown(R.id.my_fensi_listview);
		main.onBackPressed();

		// Waiting for the news screen again after Back before tapping its comment row.
		shown(R.id.news_pinglun_linearlayout);	// the news' lists, which its rows hand on
		main.findViewById(R.id.news_pinglun_linearlayout).performClick();
		final View list = AppDriver.view(main, R.id.my_pinglun_listview);
		// Waits until the commenter, both comment texts and the rows are in.
		AppDriver.waitFor("the comments", () -> AppDriver.texts(list).containsAll(List.of("lisi", "按这个方法终于成功了，谢谢分享。", "白衬衫真的百搭，学到了！")));
		List<String> comments = AppDriver.texts(list);
		assertTrue(comments.get(2).matches("\\d{4}-\\d{2}-\\d{2}"));	// the date of the first
		main.onBackPressed();

		shown(R.id.news_zan_linearlayout);
		main.findViewById(R.id.news_zan_linearlayout).performClick();
		ListView likes = ((PullToRefreshListView) AppDriver.view(main, R.id.my_like_listview)).getRefreshableView();
		// Row 1 must have more than two texts before its name, action and date are read.
		AppDriver.waitFor("the likes' rows", () -> likes.getChildCount() > 1 && AppDriver.texts(likes.getChildAt(1)).size() > 2);
		assertEquals(List.of("lisi", "赞了你的笔记"), AppDriver.texts(likes.getChildAt(1)).subList(0, 2));
		assertTrue(AppDriver.texts(likes.getChildAt(1)).get(2).matches("\\d{4}-\\d{2}-\\d{2}"));
		AppDriver.tap(likes, 3);	// 8, the oldest like
		BijiDetailFragment detail = (BijiDetailFragment) shown(R.id.biji_detail_scrollview);
		String root = driver.server.getRootUrl() + "/Public/images/";
		// The detail's slider lists note 8's three images under the server's /Public/images/ path.
		assertEquals(List.of(root + "n8.png", root + "n8_2.png", root + "n8_3.png"), detail.sliderImageList);
		main.onBackPressed();
		shown(R.id.my_like_listview);
		main.onBackPressed();

		// The system messages are empty for user 1, so only the empty view shows.
		AppDriver.view(main, R.id.news_system_infomation).performClick();
		AppDriver.view(main, R.id.emptyView);
		assertEquals("系统消息", text(R.id.main_title));
	}

	@Test
	public void theNewsCountsOnlyRecentFollowsAndOthersLikesOnMyNotesAndHidesAnEmptyCount() throws Exception {
		// Moves follow 1 back 31 days, so it no longer counts as a new fan.
		driver.server.data.find("guanzhu", "gz_id", "1").put("gz_time", String.valueOf(Long.parseLong(Data.now()) - 31 * 86400));
		// Three copies of like 1: by user 3 on note 9, by user 1 on note 9, by user 3 on note 12.
		// Only the first is another user's like on user 1's note (user 1's own like, and a like on
		// lisi's note 12, do not count), so the like badge goes from 3 to 4 and the comment badge
		// stays at 2.
		JSONObject like = driver.server.data.find("recommends", "brid", "1");
		driver.server.data.insert("recommends", new JSONObject(like.toString()).put("brid", "20").put("uid", "3").put("bid", "9"));
		driver.server.data.insert("recommends", new JSONObject(like.toString()).put("brid", "21").put("uid", "1").put("bid", "9"));
		driver.server.data.insert("recommends", new JSONObject(like.toString()).put("brid", "22").put("uid", "3").put("bid", "12"));
		driver.session("1");
		main = driver.launchHome();
		userTab();
		AppDriver.view(main, R.id.idNews).performClick();
		shown(R.id.news_fenxi_linearlayout);
		ViewGroup fans = (ViewGroup) main.findViewById(R.id.news_fenxi_imageview).getParent();
		// With no recent fan the fan badge is hidden rather than showing 0.
		assertEquals(View.GONE, fans.getChildAt(1).getVisibility());
		assertEquals(List.of("2", "4"), List.of(badge(R.id.news_pinglun_imageview), badge(R.id.news_zan_imageview)));
	}

	@Test
	public void myCommentsFromTheUserCentreListMyCommentedNotesWhichOpen() throws Exception {
		driver.session("1");
		main = driver.launchHome();
		userTab();
		// The comment count of the user centre opens 评论, the list of the notes user 1 commented
		// on.
		main.findViewById(R.id.user_recommend_cnt_linearlayout).performClick();
		assertEquals("评论", text(R.id.main_title));
		tapRow(R.id.my_pinglun_listview, "看起来好香，周末试试。");
		assertEquals("红烧排骨", ((BijiDetailFragment) shown(R.id.biji_detail_scrollview)).mBranch.b_name);
	}
}
