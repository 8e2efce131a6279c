/*
 * Robolectric tests for screens that the other job tests pass through: the stock detail page,
 * logout from the settings tab, and the match reminder that opens the match page of the
 * user-center pager. setUp resets the app with Screens.freshApp before every test. marketCode
 * idles the main looper and returns the stockCode argument of the StockMarketFragment placed in
 * R.id.content. The same check can then be made after the first intent and again after newIntent,
 * which delivers another stock to the open screen. The reminder test follows pager pages by their
 * fragment tags to check which pages exist and which are shown.
 */
package com.privavia.cggs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privavia.cggs.Screens;
import com.privavia.cggs.fragment.AttendMatchFragment;
import com.privavia.cggs.fragment.MyInvestmentFragment;
import com.privavia.cggs.fragment.SpecialistCenterFragment;
import com.privavia.cggs.fragment.StockMarketFragment;
import com.privavia.cggs.util.MyConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The screens the jobs pass through: stock detail, logout from the settings tab, the match page of tab 1. */
@RunWith(RobolectricTestRunner.class)
public class CoreScreensJobsTest {
	/**
	 * Application context; used for building intents, reading colors and reading the cookie
	 * preferences.
	 */
	private Context app;

	@Before
	public void setUp() {
		Screens.freshApp();
		app = RuntimeEnvironment.getApplication();
	}

	private static String marketCode(StockDetialActivity detail) {
		// Idle first so that a pending fragment transaction has been committed before R.id.content
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment shown = detail.getSupportFragmentManager().findFragmentById(R.id.content);
		assertTrue(shown instanceof StockMarketFragment);
		return shown.getArguments().getString("stockCode");
	}

	@Test
	public void stockDetailOpensOnTheMarketTabOfTheGivenStock() {
		Intent open = new Intent(app, StockDetialActivity.class).putExtra("stockModel", Screens.stock("1", "600000", "浦发银行"));
		ActivityController<StockDetialActivity> controller = Robolectric.buildActivity(StockDetialActivity.class, open).setup();
		StockDetialActivity detail = controller.get();
		assertEquals("浦发银行(600000)", Screens.text(detail, R.id.titleTxt));
		// The market tab starts selected, so it shows the selected tab color.
		assertEquals(app.getResources().getColor(R.color.tab_text_color1), ((TextView) detail.findViewById(R.id.market)).getCurrentTextColor());
		assertEquals("600000", marketCode(detail));
		// callers use REORDER_TO_FRONT: the open screen takes the next stock
		controller.newIntent(new Intent(app, StockDetialActivity.class).putExtra("stockModel", Screens.stock("7", "600030", "中信证券")));
		assertEquals("中信证券(600030)", Screens.text(detail, R.id.titleTxt));
		assertEquals("600030", marketCode(detail));
	}

	@Test
	public void logoutClearsTheSessionAndOpensTheLoginChooser() {
		MainActivity main = Screens.visitor();
		main.findViewById(R.id.setting_layout).performClick();
		// Lets the settings page attach before its logout entry is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.logoutTxt).performClick();
		// Logout asks for confirmation; OK clears the stored cookies, empties MyConstant.COOKIES,
		// starts the login chooser and finishes the main screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		assertTrue(app.getSharedPreferences(MyConstant.COOKIESDATA, Context.MODE_PRIVATE).getAll().isEmpty());
		assertNull(MyConstant.COOKIES);
		assertEquals(LoginOrRegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	/** MyInvestmentFragment's reminder of a running match I signed up for, on another tab; also LazyViewPager's rule: a page is created only when it is shown. */
	@Test
	public void theMatchReminderOpensTheMatchPageOnly() {
		MainActivity main = Screens.visitor();
		SpecialistCenterFragment center = (SpecialistCenterFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
		FragmentManager pages = center.getChildFragmentManager();
		// Pager pages are tagged "android:switcher:<pager id>:<position>", so appending 0, 1 or 2
		// finds each page.
		String tag = "android:switcher:" + R.id.personalCenterVPager + ":";
		assertTrue(pages.findFragmentByTag(tag + 0) instanceof MyInvestmentFragment);
		// Opening the match tab creates page 2, whose list holds the matches open for sign-up.
		center.getView().findViewById(R.id.attend_match).performClick();
		ListView signUp = (ListView) pages.findFragmentByTag(tag + 2).getView().findViewById(R.id.xListView);
		Screens.waitRows(signUp, 3);
		// Rows are taken from the adapter, starting after the header views, until the 月度擂台赛 row is
		// found; its sign-up button is tapped.
		for (int i = signUp.getHeaderViewsCount(); ; i++) {
			View row = signUp.getAdapter().getView(i, null, signUp);
			if (Screens.texts(row).contains("月度擂台赛")) {
				row.findViewById(R.id.attendBtn).performClick();
				break;
			}
		}
		// Clears earlier toasts so the sign-up result is the one read.
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		assertEquals("报名成功", Screens.toast());
		// Switching to the user-center tab shows the reminder for the running match the user just
		// signed up for.
		main.findViewById(R.id.generalUserCenter_layout).performClick();
		final Dialog[] remind = new Dialog[1];
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The reminder is the shown dialog that has a pointTxt view; other dialogs shown
				// earlier are skipped.
				for (Dialog shown : ShadowDialog.getShownDialogs()) {
					if (shown.isShowing() && shown.findViewById(R.id.pointTxt) != null) {
						remind[0] = shown;
					}
				}
				return remind[0] != null;
			}
		});
		assertEquals("您报名的“月度擂台赛”已经开赛，快去参加比赛吧！", ((TextView) remind[0].findViewById(R.id.pointTxt)).getText().toString());
		// Confirming opens the match page: page 2 becomes visible and page 0's view is hidden.
		remind[0].findViewById(R.id.ok_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(center.isVisible());
		Fragment matches = pages.findFragmentByTag(tag + 2);
		assertTrue(matches instanceof AttendMatchFragment);
		assertEquals(View.VISIBLE, matches.getView().getVisibility());
		assertEquals(View.GONE, pages.findFragmentByTag(tag + 0).getView().getVisibility());
		// Page 1 was never shown, so it was never created.
		assertNull(pages.findFragmentByTag(tag + 1));
		// The match tab is colored as the selected tab.
		assertEquals(app.getResources().getColor(R.color.tab_text_color1),
				((TextView) center.getView().findViewById(R.id.attend_match)).getCurrentTextColor());
	}
}
