/*
 * Drives the note detail screen, BijiDetailFragment, opening a note either by tapping a tile of
 * the notes home's first section or by pushing the fragment with a bid, as a banner link does.
 * Both routes end in shown, which waits for the detail's scroll view, lets pending answers arrive
 * and returns the fragment on top. Tests then check texts, visibility and image resources on
 * screen, and read the server's rows through the driver to confirm likes, comments and favourites.
 * The main field is set by each test's launch before any helper runs, and WXAPIFactory.sent is
 * emptied before each test so the share checks count only their own requests.
 */
package com.branevel.haitao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.fragment.BijiDetailFragment;
import com.branevel.haitao.widget.HorizontalListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A note's detail: its layout per type, likers, comments, related notes, likes, favourites and sharing. */
@RunWith(RobolectricTestRunner.class)
public class NoteDetailTest {
	/**
	 * Created before each test and stopped after it; it gives access to the server's rows and the
	 * session.
	 */
	private AppDriver driver;
	/**
	 * Assigned by each test from launchHome or launch; every helper reads it, so none of them may
	 * be called before the launch.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		// A static list of the requests sent to WeChat; clearing it lets the share test expect
		// exactly two.
		WXAPIFactory.sent.clear();
	}

	@After
	public void tearDown() {
		AppDriver.settled();	// no answer left on its way to the next test's screens
		driver.stop();
	}

	private String text(int id) {
		// Reads a TextView's text through AppDriver.view, which the tests also use to reach a view
		// by id before acting on it.
		return ((TextView) AppDriver.view(main, id)).getText().toString();
	}

	/** The tiles of the notes home's first section: 8, 9, 10, 11, 12, 13, 14, 15 and 8 again. */
	private GridView tiles() {
		final ListView sections = AppDriver.view(main, R.id.home_filter_listview);
		// Row 0 of the section list holds the first section's grid of tiles.
		return (GridView) sections.getChildAt(0).findViewById(R.id.home_filter_list_item_content_gridview);
	}

	/** Opens the note of the first section's tile, and waits for its detail and states. */
	private BijiDetailFragment openTile(int position) {
		AppDriver.tap(tiles(), position);
		return shown();
	}

	/** Opens the note as a banner's link opens it, by its bid. */
	private BijiDetailFragment open(int bid) {
		push(bid);
		return shown();
	}

