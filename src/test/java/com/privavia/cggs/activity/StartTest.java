/*
 * Drives the app's launch screens under Robolectric. Each test starts from Screens.freshApp,
 * builds an entry activity and follows the activity it starts next. The tests cover the first-run
 * guide, the visitor login through the chooser, routing on a stored session cookie, and the splash
 * delay across a stop and restart. Launch routing reads shared preferences and the static
 * MyConstant.COOKIES field, so a test sets those before it builds WelcomeActivity.
 */
package com.privavia.cggs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.privavia.cggs.Screens;
import com.privavia.cggs.util.MyConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The start: launch routing and the visitor login against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Context app;

	@Before
	public void setUp() {
		Screens.freshApp();
		app = RuntimeEnvironment.getApplication();
		// Gives the shadow telephony service a device id built from the nanosecond clock, so the
		// id differs from one test run to the next.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("35" + System.nanoTime());
	}

	@Test
	public void firstRunShowsTheGuide() {
		// With nothing stored this counts as a first run: the welcome screen shows its pager and
		// stays open instead of routing on.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertNotNull(welcome.findViewById(R.id.mVPager));
		assertTrue(!welcome.isFinishing());
	}

	@Test
	public void visitorLoginStoresTheSessionAndOpensMain() {
		LoginOrRegisterActivity chooser = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
		// The chooser's visitor button leads to the visitor login, which then starts MainActivity
		// on its own.
		chooser.findViewById(R.id.visitor_login_btn).performClick();
		VisitorLoginActivity visitor = Screens.next(chooser, VisitorLoginActivity.class);
		MainActivity main = Screens.next(visitor, MainActivity.class);
		// After the visitor login, the static MyConstant.COOKIES holds the server's PHP session
		// cookie, and the COOKIESDATA preferences store the visitor name under username.
		assertTrue(MyConstant.COOKIES.contains("PHPSESSID"));
		assertEquals("游客", app.getSharedPreferences(MyConstant.COOKIESDATA, Context.MODE_PRIVATE).getString("username", ""));
		// The chooser finishes once the login goes through.
		assertTrue(chooser.isFinishing());
		assertNotNull(main.findViewById(R.id.content));
	}

	@Test
	public void laterStartsRouteOnTheStoredCookie() {
		// Marks the first run as done. With no stored cookie string, the welcome screen then
		// starts the login-or-register chooser.
		app.getSharedPreferences("AppData", Context.MODE_PRIVATE).edit().putBoolean("LoginFirstTime", false).commit();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(LoginOrRegisterActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

		// Clearing the static cookie makes the second launch depend only on the cookie string
		// written to preferences next.
		MyConstant.COOKIES = null;
		app.getSharedPreferences(MyConstant.COOKIESDATA, Context.MODE_PRIVATE).edit().putString("cookiesString", "PHPSESSID=x;").commit();
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// A stored session sends the launch to the splash screen, and the welcome screen finishes.
		AdvertiseActivity advert = Screens.next(welcome, AdvertiseActivity.class);
		assertTrue(welcome.isFinishing());
		// Advancing the main looper by 2500 ms lets the splash's delayed step run, and that step
		// starts MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(MainActivity.class.getName(), shadowOf(advert).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSplashLeftDuringItsDelayOpensMainOnlyWhenBackOnScreen() {
		// Pausing and stopping right after setup puts the splash in the background before its
		// delay runs out.
		ActivityController<AdvertiseActivity> advert = Robolectric.buildActivity(AdvertiseActivity.class).setup().pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		// While the splash is stopped, the delay running out starts nothing.
		assertNull(shadowOf(advert.get()).getNextStartedActivity());
		advert.restart().resume();
		// After restart and resume the test gives the delay another 2500 ms, and the start of
		// MainActivity then goes ahead.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(MainActivity.class.getName(), shadowOf(advert.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
