/*
 * Robolectric tests that drive the chat-group screens from end to end. Each test logs in through
 * Screens, opens the group list from the main screen's group button and taps a row into
 * GroupDetailActivity. It then checks texts, toasts, started intents and the chat user database.
 * openGroups keeps the group list's controller in groupsScreen so a later step can pause and
 * resume that screen. enter opens the detail that a row tap starts. waitForRows repeatedly lays
 * out a page fragment until its list holds enough rows after its headers. setUp resets the app
 * with Screens.freshApp before every test, so no test depends on another's state.
 */
package com.privavia.cggs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.privavia.cggs.Screens;
import com.privavia.cggs.application.MyApplication;
import com.privavia.cggs.model.WeiboModel;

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

/** Chat groups: the group list, a group's pages, joining and signing in, posting, the group chat and the push entry. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	/**
	 * Application context; used to find the chat user database file by name.
	 */
	private Context app;
	/**
	 * Controller of the group list most recently opened by openGroups; the unread-count test
	 * pauses and resumes it to make the list show fresh badge counts.
	 */
	private ActivityController<UserGroupActivity> groupsScreen;

	@Before
	public void setUp() {
		Screens.freshApp();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void groupButtonListsMyGroupsThenSuggestedOnes() {
		UserGroupActivity groups = openGroups("wang@example.com");
		// All visible texts of the list, rows joined in order, so index comparisons give the
		// on-screen order.
		String list = Screens.texts(groups.findViewById(R.id.xListView));
		int mine = list.indexOf("已加入的群组");
		int others = list.indexOf("您可能感兴趣的群组");
		// The joined-groups header comes before 价值投资圈, and 短线交流群 comes before the suggested-groups
		// header, so wang's own groups are listed first.
		assertTrue(list, mine >= 0 && mine < list.indexOf("价值投资圈") && list.indexOf("短线交流群") < others);
		assertTrue(list, others < list.indexOf("新手学堂"));
		// A row shows the group description and its member count on separate lines.
		assertTrue(list, list.contains("长期持有好公司，交流价值投资心得。\n3人"));
	}

	@Test
	public void tappingAGroupLogsIntoChatAndOpensIt() {
		UserGroupActivity groups = openGroups("wang@example.com");
		GroupDetailActivity detail = enter(groups, "短线交流群");
		// The tapped row passes the group id and chat type 2 on to the detail screen.
		assertEquals("1410000000002", detail.getIntent().getStringExtra("groupId"));
		assertEquals(2, detail.getIntent().getIntExtra("chatType", 0));
		// Entering a group logs the user in to chat; the chat credentials are then held by
		// MyApplication.
		assertEquals("cggs1001", MyApplication.getInstance().getUserName());
		assertEquals("hx1001", MyApplication.getInstance().getPassword());
		// The chat user database must hold an "item_groups" row whose nickname is 群聊.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("huanxin_users.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		Cursor c = db.rawQuery("SELECT nick FROM users WHERE username = ?", new String[] { "item_groups" });
		assertTrue(c.moveToFirst());
		assertEquals("群聊", c.getString(0));
		c.close();
		db.close();
	}

	@Test
	public void groupDetailShowsHeaderRankingAndTabs() {
		GroupDetailActivity detail = enter(openGroups("li@example.com"), "价值投资圈");
		String head = Screens.texts(detail.findViewById(R.id.headView));
		assertTrue(head, head.contains("价值投资圈\n长期持有好公司，交流价值投资心得。\n已有3人加入\n每日签到"));
		// Waits for three ranking rows before comparing positions; the top user's row starts with
		// rank 1.
		String ranking = waitForRows(detail, detail.groupRankingFragment, 3);
		assertTrue(ranking, ranking.indexOf("股神老王") < ranking.indexOf("价值投资者"));
		assertTrue(ranking, ranking.contains("1\n股神老王"));

		// The discussion tab hides the group header, and the member tab brings it back.
		detail.findViewById(R.id.discussionAreaTxt).performClick();
		assertEquals(View.GONE, detail.findViewById(R.id.headView).getVisibility());
		detail.findViewById(R.id.memberTxt).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.headView).getVisibility());
		assertTrue(waitForRows(detail, detail.groupMemberFragment, 3).contains("小散李四"));
	}

	@Test
	public void joiningThenSigningInAndJoiningTwiceIsRefused() {
		UserGroupActivity groups = openGroups("wang@example.com");
		GroupDetailActivity detail = enter(groups, "新手学堂");
		// a copy of the screen's intent as a phone hands it over, still showing the group as not joined
		Parcel parcel = Parcel.obtain();
		// Writing the intent to a parcel and reading it back gives a separate Intent, so later
		// changes to the joined state do not reach it.
		detail.getIntent().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent notJoined = Intent.CREATOR.createFromParcel(parcel);
		// Before joining, the chat page shows the not-joined layout and hides the input bar.
		detail.findViewById(R.id.discussionAreaTxt).performClick();
		View chat = detail.hxChatFragment.getView();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.no_join_layout).getVisibility());
		assertEquals(View.GONE, chat.findViewById(R.id.bar_bottom).getVisibility());
		// Back to the ranking tab, where the header holding the join button is visible again.
		detail.findViewById(R.id.rankingTxt).performClick();

		Button join = (Button) detail.findViewById(R.id.joinBtn);
		assertEquals("加入", join.getText().toString());
		// The first tap joins and turns the same button into the daily sign-in. The chat page then
		// swaps its layouts, and a second tap signs in.
		join.performClick();
		assertEquals("加入成功", Screens.toast());
		assertEquals("每日签到", join.getText().toString());
		assertEquals(View.GONE, chat.findViewById(R.id.no_join_layout).getVisibility());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.bar_bottom).getVisibility());
		// Clears the recorded toasts so the next Screens.toast call reads only the sign-in result.
		ShadowToast.reset();
		join.performClick();
		assertEquals("签到成功！", Screens.toast());
		assertEquals("已签到", join.getText().toString());

		ShadowToast.reset();
		// A second screen built from the stale intent still offers 加入. Its tap is refused because
		// the server already counts the user as a member, and the label does not change.
		GroupDetailActivity stale = Robolectric.buildActivity(GroupDetailActivity.class, notJoined).setup().get();
		stale.findViewById(R.id.joinBtn).performClick();
		assertEquals("您已经是群成员了", Screens.toast());
		assertEquals("加入", ((Button) stale.findViewById(R.id.joinBtn)).getText().toString());
	}

	@Test
	public void supportingAMemberFromTheRankingTracksThem() {
		GroupDetailActivity detail = enter(openGroups("li@example.com"), "价值投资圈");
		// The ranking must have loaded before a row can be looked up.
		waitForRows(detail, detail.groupRankingFragment, 3);
		View row = Screens.row(detail.groupRankingFragment.getView().findViewById(R.id.xListView), "价值投资者");
		assertEquals("支持", ((TextView) row.findViewById(R.id.zhichiStateTxt)).getText().toString());
		row.findViewById(R.id.support_layout).performClick();
		// Support asks for confirmation in a dialog; its OK button starts the tracking.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		assertTrue(Screens.toast().startsWith("追踪成功"));
		// The row is looked up again after tracking, because the list redraws its rows.
		row = Screens.row(detail.groupRankingFragment.getView().findViewById(R.id.xListView), "价值投资者");
		assertEquals("已支持", ((TextView) row.findViewById(R.id.zhichiStateTxt)).getText().toString());
	}

	@Test
	public void groupFeedShowsNoticesAndPostsToLikeForwardAndComment() {
		GroupDetailActivity detail = enter(openGroups("li@example.com"), "价值投资圈");
		detail.findViewById(R.id.dynamicTxt).performClick();
		// The group notice is listed before the group's posts, and nothing from the other group
		// appears.
		String feed = waitForRows(detail, detail.groupWeiboFragment, 2);
		assertTrue(feed, feed.indexOf("欢迎加入价值投资圈，每日签到可得脉搏币。") < feed.indexOf("#价值投资圈# 银行股估值偏低，值得关注。"));
		assertTrue(feed, !feed.contains("短线交流群"));

		ViewGroup list = (ViewGroup) detail.groupWeiboFragment.getView().findViewById(R.id.xListView);
		View post = Screens.row(list, "银行股估值偏低");
		assertEquals("0", ((TextView) post.findViewById(R.id.praiseTxt)).getText().toString());
		post.findViewById(R.id.praiseLayout).performClick();
		assertEquals("赞成功", Screens.toast());
		// Looked up again after the like, since the like count is shown in a redrawn row.
		post = Screens.row(list, "银行股估值偏低");
		assertEquals("1", ((TextView) post.findViewById(R.id.praiseTxt)).getText().toString());

		post.findViewById(R.id.transpondLayout).performClick();
		// Forwarding starts WeiboTranspondActivity with the post passed as the serializable
		// "weiboModel" extra.
		Intent forward = shadowOf(detail).getNextStartedActivity();
		assertEquals(WeiboTranspondActivity.class.getName(), forward.getComponent().getClassName());
		assertTrue(((WeiboModel) forward.getSerializableExtra("weiboModel")).getContent().contains("银行股"));
		post.findViewById(R.id.commentLayout).performClick();
		assertEquals(WeiBoDetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void postingFromTheGroupTagsItAndItShowsInTheFeed() {
		GroupDetailActivity detail = enter(openGroups("wang@example.com"), "短线交流群");
		// The action button opens the post editor with the group's tag already entered.
		detail.findViewById(R.id.actionLayout).performClick();
		SendWeiboActivity send = Screens.next(detail, SendWeiboActivity.class);
		EditText content = (EditText) send.findViewById(R.id.contentEdt);
		assertEquals("#短线交流群#", content.getText().toString());
		// Appending keeps the prefilled tag, so the post reads "#短线交流群#明天看好券商。".
		content.append("明天看好券商。");
		send.findViewById(R.id.sendBtn).performClick();
		// Reads the toast shown after sending; its text is not checked here.
		Screens.toast();
		detail.findViewById(R.id.dynamicTxt).performClick();
		// The group's feed now has three rows, one of them the new post.
		String feed = waitForRows(detail, detail.groupWeiboFragment, 3);
		assertTrue(feed, feed.contains("#短线交流群#明天看好券商。"));
	}

	@Test
	public void aChatMessageReachesAnotherMemberUnreadUntilRead() {
		GroupDetailActivity detail = enter(openGroups("wang@example.com"), "价值投资圈");
		detail.findViewById(R.id.discussionAreaTxt).performClick();
		View chat = detail.hxChatFragment.getView();
		String[] messages = { "大家好", "我先加仓了" };
		for (String message : messages) {
			((EditText) chat.findViewById(R.id.et_sendmessage)).setText(message);
			chat.findViewById(R.id.btn_send).performClick();
			// Runs posted work and lays out after each send, so each message shows in the list
			// before the next one is sent.
			layout(detail);
		}
		String sent = Screens.texts(chat.findViewById(R.id.list));
		assertTrue(sent, sent.indexOf("大家好") >= 0 && sent.indexOf("大家好") < sent.indexOf("我先加仓了"));
		// The input box is emptied after a send.
		assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());

		// another member logs in to chat through the group: the messages arrive unread, one broadcast after the other
		UserGroupActivity groups = openGroups("li@example.com");
		GroupDetailActivity other = enter(groups, "价值投资圈");
		// With unread messages, the discussion tab shows a drawable on its right side (index 2 of
		// the compound drawables).
		assertNotNull(((TextView) other.findViewById(R.id.discussionAreaTxt)).getCompoundDrawables()[2]);
		other.findViewById(R.id.backLayout).performClick();
		// Pausing and resuming the group list makes it show the new count: two unread messages.
		groupsScreen.pause().resume();
		assertEquals("2", unread(groups).getText().toString());
		other = enter(groups, "价值投资圈");
		other.findViewById(R.id.discussionAreaTxt).performClick();
		layout(other);
		View list = other.hxChatFragment.getView().findViewById(R.id.list);
		String received = Screens.texts(list);
		assertTrue(received, received.indexOf("大家好") >= 0 && received.indexOf("大家好") < received.indexOf("我先加仓了"));
		for (String message : messages) {
			View row = Screens.row(list, message);
			// Each received message is labelled with the sender's chat user name (wang's).
			assertEquals("cggs1001", ((TextView) row.findViewById(R.id.tv_userid)).getText().toString());
		}
		other.findViewById(R.id.backLayout).performClick();
		// After the messages have been read, the group row's unread badge is hidden.
		groupsScreen.pause().resume();
		assertEquals(View.INVISIBLE, unread(groups).getVisibility());
	}

	private static TextView unread(UserGroupActivity groups) {
		// The unread badge inside the 价值投资圈 row of the group list.
		return (TextView) Screens.row(groups.findViewById(R.id.xListView), "价值投资圈").findViewById(R.id.unread_msg_number);
	}

	@Test
	public void groupPushOpensTheGroupLoadedByIdAndItsChat() {
		MainActivity main = Screens.login("wang@example.com");
		Intent push = new Intent(main, PushMsgManagerActivity.class);
		// A group-ranking push carries the group id as JSON in its "data" extra; here group 2 is
		// 短线交流群.
		push.putExtra("push_type", "GS-GROUP-RANKING");
		push.putExtra("data", "{\"group_id\":\"2\"}");
		PushMsgManagerActivity router = Robolectric.buildActivity(PushMsgManagerActivity.class, push).setup().get();
		final GroupDetailActivity detail = Screens.next(router, GroupDetailActivity.class);
		// The push screen only routes: it starts the detail screen and finishes itself.
		assertTrue(router.isFinishing());
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The detail loads the group by id, so its header fills in only after that reply
				// arrives; the chat login happens at the same point.
				return Screens.texts(detail.findViewById(R.id.headView)).contains("短线交流群")
						&& "cggs1001".equals(MyApplication.getInstance().getUserName()); // logged in to chat
			}
		});
		detail.findViewById(R.id.discussionAreaTxt).performClick();
		layout(detail);
		View chat = detail.hxChatFragment.getView();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("推送进来聊两句");
		chat.findViewById(R.id.btn_send).performClick();
		layout(detail);
		assertTrue(Screens.texts(chat.findViewById(R.id.list)).contains("推送进来聊两句"));
		// Leaving a detail opened from a push starts MainActivity.
		detail.findViewById(R.id.backLayout).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	/** Logs in and opens the group list from My investment's group button. */
	private UserGroupActivity openGroups(String email) {
		MainActivity main = Screens.login(email);
		shadowOf(main).clearNextStartedActivities(); // the first-use guide started by the tabs
		main.findViewById(R.id.userGroupBtn).performClick();
		// The group button must start UserGroupActivity; that same intent builds the screen below,
		// so any extras it carries are kept.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(UserGroupActivity.class.getName(), started.getComponent().getClassName());
		// The controller is kept in groupsScreen so tests can pause and resume this screen later.
		groupsScreen = Robolectric.buildActivity(UserGroupActivity.class, started).setup();
		final UserGroupActivity groups = groupsScreen.get();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list fragment fills groupList from the reply; until then there are no rows
				// to tap.
				return groups.groupList.size() > 0;
			}
		});
		layout(groups);
		return groups;
	}

	/** Taps the group's row and opens the group detail that it starts. */
	private GroupDetailActivity enter(UserGroupActivity groups, String name) {
		Screens.row(groups.findViewById(R.id.xListView), name).performClick();
		// Screens.next returns the GroupDetailActivity that the tap started; it is laid out so its
		// views can be searched.
		GroupDetailActivity detail = Screens.next(groups, GroupDetailActivity.class);
		layout(detail);
		return detail;
	}

	/** Waits until the page's list shows the rows (after its header), and returns its texts. */
	private static String waitForRows(final Activity activity, final Fragment page, final int rows) {
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each check runs posted work and lays out again, so rows appear as replies
				// arrive.
				layout(activity);
				// A page not yet created has no view and so cannot be counted yet.
				if (page.getView() == null) {
					return false;
				}
				ViewGroup list = list(page);
				// Only a ListView has header views. For example, a ListView with one header needs
				// 1 + 3 = 4 children before three rows are counted; a grid needs just 3.
				int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
				return list.getChildCount() >= headers + rows;
			}
		});
		return Screens.texts(list(page));
	}

	private static ViewGroup list(Fragment page) {
		// Some pages have no xListView but a pull-to-refresh grid; its inner grid is then used as
		// the list.
		View list = page.getView().findViewById(R.id.xListView);
		if (list == null) {
			list = ((PullToRefreshGridView) page.getView().findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		}
		return (ViewGroup) list;
	}

	/** Lets posted work run, then measures and lays out the screen (a phone-sized window). */
	private static void layout(Activity activity) {
		// Idling the main looper runs queued callbacks before measuring, so views read afterwards
		// reflect them.
		shadowOf(Looper.getMainLooper()).idle();
		Screens.layout(activity.getWindow().getDecorView());
	}
}
