/*
 * Shows one group's header (icon, name, description, member count and a join or sign-in button)
 * above a four-page pager that holds ranking, discussion, dynamic and member fragments, with an
 * underline that slides under the selected tab label. onCreate reads the GroupModel from the
 * intent. If the model has no name, getGroupData fetches it, and resultData then chains a
 * chat-account request and a chat login. Every network call sets the shared request field before
 * starting a task with the same handler, and resultData branches on that field, so only the latest
 * request's meaning is tracked. On leaving, the last request code and the current model go back to
 * the caller, unless the screen came from a push, in which case MainActivity is started instead.
 */
package com.privavia.cggs.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.privavia.cggs.adapter.MyFragmentPagerAdapter;
import com.privavia.cggs.application.MyApplication;
import com.privavia.cggs.fragment.GroupDynamicFragment;
import com.privavia.cggs.fragment.GroupMemberFragment;
import com.privavia.cggs.fragment.GroupRankingFragment;
import com.privavia.cggs.fragment.HxChatFragment;
import com.privavia.cggs.model.GroupModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.DataPostTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.widget.CircleImageView;
import com.privavia.cggs.widget.LazyViewPager;
import com.privavia.cggs.widget.LazyViewPager.OnPageChangeListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小组详情
 */
public class GroupDetailActivity extends BaseFragmentActivity implements OnClickListener {
	private View headView;
	private Button joinBtn;
	/**
	 * Title-bar action area; initHeadLayout makes it clickable and gives it the write icon only
	 * when the group is joined.
	 */
	private View writeLayout;
	
	private CircleImageView groupImg;
	private TextView groudNameTxt;
	private TextView intruductionTxt;
	private TextView membersNumTxt;
	private TextView rankingTxt;
	private TextView discussionAreaTxt;
	private TextView dynamicTxt;
	private TextView memberTxt;
	/**
	 * Tab underline, sized by InitWidth to a quarter of the screen width and moved by
	 * TranslateAnimation in onPageSelected.
	 */
	private ImageView ivBottomLine;
	private Resources resources;
	private LazyViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	/**
	 * Page the underline currently sits under; onPageSelected uses it as the animation start
	 * before overwriting it.
	 */
	private int currIndex = 0;
    //动画图片偏移量
    private int offset = 0;
    //屏幕宽度
    private int screenW;
    //动画图片位置
	private int position_one;
    private int position_two;
    private int position_three;
    //请求标记
	private int request;   
	
