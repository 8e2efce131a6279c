/*
 * Exercises the account flows end to end against the test server. These are registration, the
 * e-mail, WeChat and Weibo logins, binding Weibo to a new or existing account, editing name, sex,
 * avatar and password, and an expired session. Each test starts from Screens.freshApp and a new
 * chooser screen, moves between screens with Screens.next, and checks toasts and the session kept
 * in the COOKIESDATA preferences. Errors found on the form are read straight from ShadowToast,
 * because they show at once. Replies from the server arrive from other threads, so those are read
 * through nextToast.
 */
package com.privavia.cggs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavia.cggs.Screens;
import com.privavia.cggs.activity.wxapi.WXEntryActivity;
import com.privavia.cggs.util.ManageUserData;
import com.privavia.cggs.util.MyConstant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The account jobs: register, the four logins, Weibo bind, profile name and avatar, password, session expiry (log out: CoreScreensJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private Context app;
	/**
	 * Rebuilt by tests whose first login finished the previous chooser.
	 */
	private LoginOrRegisterActivity chooser;

	@Before
	public void setUp() {
		Screens.freshApp();
		app = RuntimeEnvironment.getApplication();
		chooser = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
	}

	/**
	 * Where the app keeps username, userId and cookiesString; an absent key reads as "" in the
	 * asserts.
	 */
	private SharedPreferences session() {
		return app.getSharedPreferences(MyConstant.COOKIESDATA, Context.MODE_PRIVATE);
	}

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Clearing first stops a toast shown earlier, such as a form error, from satisfying the wait.
	 * Screens.toast then waits up to 15 s for a new one.
	 */
	private static String nextToast() {
		ShadowToast.reset();
		return Screens.toast();
	}

	/** Main screen → setting tab → 个人资料. */
	private MyInformationActivity myInformation(MainActivity main) {
		main.findViewById(R.id.setting_layout).performClick();
		// Lets the setting tab's content appear before its 个人资料 entry is clicked.
		shadowOf(main.getMainLooper()).idle();
		main.findViewById(R.id.myInformationTxt).performClick();
		return Screens.next(main, MyInformationActivity.class);
	}

	@Test
	public void registerChecksTheFormThenSavesTheSessionAndOpensRecommend() {
		chooser.findViewById(R.id.imaibo_register_btn).performClick();
		RegisterActivity register = Screens.next(chooser, RegisterActivity.class);
		fill(register, R.id.email_edt, "new@example.com");
		fill(register, R.id.username_edt, "新股民");
		fill(register, R.id.password_edt, "abcdef");
		// The two passwords differ, so the form check fails before any request. No screen starts.
		fill(register, R.id.repeat_password_edt, "abcdeg");
		register.findViewById(R.id.register_btn).performClick();
		assertEquals("两次密码输入不一样！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(register).getNextStartedActivity());

		fill(register, R.id.repeat_password_edt, "abcdef");
		register.findViewById(R.id.register_btn).performClick();
		// Success opens RecommendFollowStockActivity and leaves the username and a PHPSESSID
		// cookie in the preferences.
		Screens.next(register, RecommendFollowStockActivity.class);
		assertEquals("新股民", session().getString("username", ""));
		assertTrue(session().getString("cookiesString", "").contains("PHPSESSID"));

		// This reuses the e-mail already registered, under another name, so the server's refusal
		// arrives as a later toast.
		fill(register, R.id.username_edt, "另一个人");
		register.findViewById(R.id.register_btn).performClick();
		assertEquals("该邮箱已被注册", nextToast());
	}

	@Test
	public void emailLoginOpensMainAndAWrongPasswordShowsTheServersMessage() {
		chooser.findViewById(R.id.imaibo_login_btn).performClick();
		ImaiboLoginActivity login = Screens.next(chooser, ImaiboLoginActivity.class);
		fill(login, R.id.email_edt, "wang@example.com");
		// Wrong password: the server's message is shown and no username is saved.
		fill(login, R.id.password_edt, "654321");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("密码错误", nextToast());
		assertEquals("", session().getString("username", ""));

		fill(login, R.id.password_edt, "123456");
		login.findViewById(R.id.login_btn).performClick();
		Screens.next(login, MainActivity.class);
		assertEquals("股神老王", session().getString("username", ""));
		// A login that succeeds finishes the chooser.
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void weChatLoginGoesThroughWeChatAndComesBackToTheSameAccount() {
		String account = weChatLogin();
		// The leading space matches the start of the name part of "id name".
		assertTrue(account, account.contains(" 微信用户"));
		assertTrue(session().getString("cookiesString", "").contains("PHPSESSID"));
		// Clearing the user data and building a new chooser repeats the login from scratch. The
		// second run must return the same id and name.
		ManageUserData.clearUserData(app);
		chooser = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
		assertEquals(account, weChatLogin());
	}

	/** Chooser → WeChat → main; returns the saved user id and name. */
	private String weChatLogin() {
		chooser.findViewById(R.id.weixin_login_btn).performClick();
		WXEntryActivity ask = Screens.next(chooser, WXEntryActivity.class);
		// The first WXEntryActivity finishes at once and starts a second one, which in turn starts
		// main.
		assertTrue(ask.isFinishing());
		Screens.next(Screens.next(ask, WXEntryActivity.class), MainActivity.class);
		assertTrue(chooser.isFinishing());
		return session().getString("userId", "") + " " + session().getString("username", "");
	}

	@Test
	public void weiboLoginOfANewAccountBindsANewImaiboAccount() {
		chooser.findViewById(R.id.sina_login_btn).performClick();
		SinaLoginActivity sina = Screens.next(chooser, SinaLoginActivity.class);
		BindActivity bind = Screens.next(sina, BindActivity.class);
		// The Weibo account is new to the server, so it goes to BindActivity with a generated
		// uname.
		assertTrue(bind.getIntent().getStringExtra("uname").startsWith("微博用户"));
		// Both forms use the same field ids, so each lookup goes through its layout.
		View form = bind.findViewById(R.id.new_account_layout);
		((EditText) form.findViewById(R.id.email_edt)).setText("wb@example.com");
		((EditText) form.findViewById(R.id.username_edt)).setText("微博股民");
		((EditText) form.findViewById(R.id.password_edt)).setText("abcdef");
		((EditText) form.findViewById(R.id.repeat_password_edt)).setText("abcdef");
		form.findViewById(R.id.register_btn).performClick();
		Screens.next(bind, RecommendFollowStockActivity.class);
		assertEquals("微博股民", session().getString("username", ""));
	}

	@Test
	public void bindingAnExistingAccountOpensMainAndTheNextWeiboLoginGoesStraightIn() {
		chooser.findViewById(R.id.sina_login_btn).performClick();
		BindActivity bind = Screens.next(Screens.next(chooser, SinaLoginActivity.class), BindActivity.class);
		// Switches BindActivity to the form for an existing account.
		bind.findViewById(R.id.old_account_btn).performClick();
		View form = bind.findViewById(R.id.old_account_layout);
		((EditText) form.findViewById(R.id.email_edt)).setText("li@example.com");
		((EditText) form.findViewById(R.id.password_edt)).setText("123456");
		form.findViewById(R.id.login_btn).performClick();
		Screens.next(bind, MainActivity.class);
		assertEquals("小散李四", session().getString("username", ""));

		// Once bound, the next Weibo login skips BindActivity and goes straight to main.
		ManageUserData.clearUserData(app);
		chooser = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
		chooser.findViewById(R.id.sina_login_btn).performClick();
		Screens.next(Screens.next(chooser, SinaLoginActivity.class), MainActivity.class);
		assertEquals("小散李四", session().getString("username", ""));
	}

	@Test
	public void changeMyNameAndSexSavesThemOnTheServerAndShowsThem() throws Exception {
		MyInformationActivity info = myInformation(Screens.login("wang@example.com"));
		info.findViewById(R.id.nameLayout).performClick();
		// The edit screen is started for a result. The test builds it from the same intent and
		// hands its result back with receiveResult.
		ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
		MyInformationEditActivity edit = Robolectric.buildActivity(MyInformationEditActivity.class, asked.intent).setup().get();
		assertEquals("股神老王", ((EditText) edit.findViewById(R.id.contentEdt)).getText().toString());
		fill(edit, R.id.contentEdt, "老王改名");
		edit.findViewById(R.id.confirmLayout).performClick();
		shadowOf(info).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("老王改名", Screens.text(info, R.id.nameTxt));
		info.findViewById(R.id.sexLayout).performClick();
		shadowOf(info.getMainLooper()).idle();
		ArrayList<View> female = new ArrayList<View>();
		// The sex choices appear after the click, so the option is found by its text 女.
		info.getWindow().getDecorView().findViewsWithText(female, "女", View.FIND_VIEWS_WITH_TEXT);
		female.get(0).performClick();

		// Saves both changes on the server; the new name also lands in the preferences.
		info.findViewById(R.id.actionLayout).performClick();
		assertEquals("资料修改成功", nextToast());
		assertEquals("老王改名", session().getString("username", ""));
		// the profile as others get it from the server
		JSONObject profile = new JSONObject(new Scanner(new URL("http://127.0.0.1/index.php?app=cggs&mod=index&act=getUserInfo&uid="
				+ session().getString("userId", "")).openStream(), "UTF-8").useDelimiter("\\A").next());
		assertEquals("0", profile.getJSONObject("data").getString("sex"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void changeMyAvatarUploadsTheCroppedPhotoAndRefreshesTheHeader() throws Exception {
		MainActivity main = Screens.login("wang@example.com");
		final ImageView header = (ImageView) main.findViewById(R.id.userFaceImg);
		MyInformationActivity info = myInformation(main);
		info.findViewById(R.id.userFaceLayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.selectPhotoLayout).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// An 8x8 all-red JPEG serves as the picked photo. Its colour makes the reloaded avatar
		// easy to tell apart.
		File photo = new File(app.getCacheDir(), "picked.jpg");
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(photo);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		MyConstant.COOKIES = null; // the app's process ended while the gallery was open
		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		// The picked photo leads to a crop request. Its "data" extra carries the bitmap the app
		// uploads.
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
		assertEquals("头像保存成功", nextToast());
		// the header reloads the avatar from the server: the photo's red replaces the grey
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Bitmap shown = Bitmap.createBitmap(header.getWidth(), header.getHeight(), Bitmap.Config.ARGB_8888);
				header.draw(new Canvas(shown));
				int centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
				// The bounds 200 and 60 allow for JPEG and scaling shifts around pure red.
				return Color.red(centre) > 200 && Color.green(centre) < 60 && Color.blue(centre) < 60;
			}
		});
	}

	@Test
	public void changePasswordChecksTheFormThenTheOldPassword() {
		MyInformationActivity info = myInformation(Screens.login("wang@example.com"));
		info.findViewById(R.id.psdLayout).performClick();
		ChangePasswordActivity change = Screens.next(info, ChangePasswordActivity.class);
		fill(change, R.id.originPsd_edt, "000000");
		// Three characters fail the 6 to 15 length rule on the form, so the toast is already
		// there.
		fill(change, R.id.newPsd_edt, "abc");
		fill(change, R.id.repeatNewPsd_edt, "abc");
		change.findViewById(R.id.ok_btn).performClick();
		assertEquals("密码输入错误，密码6-15位", ShadowToast.getTextOfLatestToast());

		// The new password is valid but the old one is wrong, so the rejection comes from the
		// server.
		fill(change, R.id.newPsd_edt, "abcdef");
		fill(change, R.id.repeatNewPsd_edt, "abcdef");
		change.findViewById(R.id.ok_btn).performClick();
		assertEquals("原密码错误", nextToast());

		fill(change, R.id.originPsd_edt, "123456");
		change.findViewById(R.id.ok_btn).performClick();
		assertEquals("密码修改成功", nextToast());
		// A successful change closes the screen.
		assertTrue(change.isFinishing());
	}

	@Test
	public void anExpiredSessionAsksToLogInAgainAndLeadsToTheChooser() {
		// A PHPSESSID the server rejects, plus a username, makes MainActivity start as logged in.
		session().edit().putString("cookiesString", "PHPSESSID=expired;").putString("username", "股神老王").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Waits for the dialog that holds pointTxt, not just any dialog.
				return d != null && d.isShowing() && d.findViewById(R.id.pointTxt) != null;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.login_out_of_date), ((TextView) dialog.findViewById(R.id.pointTxt)).getText().toString());
		dialog.findViewById(R.id.ok_btn).performClick();
		Screens.next(main, LoginOrRegisterActivity.class);
		// Confirming the dialog clears the stored cookie string and opens the chooser.
		assertEquals("", session().getString("cookiesString", ""));
	}
}
