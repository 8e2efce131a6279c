/*
 * Robolectric tests of the social screens: posts, comments, replies, likes, forwards, user pages,
 * tracking, fans, the notification poller and the gold record. The server's replies come in
 * asynchronously, so most tests log a user in with Screens.login and open a screen with open().
 * They then poll through Screens.waitFor inside shows, waitVisible and back until the expected
 * text, visibility or finish appears. A screen's texts are read as one string from Screens.texts,
 * so order is checked by comparing indexOf positions. Screens started for a result hand it back to
 * their starter through back().
 */
package com.privavia.cggs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privavia.cggs.Screens;
import com.privavia.cggs.service.MaiboGoldService;
import com.privavia.cggs.service.NotificationManagerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The social jobs (posts, comments, likes, forwards, user pages, tracking, fans, gold) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

	/**
	 * Resets the app before each test, so no test sees another's logins or data.
	 */
	@Before
	public void setUp() {
		Screens.freshApp();
	}

	@Test
	public void myPageListsMyPostsNewestFirstAndOpensOneWithItsComments() {
		Screens.login("wang@example.com");
		UserMainPageActivity page = open(UserMainPageActivity.class, "1001", "股神老王");
		String texts = shows(page, "今天加仓贵州茅台");
		// The bank post appears earlier in the page's text, above the Moutai post, matching newest
		// first.
		assertTrue(texts.indexOf("银行股估值偏低") < texts.indexOf("今天加仓贵州茅台"));

		Screens.row(page.getWindow().getDecorView(), "今天加仓贵州茅台").performClick();
		WeiBoDetailActivity detail = Screens.next(page, WeiBoDetailActivity.class);
		texts = shows(detail, "茅台估值不便宜了。");
		assertTrue(texts.contains("老王厉害！"));
		// The detail's count text shows 2 comments.
		assertTrue(texts.contains("评论   2"));
	}

	@Test
	public void aNewPostShowsAtTheTopOfMyPage() {
		Screens.login("wang@example.com");
		UserMainPageActivity page = open(UserMainPageActivity.class, "1001", "股神老王");
		shows(page, "今天加仓贵州茅台");
		page.findViewById(R.id.write_btn).performClick();
		SendWeiboActivity send = Screens.next(page, SendWeiboActivity.class);
		// Sending with an empty box is refused with the empty-content toast.
		send.findViewById(R.id.sendBtn).performClick();
		assertEquals("内容不能为空", Screens.toast());

		type(send, "券商板块启动了");
		assertEquals("发送成功", Screens.toast());
		// The result reaches the page, which then lists the new post above the older bank post.
		back(page, send);
		String texts = shows(page, "券商板块启动了");
		assertTrue(texts.indexOf("券商板块启动了") < texts.indexOf("银行股估值偏低"));
	}

	@Test
	public void aCommentAndAReplyShowUnderThePost() {
		Screens.login("wang@example.com");
		WeiBoDetailActivity detail = detail("1001", "今天加仓贵州茅台");
		shows(detail, "老王厉害！");
		detail.findViewById(R.id.commentLayout).performClick();
		WeiboCommentActivity comment = Screens.next(detail, WeiboCommentActivity.class);
		// A comment on the post opens with the comment title; tapping a comment row opens the same
		// screen as a reply.
		assertEquals("发表评论", Screens.text(comment, R.id.titleTxt));
		type(comment, "继续持有");
		assertEquals("评论成功", Screens.toast());
		back(detail, comment);
		shows(detail, "继续持有");

		Screens.row(detail.getWindow().getDecorView(), "老王厉害！").performClick();
		WeiboCommentActivity reply = Screens.next(detail, WeiboCommentActivity.class);
		assertEquals("回复评论", Screens.text(reply, R.id.titleTxt));
		type(reply, "谢谢");
		back(detail, reply);
		// A reply shows prefixed with the name of the user whose comment it answers.
		shows(detail, "回复@小散李四: 谢谢");
	}

	@Test
	public void aLikeCountsOnceAndARefusedLikeTakesItBack() {
		Screens.login("li@example.com");
		UserMainPageActivity page = open(UserMainPageActivity.class, "1001", "股神老王");
		shows(page, "今天加仓贵州茅台");
		Screens.row(page.getWindow().getDecorView(), "银行股估值偏低").findViewById(R.id.praiseLayout).performClick();
		assertEquals("赞成功", Screens.toast());
		// The like counter of the bank post reads 1 after a successful like.
		assertEquals("1", likes(page, "银行股估值偏低"));

		// Reset so the next toast read is the one from the second like.
		ShadowToast.reset();
		Screens.row(page.getWindow().getDecorView(), "今天加仓贵州茅台").findViewById(R.id.praiseLayout).performClick();
		assertEquals("您已经赞过了", Screens.toast());
		// The refused like leaves that post's counter at 1.
		assertEquals("1", likes(page, "今天加仓贵州茅台"));
	}

	@Test
	public void aForwardShowsWithItsOriginalOnMyPage() {
		Screens.login("value@example.com");
		UserMainPageActivity page = open(UserMainPageActivity.class, "1001", "股神老王");
		shows(page, "今天加仓贵州茅台");
		Screens.row(page.getWindow().getDecorView(), "今天加仓贵州茅台").findViewById(R.id.transpondLayout).performClick();
		WeiboTranspondActivity forward = Screens.next(page, WeiboTranspondActivity.class);
		assertEquals("股神老王", Screens.text(forward, R.id.userNameTxt));
		type(forward, "好文转发");
		assertEquals("转发成功", Screens.toast());
		// A successful forward closes the forward screen.
		assertTrue(forward.isFinishing());

		UserMainPageActivity mine = open(UserMainPageActivity.class, "1003", "价值投资者");
		String texts = shows(mine, "好文转发");
		// The forward on the forwarding user's page quotes the original author and text.
		assertTrue(texts.contains("@股神老王:今天加仓贵州茅台"));
	}

	@Test
	public void commentsOnMyPostsAreListed() {
		Screens.login("wang@example.com");
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		String texts = shows(messages, "茅台估值不便宜了。");
		assertTrue(texts.contains("老王厉害！"));
		// Only comments on the logged-in user's own posts are listed.
		assertFalse(texts.contains("说得好。"));
	}

	@Test
	public void mainBindsThePollerWhichNotifiesNewCommentsAndMentions() {
		Screens.login("li@example.com");
		// A post by li mentioning wang gives the poller a mention to report; Screens.toast waits
		// out its send toast.
		type(Robolectric.buildActivity(SendWeiboActivity.class).setup().get(), "@股神老王 请教一下");
		Screens.toast();
		MainActivity main = Screens.login("wang@example.com");
		Intent bound = null;
		// Keeps the last started intent whose class is the poller service, i.e. the one
		// MainActivity started.
		for (Intent i : shadowOf(main).getAllStartedServices()) {
			if (NotificationManagerService.class.getName().equals(i.getComponent().getClassName())) {
				bound = i;
			}
		}
		assertNotNull(bound);
		Robolectric.buildService(NotificationManagerService.class, bound).create().bind();
		final NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until both notifications, for the mention and for the comments, are posted.
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getAllNotifications().size() == 2;
			}
		});
		String tickers = "";
		for (Notification shown : shadowOf(nm).getAllNotifications()) {
			tickers += shown.tickerText + ";";
			// Every notification opens MessageActivity.
			assertEquals(MessageActivity.class.getName(),
					shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		}
		assertTrue(tickers, tickers.contains("1条微博提到我;") && tickers.contains("您有2条新评论;"));
	}

	@Test
	public void aDestroyedPollerPollsNoMore() {
		MainActivity main = Screens.login("wang@example.com");
		Robolectric.buildService(NotificationManagerService.class).create().bind().destroy();
		final NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits up to 8 s, stopping early if any notification appears; after destroy the list must
		// stay empty.
		final long end = System.currentTimeMillis() + 8000;
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end || !shadowOf(nm).getAllNotifications().isEmpty();
			}
		});
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void anotherUsersPageUnlocksHoldingsAndTradesAfterTracking() {
		Screens.login("li@example.com");
		OtherUserMainPageActivity page = open(OtherUserMainPageActivity.class, "1003", "价值投资者");
		String texts = shows(page, "追踪后可查看TA的持仓详情");
		assertTrue(texts.contains("粉丝   1"));
		assertEquals("价值投资者", Screens.text(page, R.id.userNameTxt));
		// Before tracking, the holdings stock is not shown and the trades tab shows the lock.
		assertFalse(texts.contains("比亚迪"));
		page.findViewById(R.id.dealRecordTxt).performClick();
		waitVisible(page, R.id.lock_layout, true);
		page.findViewById(R.id.holdingsTxt).performClick();

		page.findViewById(R.id.zhuiZongBtn).performClick();
		TextView point = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pointTxt);
		// Tracking first asks for confirmation in a dialog stating its diamond cost.
		assertTrue(point.getText().toString().startsWith("本次追踪需花费20颗钻石"));
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		assertEquals("追踪成功，有效期30天", Screens.toast());
		texts = shows(page, "已追踪，可查看TA的全部持仓");
		assertTrue(texts.contains("比亚迪"));
		View held = Screens.row(page.getWindow().getDecorView(), "比亚迪");
		held.findViewById(R.id.buyBtn).performClick();
		// The buy button opens the stock detail with isBuy "1"; tapping the row opens it with no
		// isBuy extra.
		assertEquals("1", Screens.next(page, StockDetialActivity.class).getIntent().getStringExtra("isBuy"));
		held.performClick();
		assertNull(Screens.next(page, StockDetialActivity.class).getIntent().getStringExtra("isBuy"));

		page.findViewById(R.id.dealRecordTxt).performClick();
		// After tracking, the trades tab is unlocked and lists the trade.
		waitVisible(page, R.id.lock_layout, false);
		shows(page, "比亚迪(002594)");
	}

	@Test
	public void pageHeadsShowCountsBlurredAvatarAndOpenTrackedUsersAndFans() {
		Screens.login("wang@example.com");
		final UserMainPageActivity mine = open(UserMainPageActivity.class, "1001", "股神老王");
		shows(mine, "粉丝   2");
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The header background turns into a BitmapDrawable once the blurred avatar is
				// set.
				return mine.findViewById(R.id.bodyLayout).getBackground() instanceof BitmapDrawable;
			}
		});

		shows(open(UserMainPageActivity.class, "1003", "价值投资者"), "粉丝   1");
		// The fan count on one user page and the follow count on another are read for the same
		// user 1003.
		OtherUserMainPageActivity other = open(OtherUserMainPageActivity.class, "1003", "价值投资者");
		shows(other, "关注   1");
		other.findViewById(R.id.genZongBtn).performClick();
		OtherUserFollowManagerActivity hisFollows = Screens.next(other, OtherUserFollowManagerActivity.class);
		shows(hisFollows, "股神老王");
		hisFollows.findViewById(R.id.fansTxt).performClick();
		shows(hisFollows, "短线高手");
	}

	@Test
	public void pagesComingBackShowTheirPartsOnce() {
		Screens.login("li@example.com");
		UserMainPageActivity page = open(UserMainPageActivity.class, "1001", "股神老王");
		shows(page, "今天加仓贵州茅台");
		// Each part of a page must show exactly once after its fragment comes back, not once per
		// load.
		assertEquals(1, shownAfterComingBack(page, "今天加仓贵州茅台"));
		WeiBoDetailActivity detail = detail("1001", "今天加仓贵州茅台");
		shows(detail, "老王厉害！");
		assertEquals(1, shownAfterComingBack(detail, "老王厉害！"));
		OtherUserMainPageActivity other = open(OtherUserMainPageActivity.class, "1003", "价值投资者");
		shows(other, "追踪后可查看TA的持仓详情");
		assertEquals(1, shownAfterComingBack(other, "粉丝   1"));
	}

	@Test
	public void iCancelTrackingFromMyTrackedUsersAndSeeMyFans() {
		Screens.login("value@example.com");
		OtherUserMainPageActivity page = open(OtherUserMainPageActivity.class, "1004", "短线高手");
		shows(page, "追踪后可查看TA的持仓详情");
		page.findViewById(R.id.zhuiZongBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		assertEquals("追踪成功，有效期30天", Screens.toast());
		final FollowManagerActivity follows = Robolectric.buildActivity(FollowManagerActivity.class).setup().get();
		String texts = shows(follows, "短线高手");
		// The newly tracked user is listed with a "5 天" text.
		assertTrue(texts.contains("5 天"));
		// Kept before any cancel, so the row can still be clicked after the list changes.
		View second = Screens.row(follows.getWindow().getDecorView(), "短线高手");
		Screens.row(follows.getWindow().getDecorView(), "股神老王").findViewById(R.id.cancelFollowBtn).performClick();
		TextView point = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pointTxt);
		assertEquals("确定取消追踪  股神老王 ？ ", point.getText().toString());
		// Reset so the toast read below comes from the cancels.
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		// the second cancel goes out before the first reply is in
		second.findViewById(R.id.cancelFollowBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		assertEquals("已取消追踪", Screens.toast());
		// The first cancelled user is gone at once; the second may go only after its reply, hence
		// the wait.
		assertFalse(Screens.texts(follows.getWindow().getDecorView()).contains("股神老王"));
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !Screens.texts(follows.getWindow().getDecorView()).contains("短线高手");
			}
		});

		follows.findViewById(R.id.fansTxt).performClick();
		shows(follows, "短线高手");
	}

	@Test
	public void goldRecordListsTrackingFeesAndTheShareReward() {
		MainActivity main = Screens.login("li@example.com");
		// Starts the gold service once with flags 0 and start id 1, which grants the share reward.
		Robolectric.buildService(MaiboGoldService.class).create().startCommand(0, 1);
		assertEquals("分享成功，获得5脉搏币", Screens.toast());
		main.findViewById(R.id.maiboGoldTxt).performClick();
		GoldDealRecordActivity gold = Screens.next(main, GoldDealRecordActivity.class);
		String texts = shows(gold, "分享奖励");
		assertTrue(texts.contains("追踪股神老王"));
		assertTrue(texts.contains("-10"));
		// The share reward is listed above the older tracking fee of 10.
		assertTrue(texts.indexOf("分享奖励") < texts.indexOf("追踪股神老王"));
	}

	// ---------------------------------------------------------------- helpers

	private static <T extends Activity> T open(Class<T> type, String userId, String userName) {
		// Both extras are read by the user-page screens; callers may pass an empty name.
		Intent intent = new Intent().putExtra("userId", userId).putExtra("userName", userName);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The user's page, then the detail of the post with the text. */
	private static WeiBoDetailActivity detail(String userId, String text) {
		// The name is left empty; the page is only used to reach the post.
		UserMainPageActivity page = open(UserMainPageActivity.class, userId, "");
		shows(page, text);
		Screens.row(page.getWindow().getDecorView(), text).performClick();
		return Screens.next(page, WeiBoDetailActivity.class);
	}

	/** Writes the text into contentEdt and taps sendBtn. */
	private static void type(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.contentEdt)).setText(text);
		// Reset before the tap so Screens.toast sees only the toast that this send produces.
		ShadowToast.reset();
		screen.findViewById(R.id.sendBtn).performClick();
	}

	/** Waits for the screen to finish and hands its result to the one that started it. */
	private static void back(Activity from, final Activity screen) {
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		// Replays the finished screen's result code and intent into its starter, as the system
		// would on return.
		shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	private static String likes(Activity screen, String text) {
		return ((TextView) Screens.row(screen.getWindow().getDecorView(), text).findViewById(R.id.praiseTxt)).getText().toString();
	}

	private static void waitVisible(final Activity screen, final int id, final boolean visible) {
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View view = screen.findViewById(id);
				// A view not yet inflated counts as not matching, so the wait continues.
				return view != null && (view.getVisibility() == View.VISIBLE) == visible;
			}
		});
	}

	/** Brings the screen's page back as the back stack does; how often the screen then shows the text. */
	private static int shownAfterComingBack(FragmentActivity screen, String text) {
		Screens.comeBack(screen.getSupportFragmentManager().findFragmentById(R.id.content));
		Screens.settle();
		Screens.layout(screen.getWindow().getDecorView());
		// Counts matches by splitting: "aXbX" split on "X" with limit -1 keeps the trailing empty
		// part and gives 3 parts, so 2 matches.
		return Screens.texts(screen.getWindow().getDecorView()).split(text, -1).length - 1;
	}

	/** Waits until the screen shows the text; returns all its texts. */
	private static String shows(final Activity screen, final String text) {
		// One-element array, because the anonymous Callable can only capture final variables yet
		// must hand back the texts it read.
		final String[] texts = new String[1];
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				texts[0] = Screens.texts(screen.getWindow().getDecorView());
				return texts[0].contains(text);
			}
		});
		return texts[0];
	}

}
