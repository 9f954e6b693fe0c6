/*
 * Runs the account screens of the app under Robolectric against the driver's server, whose data
 * the tests read and change directly to set cases up and to check what the app sent. Each test
 * starts with a new driver and a null QQ account, and tearDown puts back System.out, which the SMS
 * tests replace to capture codes. Steps that depend on an answer go through AppDriver.waitFor with
 * a condition, and toast() both waits for a text and clears the toast record, so a later check
 * cannot match an earlier toast.
 */
package com.branevel.haitao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.app.HaitaoApp;
import com.branevel.haitao.fragment.HomeFragment;
import com.branevel.haitao.fragment.ModifyPasswordFragment;
import com.branevel.haitao.fragment.MoreSettingFragment;
import com.branevel.haitao.fragment.TuijianFragment;
import com.branevel.haitao.fragment.UserBindFragment;
import com.branevel.haitao.fragment.UserFragment;
import com.branevel.haitao.fragment.UserInfoFragment;
import com.branevel.haitao.fragment.UserSignInFragment;
import com.branevel.haitao.fragment.UserSignUpFragment;
import com.branevel.haitao.fragment.WebViewFragment;
import com.branevel.haitao.utils.Global;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private AppDriver driver;
	private MainActivity main;
	/**
	 * Captured before any test replaces System.out, so tearDown can restore it and watchSms can
	 * still echo to it.
	 */
	private final PrintStream console = System.out;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		// With a null account the QQ sign-in cancels, as
		// qqSignsInAsTheQQUserAndACancelLeavesTheUserSignedOut shows; clearing it keeps one test's
		// account from signing the next test in.
		Tencent.account = null;
	}

	@After
	public void tearDown() {
		System.setOut(console);
		driver.stop();
	}

	private void type(int id, String text) {
		((EditText) AppDriver.view(main, id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) AppDriver.view(main, id)).getText().toString();
	}

	private void toast(final String text) {
		AppDriver.waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		// After the reset, two checks in a row for the same text need two toasts.
		ShadowToast.reset();
	}

	/** The user tab, waiting for the signed-in user centre's user when there is one. */
	private void userTab() {
		// Tab 1 is the user tab; the wait needs both the UserFragment on top and its sign-in
		// layout in the view.
		main.setCurrentTab(1);
		AppDriver.waitFor("the user centre", () -> AppDriver.top(main) instanceof UserFragment
				&& main.findViewById(R.id.user_login_relativelayout) != null);
		// Signed in, the centre loads the user from the server, so the wait holds until that
		// user's name is on screen.
		if (Global.isLogined())
			AppDriver.waitFor("the user", () -> main.mUser != null && main.mUser.u_name != null
					&& text(R.id.user_username_textview).equals(main.mUser.u_name));
	}

	/**
	 * No wait here: each caller either expects a toast or waits for the session.
	 */
	private void signIn(String user, String password) {
		type(R.id.idUserId, user);
		type(R.id.idPassword, password);
		main.findViewById(R.id.idSignInlinearLayout).performClick();
	}

	@Test
	public void theUserCentreShowsTheUsersCountsPointsAndOrderBadges() throws Exception {
		// Session 1 is the user zhangsan, as the next assert checks.
		driver.session("1");
		main = driver.launchHome();
		userTab();
		assertEquals("zhangsan", text(R.id.user_username_textview));
		assertEquals(main.mUser.u_point, text(R.id.user_point_textview));
		assertEquals(main.mUser.fensi_cnt, text(R.id.user_friend_cnt_textview));
		assertTrue(AppDriver.texts(main.findViewById(R.id.user_weizhifu_linearlayout)).contains(main.mUser.ready_order_cnt));

		main.findViewById(R.id.user_client_phone_linearlayout).performClick();
		// The service phone is dialled through a tel: URI.
		assertEquals("tel:4008001234", shadowOf(main).getNextStartedActivity().getDataString());
		main.findViewById(R.id.user_jifenshangcheng_linearlayout).performClick();
		AppDriver.waitFor("the points mall", () -> "积分商品".equals(text(R.id.main_title)));
	}

	@Test
	public void theRefreshShowsEachOrderCountOnceAndNoneForZero() throws Exception {
		driver.session("1");
		main = driver.launchHome();
		userTab();
		// The count before the refresh, so the wait below can tell when the new answer has
		// arrived.
		final String paid = main.mUser.process_order_cnt;
		// One unpaid order: the badge shows the count before its caption.
		assertEquals(List.of("1", "未付款"), AppDriver.texts(main.findViewById(R.id.user_weizhifu_linearlayout)));
		// Marking order 1 paid in the server data moves it from the unpaid count to the paid one.
		driver.server.data.find("orders", "oid", "1").put("orderstatus", "1");	// paid meanwhile

		main.findViewById(R.id.user_refresh_imageview).performClick();
		AppDriver.waitFor("the new counts", () -> !paid.equals(main.mUser.process_order_cnt));
		// With no unpaid orders the badge shows only its caption, not a "0".
		assertEquals(List.of("未付款"), AppDriver.texts(main.findViewById(R.id.user_weizhifu_linearlayout)));
		assertEquals(List.of(main.mUser.process_order_cnt, "已付款"), AppDriver.texts(main.findViewById(R.id.user_yizhifu_linearlayout)));
	}

	@Test
	public void signedOutTheUserCentreOffersTheSignIn() {
		main = driver.launchHome();
		userTab();
		assertTrue(main.findViewById(R.id.user_login_relativelayout).isShown());
		main.findViewById(R.id.user_login_imageview).performClick();
		// The sign-in replaces the fragment at once, so no wait is needed.
		assertTrue(AppDriver.top(main) instanceof UserSignInFragment);
	}

	@Test
	public void signInChecksItsFieldsAndTheServersAnswerAndKeepsTheSession() {
		main = driver.launchHome();
		main.mRightBtn.performClick();	// my orders, behind the sign-in
		// Too short a name and too short a password are refused before anything is sent; the
		// unknown user and the wrong password come back from the server.
		signIn("ab", "123456");
		toast("用户名长度为3到20位");
		signIn("zhangsan", "123");
		toast("密码至少6位");
		signIn("nobody", "123456");
		toast("用户不存在");
		signIn("zhangsan", "654321");
		toast("密码不正确");

		// The phone number of user 1 is accepted in the user field.
		signIn("13800000001", "123456");	// the phone signs in too
		AppDriver.waitFor("the session", Global::isLogined);
		// The sign-in stores the uid under "user_id" in the config.
		assertEquals("1", HaitaoApp.config().getString("user_id", ""));
		// A new launch takes the session back from the config.
		main = driver.launch();	// a restart keeps it
		assertTrue(Global.isLogined());
		assertEquals("1", Global.uid);
	}

	@Test
	public void qqSignsInAsTheQQUserAndACancelLeavesTheUserSignedOut() throws Exception {
		main = driver.launchHome();
		userTab();
		main.findViewById(R.id.user_login_imageview).performClick();
		AppDriver.view(main, R.id.signin_qq_logn_imageview).performClick();
		// With no QQ account the sign-in's dialog closes and nobody is signed in.
		AppDriver.waitFor("the cancel", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(Global.isLogined());

		// The QQ profile the sign-in receives: openid, nickname, picture and gender.
		Tencent.account = new JSONObject().put("openid", "QQ0042").put("nickname", "小明")
				.put("figureurl_qq_1", "http://qq.example/a.png").put("gender", "男");
		main.findViewById(R.id.signin_qq_logn_imageview).performClick();
		AppDriver.waitFor("the session", Global::isLogined);
		// The server made a user holding this openid as its qq_id, and the session is that user's.
		assertEquals(Global.uid, driver.server.data.find("users", "qq_id", "QQ0042").getString("uid"));
	}

	/** The SMS stand-in prints "[sms] <phone>: ... <code>"; this returns the last code it printed. */
	private static String lastSms(ByteArrayOutputStream out) {
		// Example: a last line "[sms] 13900000009: code 123456" gives "123456"; the trim at the
		// end drops a trailing carriage return.
		String[] lines = out.toString().trim().split("\n");
		String line = lines[lines.length - 1];
		return line.substring(line.lastIndexOf(' ') + 1).trim();
	}

	private ByteArrayOutputStream watchSms() {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Only println(String) is filtered: lines starting with "[sms]" go to the buffer, and
		// every line still goes to the console.
		System.setOut(new PrintStream(out, true) {
			@Override
			public void println(String line) {
				if (line.startsWith("[sms]"))
					super.println(line);
				console.println(line);
			}
		});
		return out;
	}

	@Test
	public void signUpTakesTheSmsCodeWithItsCountdownAndKeepsTheNewUser() throws Exception {
		ByteArrayOutputStream sms = watchSms();
		// launch, unlike launchHome, stops at the welcome screen.
		main = driver.launch();	// the welcome screen's sign-up
		AppDriver.view(main, R.id.tiaoguo_signup_imageview).performClick();
		assertTrue(AppDriver.top(main) instanceof UserSignUpFragment);
		type(R.id.idPhone, "1380000");
		main.findViewById(R.id.idRequestVerifyCode).performClick();
		// A phone of 7 digits is refused, and then a phone that user 1 already holds.
		toast("手机号码不正确");
		type(R.id.idPhone, "13800000001");
		main.findViewById(R.id.idRequestVerifyCode).performClick();
		toast("手机号码已经注册");

		type(R.id.idPhone, "13900000009");
		main.findViewById(R.id.idRequestVerifyCode).performClick();
		toast("验证码已发送");
		// After a sent code the button is disabled and counts down in seconds.
		assertFalse(main.findViewById(R.id.idRequestVerifyCode).isEnabled());
		assertTrue(text(R.id.idRequestVerifyCode).endsWith("秒"));
		// A code sure to differ from the one sent: "000000", or "111111" when "000000" was sent.
		type(R.id.idCheckCode, "000000".equals(lastSms(sms)) ? "111111" : "000000");
		type(R.id.idPassword, "abcdef");
		type(R.id.idPasswordConfirm, "abcdeg");
		main.findViewById(R.id.idSignUplinearLayout).performClick();
		// The password mismatch is caught before the code is checked.
		toast("两次输入的密码不一致");
		type(R.id.idPasswordConfirm, "abcdef");
		main.findViewById(R.id.idSignUplinearLayout).performClick();
		toast("验证码不正确");

		type(R.id.idCheckCode, lastSms(sms));
		// The referral code is stored on the new user as u_friendcode.
		type(R.id.idTuiguangma, "ZS0001");
		main.findViewById(R.id.idSignUplinearLayout).performClick();
		AppDriver.waitFor("the session", Global::isLogined);
		JSONObject user = driver.server.data.find("users", "u_phone", "13900000009");
		assertEquals("ZS0001", user.getString("u_friendcode"));
		assertEquals(user.getString("uid"), HaitaoApp.config().getString("user_id", ""));
	}

	@Test
	public void aForgottenPasswordIsResetBySmsAndTheNewOneSignsIn() throws Exception {
		ByteArrayOutputStream sms = watchSms();
		main = driver.launchHome();
		userTab();
		main.findViewById(R.id.user_login_imageview).performClick();
		AppDriver.view(main, R.id.idForgetPassword).performClick();
		type(R.id.idPhoneNumber, "13800000002");
		main.findViewById(R.id.idRequestVerifyCode).performClick();
		toast("验证码已发送");
		type(R.id.idVerifyCode, lastSms(sms));
		main.findViewById(R.id.idForgetPasswordlinearLayout).performClick();
		// The reset sends the new password by SMS too, so this waits for a last message of 6
		// characters that is not the code just typed.
		AppDriver.waitFor("the new password", () -> lastSms(sms).length() == 6
				&& !lastSms(sms).equals(((EditText) main.findViewById(R.id.idVerifyCode)).getText().toString()));
		String password = lastSms(sms);
		AppDriver.waitFor("the sign-in again", () -> AppDriver.top(main) instanceof UserSignInFragment);

		// User 2's name is lisi.
		signIn("lisi", password);
		AppDriver.waitFor("the session", Global::isLogined);
		assertEquals("2", Global.uid);
	}

	private void settings() {
		userTab();
		main.mRightBtn.performClick();
		AppDriver.waitFor("the settings", () -> AppDriver.top(main) instanceof MoreSettingFragment);
	}

	@Test
	public void aPhoneAndAQQAreBoundToTheAccountButNotOneThatAnotherUserHolds() throws Exception {
		ByteArrayOutputStream sms = watchSms();
		// User 2 starts with no phone, so the account screen shows it unbound.
		driver.server.data.find("users", "uid", "2").put("u_phone", "");
		driver.session("2");
		main = driver.launchHome();
		settings();
		AppDriver.view(main, R.id.setting_account_linearlayout).performClick();
		assertEquals("未绑定", text(R.id.shouji_textview));
		main.findViewById(R.id.shouji_relatativelayout).performClick();
		assertEquals("验证", text(R.id.main_title));
		type(R.id.idPhoneNumber, "13800000001");	// zhangsan's
		main.findViewById(R.id.idRequestVerifyCode).performClick();
		toast("验证码已发送");
		type(R.id.idVerifyCode, lastSms(sms));
		main.findViewById(R.id.idForgetPasswordlinearLayout).performClick();
		// The phone of user 1 cannot be bound to user 2.
		toast("用户已经存在");
		main.onBackPressed();	// the refused phone is not shown as bound
		assertEquals("未绑定", text(R.id.shouji_textview));
		main.findViewById(R.id.shouji_relatativelayout).performClick();

		type(R.id.idPhoneNumber, "13700000002");
		main.findViewById(R.id.idRequestVerifyCode).performClick();
		toast("验证码已发送");
		type(R.id.idVerifyCode, lastSms(sms));
		// The phone is bound to the number the code was sent to, not to what the field holds at
		// submit.
		type(R.id.idPhoneNumber, "13700000003");	// edited after the code: the code's phone is bound
		main.findViewById(R.id.idForgetPasswordlinearLayout).performClick();
		AppDriver.waitFor("the phone", () -> "13700000002".equals(driver.server.data.find("users", "uid", "2").optString("u_phone")));

		AppDriver.waitFor("the bindings", () -> AppDriver.top(main) instanceof UserBindFragment);
		// Giving QQ0001 to user 1 makes its binding to user 2 a conflict.
		driver.server.data.find("users", "uid", "1").put("qq_id", "QQ0001");
		Tencent.account = new JSONObject().put("openid", "QQ0001").put("nickname", "张三")
				.put("figureurl_qq_1", "http://qq.example/a.png").put("gender", "男");
		AppDriver.view(main, R.id.qq_linearlayout).performClick();
		toast("用户已经存在");
		main.onBackPressed();
		// Reopening the account screen reads the bindings again.
		AppDriver.view(main, R.id.setting_account_linearlayout).performClick();	// nor the refused QQ
		assertEquals("未绑定", text(R.id.qq_textview));

		Tencent.account = new JSONObject().put("openid", "QQ0002").put("nickname", "李四")
				.put("figureurl_qq_1", "http://qq.example/b.png").put("gender", "女");
		AppDriver.view(main, R.id.qq_linearlayout).performClick();
		AppDriver.waitFor("the QQ", () -> "QQ0002".equals(driver.server.data.find("users", "uid", "2").optString("qq_id")));
	}

	@Test
	public void theProfileIsSavedAndShownAgainButATakenNameIsRefused() throws Exception {
		driver.session("2");
		main = driver.launchHome();
		settings();
		AppDriver.view(main, R.id.setting_my_info_linearlayout).performClick();
		assertTrue(AppDriver.top(main) instanceof UserInfoFragment);
		type(R.id.idUserName, "zhangsan");
		main.findViewById(R.id.btnSubmit).performClick();
		// Taking user 1's name is refused.
		toast("用户名不能修改");

		type(R.id.idUserName, "lisi2");
		type(R.id.user_info_description_edittext, "新的简介");
		main.findViewById(R.id.user_info_gender_linearlayout).performClick();
		// Item 0 of the gender dialog is "男", as the last assert checks.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		main.findViewById(R.id.btnSubmit).performClick();
		AppDriver.waitFor("the settings again", () -> AppDriver.top(main) instanceof MoreSettingFragment);
		assertEquals("新的简介", driver.server.data.find("users", "uid", "2").getString("u_description"));

		AppDriver.view(main, R.id.setting_my_info_linearlayout).performClick();	// shows what was saved
		assertEquals("lisi2", text(R.id.idUserName));
		assertEquals("新的简介", text(R.id.user_info_description_edittext));
		assertEquals("男", text(R.id.user_info_gender_textview));
	}

	@Test
	public void aPickedAndCroppedPictureBecomesTheAvatar() throws Exception {
		driver.session("1");
		main = driver.launchHome();
		userTab();
		main.findViewById(R.id.idAddImageView1).performClick();
		AppDriver.view(main, R.id.btnUploadPhoto).performClick();
		// Item 0 starts the camera; the storage is unmounted before its answer comes.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);	// the camera, with no storage
		Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// An answer with no data starts no crop, and neither does an empty one with no storage, as
		// the peek below checks.
		shadowOf(main).receiveResult(capture, MainActivity.RESULT_OK, null);	// no photo: no crop
		shadowOf(main).receiveResult(capture, MainActivity.RESULT_OK, new Intent());
		assertNotEquals("com.android.camera.action.CROP", shadowOf(main).peekNextStartedActivityForResult().intent.getAction());
		AppDriver.view(main, R.id.btnUploadPhoto).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);	// the gallery
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A picked picture is passed on to the crop.
		shadowOf(main).receiveResult(pick, MainActivity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// A crop answer with no "data" bitmap is ignored; the second one, with a 320 by 320
		// bitmap, is uploaded.
		shadowOf(main).receiveResult(crop, MainActivity.RESULT_OK, new Intent().putExtra("crop", "true"));	// a crop with no picture
		shadowOf(main).receiveResult(crop, MainActivity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));

		// User 1's avatar before the upload, so the wait can tell when the server has a new one.
		final String before = "/Public/images/avatar1.png";
		AppDriver.waitFor("the new avatar", () -> !before.equals(driver.server.data.find("users", "uid", "1").optString("u_avatar")));
		String avatar = driver.server.data.find("users", "uid", "1").getString("u_avatar");
		// The new path is served by the server under its root URL.
		assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(driver.server.getRootUrl() + avatar)
				.openConnection()).getResponseCode());
		main.onBackPressed();
		AppDriver.view(main, R.id.user_refresh_imageview).performClick();
		AppDriver.waitFor("the avatar shown", () -> main.mUser.u_avatar.endsWith(avatar));
	}

	@Test
	public void thePasswordChangesOnlyWithTheOldOneAndTheNewOneSignsIn() throws Exception {
		driver.session("1");
		main = driver.launchHome();
		userTab();
		main.findViewById(R.id.idModifyPassword).performClick();
		assertTrue(AppDriver.top(main) instanceof ModifyPasswordFragment);
		// Wrong old password, then a mismatched confirmation, which is caught first.
		type(R.id.idOldPassword, "000000");
		type(R.id.idNewPassword, "abcdef");
		type(R.id.idConfirmPassword, "abcdeg");
		main.findViewById(R.id.btnModifyPassword).performClick();
		toast("两次输入的密码不一致");
		type(R.id.idConfirmPassword, "abcdef");
		main.findViewById(R.id.btnModifyPassword).performClick();
		toast("原密码不正确");
		type(R.id.idOldPassword, "123456");
		main.findViewById(R.id.btnModifyPassword).performClick();
		// The change reaches the server only with the right old password.
		AppDriver.waitFor("the password", () -> "abcdef".equals(driver.server.data.find("users", "uid", "1").optString("password")));
	}

	@Test
	public void theSettingsClearTheImageCacheShowAboutUsAndSignOut() throws Exception {
		driver.session("1");
		main = driver.launchHome();
		// Waits for images on disk, so the clear has something to remove.
		AppDriver.waitFor("the images on disk", () -> Global.getCacheSize(main) > 0);
		settings();
		assertNotEquals("0", text(R.id.idClearCacheValue));
		main.findViewById(R.id.idClearCache).performClick();
		// The shown size drops to "0" at once after the clear.
		assertEquals("0", text(R.id.idClearCacheValue));

		main.findViewById(R.id.idAboutUs).performClick();
		assertEquals(Global.mSetting.aboutus_path, ((WebViewFragment) AppDriver.top(main)).mUrl);
		AppDriver.view(main, R.id.dongtaiUrl);
		main.onBackPressed();
		AppDriver.view(main, R.id.btnBackRegister).performClick();
		assertFalse(Global.isLogined());
		// The default "x" tells a token stored as "" apart from a missing key.
		assertEquals("", HaitaoApp.config().getString("token_id", "x"));
		AppDriver.waitFor("the home", () -> AppDriver.top(main) instanceof HomeFragment);
	}

	@Test
	public void theReferralIconShowsTheUsersCodeAndItsReferrerAndCopiesTheCode() throws Exception {
		driver.session("2");
		main = driver.launchHome();
		userTab();
		main.findViewById(R.id.img_tuijian).performClick();
		assertTrue(AppDriver.top(main) instanceof TuijianFragment);
		// User 2's own code, and the name of the user who referred them.
		assertEquals("LS0002", text(R.id.idTxtTuiguangmaValue));
		assertEquals("zhangsan", text(R.id.idTuijianrenValue));
		main.findViewById(R.id.idCopyTuiguangma).performClick();
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("LS0002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
