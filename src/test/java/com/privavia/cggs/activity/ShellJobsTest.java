/*
 * Robolectric tests that drive the app's shell screens and follow each screen to the next one it
 * starts: the guide pager, the main tabs, the personal centre, sharing a rank, the message centre,
 * push routing, the offline prompt and an advert's web page. Every test starts from the state set
 * in setUp. It then clicks views and drains the main looper with idle() so that posted fragment
 * transactions and handlers run before any assertion. Fragments are looked up by class through tab
 * and find, which fail the test with an AssertionError when no fragment of that class is present.
 */
package com.privavia.cggs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.privavia.cggs.Screens;
import com.privavia.cggs.activity.wxapi.WXEntryActivity;
import com.privavia.cggs.fragment.GeneralUserCenterFragment;
import com.privavia.cggs.fragment.MyStockDealRecordFragment;
import com.privavia.cggs.fragment.PersonalCenterFragment;
import com.privavia.cggs.fragment.RankingListFragment;
import com.privavia.cggs.fragment.SettingFragment;
import com.privavia.cggs.fragment.SpecialistCenterFragment;
import com.privavia.cggs.fragment.StockFragment;
import com.privavia.cggs.fragment.UserRankFragment;
import com.privavia.cggs.service.MaiboGoldService;
import com.privavia.cggs.util.Config;
import com.privavia.cggs.util.MyConstant;
import com.privavia.cggs.widget.LazyViewPager;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** The app shell: guide, tabs, personal centre, sharing, message centre, push routing, offline prompt, web pages. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
	/**
	 * The test application, read again in each setUp; tests use it for shared preferences, string
	 * resources and the activities and services it records as started.
	 */
	private Application app;

	/**
	 * Runs before every test; the preference is written after Screens.freshApp so that it is in
	 * place before any activity of the test is built.
	 */
	@Before
	public void setUp() {
		Screens.freshApp();
		app = RuntimeEnvironment.getApplication();
		// a returning user: the first-use guides (PointActivity) were seen
		app.getSharedPreferences("pointName", Context.MODE_PRIVATE).edit()
				.putString("fragmentName", ",MyInvestmentFragment,HoldingsUsersFragment,StockFragment").commit();
	}

	@Test
	public void swipingLeftOnTheLastGuidePageOpensTheChooser() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().visible().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.mVPager);
		// Index 1 is the page the test treats as the last guide page; idle lets the pager finish
		// moving there before touches are sent.
		pager.setCurrentItem(1);
		idle();
		// the touches as the page gets them (through the pager a drag past the touch slop is the pager's)
		View lastPage = pager.getChildAt(pager.getChildCount() - 1);
		// The down is at x=300, so the first move to 260 is a 40 px drag and the second move to
		// 240 makes it 60 px; a swipe therefore needs more than 40 px and is reached by 60.
		lastPage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0));
		lastPage.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 260, 200, 0));
		assertNull("40 px is not a swipe", shadowOf(welcome).peekNextStartedActivity());
		lastPage.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 240, 200, 0));
		// The 60 px left drag must start the chooser, and the guide must finish so Back does not
		// return to it.
		Screens.next(welcome, LoginOrRegisterActivity.class);
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void mainTabsKeepTheirState() {
		MainActivity main = Screens.visitor();
		// A visitor's main screen opens on the specialist tab.
		assertTrue(tab(main, SpecialistCenterFragment.class).isVisible());
		main.findViewById(R.id.generalUserCenter_layout).performClick();
		idle();
		GeneralUserCenterFragment centre = tab(main, GeneralUserCenterFragment.class);
		// Switches the centre's inner pager before leaving it, so the test can later check that
		// its page survived the tab switches.
		centre.getView().findViewById(R.id.my_friends).performClick();
		// Each tab button is paired by index with the fragment it must show; the personal-centre
		// button shows SpecialistCenterFragment.
		int[] tabs = { R.id.stock_layout, R.id.rankingList_layout, R.id.setting_layout, R.id.personalCenter_layout };
		Class<?>[] shown = { StockFragment.class, RankingListFragment.class, SettingFragment.class, SpecialistCenterFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			idle();
			assertTrue(((Fragment) tab(main, shown[i])).isVisible());
			// The centre is only hidden, not removed, while the other tabs are shown.
			assertTrue(centre.isHidden());
		}
		main.findViewById(R.id.generalUserCenter_layout).performClick();
		idle();
		// The same fragment instance comes back, with its inner pager still on page 2 from the
		// my_friends click.
		assertSame(centre, tab(main, GeneralUserCenterFragment.class));
		assertTrue(centre.isVisible() && tab(main, SpecialistCenterFragment.class).isHidden());
		assertEquals(2, ((LazyViewPager) centre.getView().findViewById(R.id.personalCenterVPager)).getCurrentItem());
		// One child view per tab fragment added to content: specialist, general centre, stock,
		// ranking and setting make 5, so revisiting a tab added no copy.
		assertEquals(5, ((ViewGroup) main.findViewById(R.id.content)).getChildCount());

		// the first Back only warns (a second one within 2 s would end the process)
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void aRecreatedMainKeepsOneCopyOfEachTab() {
		// Sets up the visitor session; the activity it returns is not used, because a controller
		// is needed here to call recreate.
		Screens.visitor();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.stock_layout).performClick();
		main.recreate();
		idle();
		main.get().findViewById(R.id.setting_layout).performClick();
		idle();
		// After recreate the specialist and stock fragments are restored and setting is added
		// once, so content holds 3 children rather than duplicates.
		assertEquals(3, ((ViewGroup) main.get().findViewById(R.id.content)).getChildCount());
		assertTrue(tab(main.get(), SettingFragment.class).isVisible());
		assertTrue(tab(main.get(), StockFragment.class).isHidden() && tab(main.get(), SpecialistCenterFragment.class).isHidden());
	}

	@Test
	public void personalCentreShowsTheUserAndItsLinks() {
		MainActivity main = Screens.visitor();
		main.findViewById(R.id.generalUserCenter_layout).performClick();
		idle();
		GeneralUserCenterFragment centre = tab(main, GeneralUserCenterFragment.class);
		View view = centre.getView();
		// A visitor's name is shown as the guest label.
		assertEquals("游客", ((TextView) view.findViewById(R.id.userNameTxt)).getText().toString());
		view.findViewById(R.id.userFaceImg).performClick();
		Intent mine = shadowOf(main).getNextStartedActivity();
		assertEquals(UserMainPageActivity.class.getName(), mine.getComponent().getClassName());
		// The avatar opens the user's own page with the stored userId; the "?" default makes the
		// check fail if no userId was stored.
		assertEquals(app.getSharedPreferences(MyConstant.COOKIESDATA, Context.MODE_PRIVATE).getString("userId", "?"), mine.getStringExtra("userId"));
		view.findViewById(R.id.buyLayout).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theOldPersonalCentreComesBackOnItsLastTab() {
		Screens.visitor();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The older centre is hosted alone in a plain FragmentActivity, with no MainActivity
		// around it.
		PersonalCenterFragment centre = new PersonalCenterFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, centre).commit();
		idle();
		centre.getView().findViewById(R.id.holdings_user).performClick();
		// Rebuilds the fragment's view as the back stack does; the second click must still land
		// the pager on item 2.
		Screens.comeBack(centre);
		centre.getView().findViewById(R.id.holdings_user).performClick();
		assertEquals(2, ((LazyViewPager) centre.getView().findViewById(R.id.personalCenterVPager)).getCurrentItem());
	}

	@Test
	public void sharingMyRankToWeChatEarnsTheGoldReward() {
		DialogShareActivity share = shareMyRank();
		// The share screen receives the path of a screenshot that must exist as a file.
		assertTrue(new File(share.getIntent().getStringExtra(DialogShareActivity.SHAREPICPATH)).isFile());
		share.findViewById(R.id.shareWxFriendLayout).performClick();
		assertTrue(share.isFinishing());
		// The WeChat button finishes the panel and goes through WXEntryActivity to
		// SendToWXActivity.
		WXEntryActivity entry = Screens.next(share, WXEntryActivity.class);
		SendToWXActivity send = Screens.next(entry, SendToWXActivity.class);
		// The shared link carries the sharing user's stored id.
		assertEquals("http://web.example/w3g/cggs/show?uid=" + app.getSharedPreferences(MyConstant.COOKIESDATA, Context.MODE_PRIVATE).getString("userId", "?"),
				send.getIntent().getStringExtra(SendToWXActivity.URL));
		assertTrue(send.getIntent().getStringExtra(SendToWXActivity.TITLE).contains("排名第5"));
		// The default of true makes the check pass only when the extra is present and false, i.e.
		// a share to friends and not to the friends circle.
		assertFalse(send.getIntent().getBooleanExtra(SendToWXActivity.ISFRIENDSCIRCLE, true));
		// the WeChat stand-in answers ERR_OK through WXEntryActivity, which starts the reward
		shadowOf(app).clearStartedServices();
		WXEntryActivity answer = Screens.next(send, WXEntryActivity.class);
		assertTrue(answer.isFinishing());
		Intent reward = shadowOf(answer).getNextStartedService();
		assertEquals(MaiboGoldService.class.getName(), reward.getComponent().getClassName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the screenshot as a phone does
	public void sharingMyRankToWeiboSendsTheScreenshotAndText() {
		DialogShareActivity share = shareMyRank();
		// a dialog over the screen beneath, not an opaque screen
		assertTrue(share.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowIsTranslucent }).getBoolean(0, false));
		share.findViewById(R.id.shareSinaLayout).performClick();
		Intent intent = shadowOf(share).getNextStartedActivity();
		assertEquals(WBShareActivity.class.getName(), intent.getComponent().getClassName());
		// The Weibo screen gets the same screenshot path and a text holding the rank.
		assertEquals(share.getIntent().getStringExtra(DialogShareActivity.SHAREPICPATH), intent.getStringExtra(WBShareActivity.SHAREPICPATH));
		assertTrue(intent.getStringExtra(WBShareActivity.SHARETEXT).contains("排名第5"));
		ActivityController<WBShareActivity> weibo = Robolectric.buildActivity(WBShareActivity.class, intent).setup();
		// the Weibo stand-in answers ERR_OK by starting the screen again
		weibo.newIntent(shadowOf(weibo.get()).getNextStartedActivity());
		assertEquals(app.getString(R.string.weibosdk_demo_toast_share_success), ShadowToast.getTextOfLatestToast());
		assertTrue(weibo.get().isFinishing());
	}

	@Test
	public void messageCentreOpensThePushItsPageAsksFor() throws Exception {
		MainActivity main = Screens.visitor();
		main.findViewById(R.id.setting_layout).performClick();
		idle();
		View setting = tab(main, SettingFragment.class).getView();
		// the update check runs through the Umeng stand-in: no screen opens
		setting.findViewById(R.id.checkUpdateTxt).performClick();
		// The update check must start no activity.
		assertNull(shadowOf(main).peekNextStartedActivity());
		setting.findViewById(R.id.messageCentreTxt).performClick();
		MessageCentreActivity centre = Screens.next(main, MessageCentreActivity.class);
		assertEquals("消息中心", Screens.text(centre, R.id.titleTxt));

		// the page's links call go2pushDetail with the push's id, on a bridge that is not the screen itself
		Object bridge = shadowOf((WebView) centre.findViewById(R.id.webView)).getJavascriptInterface("android");
		assertFalse(bridge instanceof Activity);
		// Calls the bridge method by reflection, as page script would, with push id "1".
		bridge.getClass().getMethod("go2pushDetail", String.class).invoke(bridge, "1");
		MessageDetailActivity detail = Screens.next(centre, MessageDetailActivity.class);
		assertEquals(app.getString(R.string.message_detail), Screens.text(detail, R.id.titleTxt));
		// the push's own page calls nothing in the app
		assertNull(shadowOf((WebView) detail.findViewById(R.id.webView)).getJavascriptInterface("android"));
		detail.findViewById(R.id.backLayout).performClick();
		assertTrue(detail.isFinishing());
		centre.findViewById(R.id.backLayout).performClick();
		// Back from the message centre starts MainActivity, not only finishing the screen.
		assertEquals(MainActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPushClickOpensTheScreenOfItsType() throws Exception {
		Screens.visitor();
		// The click handler sits in a private field of the PushAgent instance, so it is read by
		// reflection.
		Field field = PushAgent.class.getDeclaredField("notificationClickHandler");
		field.setAccessible(true);
		UmengNotificationClickHandler click = (UmengNotificationClickHandler) field.get(PushAgent.getInstance(app));
		// GS-TOP-30 shares TOP-10's branch; ChatJobsTest follows GS-GROUP-RANKING to its group
		String[] types = { Config.PUSH_TYPE_GS_TOTAL_RANKING_TOP10, Config.PUSH_TYPE_GS_SILENT_10DAYS,
				Config.PUSH_TYPE_GS_TRACE_OPENTIME };
		// Expected TAB extras by index: 3 for the ranking push, none for the silent push (the -1
		// default of getIntExtra), and 0 for the open-time push.
		int[] tabs = { 3, -1, 0 };
		for (int i = 0; i < types.length; i++) {
			UMessage msg = new UMessage();
			msg.extra.put("push_type", types[i]);
			// Each click starts PushMsgManagerActivity, which is built from that intent and must
			// finish after starting MainActivity.
			click.dealWithCustomAction(app, msg);
			Intent pushed = shadowOf(app).getNextStartedActivity();
			PushMsgManagerActivity router = Robolectric.buildActivity(PushMsgManagerActivity.class, pushed).setup().get();
			assertTrue(router.isFinishing());
			Intent target = shadowOf(router).getNextStartedActivity();
			// The push type is the assertion message, so a failure names the type that misrouted.
			assertEquals(types[i], MainActivity.class.getName(), target.getComponent().getClassName());
			assertEquals(types[i], tabs[i], target.getIntExtra(MainActivity.TAB, -1));
			// Only the first type is carried into MainActivity, checking that TAB 3 shows the
			// ranking fragment.
			if (i == 0) {
				MainActivity main = Robolectric.buildActivity(MainActivity.class, target).setup().get();
				assertTrue(tab(main, RankingListFragment.class).isVisible());
			}
		}
		// a push without a type starts nothing
		click.dealWithCustomAction(app, new UMessage());
		PushMsgManagerActivity router = Robolectric.buildActivity(PushMsgManagerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertTrue(router.isFinishing());
		assertNull(shadowOf(router).getNextStartedActivity());
	}

	@Test
	public void offlineOpensTheConnectPromptAndWarns() {
		// With no active network the app is offline from the first screen on.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DialogConnectInternetActivity prompt = Screens.next(main, DialogConnectInternetActivity.class);
		// showedToast searches all toasts, not only the latest one.
		assertTrue(ShadowToast.showedToast("请检查网络")); // the tabs' requests may toast after it
		assertTrue(prompt.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowIsTranslucent }).getBoolean(0, false));
		prompt.findViewById(R.id.ok_btn).performClick();
		assertTrue(prompt.isFinishing());
	}

	@Test
	public void theDealRecordAdvertOpensItsWebPage() {
		MainActivity main = Screens.visitor();
		SpecialistCenterFragment specialist = tab(main, SpecialistCenterFragment.class);
		specialist.getView().findViewById(R.id.business_dynamic).performClick();
		idle();
		MyStockDealRecordFragment records = find(specialist.getChildFragmentManager().getFragments(), MyStockDealRecordFragment.class);
		ListView list = (ListView) records.getView().findViewById(R.id.xListView);
		// the advert is the header after the list's pull-to-refresh header
		list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list).performClick();
		WebViewCommonActivity web = Screens.next(main, WebViewCommonActivity.class);
		assertEquals("联讯证券", Screens.text(web, R.id.titleTxt));
		String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
		// The page loads exactly the URL passed in the "url" extra.
		assertEquals(web.getIntent().getStringExtra("url"), url);
		web.findViewById(R.id.backLayout).performClick();
		assertTrue(web.isFinishing());
	}

	// ------------------------------------------------------------------ helpers

	/** The visitor's own row in the fans ranking of the personal centre, its share button, and the share panel. */
	private DialogShareActivity shareMyRank() {
		Screens.visitor();
		// TAB 0 is passed so MainActivity is started on that tab before the centre's fragment is
		// looked up.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra(MainActivity.TAB, 0)).setup().visible().get();
		GeneralUserCenterFragment centre = tab(main, GeneralUserCenterFragment.class);
		centre.getView().findViewById(R.id.my_friends).performClick();
		idle();
		UserRankFragment ranking = find(centre.getChildFragmentManager().getFragments(), UserRankFragment.class);
		ListView list = (ListView) ranking.getView().findViewById(R.id.xListView);
		// Waits until the ranking list holds at least one row.
		Screens.waitRows(list, 1);
		View share = null;
		// Scans rows from the first non-header index and stops at the first row whose shareBtn is
		// visible.
		for (int i = list.getHeaderViewsCount(); share == null || share.getVisibility() != View.VISIBLE; i++) {
			share = list.getAdapter().getView(i, null, list).findViewById(R.id.shareBtn);
		}
		share.performClick();
		return Screens.next(main, DialogShareActivity.class);
	}

	private static <T> T tab(MainActivity main, Class<T> type) {
		return find(main.getSupportFragmentManager().getFragments(), type);
	}

	/**
	 * Returns the first fragment in list order that is an instance of type, cast to it.
	 */
	private static <T> T find(List<Fragment> fragments, Class<T> type) {
		for (Fragment f : fragments) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/**
	 * Runs every task queued on the main looper, so posted work has finished when assertions run.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
