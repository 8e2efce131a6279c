/*
 * Hosts five tab fragments in the R.id.content container and switches between them by hiding all
 * and showing one in a single transaction. Tags "0" to "4" match the tab indices, so onCreate can
 * recover fragments that the manager restored. On creation it selects the tab from the intent
 * extra, broadcasts "finishActivity", checks for updates, starts the match state service, requests
 * game reminders, binds the notification service and registers a receiver for GOTOMATCHPAGE. A
 * reminder response that parses to a non-empty list opens the match dialog. Pressing back twice
 * within two seconds exits the process.
 */
package com.privavia.cggs.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.privavia.cggs.fragment.GeneralUserCenterFragment;
import com.privavia.cggs.fragment.RankingListFragment;
import com.privavia.cggs.fragment.SettingFragment;
import com.privavia.cggs.fragment.SpecialistCenterFragment;
import com.privavia.cggs.fragment.StockFragment;
import com.privavia.cggs.model.MatchModel;
import com.privavia.cggs.service.CheckOutMatchStateService;
import com.privavia.cggs.service.NotificationManagerService;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.JsonParse;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.Serializable;
import java.util.List;

public class MainActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
	 * always exceed the two-second window.
	 */
	private long exitTime = 0; // 退出时间
	private SpecialistCenterFragment specialistCenterFragment;
	private GeneralUserCenterFragment generalUserCenterFragment;
	private RankingListFragment rankingListFragment;
	private StockFragment stockFragment;
	private SettingFragment settingFragment;

	/**
	 * Index of the tab selected at startup, 0 to 4, the same numbers used as fragment tags and as
	 * cases in setTabSelection.
	 */
	public int tab;
	public static final String TAB = "tab";

	// 底部导航按钮
	private View personalCenterlayout, generalUserCenterLayout, stockLayout,
			rankingListLayout, settingLayout;

	private ImageView personalCenterImg, generalUserCenterImg, stockImg,
			rankingListImg, settingListImg;
	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();

		fragmentManager = getSupportFragmentManager();
		// After a recreation the manager has restored the tabs added before: take them back by tag.
		generalUserCenterFragment = (GeneralUserCenterFragment) fragmentManager.findFragmentByTag("0");
		specialistCenterFragment = (SpecialistCenterFragment) fragmentManager.findFragmentByTag("1");
		stockFragment = (StockFragment) fragmentManager.findFragmentByTag("2");
		rankingListFragment = (RankingListFragment) fragmentManager.findFragmentByTag("3");
		settingFragment = (SettingFragment) fragmentManager.findFragmentByTag("4");

		// Defaults to 1 when the extra is absent. A value outside 0 to 4 matches no case in
		// setTabSelection: every fragment is hidden, no tab is highlighted and nothing is shown.
		tab = getIntent().getIntExtra(TAB, 1);
		// Must follow the tag lookups, so restored fragments are shown rather than duplicates
		// being added.
		setTabSelection(tab);
		
		sendBroadcast();

		// 检测更新
		UmengUpdateAgent.setDeltaUpdate(false); // 关闭增量更新
		UmengUpdateAgent.update(this);

		startService(new Intent(this, CheckOutMatchStateService.class));
		// Passes the inherited handler, so the reminder response is delivered back to this
		// activity rather than handled here.
		getBeginMatch();
		// Binding starts the notification poller: it asks for new comments and @me every two minutes.
		bindService(new Intent(this, NotificationManagerService.class), conn, Context.BIND_AUTO_CREATE);
		
		// The receiver registered here is removed on its first broadcast or, if none arrives, in
		// onDestroy.
		initBroadcastReceiver();
		
		initUmengPush();
	}
	
	private void initUmengPush() {
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
	}

	/**
	 * The broadcast names no target package, so any receiver registered for that action gets it.
	 */
	private void sendBroadcast() {
		// 发送finishActivity广播
		Intent sendIntent = new Intent();
		sendIntent.setAction("finishActivity");
		sendBroadcast(sendIntent);
	}

	@Override
	public void onClick(View v) {
		// The personal centre layout maps to index 1, which shows the specialist centre fragment,
		// not the general user centre.
		switch (v.getId()) {
		case R.id.generalUserCenter_layout:
			setTabSelection(0);
			break;

		case R.id.personalCenter_layout:
			setTabSelection(1);
			break;

		case R.id.stock_layout:
			setTabSelection(2);
			break;

		case R.id.rankingList_layout:
			setTabSelection(3);
			break;

		case R.id.setting_layout:
			setTabSelection(4);
			break;

		default:
			break;
		}
	}

	private void initViews() {
		personalCenterImg = (ImageView) findViewById(R.id.personalCenter_image);
		generalUserCenterImg = (ImageView) findViewById(R.id.generalUserCenter_image);
		stockImg = (ImageView) findViewById(R.id.stock_image);
		rankingListImg = (ImageView) findViewById(R.id.rankingList_image);
		settingListImg = (ImageView) findViewById(R.id.setting_image);
		personalCenterlayout = findViewById(R.id.personalCenter_layout);
		generalUserCenterLayout = findViewById(R.id.generalUserCenter_layout);
		stockLayout = findViewById(R.id.stock_layout);
		rankingListLayout = findViewById(R.id.rankingList_layout);
		settingLayout = findViewById(R.id.setting_layout);
		personalCenterlayout.setOnClickListener(this);
		generalUserCenterLayout.setOnClickListener(this);
		stockLayout.setOnClickListener(this);
		rankingListLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
	}

	/**
	 * Resets every highlight, queues a hide for every fragment created so far, then highlights one
	 * tab and either adds or shows its fragment. For example, selecting 2 for the first time finds
	 * stockFragment null, creates it and adds it with tag "2". Selecting 2 again only shows it.
	 */
	private void setTabSelection(int index) {
		// 每次选中之前先清除掉上次的选中状态
		clearSelection();

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment
		hideFragments(transaction);
		switch (index) {
		case 0:
			// 当点击了普通用户中心tab时
			generalUserCenterImg.setImageDrawable(getResources().getDrawable(
					R.drawable.general_user_center_highlight));
			generalUserCenterLayout.setBackgroundColor(getResources().getColor(
					R.color.bottom_icon_focus_color));
			if (generalUserCenterFragment == null) {
				generalUserCenterFragment = new GeneralUserCenterFragment();
				// This tag is what onCreate looks up after recreation, so each tag must stay equal
				// to its tab index.
				transaction.add(R.id.content, generalUserCenterFragment, "0");
			} else {
				transaction.show(generalUserCenterFragment);
			}
			break;

		case 1:
			// 当点击了我的分析师tab时
			personalCenterImg.setImageDrawable(getResources().getDrawable(
					R.drawable.user_center_highlight));
			personalCenterlayout.setBackgroundColor(getResources().getColor(
					R.color.bottom_icon_focus_color));
			if (specialistCenterFragment == null) {
				specialistCenterFragment = new SpecialistCenterFragment();
				transaction.add(R.id.content, specialistCenterFragment, "1");
			} else {
				transaction.show(specialistCenterFragment);
			}
			break;

		case 2:
			// 当点击了我的股票tab时
			stockImg.setImageDrawable(getResources().getDrawable(
					R.drawable.my_stock_highlight));
			stockLayout.setBackgroundColor(getResources().getColor(
					R.color.bottom_icon_focus_color));
			if (stockFragment == null) {
				stockFragment = new StockFragment();
				transaction.add(R.id.content, stockFragment, "2");
			} else {
				transaction.show(stockFragment);
			}
			break;

		case 3:
			// 当点击了我的炒股排行tab时
			rankingListImg.setImageDrawable(getResources().getDrawable(
					R.drawable.rankinglist_highlight));
			rankingListLayout.setBackgroundColor(getResources().getColor(
					R.color.bottom_icon_focus_color));
			if (rankingListFragment == null) {
				rankingListFragment = new RankingListFragment();
				transaction.add(R.id.content, rankingListFragment, "3");
			} else {
				transaction.show(rankingListFragment);
			}
			break;

		case 4:
			// 当点击了设置tab时
			settingListImg.setImageDrawable(getResources().getDrawable(
					R.drawable.setting_highlight));
			settingLayout.setBackgroundColor(getResources().getColor(
					R.color.bottom_icon_focus_color));
			if (settingFragment == null) {
				settingFragment = new SettingFragment();
				transaction.add(R.id.content, settingFragment, "4");
			} else {
				transaction.show(settingFragment);
			}
			break;
		}
		// Hides and the show or add are committed together, so the switch never leaves two tabs
		// visible.
		transaction.commit();
	}

	/**
	 * Returns all five icons to their selector drawables and all five layouts to a transparent
	 * background, so that only the tab chosen afterwards appears selected.
	 */
	private void clearSelection() {
		personalCenterImg.setImageDrawable(getResources().getDrawable(
				R.drawable.user_center_btn_selector));
		generalUserCenterImg.setImageDrawable(getResources().getDrawable(
				R.drawable.general_user_center_btn_selector));
		stockImg.setImageDrawable(getResources().getDrawable(
				R.drawable.my_stock_btn_selector));
		rankingListImg.setImageDrawable(getResources().getDrawable(
				R.drawable.rankinglist_btn_selector));
		settingListImg.setImageDrawable(getResources().getDrawable(
				R.drawable.setting_btn_selector));

		personalCenterlayout.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		generalUserCenterLayout.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		stockLayout.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		rankingListLayout.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		settingLayout.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
	}

	private void hideFragments(FragmentTransaction transaction) {
		// Each check is needed because fragments are created lazily and stay null until their tab
		// is first selected.
		if (specialistCenterFragment != null) {
			transaction.hide(specialistCenterFragment);
		}
		if (generalUserCenterFragment != null) {
			transaction.hide(generalUserCenterFragment);
		}
		if (stockFragment != null) {
			transaction.hide(stockFragment);
		}
		if (rankingListFragment != null) {
			transaction.hide(rankingListFragment);
		}
		if (settingFragment != null) {
			transaction.hide(settingFragment);
		}
	}

	/**
	 * 监听返回键的操作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: first press at 10000 ms gives a gap of 10000 minus 0, which is more than
			// 2000, so the toast shows and exitTime becomes 10000. A second press at 11500 gives a
			// gap of 1500, so the activity finishes and the process exits. A press at 12500
			// instead gives a gap of 2500, so the toast shows again.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(),
						R.string.makeSureExit, Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			// The back key is consumed on both branches, so the default back handling never runs
			// for it.
			isKeyDown = true;
		} else {
			isKeyDown = super.onKeyDown(keyCode, event);
		}
		return isKeyDown;
	}

	public void getBeginMatch() {
		DataGetTask dataTask = new DataGetTask(MainActivity.this,
				"http://api.example/index.php?app=cggs&mod=index&act=getGameRemind&device=2", handler, false);
		dataTask.execute();
	}

	@Override
	void resultData(String data) {
		// A non-empty list is passed whole as the Serializable extra "matchList"; an empty list
		// opens nothing.
		List<MatchModel> matchList = JsonParse
				.getBeginMatchPointList(data);
		if (matchList.size() > 0) {
			Intent intent = new Intent(MainActivity.this,
					DialogBeginMatchPointActivity.class);
			intent.putExtra("matchList", (Serializable) matchList);
			startActivity(intent);
		}
	}

	/**
	 * Both callbacks are empty, so the binding only keeps the service running while this activity
	 * lives. onDestroy unbinds it.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}
	};

	public void goToMatchPage() {
		// Selecting tab 1 first creates specialistCenterFragment if it was null, so the
		// setPosition call below has a fragment to act on.
		setTabSelection(1);
		specialistCenterFragment.setPosition(2);
	}
	
	/**
	 * 接收广播的广播接受者
	 */
	private ReceiveBroadCast receiveBroadCast;
	/**
	 * Handles the broadcast once. It unregisters itself and nulls the field so onDestroy does not
	 * unregister it a second time, which Android rejects with an exception.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			goToMatchPage();
			unregisterReceiver(receiveBroadCast);
			receiveBroadCast = null;
		}
	}
	
	/**
	 * 注册广播
	 *
	 */
	public final static String GOTOMATCHPAGE = "goToMatchPage"; // 跳转至比赛主页的类型
	/**
	 * The filter matches only the GOTOMATCHPAGE action, and onReceive runs on the main thread
	 * because no handler is given.
	 */
	private void initBroadcastReceiver() {
		this.receiveBroadCast = new ReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GOTOMATCHPAGE);
		this.registerReceiver(receiveBroadCast, intentFilter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with bindService in onCreate.
		unbindService(conn);
		// The field is null once a broadcast has already been handled and the receiver has removed
		// itself.
		if (receiveBroadCast != null) {
			this.unregisterReceiver(receiveBroadCast);
		}
	}
}
