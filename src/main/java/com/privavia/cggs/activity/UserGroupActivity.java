/*
 * Shows the user's chat groups in one list, split into joined groups and groups the user might
 * like, each part under a text header. onCreate creates the lists, binds the adapter to groupList,
 * starts the fetch and registers a new-message receiver, which onDestroy unregisters. resultData
 * parses the reply into two lists keyed by HASJOINGROUPS and NOTJOINGROUPS and rebuilds groupList
 * only while the inherited page counter is 1. The list is fetched again after a group detail
 * screen returns a join, exit or sign result, and on pull-to-refresh. LoginHuanXin logs into the
 * chat service, caches the contacts and opens the group detail screen.
 */
package com.privavia.cggs.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.privavia.cggs.adapter.GroupListAdapter;
import com.privavia.cggs.application.MyApplication;
import com.privavia.cggs.fragment.HxChatFragment;
import com.privavia.cggs.huanxin.db.UserDao;
import com.privavia.cggs.huanxin.domain.User;
import com.privavia.cggs.model.GroupModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.util.ManageUserData;
import com.privavia.cggs.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserGroupActivity extends BaseFragmentActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private XListView mListView;

	private GroupListAdapter groupListAdapter;
	
	/**
	 * Mixes String section headers with GroupModel rows, and the adapter holds this same list
	 * object, so it is changed in place and the adapter notified rather than the list replaced.
	 */
	List<Object> groupList;
	
	/**
	 * Map keys used to read the joined and not-joined lists from the result of
	 * JsonParse.getAllGroups.
	 */
	public static final String HASJOINGROUPS = "1";
	
	public static final String NOTJOINGROUPS = "2";
	
	List<GroupModel> hasJoinGroupList;
	
	List<GroupModel> notJoinGroupList;
	
	private NewMessageBroadcastReceiver msgReceiver;

	/**
	 * Set true when the login dialog opens and false when the user cancels it; both login
	 * callbacks return early once it is false.
	 */
	private boolean progressShow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_group);
		groupList = new ArrayList<Object>();
		hasJoinGroupList = new ArrayList<GroupModel>();
		notJoinGroupList = new ArrayList<GroupModel>();
		initViews();
		getAllGroups(true);
		initHxBroadcastReceiver();
	}
	
	private void initHxBroadcastReceiver(){
		// 注册一个接收消息的BroadcastReceiver
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(
				EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Receivers of an ordered broadcast run by priority; with abortBroadcast in the receiver,
		// this one can stop lower-priority receivers from getting the message.
		intentFilter.setPriority(3);
		registerReceiver(msgReceiver, intentFilter);
	}

	private void initViews() {
		((TextView) findViewById(R.id.titleTxt)).setText("我的群组");
		findViewById(R.id.backLayout).setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		// Only pull-to-refresh is on, and onLoadMore does nothing, so the list always shows just
		// the first page.
		mListView.setPullLoadEnable(false);
		groupListAdapter = new GroupListAdapter(this, groupList);
		mListView.setAdapter(groupListAdapter);
	}
	
	/**
	 * 获取所有群组数据
	 */
	private void getAllGroups(boolean isShowDialog) {
		// The reply goes to the inherited handler; onCreate and onActivityResult pass true here,
		// while onRefresh passes false.
		DataGetTask dataTask = new DataGetTask(
				this,
				"http://api.example/index.php?app=cggs&mod=Chat&act=getAllChatGroups&device=2",
						handler, isShowDialog);
		dataTask.execute();
	}
	
	/**
	 * 获得聊天账户数据
	 */
	private void getHuanXinData() {
		DataGetTask dataTask = new DataGetTask(
				this,
				"http://api.example/index.php?app=cggs&mod=Chat&act=getChatAccount&device=2",
				handler, true);
		dataTask.execute();
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, and it assumes the returned intent is not null; any other
		// result leaves the list as it was.
		switch (resultCode) {
		case Activity.RESULT_OK:
			int requestmode = data.getIntExtra("requestMode", 0);
			// Join, exit and sign results all reload the same way: empty the list, redraw it, set
			// page back to 1 so resultData rebuilds it, then fetch. Any other mode, including the
			// default 0 when the extra is absent, changes nothing.
			if (requestmode == GroupDetailActivity.REQUESTJOINGROUP) {
					groupList.clear();
					groupListAdapter.notifyDataSetChanged();
					page = 1;
					getAllGroups(true);	
			} else if (requestmode == GroupDetailActivity.REQUESTEXITGROUP) {
				groupList.clear();
				groupListAdapter.notifyDataSetChanged();
				page = 1;
				getAllGroups(true);	
			} else if (requestmode == GroupDetailActivity.REQUESTSIGN) {
				groupList.clear();
				groupListAdapter.notifyDataSetChanged();
				page = 1;
				getAllGroups(true);	
 			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 更新列表
	 */
	public void refresh() {
		// A new adapter over the same groupList is attached, so the list view is drawn again from
		// the current data; onResume and the message receiver both call this.
		groupListAdapter = new GroupListAdapter(this, groupList);
		mListView.setAdapter(groupListAdapter);
		groupListAdapter.notifyDataSetChanged();
	}

	@Override
	void resultData(String data) {
		// Both keys must be present in the parsed map, since addAll on a null list throws.
		Map<String, List<GroupModel>> groupMap = JsonParse.getAllGroups(data);
		List<GroupModel> hasJoinGroupListTemp = groupMap.get(HASJOINGROUPS);
		List<GroupModel> notJoinGroupListTemp = groupMap.get(NOTJOINGROUPS);
		// For example, a reply with 2 joined and 3 other groups gives groupList 7 items: header, 2
		// groups, header, 3 groups. For any page other than 1 the lists stay as they are and only
		// the adapter is notified.
		if (page == 1) {// 刷新
			hasJoinGroupList.clear();
			notJoinGroupList.clear();
			groupList.clear();			
			hasJoinGroupList.addAll(hasJoinGroupListTemp);
			notJoinGroupList.addAll(notJoinGroupListTemp);
			groupList.add("已加入的群组");
			groupList.addAll(hasJoinGroupList);
			groupList.add("您可能感兴趣的群组");
			groupList.addAll(notJoinGroupList);
			Log.i("tag", "groupList==" + groupList);
		} 
		groupListAdapter.notifyDataSetChanged();
	}
	
	public void LoginHuanXin(final String hxId, final String hxPsd, final GroupModel groupModel){
			// The saved user name becomes the chat nickname, which is sent to the chat server
			// after login succeeds.
			MyApplication.currentUserNick=ManageUserData.getUserData(this).getUserName();
			final String currentUsername = hxId;
			final String currentPassword = hxPsd;
			// An empty id or password does nothing: no dialog, no login, no message.
			if (TextUtils.isEmpty(currentUsername) || TextUtils.isEmpty(currentPassword)) {
			} else {
				progressShow = true;
				final ProgressDialog pd = new ProgressDialog(this);
				pd.setCanceledOnTouchOutside(false);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						progressShow = false;
					}
				});
				pd.setMessage("正在登陆...");
				pd.show();
				EMChatManager.getInstance().login(currentUsername,currentPassword,new EMCallBack() {
					
					@Override
					public void onSuccess() {
						// If the dialog was cancelled, the login still succeeded but no contacts
						// are cached and no screen opens.
						if (!progressShow) {
							return;
						}
						MyApplication.getInstance().setUserName(currentUsername);
						MyApplication.getInstance().setPassword(currentPassword);

						runOnUiThread(new Runnable() {
							public void run() {
								pd.setMessage("正在获取好友和群聊列表...");
							}
						});
						try {
							// 获取好友列表
							List<String> usernames = EMChatManager.getInstance().getContactUserNames();
							Map<String, User> userlist = new HashMap<String, User>();
							// Each contact gets an index header letter from setUserHearder before
							// it is stored.
							for (String username : usernames) {
								User user = new User();
								user.setUsername(username);
								setUserHearder(username, user);
								userlist.put(username, user);
							}
							// Two fixed entries, keyed "item_new_friends" and "item_groups", are
							// put in the contact map with empty headers; a real contact with
							// either username would be replaced by them.
							User newFriends = new User();
							newFriends.setUsername("item_new_friends");
							newFriends.setNick("申请与通知");
							newFriends.setHeader("");
							userlist.put("item_new_friends", newFriends);
							
							User groupUser = new User();
							groupUser.setUsername("item_groups");
							groupUser.setNick("群聊");
							groupUser.setHeader("");
							userlist.put("item_groups", groupUser);

							// 存入内存
							MyApplication.getInstance().setContactList(userlist);
							// 存入db
							UserDao dao = new UserDao(UserGroupActivity.this);
							List<User> users = new ArrayList<User>(userlist.values());
							dao.saveContactList(users);
							// Any exception while loading contacts or groups is only printed, and
							// the code goes on to update the nickname and open the group screen.
							EMGroupManager.getInstance().getGroupsFromServer();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A failed nickname update is logged and does not stop the login flow.
						boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(MyApplication.currentUserNick);
						if (!updatenick) {
							EMLog.e("UserGroupActivity", "update current user nick fail");
						}
						if (!UserGroupActivity.this.isFinishing())
							pd.dismiss();
						Intent intent = new Intent(UserGroupActivity.this,GroupDetailActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("groupModel", groupModel);
						intent.putExtras(b);
						intent.putExtra("chatType", HxChatFragment.CHATTYPE_GROUP);
						intent.putExtra("groupId", groupModel.getHxId());
						// Request code 0; the detail screen's result comes back to
						// onActivityResult, where its requestMode extra chooses the reload.
						startActivityForResult(intent, 0);
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, final String message) {
						// A login error after the user cancelled the dialog is dropped with no
						// message.
						if (!progressShow) {
							return;
						}
						runOnUiThread(new Runnable() {
							public void run() {
								pd.dismiss();
								Toast.makeText(getApplicationContext(), "登录失败: "
										+ message, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
			}
		
	}
	
	/**
	 * The header comes from the nick, or the username when the nick is empty, and the name must
	 * not be empty because charAt(0) would throw. "item_new_friends" gets an empty header; a name
	 * starting with a digit, such as "7abc", gets "#". Otherwise the first character's
	 * HanziToPinyin target supplies the first letter in upper case, and anything outside a to z
	 * becomes "#".
	 */
	protected void setUserHearder(String username, User user) {
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
        if(username.equals("item_new_friends")){
        	user.setHeader("");
        }else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
					.toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh sets page back to 1 so resultData rebuilds the lists.
		page = 1;
		getAllGroups(false);
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onLoad() {
		// Ends both the refresh and the load-more animation and sets the last-refresh label.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including right after onCreate, so the adapter is rebuilt each
		// time the screen comes back.
		refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(msgReceiver);
	}
	
	/**
	 * 新消息广播接收者
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Every new-message broadcast redraws the group list and then ends the ordered broadcast,
		 * so lower-priority receivers do not get it.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String msgid = intent.getStringExtra("msgid");
			// 消息id
			refresh();
			// 终止有序广播的继续传递
			abortBroadcast();
		}
	}
}