	/** Pushes the note's detail by its bid, which has asked for the note on return. */
	private void push(int bid) {
		AppDriver.settled();	// the screen below answered
		BijiDetailFragment detail = new BijiDetailFragment();
		// Set before the push, in the same way the fragment is configured for a banner's link.
		detail.mbShowTabBar = false;
		detail.bid = bid;
		main.pushFragments(main.mCurrentTab, detail, false, true);
		// Runs the transaction now, so the detail is already in place when a caller presses back
		// or deletes its note.
		main.getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * Waits for the detail's scroll view, then for the note's answers, and returns the top
	 * fragment; the cast fails when something else is on top.
	 */
	private BijiDetailFragment shown() {
		AppDriver.view(main, R.id.biji_detail_scrollview);
		AppDriver.settled();
		return (BijiDetailFragment) AppDriver.top(main);
	}

	private boolean hasImage(View view, int drawable) {
		// Compares the resource id the drawable was made from, so the check fails when the view is
		// not an ImageView.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == drawable;
	}

	/**
	 * Comments share the recommends table with likes (see the search by br_commendtext below), so
	 * only a row with br_like "1" for this uid counts; null means no like was found.
	 */
	private JSONObject like(String uid, String bid) {
		for (JSONObject row : driver.server.data.where("recommends", "bid", bid))
			if (row.optString("uid").equals(uid) && row.optString("br_like").equals("1"))
				return row;
		return null;
	}

	@Test
	public void aTilesNoteShowsItsAuthorLikersCommentsAndRelatedNotesWhichOpen() {
		main = driver.launchHome();
		AppDriver.notesHome(main);
		// Tile 0 is note 8, by the order given above.
		openTile(0);
		assertEquals("笔记详情", text(R.id.main_title));
		assertEquals("zhangsan", text(R.id.biji_detail_created_user_name_textview));
		assertEquals("1人已赞", text(R.id.biji_detail_like_count_textview1));
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.biji_detail_liked_users_firstrow_linearlayout)).getChildCount());
		List<String> comments = AppDriver.texts(main.findViewById(R.id.biji_detail_recommend_listview));
		assertTrue(comments.containsAll(List.of("lisi", "白衬衫真的百搭，学到了！")));
		assertEquals(List.of("穿搭", "衬衫", "春季"), AppDriver.texts(main.findViewById(R.id.biji_detail_keyword_container_linearlayout)));

		HorizontalListView related = (HorizontalListView) main.findViewById(R.id.biji_detail_relative_horizontallistview);
		// Exactly one related note, so the empty view stays hidden.
		assertEquals(1, related.getAdapter().getCount());
		assertFalse(main.findViewById(R.id.emptyView).isShown());
		AppDriver.tap(related, 0);
		// The related note opens its own detail, with its own name and author.
		assertEquals("针织开衫叠穿", shown().mBranch.b_name);
		assertEquals("lisi", text(R.id.biji_detail_created_user_name_textview));
	}

	@Test
	public void theDetailLaysOutAPhotoNoteAMagazineAndAVideoEachItsWay() throws Exception {
		main = driver.launchHome();
		open(8);	// three photos: the slider with its dots
		assertNotNull(((ViewPager) main.findViewById(R.id.fragment_biji_detail_vp_slider)).getAdapter());
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.fragment_biji_detail_ll_dot_list)).getChildCount());
		// With a slider, the single-image view is INVISIBLE rather than GONE, so it still keeps
		// its place in the layout.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.imageView).getVisibility());
		assertTrue(main.findViewById(R.id.biji_detail_created_user_relativelayout).isShown());
		assertFalse(main.findViewById(R.id.webView).isShown());
		assertFalse(main.findViewById(R.id.biji_detail_nameformagazine_linaearlayout).isShown());

		open(12);	// one photo: the image alone
		assertTrue(main.findViewById(R.id.imageView).isShown());
		// A one-photo note leaves the slider without an adapter.
		assertNull(((ViewPager) main.findViewById(R.id.fragment_biji_detail_vp_slider)).getAdapter());

		open(16);	// a magazine: its page
		assertEquals("杂志详情", text(R.id.main_title));
		assertEquals("春季餐桌杂志", text(R.id.biji_detail_nameformagazine_name_textveiw));
		assertEquals(driver.server.getRootUrl() + "/Public/html/magazine16.html", shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(main.findViewById(R.id.webView).isShown());
		assertFalse(main.findViewById(R.id.fragment_biji_detail_slider_container).isShown());
		assertFalse(main.findViewById(R.id.biji_detail_created_user_relativelayout).isShown());
		// A magazine hides the author block and the body text, which a video still shows.
		assertFalse(main.findViewById(R.id.biji_detail_text_textview).isShown());

		open(19);	// a video: its player
		assertEquals("视频详情", text(R.id.main_title));
		assertEquals("手工饺子", text(R.id.biji_detail_nameforvideo_textview));
		assertEquals(driver.server.getRootUrl() + "/video/v19.mp4", shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(main.findViewById(R.id.webView).isShown());
		assertFalse(main.findViewById(R.id.fragment_biji_detail_slider_container).isShown());
		assertFalse(main.findViewById(R.id.biji_detail_created_user_relativelayout).isShown());
		assertTrue(main.findViewById(R.id.biji_detail_text_textview).isShown());

		// Pushing 8 and going back at once checks that its late answer does not overwrite the
		// video's title below it.
		push(8);
		main.onBackPressed();	// left before the note came
		main.getSupportFragmentManager().executePendingTransactions();
		AppDriver.settled();
		assertEquals("视频详情", text(R.id.main_title));
		// With note 13's row gone, its detail never shows its scroll view.
		driver.server.data.delete("branches", driver.server.data.find("branches", "bid", "13"));	// a link's note, deleted since
		push(13);
		AppDriver.settled();
		assertFalse(main.findViewById(R.id.biji_detail_scrollview).isShown());
	}

	@Test
	public void theButtonsStartAsTheServerAnswersTheLikeFollowAndFavourite() throws Exception {
		driver.session("2");	// liked 8, follows its author and has no favourite
		main = driver.launchHome();
		open(8);
		// A disabled like button marks a note the user has already liked.
		assertFalse(main.findViewById(R.id.biji_detail_like_button_textview).isEnabled());
		assertEquals("取消关注", text(R.id.biji_detail_created_user_quanzu_textview));
		assertEquals("收藏", text(R.id.biji_detail_shouzang_button_textview));

		driver.session("1");	// liked 12, follows nobody, has 13 as a favourite
		// A second launch under the other session, so the buttons are read anew from the server's
		// answers.
		main = driver.launch();
		open(13);
		assertTrue(main.findViewById(R.id.biji_detail_like_button_textview).isEnabled());
		assertEquals("关注", text(R.id.biji_detail_created_user_quanzu_textview));
		assertEquals("取消收藏", text(R.id.biji_detail_shouzang_button_textview));
	}

	@Test
	public void aNoteIsLikedOnItsTileAndOnItsDetailOnce() throws Exception {
		driver.session("1");
		main = driver.launchHome();
		AppDriver.notesHome(main);
		// With tiles 8, 9, 10, 11, 12, ..., child 4 is note 12 and child 3 is note 11.
		View liked = tiles().getChildAt(4).findViewById(R.id.biji_filter_list_item_list_item_like_imageview);	// 12
		// Session 1 has liked 12 already, so its button is disabled and shows the "on" image.
		assertFalse(liked.isEnabled());
		assertTrue(hasImage(liked, R.drawable.ic_biji_like_on));
		final View tile = tiles().getChildAt(3);	// 11
		tile.findViewById(R.id.biji_filter_list_item_list_item_like_imageview).performClick();
		// The button turns disabled only once the server has answered the like.
		AppDriver.waitFor("the like", () -> !tile.findViewById(R.id.biji_filter_list_item_list_item_like_imageview).isEnabled());
		assertNotNull(like("1", "11"));
		assertEquals("1", ((TextView) tile.findViewById(R.id.biji_filter_list_item_list_item_like_number_textview)).getText().toString());
		assertTrue(hasImage(tile.findViewById(R.id.biji_filter_list_item_list_item_like_small_imageview), R.drawable.ic_biji_like_small_on));

		openTile(1);	// 9
		final View button = main.findViewById(R.id.biji_detail_like_button_textview);
		// The listener is set only after the like's state arrives; a click before that would find
		// no listener and do nothing.
		AppDriver.waitFor("the like's state", () -> shadowOf(button).getOnClickListener() != null);
		button.performClick();
		AppDriver.settled();
		assertNotNull(like("1", "9"));
		// After a like on the detail, the button is disabled, the count reads one and one liker
		// shows in the first row.
		assertFalse(main.findViewById(R.id.biji_detail_like_button_textview).isEnabled());
		assertEquals("1人已赞", text(R.id.biji_detail_like_count_textview1));
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.biji_detail_liked_users_firstrow_linearlayout)).getChildCount());
	}

	@Test
	public void anEmptyCommentIsRefusedAndASentOneShowsInTheList() throws Exception {
		driver.session("1");
		main = driver.launchHome();
		open(8);
		main.findViewById(R.id.biji_detail_pinglun_tijiao_textview).performClick();
		// An empty comment box is refused with a toast, before any request.
		assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());
		((EditText) main.findViewById(R.id.biji_detail_pinglun_edittext)).setText("下次也试试");
		main.findViewById(R.id.biji_detail_pinglun_tijiao_textview).performClick();
		AppDriver.settled();
		// Once the comment is sent, the box is cleared and the comment joins the list above the
		// earlier one.
		assertEquals("", text(R.id.biji_detail_pinglun_edittext));
		List<String> comments = AppDriver.texts(main.findViewById(R.id.biji_detail_recommend_listview));
		assertTrue(comments.containsAll(List.of("zhangsan", "下次也试试", "lisi", "白衬衫真的百搭，学到了！")));
		JSONObject comment = driver.server.data.find("recommends", "br_commendtext", "下次也试试");
		assertEquals("1", comment.getString("uid"));
		assertEquals("8", comment.getString("bid"));
	}

	@Test
	public void theFavouriteButtonSavesAndRemovesTheFavouriteOnTheServer() throws Exception {
		driver.session("1");
		main = driver.launchHome();
		open(8);
		main.findViewById(R.id.biji_detail_shouzang_button_textview).performClick();
		AppDriver.waitFor("the favourite", () -> "取消收藏".equals(text(R.id.biji_detail_shouzang_button_textview)));
		// A favourite is stored as a guanzhu row with gz_type "2" for the session's user.
		JSONObject favourite = driver.server.data.find("guanzhu", "gz_bid", "8");
		assertEquals("1", favourite.getString("gz_uid"));
		assertEquals("2", favourite.getString("gz_type"));

		// Reopening reads the favourite's state from the server, not from the previous screen.
		open(8);	// the state comes back from the server
		assertEquals("取消收藏", text(R.id.biji_detail_shouzang_button_textview));
		main.findViewById(R.id.biji_detail_shouzang_button_textview).performClick();
		AppDriver.waitFor("no favourite", () -> "收藏".equals(text(R.id.biji_detail_shouzang_button_textview)));
		// Removing the favourite deletes its guanzhu row.
		assertNull(driver.server.data.find("guanzhu", "gz_bid", "8"));
	}

	@Test
	public void aNoteIsSharedToAWeChatChatAndToTheMoments() {
		main = driver.launchHome();
		open(8);
		// The right button opens the share menu; it is opened again for the second item, so the
		// menu is evidently closed by the first share.
		main.mRightBtn.performClick();
		assertTrue(main.mPopupShareMenu.isShowing());
		main.mPopupShareMenu.getContentView().findViewById(R.id.shareFriend).performClick();
		main.mRightBtn.performClick();
		main.mPopupShareMenu.getContentView().findViewById(R.id.shareFriendGroup).performClick();

		// One request per share: index 0 is the chat, index 1 the moments.
		assertEquals(2, WXAPIFactory.sent.size());
		SendMessageToWX.Req chat = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		assertEquals("春日白衬衫穿搭", chat.message.title);
		assertEquals("一件白衬衫配牛仔裤，再加一双小白鞋，清爽又好看。", chat.message.description);
		// The shared page's URL carries the note's id as pid.
		assertEquals(driver.server.getRootUrl() + "/index.php/home/index/branch.html?pid=8",
				((WXWebpageObject) chat.message.mediaObject).webpageUrl);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.sent.get(1)).scene);
	}
}
