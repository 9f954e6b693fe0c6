package com.branevel.haitao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.fragment.BijiBianjiFragment;
import com.branevel.haitao.fragment.HomeFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {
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
	public void thePenPublishesANoteWithItsPhotoCategoryAndLabel() throws Exception {
		driver.session("1");
		final MainActivity main = driver.launchHome();
		main.findViewById(R.id.main_bijibianji_imageview).performClick();
		assertTrue(AppDriver.top(main) instanceof BijiBianjiFragment);
		AppDriver.view(main, R.id.rightBtn_send_textview).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		((EditText) main.findViewById(R.id.edTitle)).setText("我的新笔记");
		((EditText) main.findViewById(R.id.etLabel1)).setText("早餐");
		main.findViewById(R.id.rightBtn_send_textview).performClick();
		assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.btnSelectCategory).performClick();
		final ListView categories = AppDriver.waitForDialogList(R.id.biji_bianji_category_list_listview);
		for (int i = 0; i < categories.getChildCount(); i++) {
			TextView name = (TextView) categories.getChildAt(i).findViewById(R.id.bji_bianji_category_list_item_text_textview);
			if (name != null && name.getText().toString().equals("上衣"))
				categories.getChildAt(i).findViewById(R.id.bji_bianji_category_list_item_checkbox).performClick();
		}
		assertEquals("上衣", ((TextView) main.findViewById(R.id.tvCategory)).getText().toString());
		main.findViewById(R.id.rightBtn_send_textview).performClick();
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.btnSelectImage).performClick();	// the camera, then the crop
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(camera, MainActivity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/photo.jpg")));
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(main).receiveResult(crop, MainActivity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
		AppDriver.waitFor("the uploaded photo", () -> main.findViewById(R.id.imgListView).isShown());

		main.findViewById(R.id.rightBtn_send_textview).performClick();
		AppDriver.waitFor("the note", () -> driver.server.data.find("branches", "b_name", "我的新笔记") != null);
		JSONObject note = driver.server.data.find("branches", "b_name", "我的新笔记");
		assertEquals("1", note.getString("uid"));
		assertEquals("24", note.getString("cid"));
		assertEquals("早餐", note.getString("keyword1"));
		assertTrue(note.getString("b_largeimage").startsWith("/Uploads/"));
		AppDriver.waitFor("the home again", () -> AppDriver.top(main) instanceof HomeFragment);
	}
}
