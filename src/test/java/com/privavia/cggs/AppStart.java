/*
 * Drives two launches of the app through Robolectric and records each screen on the way. The first
 * launch pages through the welcome guide, picks the visitor login and reaches the main screen. The
 * second launch relies on the session the first one stored, so it reaches main through the
 * advertisement screen. Each stop goes through show, which lays the window out at 720x1280, saves
 * a numbered PNG and prints the screen's visible texts.
 */
package com.privavia.cggs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.privavia.cggs.activity.AdvertiseActivity;
import com.privavia.cggs.activity.LoginOrRegisterActivity;
import com.privavia.cggs.activity.MainActivity;
import com.privavia.cggs.activity.R;
import com.privavia.cggs.activity.VisitorLoginActivity;
import com.privavia.cggs.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a phone's launcher does, against the stand-in server, and shows each screen on the way:
 * its visible texts on the console and a picture in target/start/. Run with `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
	/**
	 * Pictures taken so far; show pre-increments it, so file names start at 01 and sort in step
	 * order.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		// Resets the server data and the in-memory cookies before the first launch.
		Screens.freshApp();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("351234567890123");

		// first run: the guide's two pages, then a tap on the last one
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().visible().get();
		show(welcome, "welcome page 1");
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.mVPager);
		// The page change only reaches the views once queued main-looper work runs, so idle comes
		// before the picture.
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		show(welcome, "welcome page 2");
		// The tap on the image of the pager's last child is what leaves the guide.
		View lastPage = pager.getChildAt(pager.getChildCount() - 1);
		lastPage.findViewById(R.id.welcome_img).performClick();

		LoginOrRegisterActivity chooser = Screens.next(welcome, LoginOrRegisterActivity.class);
		show(chooser, "login chooser");
		chooser.findViewById(R.id.visitor_login_btn).performClick();
		VisitorLoginActivity visitor = Screens.next(chooser, VisitorLoginActivity.class);
		// The visitor screen starts main by itself; next only waits for that start.
		MainActivity main = Screens.next(visitor, MainActivity.class);
		settle();
		show(main, "main, after the visitor login");

		// a second start, with the stored session
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().visible().get();
		AdvertiseActivity advert = Screens.next(welcome, AdvertiseActivity.class);
		show(advert, "advertisement");
		// Moves the looper clock 2.5 s ahead so the delayed messages the advert screen posts can
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		main = Screens.next(advert, MainActivity.class);
		settle();
		show(main, "main, second start");
	}

	/** Lets the screen's requests to the server come back. */
	private void settle() throws InterruptedException {
		// The loop runs 50 rounds of 40 ms, about 2 s of real time. It has no end condition, and
		// the idling between sleeps lets replies from request threads reach the main looper.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(40);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Exact 720x1280 px matches the w360dp-h640dp qualifiers at xhdpi's factor of two.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/start");
		dir.mkdirs();
		// For example, the fourth call, "main, after the visitor login", becomes
		// 04-main-after-the-visitor-login.png.
		File file = new File(dir, String.format("%02d-%s.png", ++shot, name.replaceAll("[^a-z0-9]+", "-")));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ", " + file + ")");
		System.out.print(Screens.texts(root));
	}
}
