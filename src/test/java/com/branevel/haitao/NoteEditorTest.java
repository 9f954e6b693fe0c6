/*
 * Tests the note editor that the home's pen button opens: its validation toasts, the category
 * dialog, photos from the camera or the device library with their crops and uploads, and
 * publishing to the driver's server. Photos arrive by handing results back with receiveResult, in
 * the order the editor starts activities for result, so each test reads
 * getNextStartedActivityForResult in that same order. The helpers category, library and notes
 * bundle the longer flows on screen. Once a note is published, the tests read its branches row and
 * find it again through the user tab's list and through the search.
 */
package com.branevel.haitao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.fragment.BijiBianjiFragment;
import com.branevel.haitao.fragment.BijiListFragment;
import com.branevel.haitao.fragment.HomeFragment;
import com.branevel.haitao.network.object.Branch;
import com.branevel.haitao.widget.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {
	/**
	 * Created before each test and stopped after it; its session and server rows set what the
	 * editor sees and keep what it publishes.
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

	/** Ticks the category in the editor's category dialog. */
	private static void category(MainActivity main, String name) {
		AppDriver.settled();	// the categories' answer, which the dialog lists
		main.findViewById(R.id.btnSelectCategory).performClick();
		final ListView categories = AppDriver.waitForDialogList(R.id.biji_bianji_category_list_listview);
		// Only rows the dialog has laid out are children, so the wanted category must be among
		// them; a row without the text view is skipped.
		for (int i = 0; i < categories.getChildCount(); i++) {
			TextView text = (TextView) categories.getChildAt(i).findViewById(R.id.bji_bianji_category_list_item_text_textview);
			if (text != null && text.getText().toString().equals(name))
				categories.getChildAt(i).findViewById(R.id.bji_bianji_category_list_item_checkbox).performClick();
		}
	}

	/** The names of the notes of the list screen on top, once its first page is in. */
	private static List<String> notes(MainActivity main) {
		AppDriver.view(main, R.id.contentList);
		AppDriver.settled();
		List<String> names = new ArrayList<>();
		// The cast holds only when a BijiListFragment is on top; the names come in the order of
		// its mBranchList.
		for (Branch note : ((BijiListFragment) AppDriver.top(main)).mBranchList)
			names.add(note.b_name);
		return names;
	}

	/** Ticks the device's four images in the photo library's picker, and returns its grid. */
	private static GridView library(MainActivity main) throws Exception {
		main.findViewById(R.id.btnSelectImage).performClick();
		// Item 1 of the source dialog is the library; the camera is item 0, as the first test uses
		// it.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		// The pick intent names no activity class, so the class is looked up through the package
		// manager and started directly.
		Class<? extends Activity> picker = Class.forName(main.getPackageManager().resolveActivity(pick, 0).activityInfo.name).asSubclass(Activity.class);
		Activity library = Robolectric.buildActivity(picker, new Intent(pick)).setup().get();
		GridView grid = (GridView) library.findViewById(R.id.gridGallery);
		// The four images counted here are the ones the second test inserts into MediaStore.
		assertEquals(4, grid.getCount());
		for (int i = 0; i < 4; i++)
			AppDriver.tap(grid, i);
		library.findViewById(R.id.btnGalleryOk).performClick();
		// Hands the picker's result back to the editor as if it had returned by itself.
		shadowOf(main).receiveResult(pick, shadowOf(library).getResultCode(), shadowOf(library).getResultIntent());
		// Returned so the caller can check that each crop starts from the grid's image paths.
		return grid;
	}

	@Test
	public void thePenPublishesANoteWithItsPhotoCategoryAndLabel() throws Exception {
		driver.session("1");
		final MainActivity main = driver.launchHome();
		main.findViewById(R.id.main_bijibianji_imageview).performClick();
		assertTrue(AppDriver.top(main) instanceof BijiBianjiFragment);
		AppDriver.view(main, R.id.rightBtn_send_textview).performClick();
		// The checks come in a fixed order: title, label, category, then image, each with its own
		// toast.
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		((EditText) main.findViewById(R.id.edTitle)).setText("我的新笔记");
		main.findViewById(R.id.rightBtn_send_textview).performClick();
		assertEquals("请输入标签", ShadowToast.getTextOfLatestToast());
		((EditText) main.findViewById(R.id.etLabel1)).setText("早餐");
		main.findViewById(R.id.rightBtn_send_textview).performClick();
		assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());

		category(main, "上衣");
		assertEquals("上衣", ((TextView) main.findViewById(R.id.tvCategory)).getText().toString());
		main.findViewById(R.id.rightBtn_send_textview).performClick();
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.btnSelectImage).performClick();	// the camera, then the crop
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		// The camera's result leads the editor to ask for a crop next.
		shadowOf(main).receiveResult(camera, MainActivity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/photo.jpg")));
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop is answered with a bitmap in the "data" extra, which the editor then uploads.
		shadowOf(main).receiveResult(crop, MainActivity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
		AppDriver.waitFor("the uploaded photo", () -> main.findViewById(R.id.imgListView).isShown());

		main.findViewById(R.id.rightBtn_send_textview).performClick();
		AppDriver.waitFor("the note", () -> driver.server.data.find("branches", "b_name", "我的新笔记") != null);
		JSONObject note = driver.server.data.find("branches", "b_name", "我的新笔记");
		assertEquals("1", note.getString("uid"));
		// The category ticked in the dialog is saved as cid 24, the first label as keyword1 and
		// the photo as a path under /Uploads/.
		assertEquals("24", note.getString("cid"));
		assertEquals("早餐", note.getString("keyword1"));
		assertTrue(note.getString("b_largeimage").startsWith("/Uploads/"));
		AppDriver.waitFor("the home again", () -> AppDriver.top(main) instanceof HomeFragment);

		AppDriver.settled();
		main.findViewById(R.id.main_bijibianji_imageview).performClick();	// the next note: no category, no labels
		// A new editor starts with an empty label; the category toast below shows it starts
		// without a category too.
		assertEquals("", ((EditText) AppDriver.view(main, R.id.etLabel1)).getText().toString());
		((EditText) main.findViewById(R.id.edTitle)).setText("第二篇");
		((EditText) main.findViewById(R.id.etLabel1)).setText("午餐");
		main.findViewById(R.id.rightBtn_send_textview).performClick();
		assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
		main.onBackPressed();
		AppDriver.view(main, R.id.home_filter_listview);
		AppDriver.settled();
		// The note must show in the user tab's list of notes and in the search results.
		main.setCurrentTab(1);
		AppDriver.view(main, R.id.user_bisi_cnt_linearlayout).performClick();
		assertTrue(notes(main).contains("我的新笔记"));
		main.setCurrentTab(0);
		AppDriver.view(main, R.id.home_filter_listview);
		AppDriver.settled();	// the home's answers, before it is left
		main.mBtnSearch.performClick();
		((EditText) AppDriver.view(main, R.id.search_text_edittext)).setText("新笔记");
		main.findViewById(R.id.search_search_textview).performClick();
		AppDriver.view(main, R.id.search_result_biji_layout).performClick();
		assertEquals(List.of("我的新笔记"), notes(main));
	}

	@Test
	public void theLibrarysPhotosFillTheThreeSlotsWhichARemovalShiftsDown() throws Exception {
		// Four images go into MediaStore, so the library grid has exactly four to tick.
		for (int i = 1; i <= 4; i++) {	// the device's images
			ContentValues image = new ContentValues();
			image.put(MediaStore.Images.Media.DISPLAY_NAME, i + ".jpg");
			image.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		}
		driver.session("1");
		final MainActivity main = driver.launchHome();
		main.findViewById(R.id.main_bijibianji_imageview).performClick();
		AppDriver.view(main, R.id.edTitle);
		((EditText) main.findViewById(R.id.edTitle)).setText("三张照片");
		((EditText) main.findViewById(R.id.etLabel1)).setText("照片");
		category(main, "上衣");

		library(main);	// all four ticked: the first photo's crop, and the second's cancelled
		final HorizontalListView thumbnails = (HorizontalListView) main.findViewById(R.id.imgListView);
		// The first crop is answered and uploaded; the second is cancelled, which leaves one
		// thumbnail.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, MainActivity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
		AppDriver.waitFor("upload 1", () -> thumbnails.getAdapter() != null && thumbnails.getAdapter().getCount() == 1);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, MainActivity.RESULT_CANCELED, null);

		GridView grid = library(main);	// all four again: the two free slots' crops from the first photo on
		for (int i = 0; i < 2; i++) {	// each uploaded before the next
			Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
			// The crops start again from the grid's first image, i = 0 giving the first path.
			assertEquals(Uri.fromFile(new File((String) grid.getItemAtPosition(i))), crop.getData());
			shadowOf(main).receiveResult(crop, MainActivity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
			// A copy the lambda can capture: 2 after the first pass and 3 after the second,
			// counting the earlier upload.
			final int uploaded = i + 2;
			AppDriver.waitFor("upload " + uploaded, () -> thumbnails.getAdapter() != null && thumbnails.getAdapter().getCount() == uploaded);
		}
		// Every request left in the queue is drained, and none may be a crop, since three slots
		// are already full.
		for (ShadowActivity.IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; )
			assertNotEquals("com.android.camera.action.CROP", next.intent.getAction());	// no fourth
		// The select button hides once three photos are in and returns after one is removed.
		assertFalse(main.findViewById(R.id.btnSelectImage).isShown());

		thumbnails.getChildAt(2).findViewById(R.id.ivCloseImage).performClick();
		AppDriver.waitFor("two thumbnails", () -> thumbnails.getChildCount() == 2);
		assertTrue(main.findViewById(R.id.btnSelectImage).isShown());
		// Removing the first thumbnail leaves a single photo of the three.
		thumbnails.getChildAt(0).findViewById(R.id.ivCloseImage).performClick();
		AppDriver.waitFor("one thumbnail", () -> thumbnails.getChildCount() == 1);

		main.findViewById(R.id.rightBtn_send_textview).performClick();
		AppDriver.waitFor("the note", () -> driver.server.data.find("branches", "b_name", "三张照片") != null);
		JSONObject note = driver.server.data.find("branches", "b_name", "三张照片");
		// The one photo left fills b_largeimage; the other two slots are sent as empty strings.
		assertEquals(List.of("/Uploads/branch/1_2.jpg", "", ""),
				List.of(note.getString("b_largeimage"), note.getString("b_largeimage2"), note.getString("b_largeimage3")));
	}
}