	/**
	 * Kept as fields so hxChatFragment can be cast back to HxChatFragment for setIsJoinLayout and
	 * onBackPressed.
	 */
	Fragment groupRankingFragment;
	Fragment hxChatFragment;
	Fragment groupWeiboFragment;
	Fragment groupMemberFragment;
	private GroupModel groupModel;
	/**
	 * True when the intent says the screen came from a push; back navigation then opens
	 * MainActivity instead of returning a result.
	 */
	private boolean isPush=false;
	public static final String ISPUSH = "isPush";
	/**
	 * Intent extra key for the Serializable GroupModel; it must be present, because onCreate calls
	 * methods on it without a null check.
	 */
	public static final String GROUPMODEL = "groupModel";
	/**
	 * Result-bundle key under which the last value of request is handed back to the caller.
	 */
	public static final String REQUESTMODE = "requestMode";
	/**
	 * Values stored in request so that resultData can tell which response arrived.
	 */
	public static final int REQUESTJOINGROUP = 1;
	public static final int REQUESTEXITGROUP = 2;
	public static final int REQUESTSIGN = 3;
	public static final int REQUESTGETGROUPDATA = 4;
	public static final int REQUESTCHATACCOUNT = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);
		groupModel = (GroupModel) getIntent().getSerializableExtra(GROUPMODEL);
		isPush = getIntent().getBooleanExtra(ISPUSH, false);
		
		// initHeadLayout reads groupModel.isJoin(), so it has to run after the model is read from
		// the intent.
		initHeadLayout();
		
		resources = getResources();
		// Prepares imageLoader and options, which initGroupData uses for the group icon.
		initImageLoader(GroupDetailActivity.this);
		headView = findViewById(R.id.headView);
		groupImg = (CircleImageView) findViewById(R.id.groupImg);
		groudNameTxt = (TextView) findViewById(R.id.groudNameTxt);
		intruductionTxt = (TextView) findViewById(R.id.intruductionTxt);
		membersNumTxt = (TextView) findViewById(R.id.membersNumTxt);
		joinBtn = (Button) findViewById(R.id.joinBtn);
		joinBtn.setOnClickListener(this);
		rankingTxt = (TextView) findViewById(R.id.rankingTxt);
		discussionAreaTxt = (TextView) findViewById(R.id.discussionAreaTxt);
		dynamicTxt = (TextView) findViewById(R.id.dynamicTxt);
		memberTxt = (TextView) findViewById(R.id.memberTxt);
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		mPager = (LazyViewPager) findViewById(R.id.centerVPager);
		
		fragmentsList = new ArrayList<Fragment>();
		groupRankingFragment = GroupRankingFragment.newInstance(groupModel.getId());
		hxChatFragment = new HxChatFragment();
		groupWeiboFragment = GroupDynamicFragment.newInstance(groupModel.getId());
		groupMemberFragment = GroupMemberFragment.newInstance(groupModel.getId());
		
		rankingTxt.setOnClickListener(this);
		discussionAreaTxt.setOnClickListener(this);
		dynamicTxt.setOnClickListener(this);
		memberTxt.setOnClickListener(this);
		
		// Insertion order fixes the page indices 0 to 3 that onClick and onPageSelected rely on.
		fragmentsList.add(groupRankingFragment);//排行榜
		fragmentsList.add(hxChatFragment);//讨论区
		fragmentsList.add(groupWeiboFragment);//小组动态
		fragmentsList.add(groupMemberFragment);//小组成员
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		// The listener's constructor highlights the ranking label, matching the initial page 0.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPager.setOffscreenPageLimit(0);
		mPager.setCurrentItem(0);
		
		// Must run before any page change, because onPageSelected animates between the position
		// fields it computes.
		InitWidth();
		// A model without a name is treated as incomplete and fetched; the header is then filled
		// from resultData instead of here.
		if(groupModel.getName()==null){
			getGroupData();
		}else{
			initGroupData();
		}
		// Shows a red dot on the discussion tab while the group's chat has unread messages;
		// onPageSelected clears it when that page opens.
		int unReadMsgCount = getGroupUnReadMsgCount(groupModel.getHxId());
		if (unReadMsgCount > 0) {
			Drawable drawable1 = getResources().getDrawable(R.drawable.red_circle_small);
			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
			discussionAreaTxt.setCompoundDrawables(null, null, drawable1, null);
		} else {
			discussionAreaTxt.setCompoundDrawables(null, null, null, null);
		}
	}
	
	private void initHeadLayout(){
		findViewById(R.id.title_bg_layout).setBackgroundResource(R.drawable.group_title_bg);
		findViewById(R.id.backLayout).setOnClickListener(this);
		((TextView) findViewById(R.id.titleTxt)).setText("返回");
		writeLayout = findViewById(R.id.actionLayout);
		if (groupModel.isJoin()) {
			writeLayout.setOnClickListener(this);
			((ImageView) findViewById(R.id.actionImg)).setImageResource(R.drawable.write_btn);
		}
	}
	
	/**
	 * The button has three states: joined and signed in (signed label, sign_up_one), joined but
	 * not signed in (daily sign-in label, sign_up_two), or not joined (join label, gray text). The
	 * chat fragment is also told whether the group is joined.
	 */
	private void initGroupData() {
		((HxChatFragment)hxChatFragment).setIsJoinLayout(groupModel.isJoin());
		if (groupModel.isJoin()) {
			if (groupModel.isSignUp()) {
				joinBtn.setText(R.string.havesignUp);
				joinBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.sign_up_one));
				joinBtn.setTextColor(getResources().getColor(android.R.color.white));
			} else {
				joinBtn.setText(R.string.everyDay_signUp);//签到按钮
				joinBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.sign_up_two));
				joinBtn.setTextColor(getResources().getColor(android.R.color.white));
			}
		}else{
			joinBtn.setText(R.string.join);
			joinBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.join_btn_bg));
			joinBtn.setTextColor(getResources().getColor(R.color.text_gray_color3));
		}
		groudNameTxt.setText(groupModel.getName());
		intruductionTxt.setText(groupModel.getDescription());
		membersNumTxt.setText("已有" + groupModel.getMemberNum() + "人加入");
		imageLoader.displayImage(groupModel.getIcon(), groupImg,options);
	}

	/**
	 * Splits the screen into four tab slots; for example, at 1080 px wide, position_one is 270,
	 * position_two 540, position_three 810, and the underline is 270 px wide.
	 */
	private void InitWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		position_one = (int) (screenW / 4.0);
		position_two = position_one * 2;
		position_three = position_one * 3;
		LayoutParams params = ivBottomLine.getLayoutParams();
		params.width = screenW / 4;
		ivBottomLine.setLayoutParams(params);
	}

	/**
	 * Sets all four labels to the unselected color so that onPageSelected can then highlight just
	 * one.
	 */
	private void resetTextColor() {
		rankingTxt.setTextColor(resources.getColor(R.color.tab_text_color2));
		discussionAreaTxt.setTextColor(resources.getColor(R.color.tab_text_color2));
		dynamicTxt.setTextColor(resources.getColor(R.color.tab_text_color2));
		memberTxt.setTextColor(resources.getColor(R.color.tab_text_color2));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.joinBtn:
			if(groupModel.isJoin()){
				groupSignUp();
			}else{
				joinGroup();
			}
			break;
		case R.id.rankingTxt:// 排行榜
			mPager.setCurrentItem(0);
			break;
		case R.id.discussionAreaTxt:// 讨论区
			mPager.setCurrentItem(1);
			break;
		case R.id.dynamicTxt:// 小组动态
			mPager.setCurrentItem(2);
			break;
		case R.id.memberTxt:// 小组成员
			mPager.setCurrentItem(3);
			break;
		case R.id.backLayout:// 返回
			// A push-opened screen has no caller to return to, so MainActivity is started.
			// Otherwise the request code and model are returned with RESULT_OK under the key
			// "net.cggs.intent.group".
			if (isPush) {
				Intent intent = new Intent(GroupDetailActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent it = new Intent();
				Bundle b=new Bundle();
				b.putInt(REQUESTMODE, request);
				b.putSerializable("net.cggs.intent.group", groupModel);
				it.putExtras(b);
	        	setResult(RESULT_OK,it);
	        	finish();
			}
			break;
		case R.id.actionLayout:// 写微博
			// Pre-fills the post with the group name wrapped in hashes, for example "#Stocks#".
			Intent intent = new Intent(GroupDetailActivity.this,SendWeiboActivity.class);
			String groupName = groupModel.getName();
			intent.putExtra("content", "#" + groupName + "#");
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Slides the underline from the old tab slot to the new one over 300 ms and switches the
	 * highlighted label.
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		public MyOnPageChangeListener() {
			rankingTxt.setTextColor(resources.getColor(R.color.tab_text_color1));
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			headView.setVisibility(View.VISIBLE);
			writeLayout.setVisibility(View.VISIBLE);
			resetTextColor();
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, 0, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three, 0, 0, 0);
				}
				rankingTxt.setTextColor(resources.getColor(R.color.tab_text_color1));
				break;
			case 1:
				headView.setVisibility(View.GONE);
				writeLayout.setVisibility(View.GONE);
				discussionAreaTxt.setCompoundDrawables(null, null, null, null);
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, position_one, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three, position_one, 0, 0);
				}
				discussionAreaTxt.setTextColor(resources.getColor(R.color.tab_text_color1));
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, position_two, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three, position_two, 0, 0);
				}
				dynamicTxt.setTextColor(resources.getColor(R.color.tab_text_color1));
				break;
			case 3:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_three, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, position_three, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, position_three, 0, 0);
				}
				memberTxt.setTextColor(resources.getColor(R.color.tab_text_color1));
				break;
			default:
				break;
			}
			// Updated only after the animation is built, because the start X depends on the
			// previous page.
			currIndex = arg0;
			// The animation moves only the drawing of the view, so fill-after keeps the line shown
			// at its end slot.
			animation.setFillAfter(true);
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}
	}
	
	/**
	 * 对外提供滑动的接口
	 * @param position
	 */
	public void moveToSelectPage(int position) {
		mPager.setCurrentItem(position);
	}
	
	/**
	 * GET request whose response reaches resultData under REQUESTGETGROUPDATA.
	 */
	private void getGroupData() {
		request=REQUESTGETGROUPDATA;
		DataGetTask dataTask = new DataGetTask(GroupDetailActivity.this,"http://api.example/index.php?app=cggs&mod=Chat&act=getChatGroups&device=2&groupId=" + groupModel.getId(), handler, true);
		dataTask.execute();
	}
	
	private void joinGroup() {
		request=REQUESTJOINGROUP;
		DataGetTask dataTask = new DataGetTask(GroupDetailActivity.this,"http://api.example/index.php?app=cggs&mod=Chat&act=addGroupsUser&device=2&groupId=" + groupModel.getId(), handler, true);
		dataTask.execute();
	}

	private void exitGroup() {
		request=REQUESTEXITGROUP;
		DataGetTask dataTask = new DataGetTask(GroupDetailActivity.this,"http://api.example/index.php?app=cggs&mod=Chat&act=userQuitGroup&groupId=6&device=2&groupId=" + groupModel.getId(),handler, true);
		dataTask.execute();
	}
	
	/**
	 * When already signed in, request keeps its previous value and nothing is sent.
	 */
	private void groupSignUp() {
		if(!groupModel.isSignUp()){
			request=REQUESTSIGN;
			// 每日签到，post 参数 "gid" 为小组id
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("gid", groupModel.getId()));
			DataPostTask dataPostTask = new DataPostTask(GroupDetailActivity.this, "http://api.example/index.php?app=cggs&mod=Weibo&act=weiboSign&device=2", nameValuePairs, handler, true);
			dataPostTask.execute();
		}
	}

	@Override
	void resultData(String data) {
		if(request==REQUESTJOINGROUP){
			groupModel.setJoin(true);
			initHeadLayout();
			initGroupData();
		}else if(request==REQUESTEXITGROUP){
			groupModel.setJoin(false);
			initHeadLayout();
			initGroupData();
		}else if(request==REQUESTSIGN){
			groupModel.setSignUp(true);
			initHeadLayout();
			initGroupData();
			Toast.makeText(GroupDetailActivity.this, "签到成功！", Toast.LENGTH_SHORT).show();
			return;
		}else if(request==REQUESTGETGROUPDATA){
			// Replaces the model with the parsed one, so later rebuilds and the returned Intent
			// carry the server's data.
			groupModel=JsonParse.getGroupData(data);
			initHeadLayout();
			initGroupData();
			// 只带小组id打开（推送）：讨论区用群的环信id，取聊天账号登录环信
			getIntent().putExtra("chatType", HxChatFragment.CHATTYPE_GROUP).putExtra("groupId", groupModel.getHxId());
			// request is reassigned before the second task starts, so its response is routed to
			// the chat-account branch.
			request=REQUESTCHATACCOUNT;
			new DataGetTask(GroupDetailActivity.this,"http://api.example/index.php?app=cggs&mod=Chat&act=getChatAccount&device=2", handler, true).execute();
			return;
		}else if(request==REQUESTCHATACCOUNT){
			try {
				JSONObject account = new JSONObject(data);
				// getString throws JSONException if a key is missing; that is caught below, and no
				// login happens.
				final String hxId = account.getString("username");
				final String hxPsd = account.getString("password");
				// Only a successful login stores the credentials in MyApplication; errors and
				// progress are ignored.
				EMChatManager.getInstance().login(hxId, hxPsd, new EMCallBack() {
					public void onSuccess() {
						MyApplication.getInstance().setUserName(hxId);
						MyApplication.getInstance().setPassword(hxPsd);
					}

					public void onError(int code, String message) {
					}

					public void onProgress(int progress, String status) {
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		}
		// Reached only after a join or exit response.
		Toast.makeText(GroupDetailActivity.this, data,Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isPush) {
				Intent intent = new Intent(GroupDetailActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}else{
				Intent it = new Intent();
				Bundle b=new Bundle();
				b.putInt(REQUESTMODE, request);
				b.putSerializable("net.cggs.intent.group", groupModel);
				it.putExtras(b);
	        	setResult(RESULT_OK,it);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		if (!((HxChatFragment) hxChatFragment).onBackPressed()) {
			super.onBackPressed();
		}
	}
	
	/**
	 * Keeps only conversations that hold at least one message.
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		// 获取所有会话
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		// 过滤掉messages size为0的conversation
		List<EMConversation> conversationList = new ArrayList<EMConversation>();
		for (EMConversation conversation : conversations.values()) {
			if (conversation.getAllMessages().size() != 0)
				conversationList.add(conversation);
		}
		return conversationList;
	}
	
	//获取指定小组中，未读的消息数目
	private int getGroupUnReadMsgCount(String hxGroupId) {
		// Stays 0 when no conversation's user name equals the group's chat id; the first match
		// decides the count.
		int count = 0;
		List<EMConversation> conversationList = loadConversationsWithRecentChat();
		for (EMConversation conversation : conversationList) {
			if (conversation.getUserName().equals(hxGroupId)) {
				count = conversation.getUnreadMsgCount();
				break;
			}
		}
		return count;
	}
}
