/*
 * Robolectric tests, on a 360dp by 1280dp screen, for the ranking tab, the all-matches dialog,
 * other matches' rankings, tracking and sharing from a ranking row, the contest page with sign-up
 * and match switching, match detail, the match-state service and match reminders. main and root
 * hold the current screen, and root is reassigned whenever a test moves on to another activity.
 * The list helpers wait for the shown XListView and then for an exact count of data rows. server()
 * sends form requests as a second session whose cookie sits in otherDevice. A test can copy
 * MyConstant.COOKIES into otherDevice to query as the app's own session.
 */
package com.privavia.cggs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privavia.cggs.Screens;
import com.privavia.cggs.service.CheckOutMatchStateService;
import com.privavia.cggs.util.MyConstant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** Matches and rankings: the ranking tab, all matches, tracking and sharing from a row, the contest page, reminders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class MatchJobsTest {
	/**
	 * Main screen from the last login.
	 */
	private MainActivity main;
	/**
	 * Decor view that shown, text and list(int) search; it changes when a test moves to another
	 * screen.
	 */
	private View root;
	/**
	 * Cookie sent by server(): null sends none; it is filled from a reply's Set-Cookie or copied
	 * from the app's session.
	 */
	private String otherDevice;

	@Before
	public void setUp() {
		Screens.freshApp();
	}

	@Test
	public void myMatchRankingShowsItsPagesCountAndLoadsMore() throws Exception {
		// Registers 27 more players, making 31 in the match with the four already there, so the
		// ranking needs a second page.
		for (int i = 0; i < 27; i++) {
			server("public", "doRegister", "uname", "新人" + i, "email", "n" + i + "@example.com", "password", "123456");
		}
		login("wang@example.com");
		tab(R.id.rankingList_layout);
		// The first page holds 30 rows; the footer stays visible because more rows remain.
		ListView list = list(30);
		assertEquals("我的比赛", text(R.id.matchName));
		assertEquals("参赛人数：31", text(R.id.matchPerpleNumber));
		assertTrue(Screens.texts(Screens.row(list, "股神老王")).startsWith("1\n"));
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
		// Tapping the footer loads the one remaining row (31 in total), after which the footer
		// content is hidden.
		footer.performClick();
		list(31);
		assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());

		// The one-day ranking orders players differently, so 价值投资者 ranks first there.
		shown(R.id.oneDay_rank).performClick();
		assertTrue(Screens.texts(Screens.row(list(30), "价值投资者")).startsWith("1\n"));
	}

	@Test
	public void allMatchesOpenAnotherMatchAndTheFutureTraderRanking() throws Exception {
		// 24 matches besides the future trader's (20 ended weeklies), 20 a page; its row is put in once, second
		login("li@example.com");
		tab(R.id.rankingList_layout);
		list(4);
		shown(R.id.moreBtn).performClick();
		AllMatchListDialogActivity all = Screens.next(main, AllMatchListDialogActivity.class);
		// The first page holds 21 rows: 20 matches plus the future trader's row. After loading
		// more, 24 + 1 = 25.
		ListView matches = list(all.getWindow().getDecorView(), 21);
		View footer = matches.getAdapter().getView(matches.getCount() - 1, null, matches);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
		footer.performClick();
		list(matches, 25);
		assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
		// my match is marked, and a row recycled for another match loses the mark
		View mine = Screens.row(matches, "草根股神常规赛");
		TextView title = (TextView) mine.findViewById(R.id.title);
		assertEquals(all.getResources().getColor(R.color.ranking_dialog_color_forcus), title.getCurrentTextColor());
		// Rebinding the marked row's view to another match, by passing it as the convertView, must
		// reset its title color to the unmarked one.
		matches.getAdapter().getView(matches.getPositionForView(Screens.row(matches, "新年大奖赛")), mine, matches);
		assertEquals(all.getResources().getColor(R.color.ranking_dialog_color_no_forcus), title.getCurrentTextColor());
		click(matches, "月度擂台赛");
		OtherMatchRankingActivity other = Screens.next(all, OtherMatchRankingActivity.class);
		// Choosing a match opens its ranking and closes the dialog screen.
		assertTrue(all.isFinishing());
		root = other.getWindow().getDecorView();
		assertTrue(Screens.texts(list(2)).contains("小散李四"));
		assertEquals("月度擂台赛", text(R.id.matchName));
		assertEquals("参赛人数：2", text(R.id.matchPerpleNumber));
		// Another match's ranking has no "more" button.
		assertNull(shown(R.id.moreBtn));
		shown(R.id.back_btn).performClick();
		assertTrue(other.isFinishing());

		root = main.getWindow().getDecorView();
		shown(R.id.moreBtn).performClick();
		all = Screens.next(main, AllMatchListDialogActivity.class);
		click(list(all.getWindow().getDecorView(), 21), "未来基金操盘手");
		other = Screens.next(all, OtherMatchRankingActivity.class);
		root = other.getWindow().getDecorView();
		// The future trader ranking has three players, and its monthly tab reorders them.
		assertTrue(Screens.texts(Screens.row(list(3), "短线高手")).startsWith("2\n"));
		assertEquals("参赛人数：3", text(R.id.matchPerpleNumber));
		shown(R.id.mooth_rank).performClick();
		assertTrue(Screens.texts(Screens.row(list(3), "股神老王")).startsWith("2\n"));
	}

	@Test
	public void leavingMatchRankingsBeforeTheirPlayerCountsComeBack() throws Exception {
		login("li@example.com");
		// the app's requests run one at a time: the counts come back after both screens are gone
		final CountDownLatch gone = new CountDownLatch(1);
		// A task that blocks the serial executor until the latch is released, so AsyncTasks
		// started by the screens queue behind it.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				try {
					gone.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		});
		try {
			Intent intent = new Intent().putExtra("matchId", "7").putExtra("matchName", "月度擂台赛");
			Robolectric.buildActivity(OtherMatchRankingActivity.class, intent).setup().pause().stop().destroy();
			// Same intent with matchId 5 and the FUTURE_TRADER mark, so the second screen is a
			// future trader ranking.
			intent.putExtra("matchId", "5").putExtra("nativeMark", "FUTURE_TRADER");
			Robolectric.buildActivity(OtherMatchRankingActivity.class, intent).setup().pause().stop().destroy();
		} finally {
			// Released in finally, so the queued requests run after both screens are destroyed
			// even if a step throws.
			gone.countDown();
		}
		tab(R.id.rankingList_layout);
		// The main ranking still loads its four rows after those late replies.
		list(4);
	}

	@Test
	public void trackingARankedUserAsksThePriceThenMarksTheRow() throws Exception {
		login("wang@example.com");
		tab(R.id.rankingList_layout);
		ListView list = list(4);
		expand(list, "小散李四").findViewById(R.id.zhuiZongBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("本次追踪免费，追踪有效期为30天，请确认。", ((TextView) dialog.findViewById(R.id.pointTxt)).getText().toString());
		// Tracking 小散李四 is free according to the dialog; it is cancelled, so that row stays
		// trackable.
		dialog.findViewById(R.id.cancel_btn).performClick();

		expand(list, "价值投资者").findViewById(R.id.zhuiZongBtn).performClick();
		dialog = ShadowDialog.getLatestDialog();
		// Tracking 价值投资者 costs 20 diamonds at 1 coin each, which makes 20 coins.
		assertEquals("本次追踪需花费20颗钻石，每颗钻石价值1脉搏币。\n您即将花费20个脉搏币完成追踪，有效期为30天，请确认。",
				((TextView) dialog.findViewById(R.id.pointTxt)).getText().toString());
		ShadowToast.reset();
		dialog.findViewById(R.id.ok_btn).performClick();
		assertEquals("追踪成功，有效期30天", Screens.toast());
		final View button = Screens.row(list, "价值投资者").findViewById(R.id.zhuiZongBtn);
		// The button is disabled once the tracking reply has been handled; its label then reads
		// 已追踪.
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !button.isEnabled();
			}
		});
		assertEquals("已追踪", ((TextView) button).getText().toString());
		assertTrue(Screens.row(list, "小散李四").findViewById(R.id.zhuiZongBtn).isEnabled());
	}

	@Test
	public void aRankingRowExpandsAndOpensTheUsersPage() throws Exception {
		login("wang@example.com");
		tab(R.id.rankingList_layout);
		ListView list = list(4);
		// Collapsed rows hide their detail part; tapping one shows view_one, with its 59000.00
		// figure, and keeps view_two hidden.
		assertEquals(View.GONE, Screens.row(list, "价值投资者").findViewById(R.id.view_one).getVisibility());
		View row = expand(list, "价值投资者");
		assertEquals(View.VISIBLE, row.findViewById(R.id.view_one).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.view_two).getVisibility());
		assertTrue(Screens.texts(row).contains("59000.00"));
		row.findViewById(R.id.userPageBtn).performClick();
		OtherUserMainPageActivity page = Screens.next(main, OtherUserMainPageActivity.class);
		// The user-page button passes the ranked user's id and name.
		assertEquals("1003", page.getIntent().getStringExtra("userId"));
		assertEquals("价值投资者", page.getIntent().getStringExtra("userName"));
	}

	@Test
	public void sharingMyRankingTakesAScreenshot() throws Exception {
		login("wang@example.com");
		tab(R.id.rankingList_layout);
		View mine = Screens.row(list(4), "股神老王");
		mine.findViewById(R.id.shareBtn).performClick();
		DialogShareActivity share = Screens.next(main, DialogShareActivity.class);
		// The share screen gets the rank, the earning percent and the path of a non-empty
		// screenshot file.
		assertEquals("1", share.getIntent().getStringExtra("position"));
		assertEquals("6.74%", share.getIntent().getStringExtra("earningPercent"));
		assertTrue(new File(share.getIntent().getStringExtra("sharePicPath")).length() > 0);
	}

	@Test
	public void contestPageListsMyAttendedAndOpenMatches() throws Exception {
		login("li@example.com");
		// Two matches are open for sign-up. The attended list has three rows, and 我的比赛 shows the
		// regular match as running.
		ListView signUp = contestPage(2);
		ListView attended = (ListView) shown(R.id.mListView);
		ListView mine = (ListView) shown(R.id.myMatchListView);
		assertEquals("草根股神常规赛", ((TextView) Screens.row(mine, "比赛中").findViewById(R.id.match_title)).getText());
		View match = Screens.row(attended, "月度擂台赛");
		assertEquals("参加比赛", button(match).getText());
		assertTrue(button(match).isEnabled());
		assertEquals(3, attended.getCount());
		assertEquals("报名比赛", button(Screens.row(signUp, "新年大奖赛")).getText());
		assertNotNull(Screens.row(signUp, "未来基金操盘手"));
		// 秋季赛 is not offered for sign-up.
		assertFalse(Screens.texts(signUp).contains("秋季赛"));
	}

	@Test
	public void signingUpMovesTheMatchToMyAttendedOnes() throws Exception {
		login("li@example.com");
		ListView signUp = contestPage(2);
		ShadowToast.reset();
		confirm(Screens.row(signUp, "新年大奖赛"), "确定要报名这个比赛吗？");
		assertEquals("报名成功", Screens.toast());
		// After signing up, the sign-up list shrinks to one row.
		list(signUp, 1);
		final View attended = shown(R.id.mListView); // 参加的比赛 reloads on the broadcast
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Screens.texts(attended).contains("新年大奖赛");
			}
		});
		// Queries the server with the app's own session to check that game 8 now counts as joined.
		otherDevice = MyConstant.COOKIES;
		assertEquals("1", game(server("index", "getUserGameSignup", "type", "1"), "8").getString("joinStatus"));
	}

	@Test
	public void aSignUpTheServerRefusesStaysInTheList() throws Exception {
		login("li@example.com");
		ListView signUp = contestPage(2);
		// A second session logs in as li and signs up for game 8 first, so the app's own request
		// is refused.
		server("public", "doLogin", "email", "li@example.com", "password", "123456");
		server("index", "signup", "gameId", "8");
		ShadowToast.reset();
		confirm(Screens.row(signUp, "新年大奖赛"), "确定要报名这个比赛吗？");
		// The refusal's toast is shown and the match stays in the sign-up list.
		assertEquals("已报名", Screens.toast());
		assertNotNull(Screens.row(signUp, "新年大奖赛"));
	}

	@Test
	public void switchingMyMatchMovesTheRankingTabToIt() throws Exception {
		login("li@example.com");
		tab(R.id.rankingList_layout);
		// Loads the ranking of the current match before switching, so the change must reach a page
		// that is already loaded.
		list(4);
		tab(R.id.personalCenter_layout);
		contestPage(2);
		View match = Screens.row((ListView) shown(R.id.mListView), "月度擂台赛");
		ShadowToast.reset();
		confirm(match, "确定要参加这个比赛吗？");
		assertEquals("切换成功，当前参赛：月度擂台赛", Screens.toast());
		// the page reloads on the broadcast: my match now shows under 我的比赛
		assertTrue(Screens.texts(Screens.row(shown(R.id.myMatchListView), "月度擂台赛")).contains("比赛中"));
		// The switch stores matchId 7 locally, and the server marks game 7 as the current sign-up.
		assertEquals("7", main.getSharedPreferences(MyConstant.COOKIESDATA, Context.MODE_PRIVATE).getString("matchId", ""));
		otherDevice = MyConstant.COOKIES;
		assertEquals("1", game(server("index", "getUserGameSignup", "type", "1"), "7").getString("signupStatus"));

		tab(R.id.rankingList_layout);
		// The ranking tab now shows match 7, marked as mine, with two players; its weekly tab also
		// lists 价值投资者.
		list(2);
		assertEquals("月度擂台赛(我的比赛)", text(R.id.matchName));
		assertEquals("参赛人数：2", text(R.id.matchPerpleNumber));
		shown(R.id.week_rank).performClick();
		assertTrue(Screens.texts(list(2)).contains("价值投资者"));
	}

	@Test
	public void matchDetailAfterTheStockOnboardingShowsItsRanking() throws Exception {
		login("wang@example.com");
		RecommendFollowStockActivity onboarding = Robolectric.buildActivity(RecommendFollowStockActivity.class).setup().get();
		// The two onboarding steps lead to the match detail screen.
		onboarding.findViewById(R.id.nextBtn).performClick();
		RecommendFollowUserActivity people = Screens.next(onboarding, RecommendFollowUserActivity.class);
		people.findViewById(R.id.nextBtn).performClick();
		MatchDetailActivity detail = Screens.next(people, MatchDetailActivity.class);
		root = detail.getWindow().getDecorView();
		assertEquals("草根股神大奖赛（200万实盘资金等你拿）", text(R.id.titleTxt));
		assertTrue(Screens.texts(Screens.row(list(3), "短线高手")).startsWith("3\n"));
		assertNotNull(shown(R.id.ranking_listTxt));
		// The operation button starts MainActivity and closes the detail.
		detail.findViewById(R.id.operationBtn).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertTrue(detail.isFinishing());

		Intent intent = new Intent().putExtra("title", "比赛规则").putExtra("content", "按总收益率排名。");
		// The text page shows the title and content passed in its extras, and its back button
		// finishes it.
		MatchDetailTextActivity text = Robolectric.buildActivity(MatchDetailTextActivity.class, intent).setup().get();
		assertEquals("比赛规则", ((TextView) text.findViewById(R.id.titleTxt)).getText().toString());
		assertEquals("按总收益率排名。", ((TextView) text.findViewById(R.id.contentTxt)).getText().toString());
		text.findViewById(R.id.back_btn).performClick();
		assertTrue(text.isFinishing());
	}

	@Test
	public void mainStartSyncsMyCurrentMatchFromTheServer() throws Exception {
		login("li@example.com");
		// Starting the main screen starts CheckOutMatchStateService.
		Intent start = shadowOf(main).getNextStartedService();
		assertEquals(CheckOutMatchStateService.class.getName(), start.getComponent().getClassName());
		// On the server, a second session switches li's current match to game 7, using the
		// signupId found for game 7.
		server("public", "doLogin", "email", "li@example.com", "password", "123456");
		String signupId = game(server("index", "getUserGameSignup", "type", "1"), "7").getString("signupId");
		server("index", "changeUserGame", "signupId", signupId, "gameId", "7");

		// Runs the service with the main screen's own intent. It stops itself once done, by which
		// time the local matchId is 7.
		final CheckOutMatchStateService service = Robolectric.buildService(CheckOutMatchStateService.class, start)
				.create().startCommand(0, 1).get();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(service).isStoppedBySelf();
			}
		});
		assertEquals("7", main.getSharedPreferences(MyConstant.COOKIESDATA, Context.MODE_PRIVATE).getString("matchId", ""));
	}

	@Test
	public void aRunningMatchIJustSignedUpForIsRemindedAtTheNextStart() throws Exception {
		login("li@example.com");
		// Signs up for the running future trader match; the sign-up list then drops to one row.
		confirm(Screens.row(contestPage(2), "未来基金操盘手"), "确定要报名这个比赛吗？");
		list((ListView) shown(R.id.xListView), 1);

		// A new MainActivity starts the reminder screen for that match.
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		DialogBeginMatchPointActivity remind = Screens.next(next, DialogBeginMatchPointActivity.class);
		ListView list = (ListView) remind.findViewById(R.id.xListView);
		// its rows are the contest page's (switchingMyMatchMovesTheRankingTabToIt follows the button)
		assertEquals("参加比赛", button(Screens.row(list(list, 1), "未来基金操盘手")).getText());
		// Closing the reminder finishes it.
		remind.findViewById(R.id.close_btn).performClick();
		assertTrue(remind.isFinishing());
	}

	@Test
	public void fansRankingOrdersUsersByTheirFans() throws Exception {
		login("short@example.com");
		// The fans ranking opens from the user center's friends entry; 股神老王 ranks first and 价值投资者
		// second.
		tab(R.id.generalUserCenter_layout);
		shown(R.id.my_friends).performClick();
		ListView list = list(4);
		assertTrue(Screens.texts(Screens.row(list, "股神老王")).startsWith("1\n"));
		assertTrue(Screens.texts(Screens.row(list, "价值投资者")).startsWith("2\n"));
		// The track button is disabled on the 价值投资者 row.
		assertFalse(Screens.row(list, "价值投资者").findViewById(R.id.zhuiZongBtn).isEnabled());
	}

	// ------------------------------------------------------------------ helpers

	private void login(String email) {
		main = Screens.login(email);
		root = main.getWindow().getDecorView();
		// Forgets activities started during login, so later checks see only starts caused by the
		// test.
		shadowOf(main).clearNextStartedActivities();
	}

	/** Taps a tab of the main screen's bottom bar. */
	private void tab(int id) {
		main.findViewById(id).performClick();
		// Runs the tab switch's posted work before the new page is searched.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Tab 1's third page, once its reply came back; returns the list of matches open for sign-up. */
	private ListView contestPage(int signUpRows) {
		shown(R.id.attend_match).performClick();
		// Waits until the sign-up list holds exactly this many rows.
		return list(signUpRows);
	}

	/** Taps the row's button and confirms the dialog that asks the given question. */
	private void confirm(View row, String question) {
		button(row).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails if the dialog asks anything other than the expected question.
		assertEquals(question, ((TextView) dialog.findViewById(R.id.pointTxt)).getText().toString());
		dialog.findViewById(R.id.ok_btn).performClick();
	}

	private static TextView button(View row) {
		return (TextView) row.findViewById(R.id.attendBtn);
	}

	/** The shown XListView, once it holds this many rows. */
	private ListView list(int rows) {
		return list(root, rows);
	}

	private ListView list(final View in, int rows) {
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list may not be shown yet while its page is still attaching, so this waits
				// for it first.
				return Screens.shown(in, R.id.xListView) != null;
			}
		});
		return list((ListView) Screens.shown(in, R.id.xListView), rows);
	}

	private ListView list(final ListView list, final int rows) {
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Counts only data rows. For example, 30 rows with one footer and no header give
				// getCount 31, and 31 - 0 - 1 = 30. The equality makes the wait go on past smaller
				// counts on the way.
				return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows;
			}
		});
		return list;
	}

	/** Taps the row (a collapsed ranking row expands) and returns it redrawn. */
	private static View expand(ListView list, String text) {
		Screens.row(list, text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Looked up again after the click, because the expanded row is redrawn.
		return Screens.row(list, text);
	}

	private static void click(ListView list, String text) {
		View row = Screens.row(list, text);
		int position = list.getPositionForView(row);
		// Goes through the list's item click listener with the row's position and id, the same as
		// a real tap on an item.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	private String text(int id) {
		return ((TextView) shown(id)).getText().toString();
	}

	private View shown(int id) {
		return Screens.shown(root, id);
	}

	private static JSONObject game(JSONObject reply, String gameId) throws Exception {
		JSONArray games = reply.getJSONArray("data");
		for (int i = 0; i < games.length(); i++) {
			// Returns the entry whose gameId matches; no match fails the test.
			if (games.getJSONObject(i).getString("gameId").equals(gameId)) {
				return games.getJSONObject(i);
			}
		}
		throw new AssertionError("no game " + gameId);
	}

	/** A request from another device (its own session) straight to the stand-in server. */
	private JSONObject server(String mod, String act, String... form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/index.php?app=cggs&mod=" + mod + "&act=" + act
				+ "&device=2").openConnection();
		if (otherDevice != null) {
			// Sends the stored session cookie, so a later request uses the session of the earlier
			// login.
			c.setRequestProperty("Cookie", otherDevice);
		}
		c.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		// Form arguments come as name, value pairs; only values are URL-encoded. For example,
		// ("type", "1") gives the body "type=1".
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		// The "\\A" delimiter makes the Scanner return the whole reply as one token.
		JSONObject reply = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
		if (c.getHeaderField("Set-Cookie") != null) {
			// Keeps only the part before the first ";", so "name=value; path=/" becomes
			// "name=value".
			otherDevice = c.getHeaderField("Set-Cookie").split(";")[0];
		}
		return reply;
	}
}
