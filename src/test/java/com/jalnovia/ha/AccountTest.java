/*
 * Drives the app's account and settings screens end to end under Robolectric. Each test acts
 * through views with enter and tap, then reads results from views, EditText errors, toasts,
 * dialogs, shared preferences and the intents the app starts. The first group follows whole
 * journeys that reach the server; the second checks validation and error paths where no request
 * may go out. Asynchronous replies are awaited through AppTestSupport.waitUntil inside started,
 * waitForToast, waitForAlert and moreTab. Static state such as serial and the StaticPool fields
 * outlives one test, so tests create fresh accounts with newAccount and restore what they change.
 */
package com.jalnovia.ha;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalnovia.ha.backend.BackendServer;
import com.jalnovia.ha.comm.HttpBLEConf;
import com.jalnovia.ha.comm.StaticPool;
import com.jalnovia.ha.comm.utils.HttpCall;
import com.jalnovia.ha.ylkq.activity.AboutActivity;
import com.jalnovia.ha.ylkq.activity.EditPasswdActivity;
import com.jalnovia.ha.ylkq.activity.FeedBackActivity;
import com.jalnovia.ha.ylkq.activity.FindPasswdActivity;
import com.jalnovia.ha.ylkq.activity.LoginActivity;
import com.jalnovia.ha.ylkq.activity.MainActivity;
import com.jalnovia.ha.ylkq.activity.MyInfoActivity;
import com.jalnovia.ha.ylkq.activity.R;
import com.jalnovia.ha.ylkq.activity.RegisterActivity;
import com.jalnovia.ha.ylkq.activity.SoftShareActivity;
import com.jalnovia.ha.ylkq.activity.UpdateApkAlertDelog;
import com.jalnovia.ha.ylkq.service.DownloadService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account and app: log in, register, passwords, my info, log out, tabs, update, about, feedback, share, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Appended by unique so that accounts made in the same millisecond still differ. Being static,
	 * it keeps counting across tests.
	 */
	private static int serial = 0;

	@Before
	public void backend() {
		AppTestSupport.startBackend();
	}

	// ---------------------------------------------------------------- screens

	@Test
	public void logInStoresTheUserAndTheNextLaunchPrefillsIt() {
		LoginActivity login = launch();
		enter(login, R.id.login_input_name, "zhangsan");
		enter(login, R.id.login_input_password, "654321");
		// The wrong password must be refused by the server and shown as a toast before the right
		// one is tried on the same screen.
		tap(login, R.id.login_comfirm_button);
		waitForToast("账号或密码错误");

		enter(login, R.id.login_input_password, "123456");
		((CheckBox) login.findViewById(R.id.remember_user)).setChecked(true);
		// With remember ticked, the relaunch below must find both the account and the password
		// filled in.
		tap(login, R.id.login_comfirm_button);
		started(MainActivity.class);
		assertTrue(login.isFinishing());
		assertEquals("张三", prefs().getString("realname", null));
		assertEquals("13800000001", prefs().getString("mobile", null));

		LoginActivity again = launch();
		assertEquals("zhangsan", text(again, R.id.login_input_name));
		assertEquals("123456", text(again, R.id.login_input_password));
		// user_real_name comes from the stored "realname", so it shows 张三 without a new request.
		assertEquals("张三", text(again, R.id.user_real_name));
	}

	@Test
	public void registerWithAGalleryPortraitThenLogInWithTheNewAccount() throws Exception {
		// An IMSI is set because registration refuses to go on without SIM data, as
		// registerNeedsTheSimAndValidFieldsAndAFreeAccount checks.
		setPhone("460001234567890", null);
		LoginActivity login = launch();
		tap(login, R.id.new_uesr_register);
		RegisterActivity reg = open(RegisterActivity.class, started(RegisterActivity.class));

		tap(reg, R.id.img_user_upload);
		// Item 1 is the gallery. The pick is answered with a content URI, and portrait then
		// answers the crop that follows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 本地相册
		Intent pick = shadowOf(reg).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Bitmap face = portrait(reg, Color.RED);

		// unique gives an account name that no other test in this run uses.
		String account = "reg" + unique();
		enter(reg, R.id.register_input_acct, account);
		enter(reg, R.id.register_input_password, "abc123");
		enter(reg, R.id.register_input_password2, "abc123");
		enter(reg, R.id.register_input_realname, "赵六");
		enter(reg, R.id.register_input_mobile, "13912345678");
		tap(reg, R.id.login_comfirm_button);
		AlertDialog done = waitForAlert();
		assertEquals("注册成功,请登录", shadowOf(done).getMessage().toString());
		confirm(done);

		LoginActivity back = open(LoginActivity.class, started(LoginActivity.class));
		assertEquals(account, text(back, R.id.login_input_name));
		// After registering, only the account is carried over, and the password field starts
		// empty.
		assertEquals("", text(back, R.id.login_input_password));
		enter(back, R.id.login_input_password, "abc123");
		tap(back, R.id.login_comfirm_button);
		started(MainActivity.class);
		assertEquals("赵六", prefs().getString("realname", null));
		// the portrait reached the server whole (its Base64 "=" padding kept) and is served under picurl
		assertArrayEquals(jpeg(face), download(HttpBLEConf.picUrl + prefs().getString("userpic", "")));
	}

	@Test
	public void findPasswordWithAccountAndMobileThenLogInWithTheNewOne() {
		// The account is made with 13911112222, so 13911113333 below must be refused as a
		// mismatch.
		String account = newAccount("13911112222");
		LoginActivity login = launch();
		tap(login, R.id.find_uesr_passwd);
		FindPasswdActivity find = open(FindPasswdActivity.class, started(FindPasswdActivity.class));
		enter(find, R.id.register_input_acct, account);
		enter(find, R.id.register_input_mobile, "13911113333");
		enter(find, R.id.register_input_password, "newpw1");
		enter(find, R.id.register_input_password2, "newpw1");
		tap(find, R.id.find_passwd_comfirm_button);
		waitForToast("账号与绑定手机号不匹配");

		enter(find, R.id.register_input_mobile, "13911112222");
		tap(find, R.id.find_passwd_comfirm_button);
		AlertDialog done = waitForAlert();
		assertEquals("密码重置成功,请用新密码登录", shadowOf(done).getMessage().toString());
		confirm(done);
		// Confirming the alert must both open the login screen and finish the find-password
		// screen.
		started(LoginActivity.class);
		assertTrue(find.isFinishing());
		logIn(account, "newpw1");
	}

	@Test
	public void changePasswordFromTheMoreTab() {
		String account = newAccount("13922223333");
		MainActivity main = logIn(account, "abc123");
		tap(moreTab(main), R.id.more_page_row2);
		EditPasswdActivity edit = open(EditPasswdActivity.class, started(EditPasswdActivity.class));
		assertEquals(account, text(edit, R.id.register_input_name));
		enter(edit, R.id.register_input_orgin_passwd, "abc999");
		enter(edit, R.id.register_input_password, "xyz789");
		enter(edit, R.id.register_input_password2, "xyz789");
		tap(edit, R.id.edit_passwd_comfirm_button);
		waitForToast("原密码错误");

		enter(edit, R.id.register_input_orgin_passwd, "abc123");
		// Saving through the title bar instead of the confirm button checks that both submit the
		// form.
		tap(edit, R.id.top_right); // 保存
		AlertDialog done = waitForAlert();
		assertEquals("密码修改成功", shadowOf(done).getMessage().toString());
		confirm(done);
		assertTrue(edit.isFinishing());
		logIn(account, "xyz789");
	}

	@Test
	public void editMyInfoWithACameraPortraitShowsOnTheMoreTabAndAtTheNextLogin() throws Exception {
		String account = newAccount("13933334444");
		MainActivity main = logIn(account, "abc123");
		tap(moreTab(main), R.id.more_page_row1);
		MyInfoActivity info = open(MyInfoActivity.class, started(MyInfoActivity.class));
		assertEquals("钱七", text(info, R.id.register_input_realname));
		assertEquals("13933334444", text(info, R.id.register_input_mobile));
		// "sun8@example" has no dot after the "@", so ToolUtils.isMail rejects it and the form
		// stops before any request.
		enter(info, R.id.register_input_email, "sun8@example");
		tap(info, R.id.myinfo_comfirm_button);
		assertEquals("邮箱格式不正确", error(info, R.id.register_input_email));

		// Registered before the camera tap, for the reason the MediaScanner note gives.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		tap(info, R.id.img_user_portrait);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照上传
		Intent capture = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
		// The camera answers with no data, and the app then starts the crop that portrait answers
		// with a blue picture.
		shadowOf(info).receiveResult(capture, Activity.RESULT_OK, new Intent());
		Bitmap face = portrait(info, Color.BLUE);
		enter(info, R.id.register_input_realname, "孙八");
		enter(info, R.id.register_input_email, "sun8@example.com");
		enter(info, R.id.register_input_mobile, "13798765432");
		tap(info, R.id.top_right); // 保存
		AlertDialog done = waitForAlert();
		assertEquals("个人信息修改成功", shadowOf(done).getMessage().toString());
		confirm(done);
		assertTrue(info.isFinishing());

		// A new MainActivity reads the saved name, so the more tab shows 孙八 with the account in
		// brackets.
		MainActivity later = open(MainActivity.class, new Intent());
		assertEquals("孙八[" + account + "]", text(moreTab(later), R.id.more_login_user_account));
		LoginActivity login = launch();
		assertEquals("孙八", text(login, R.id.user_real_name));
		enter(login, R.id.login_input_password, "abc123");
		tap(login, R.id.login_comfirm_button);
		started(MainActivity.class);
		// A fresh login stores what the server now holds, so these values prove the save reached
		// it.
		assertEquals("13798765432", prefs().getString("mobile", null));
		assertEquals("sun8@example.com", prefs().getString("email", null));
		assertArrayEquals(jpeg(face), download(HttpBLEConf.picUrl + prefs().getString("userpic", "")));
	}

	@Test
	public void aCropAnsweredWithAFileOrWithoutAPictureIsTakenAsItCame() throws Exception {
		logIn(newAccount("13944445555"), "abc123");
		MyInfoActivity info = open(MyInfoActivity.class, new Intent());
		// The first crop answer holds only a rectangle and no picture. The second points to a file
		// the crop app saved, and that file's picture is what the save below must send.
		crop(info, new Intent().putExtra("cropped-rect", new Rect(0, 0, 120, 120))); // the crop app kept no picture
		Bitmap face = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		face.eraseColor(Color.GREEN);
		File saved = new File(info.getCacheDir(), "cropped.jpg");
		try (FileOutputStream out = new FileOutputStream(saved)) {
			face.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		crop(info, new Intent().setData(Uri.fromFile(saved))); // the crop app saved the picture to a file
		tap(info, R.id.top_right); // 保存
		confirm(waitForAlert());
		// The server must hold the JPEG of the decoded file, not the file's own bytes, so the
		// expected value is the decoded picture re-encoded by jpeg.
		assertArrayEquals(jpeg(BitmapFactory.decodeFile(saved.getPath())), download(HttpBLEConf.picUrl + prefs().getString("userpic", "")));

		setPhone("460001234567890", null);
		RegisterActivity reg = open(RegisterActivity.class, new Intent());
		// On the register screen, a crop without a picture must not close the screen.
		crop(reg, new Intent().putExtra("cropped-rect", new Rect(0, 0, 120, 120)));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void logOutFromTheMoreTabClearsTheStoredPassword() {
		MainActivity main = logIn("wangwu", "123456");
		assertEquals("123456", prefs().getString("password", null));
		moreTab(main);
		tap(main, R.id.login_exit_button);
		Dialog ask = ShadowDialog.getLatestDialog();
		// The exit dialog's title starts with a space.
		assertEquals(" 退出", ((TextView) ask.findViewById(R.id.title)).getText().toString());
		// Cancel must close the dialog and leave the main screen open.
		ask.findViewById(R.id.btnAlertCencel).performClick();
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());

		tap(main, R.id.login_exit_button);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertOk).performClick();
		assertTrue(main.isFinishing());
		LoginActivity login = open(LoginActivity.class, started(LoginActivity.class));
		assertEquals("wangwu", text(login, R.id.login_input_name));
		assertEquals("", text(login, R.id.login_input_password));
		// Logging out keeps the account but stores an empty password, so the next login screen
		// shows the password blank.
		assertEquals("", prefs().getString("password", null));
	}

	@Test
	public void tabsByTapAndBySwipeHighlightTheCurrentOne() {
		MainActivity main = logIn("zhangsan", "123456");
		// Pages and tabs share one index: weixin 0, friend 1, shenpi 2, setting 3.
		ViewPager pager = (ViewPager) main.findViewById(R.id.id_viewpager);
		assertTabs(main, 0);
		tap(main, R.id.id_tab_bottom_shenpi);
		assertEquals(2, pager.getCurrentItem());
		assertTabs(main, 2);
		tap(main, R.id.id_tab_bottom_friend);
		assertTabs(main, 1);
		// A drag from 90% to 10% of the width moves the finger left and turns to the next page;
		// the reverse drag turns back.
		swipe(pager, 0.9f, 0.1f); // to the left: the next page
		assertEquals(2, pager.getCurrentItem());
		assertTabs(main, 2);
		swipe(pager, 0.9f, 0.1f);
		assertTabs(main, 3);
		swipe(pager, 0.1f, 0.9f); // to the right: back
		assertEquals(2, pager.getCurrentItem());
		assertTabs(main, 2);
	}

	@Test
	public void aNewerVersionOpensTheUpdateAlertAndTheUpdateIsDownloadedAndInstalled() throws Exception {
		// The server now announces version code 101 with this text. Launching the login screen
		// must then open the update alert by itself.
		BackendServer.setVersion("101", "1.新增抽奖;2.修复打卡问题");
		try {
			LoginActivity login = launch();
			Intent tip = started(UpdateApkAlertDelog.class);
			UpdateApkAlertDelog later = open(UpdateApkAlertDelog.class, tip);
			assertEquals("1.新增抽奖;2.修复打卡问题", text(later, R.id.updateContent));
			tap(later, R.id.updateLaterBtn); // 稍后更新
			assertTrue(later.isFinishing());

			enter(login, R.id.login_input_name, "zhangsan");
			enter(login, R.id.login_input_password, "123456");
			tap(login, R.id.login_comfirm_button);
			MainActivity main = open(MainActivity.class, started(MainActivity.class));
			TextView badge = (TextView) moreTab(main).findViewById(R.id.version_update_id);
			// While a newer version is known, the badge must be drawn from update_new.
			assertEquals(R.drawable.update_new, shadowOf(badge.getBackground()).getCreatedFromResId());
			tap(main, R.id.more_page_row6);
			UpdateApkAlertDelog alert = open(UpdateApkAlertDelog.class, started(UpdateApkAlertDelog.class));
			assertEquals("1.新增抽奖;2.修复打卡问题", text(alert, R.id.updateContent));

			// the service the alert starts and binds
			DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
			Context app = RuntimeEnvironment.getApplication();
			// Robolectric runs no real service for a bind, so this DownloadService instance's
			// binder is registered for it. The alert's bind then reaches this instance, and its
			// download actually runs.
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
					new ComponentName(app, DownloadService.class), service.onBind(new Intent()));
			tap(alert, R.id.updateNowBtn); // 马上更新
			assertEquals(DownloadService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
			// Waits for the installer intent that installApk sends once the download ends.
			Intent install = started(Intent.ACTION_VIEW);
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The downloaded file is opened as a zip, and its manifest must name version code 101,
			// showing the file is the announced version's package.
			try (ZipFile apk = new ZipFile(install.getData().getPath())) { // the announced version's package
				String manifest = new String(apk.getInputStream(apk.getEntry("META-INF/MANIFEST.MF")).readAllBytes(), "UTF-8");
				assertTrue(manifest.contains("Version-Code: 101"));
			}
		} finally {
			// Restores the seeded version and the StaticPool fields, which outlive this test;
			// withoutANewerVersionTheVersionRowSaysItIsTheLatest expects isNewVersion 0.
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/backend-data.json")), "UTF-8")).getJSONObject("version");
			BackendServer.setVersion(seed.getString("versionCode"), seed.getString("updateContent"));
			StaticPool.isNewVersion = 0;
			StaticPool.updateContent = "";
		}
	}

	@Test
	public void aboutFeedbackShareAndSettingsFromTheMoreTab() {
		MainActivity main = moreTab(logIn("zhangsan", "123456"));
		tap(main, R.id.more_page_row7);
		AboutActivity about = open(AboutActivity.class, started(AboutActivity.class));
		assertEquals("关于", text(about, R.id.top_title));
		// AboutActivity builds this as "版本V" plus the installed versionName.
		assertEquals("版本V1.0.0", text(about, R.id.tv_version));

		tap(main, R.id.more_page_row4);
		FeedBackActivity feedback = open(FeedBackActivity.class, started(FeedBackActivity.class));
		enter(feedback, R.id.setting_feed_back_content, "12345");
		tap(feedback, R.id.feed_back_sumbit);
		// Five characters are too few; the message is checked exactly as the app shows it.
		assertEquals("最多不能少于6个字", error(feedback, R.id.setting_feed_back_content));
		enter(feedback, R.id.setting_feed_back_content, "打卡之后希望能看到本月的统计");
		tap(feedback, R.id.feed_back_sumbit);
		Dialog thanks = ShadowDialog.getLatestDialog();
		assertEquals("		您的意见已提交成功，我们会尽快处理，谢谢您的参与！", ((TextView) thanks.findViewById(R.id.message)).getText().toString());
		thanks.findViewById(R.id.btnAlertOk).performClick();
		// Confirming the thanks dialog clears the content field.
		assertEquals("", text(feedback, R.id.setting_feed_back_content));

		tap(main, R.id.more_page_row5);
		Intent chooser = started(Intent.ACTION_CHOOSER);
		// The app wraps its ACTION_SEND in a chooser, so the real intent is read from
		// EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("打开app即可自动打卡"));

		tap(main, R.id.more_page_row3);
		assertEquals("系统设置正在完善中......", ShadowToast.getTextOfLatestToast());

		// Opened directly, not through a row. Its send button must prefill an SMS with the
		// screen's own text and then close the screen.
		SoftShareActivity sms = open(SoftShareActivity.class, new Intent());
		tap(sms, R.id.updateNowBtn);
		Intent text = started(Intent.ACTION_SENDTO);
		assertEquals("smsto:", text.getDataString());
		assertEquals(text(sms, R.id.updateContent), text.getStringExtra("sms_body"));
		assertTrue(sms.isFinishing());
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void loginChecksItsFieldsBeforeAskingTheServer() {
		LoginActivity login = launch();
		enter(login, R.id.login_input_name, "");
		enter(login, R.id.login_input_password, "");
		tap(login, R.id.login_comfirm_button);
		assertEquals("请输入账号", error(login, R.id.login_input_name));
		assertEquals("请输入密码", error(login, R.id.login_input_password));
		// Each row holds the account, the password, the expected account error and the expected
		// password error, with null meaning no error. The rows cover a 3-character account, an
		// all-symbol password and passwords of 5 and 21 characters.
		String[][] cases = { { "abc", "123456", "账号不能少于4位", null }, { "zhangsan", "!!!!!!", null, "密码不能全是特殊字符" },
				{ "zhangsan", "12345", null, "密码不能少于6位" }, { "zhangsan", "123456789012345678901", null, "密码不能多于20位" } };
		for (String[] c : cases) {
			enter(login, R.id.login_input_name, c[0]);
			enter(login, R.id.login_input_password, c[1]);
			tap(login, R.id.login_comfirm_button);
			assertEquals(c[2], error(login, R.id.login_input_name));
			assertEquals(c[3], error(login, R.id.login_input_password));
		}
		// Running the main looper lets any queued work show up. No toast and no started screen
		// means no request left the form.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aLoginWithoutRememberKeepsTheAccountOnly() {
		LoginActivity login = launch();
		enter(login, R.id.login_input_name, "lisi");
		enter(login, R.id.login_input_password, "123456");
		((CheckBox) login.findViewById(R.id.remember_user)).setChecked(false);
		// With remember unticked, the account is still kept but the password is not.
		tap(login, R.id.login_comfirm_button);
		started(MainActivity.class);
		LoginActivity again = launch();
		assertEquals("lisi", text(again, R.id.login_input_name));
		assertEquals("", text(again, R.id.login_input_password));
	}

	@Test
	public void registerNeedsTheSimAndValidFieldsAndAFreeAccount() {
		// An empty IMSI together with a +86 number checks both the prefix cut and the refusal
		// without SIM data.
		setPhone("", "+8613955556666");
		RegisterActivity reg = open(RegisterActivity.class, new Intent());
		assertEquals("13955556666", text(reg, R.id.register_input_mobile)); // the country prefix is cut off
		tap(reg, R.id.login_comfirm_button);
		assertEquals("未读取到SIM卡信息，无法注册", ShadowToast.getTextOfLatestToast());

		setPhone("460001234567890", "13955557777");
		reg = open(RegisterActivity.class, new Intent());
		assertEquals("13955557777", text(reg, R.id.register_input_mobile)); // a number without the prefix stays whole
		enter(reg, R.id.register_input_acct, "abc");
		enter(reg, R.id.register_input_password, "abc123");
		enter(reg, R.id.register_input_password2, "abc124");
		enter(reg, R.id.register_input_realname, "Tom");
		// "12345678901" fails ToolUtils.isMobileNumber because its second digit is 2, and "Tom"
		// fails isRealName because it has no Chinese characters.
		enter(reg, R.id.register_input_mobile, "12345678901");
		tap(reg, R.id.login_comfirm_button);
		assertEquals("账号不能少于4位", error(reg, R.id.register_input_acct));
		// abc123 is a valid password, so only the repeat field reports the mismatch.
		assertNull(error(reg, R.id.register_input_password));
		assertEquals("两次输入的密码不一致", error(reg, R.id.register_input_password2));
		assertEquals("真实姓名只能是2到10个汉字", error(reg, R.id.register_input_realname));
		assertEquals("手机号码格式不正确", error(reg, R.id.register_input_mobile));

		enter(reg, R.id.register_input_acct, "zhangsan");
		enter(reg, R.id.register_input_password2, "abc123");
		enter(reg, R.id.register_input_realname, "张三丰");
		enter(reg, R.id.register_input_mobile, "13955556666");
		tap(reg, R.id.login_comfirm_button);
		// Other tests log in as zhangsan, so the account exists and the server must refuse it.
		waitForToast("账号zhangsan已被注册");
	}

	@Test
	public void passwordFormsCheckTheRepeatAndTheLength() {
		// Opened without logging in, because these checks run before any request.
		FindPasswdActivity find = open(FindPasswdActivity.class, new Intent());
		enter(find, R.id.register_input_acct, "zhangsan");
		enter(find, R.id.register_input_mobile, "");
		enter(find, R.id.register_input_password, "abc12");
		enter(find, R.id.register_input_password2, "abc123");
		tap(find, R.id.find_passwd_comfirm_button);
		assertEquals("手机号码不能为空", error(find, R.id.register_input_mobile));
		assertEquals("密码不能少于6位", error(find, R.id.register_input_password));
		assertEquals("两次输入的密码不一致", error(find, R.id.register_input_password2));

		EditPasswdActivity edit = open(EditPasswdActivity.class, new Intent());
		// Tapped with all three fields still empty.
		tap(edit, R.id.edit_passwd_comfirm_button);
		assertEquals("请输入原密码", error(edit, R.id.register_input_orgin_passwd));
		assertEquals("请输入密码", error(edit, R.id.register_input_password));
		assertEquals("请再次输入密码", error(edit, R.id.register_input_password2));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void feedbackAcceptsSixToTwoHundredCharacters() {
		FeedBackActivity feedback = open(FeedBackActivity.class, new Intent());
		tap(feedback, R.id.feed_back_sumbit);
		assertEquals("意见和反馈内容不能为空！", error(feedback, R.id.setting_feed_back_content));
		// Builds 201 copies of 好 by replacing the NUL characters of a fresh char array.
		enter(feedback, R.id.setting_feed_back_content, new String(new char[201]).replace('\0', '好'));
		tap(feedback, R.id.feed_back_sumbit);
		assertEquals("最多不能超过200个字", error(feedback, R.id.setting_feed_back_content));
		// No dialog means the 201-character text was not sent.
		assertNull(ShadowDialog.getLatestDialog());
		enter(feedback, R.id.setting_feed_back_content, new String(new char[200]).replace('\0', '好'));
		tap(feedback, R.id.feed_back_sumbit);
		assertNull(error(feedback, R.id.setting_feed_back_content));
		// 200 characters is the largest length that is accepted.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withoutANewerVersionTheVersionRowSaysItIsTheLatest() {
		MainActivity main = moreTab(logIn("zhangsan", "123456"));
		assertEquals(0, StaticPool.isNewVersion);
		// With no newer version, the row shows the installed version name, and a tap replaces it
		// with 已是最新版.
		assertEquals("V1.0.0", text(main, R.id.version_update_id));
		tap(main, R.id.more_page_row6);
		assertEquals("已是最新版", text(main, R.id.version_update_id));
		// Drains every started intent and checks that none opens the update alert.
		for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null;) {
			assertFalse(i.filterEquals(new Intent(main, UpdateApkAlertDelog.class)));
		}
	}

	// ---------------------------------------------------------------- helpers

	/** The host's media scanner: Android hands a camera's file:// output to it before starting the camera. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every call, whatever its method, answers with the same content URI under
			// EXTRA_STREAM. The other methods do nothing.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static LoginActivity launch() {
		return open(LoginActivity.class, new Intent());
	}

	private static <A extends Activity> A open(Class<A> type, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so its views are
		// ready to use.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Logs in through the login screen (remember ticked) and opens the main screen it starts. */
	private static MainActivity logIn(String account, String password) {
		LoginActivity login = launch();
		enter(login, R.id.login_input_name, account);
		enter(login, R.id.login_input_password, password);
		((CheckBox) login.findViewById(R.id.remember_user)).setChecked(true);
		tap(login, R.id.login_comfirm_button);
		return open(MainActivity.class, started(MainActivity.class));
	}

	private static MainActivity moreTab(MainActivity main) {
		tap(main, R.id.id_tab_bottom_setting);
		// The more page's rows exist only after the tab has shown its page, so this waits for row
		// 1.
		AppTestSupport.waitUntil(() -> main.findViewById(R.id.more_page_row1) != null);
		return main;
	}

	/** A fresh account (password abc123, 钱七) made through the app's own request. */
	private static String newAccount(String mobile) {
		String account = "acct" + unique();
		Map<String, String> p = new HashMap<String, String>();
		p.put("method", "ha.ylkq.regist");
		p.put("userPic", "no_pic.png");
		// Registers through HttpCall with method ha.ylkq.regist, bypassing the screens. Inside the
		// braces, the msg fields are separated by semicolons.
		p.put("msg", "{user:\"" + account + "\";pass:\"abc123\";mobile:\"" + mobile + "\";realname:\"钱七\";sim:\"460001\"}");
		Map<?, ?> answer = new HttpCall().execute(HttpBLEConf.BASE_URL, p);
		// A returninfo containing 0000 means the server accepted the account.
		assertTrue(answer.get("returninfo").toString().contains("0000"));
		return account;
	}

	private static String unique() {
		// The time in milliseconds, kept below 100,000,000 and written in base 36 (at most six
		// characters), followed by serial.
		return Long.toString(System.currentTimeMillis() % 100000000L, 36) + (serial++);
	}

	/** Answers the crop that a gallery pick or a photo leads to with a picture; returns that picture. */
	private static Bitmap portrait(Activity a, int color) {
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The app must start the crop with request code 1.
		assertEquals(1, crop.requestCode);
		Bitmap face = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		face.eraseColor(color);
		// The picture goes back as a Bitmap in the "data" extra.
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", face));
		return face;
	}

	/** Picks a gallery picture for the portrait and answers the crop that follows with the given result. */
	private static void crop(Activity a, Intent answer) {
		tap(a, R.id.img_user_portrait);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 本地相册
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The pick is answered first; only then has the app started the crop, which the second
		// getNextStartedActivityForResult returns.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
	}

	private static byte[] jpeg(Bitmap b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		// what the app sends: Base64 with line breaks, decoded as the server decodes it
		return Base64.getMimeDecoder().decode(android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.DEFAULT));
	}

	private static byte[] download(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static void setPhone(String imsi, String line1) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The permission is granted so the app may read the IMSI and the number. A null line1
		// means the phone reports no number.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf(tm).setSubscriberId(imsi);
		shadowOf(tm).setLine1Number(line1);
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	private static void enter(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String error(Activity a, int id) {
		CharSequence e = ((EditText) a.findViewById(id)).getError();
		// Returns null when the field shows no error, which the tests use to assert that a field
		// passed.
		return e == null ? null : e.toString();
	}

	/** Waits until the app starts an activity of that class or action (others, e.g. the home tab's Bluetooth request, are passed over). */
	private static Intent started(String what) {
		// A one-element array, because the lambda may only capture effectively final locals.
		Intent[] hit = new Intent[1];
		AppTestSupport.waitUntil(() -> {
			// Intents that do not match are taken off the queue for good, so a later call cannot
			// find one passed over here.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				// Matches either an intent's action or its explicit component's class name.
				if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) {
					hit[0] = i;
					return true;
				}
			}
			return false;
		});
		return hit[0];
	}

	private static Intent started(Class<? extends Activity> type) {
		return started(type.getName());
	}

	private static void waitForToast(String text) {
		AppTestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static AlertDialog waitForAlert() {
		AppTestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the dialog's positive button; the dialog hands the tap on through the main looper. */
	private static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the posted click handler, so the app has responded by the time confirm
		// returns.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void swipe(ViewPager pager, float from, float to) {
		long t = SystemClock.uptimeMillis();
		float w = pager.getWidth(), y = pager.getHeight() / 2f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * from, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 10 ms apart, each covering a tenth of the way. From 0.9 to 0.1, x steps
			// through 0.82w, 0.74w and so on down to 0.1w, and UP comes at 110 ms.
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (from + (to - from) * i / 10), y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, w * to, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The selected tab shows its 02 icon and a blue label, the others their 01 icon and a grey label. */
	private static void assertTabs(MainActivity main, int selected) {
		int[] buttons = { R.id.btn_tab_bottom_weixin, R.id.btn_tab_bottom_friend, R.id.btn_tab_bottom_shenpi, R.id.btn_tab_bottom_setting };
		int[] labels = { R.id.daka_01, R.id.kaoqin_01, R.id.shenpi_01, R.id.more_01 };
		int[][] icons = { { R.drawable.daka01, R.drawable.daka02 }, { R.drawable.kaoqin01, R.drawable.kaoqin02 },
				{ R.drawable.shenpi01, R.drawable.shenpi02 }, { R.drawable.more01, R.drawable.more02 } };
		for (int i = 0; i < 4; i++) {
			ImageButton b = (ImageButton) main.findViewById(buttons[i]);
			assertEquals("tab " + i, icons[i][i == selected ? 1 : 0], shadowOf(b.getDrawable()).getCreatedFromResId());
			int color = ((TextView) main.findViewById(labels[i])).getCurrentTextColor();
			// The selected label is #61A5CB and the others are Color.GRAY.
			assertEquals("tab " + i, i == selected ? Color.parseColor("#61A5CB") : Color.GRAY, color);
		}
	}
}
