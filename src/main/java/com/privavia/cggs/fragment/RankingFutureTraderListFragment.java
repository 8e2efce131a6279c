/*
 * Shows a futures-trader ranking for one match: a daily page and a monthly page of
 * UserRankFragment in a pager with a sliding underline, plus a header with the match name and the
 * participant count fetched from the server. The match comes from the arguments; when it is empty,
 * the user's own match is used. A "RefreshRankingList" broadcast switches the match. The page on
 * screen refreshes at once, while the other page is flagged in isRefreshArray and reloads when it
 * is next selected. The receiver is registered in onCreate and unregistered in onDestroy, so it
 * spans the fragment's life rather than the view's.
 */
package com.privavia.cggs.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privavia.cggs.activity.AllMatchListDialogActivity;
import com.privavia.cggs.activity.R;
import com.privavia.cggs.adapter.MyFragmentPagerAdapter;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.util.ManageUserData;
import com.privavia.cggs.widget.LazyViewPager;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingFutureTraderListFragment extends RankingListFragment implements
		View.OnClickListener {
	private LazyViewPager mPager;
	private MyFragmentPagerAdapter earningAdapter;

	private TextView moothRank;// 月排行榜
	private TextView oneDayRank;// 日排行榜
	private TextView titleText;
	private ImageButton backBtn;
	private TextView moreBtn;

	private RankingFutureTraderListFragment.ReceiveBroadCast receiveBroadCast;
	/**
	 * Maps a page index to "needs reload". The receiver sets entries, and onPageSelected reads and
	 * clears them.
	 */
	public SparseBooleanArray isRefreshArray;
	private Fragment earningOneDayRankFragment;
	private Fragment earningMoothRankFragment;
	private TextView matchNameTxt;
	private TextView matchPerpleNumberTxt;
	private View headLayout;

	private ArrayList<Fragment> fragmentsList;// 收益视图
	private ImageView ivBottomLine;
	private Resources resources;

	private String matchId;
	private String matchName = "";// 如果为空，表示当前是显示我的比赛页面

	private int currIndex = 0;
	private int screenW;// 屏幕宽度
	private int position_one;// 位移1
	private int offset = 0;// 动画图片偏移量

	/**
	 * Only entries 1 and 2 are picked, at random, for a named match's header.
	 */
	private int[] headLayoutBgs = { R.drawable.match_name_bg_one,
			R.drawable.match_name_bg_two, R.drawable.match_name_bg_three };

	/**
	 * The id and name travel in the arguments bundle, so onCreate can read them again after the
	 * fragment is recreated.
	 */
	public static RankingListFragment newInstance(String matchId,
			String matchName) {
		RankingListFragment rankingListFragment = new RankingFutureTraderListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("matchId", matchId);
		bundle.putString("matchName", matchName);
		rankingListFragment.setArguments(bundle);
		return rankingListFragment;
	}

	// 创建Fragment时当调用该方法。当我们Fragment因为暂时不需要时而暂停时，该方法不会被调用。
	// 在此你最好初始化Fragment中你需要的一些必要组件
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getResources();
		Bundle args = getArguments();
		// With no arguments, both values fall back to an empty string, which means the user's own
		// match.
		this.matchId = args != null ? args.getString("matchId") : "";
		this.matchName = args != null ? args.getString("matchName") : "";
		// An empty id is replaced by the user's current match id. Both ranking pages and the
		// participant count are then created for that match.
		if (matchId.equals("")) {
			UserModel user = ManageUserData.getUserData(getActivity());
			this.matchId = user.getMatchId();
		}

		// The list must exist before initEarningFragment appends the two pages.
		fragmentsList = new ArrayList<Fragment>();
		initEarningFragment();// 初始化收益view

		initBroadcastReceiver();

		InitWidth();
	}

	// 当Fragment视图第一次被创建时调用该方法,它用于初始化Fragment中的UI组件
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contactsLayout = inflater.inflate(
				R.layout.fragment_futuretrader_rankinglist, container, false);
		headLayout = contactsLayout.findViewById(R.id.headLayout);
		ivBottomLine = (ImageView) contactsLayout.findViewById(R.id.iv_bottom_line);
		moothRank = (TextView) contactsLayout.findViewById(R.id.mooth_rank);
		oneDayRank = (TextView) contactsLayout.findViewById(R.id.oneDay_rank);
		titleText = (TextView) contactsLayout.findViewById(R.id.titleTxt);
		moreBtn = (TextView) contactsLayout.findViewById(R.id.moreBtn);
		matchNameTxt = (TextView) contactsLayout.findViewById(R.id.matchName);
		matchPerpleNumberTxt = (TextView) contactsLayout.findViewById(R.id.matchPerpleNumber);
		backBtn = (ImageButton) contactsLayout.findViewById(R.id.back_btn);

		moothRank.setOnClickListener(this);
		oneDayRank.setOnClickListener(this);
		titleText.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);

		// An empty name means the user's own match: show the "my match" label, hide back, and
		// offer the match-list button. A named match gets a back button and a random header
		// background.
		if (matchName.equals("")) {

			matchNameTxt.setText(matchName + resources.getString(R.string.my_match));
			backBtn.setVisibility(View.GONE);
			moreBtn.setVisibility(View.VISIBLE);
		} else {
			matchNameTxt.setText(matchName);
			backBtn.setVisibility(View.VISIBLE);
			moreBtn.setVisibility(View.GONE);
			Random rnd = new Random();
			// An odd random number picks background 1 and an even one picks background 2, each
			// about half the time.
			if (Math.abs(rnd.nextInt()) % 2 == 1) {
				headLayout.setBackgroundDrawable(resources
						.getDrawable(headLayoutBgs[1]));
			} else {
				headLayout.setBackgroundDrawable(resources
						.getDrawable(headLayoutBgs[2]));
			}

		}

		mPager = (LazyViewPager) contactsLayout
				.findViewById(R.id.earningRankVPager);

		earningAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(),
				fragmentsList);

		mPager.setAdapter(earningAdapter);
		// Creating the listener also runs its constructor, which moves the line back to tab 0 and
		// highlights the daily label.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// 设置缓存页面为0
		mPager.setOffscreenPageLimit(0);

		// The line is half the screen wide, equal to position_one, so it exactly covers one of the
		// two tabs.
		ViewGroup.LayoutParams params = ivBottomLine.getLayoutParams();
		params.width = screenW / 2;
		ivBottomLine.setLayoutParams(params);

		// 获取所有比赛id和人数
		getAllMatchPerpleNumber(matchId);

		return contactsLayout;
	}

	public class MyOnPageChangeListener implements LazyViewPager.OnPageChangeListener {
		/**
		 * A recreated view starts its pager on page 0, while currIndex may still be 1 from before.
		 * The constructor slides the line from currIndex's offset (for example 540 on a 1080 px
		 * screen) back to 0 and resets currIndex.
		 */
		public MyOnPageChangeListener() {
			Animation animation = new TranslateAnimation(position_one
					* currIndex, 0, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
			resetTextColor();
			oneDayRank.setTextColor(resources
					.getColor(R.color.tab_text_color1));
			currIndex = 0;
		}

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			resetTextColor();
			// For page 0 the index is -1. getChildAt returns null there, so the check skips it.
			if (mPager.getChildAt(position - 1) != null) {
				mPager.getChildAt(position - 1).setFocusable(true);
			}
			switch (position) {
			case 0:
				// The animation stays null when the selected page equals currIndex. The null check
				// below then skips the slide.
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
				}
				oneDayRank.setTextColor(resources
						.getColor(R.color.tab_text_color1));
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_one, 0,
							0);
				}
				moothRank.setTextColor(resources
						.getColor(R.color.tab_text_color1));
				break;
			}
			currIndex = position;
			if (animation != null) {
				animation.setFillAfter(true);
				animation.setDuration(300);
				ivBottomLine.startAnimation(animation);
			}

			// This is a deferred reload for a page that was off-screen when the match changed. The
			// flag is cleared first, so the reload with the current matchId happens only once.
			if (isRefreshArray.get(position, false)) {
				isRefreshArray.put(position, false);
				((UserRankFragment) fragmentsList.get(position))
						.refreshData(matchId);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}


	/**
	 * 初始化宽度
	 */
	private void InitWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;

		// For example, 1080 gives 540, and 1081 / 2.0 = 540.5 truncates to 540.
		position_one = (int) (screenW / 2.0);

	}

	/**
	 * 收益页面
	 */
	private void initEarningFragment() {
		// Each page is built once with the match id known at that time. Later match changes reach
		// it only through refreshData.
		if (earningMoothRankFragment == null) {
			// 用户排名
			earningMoothRankFragment = UserRankFragment
					.newInstance(
							"http://api.example/index.php?app=cggs&mod=index&act=futureTraderMonthRanking&device=2",
							matchId);
		}
		if (earningOneDayRankFragment == null) {
			// 用户排名
			earningOneDayRankFragment = UserRankFragment
					.newInstance(
							"http://api.example/index.php?app=cggs&mod=index&act=futureTraderDayRanking&device=2",
							matchId);
		}

		// The daily ranking is page 0 and the monthly ranking is page 1, matching onClick and the
		// listener's cases.
		fragmentsList.add(earningOneDayRankFragment);
		fragmentsList.add(earningMoothRankFragment);
	}

	// 重置颜色
	private void resetTextColor() {
		moothRank.setTextColor(resources.getColor(R.color.tab_text_color2));
		oneDayRank.setTextColor(resources.getColor(R.color.tab_text_color2));
	}

	/**
	 * These overrides are required by the base class and do nothing here.
	 */
	@Override
	public void submitData(boolean isShowDialog) {
	}

	@Override
	public void resultData(String data) {
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button finishes the host activity. It is visible only for a named match.
		case R.id.back_btn:
			getActivity().finish();
			break;
		case R.id.moreBtn:
			Intent intent = new Intent(getActivity(),
					AllMatchListDialogActivity.class);
			startActivity(intent);
			break;
		case R.id.oneDay_rank:
			mPager.setCurrentItem(0);
			break;
		case R.id.mooth_rank:
			mPager.setCurrentItem(1);
			break;
		}
	}

	// 广播接收器
	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast's extras replace both the match id and the name used from now on.
			RankingFutureTraderListFragment.this.matchId = intent.getStringExtra("matchId");
			Log.i("tag", "receive matchId==" + matchId);
			RankingFutureTraderListFragment.this.matchName = intent.getStringExtra("matchName");
			// 获取所有比赛id和人数
			getAllMatchPerpleNumber(matchId);

			// 获取现在我的比赛的id
			UserModel user = ManageUserData.getUserData(getActivity());
			String myMatchId = user.getMatchId();

			// The "(my match)" suffix is added only when the new match is the user's current one.
			if (matchId.equals(myMatchId)) {
				matchNameTxt.setText(matchName + "(" + resources.getString(R.string.my_match) + ")");
			} else {
				matchNameTxt.setText(matchName);
			}

			// The loop below overwrites this entry: the visible page is reloaded now with its flag
			// cleared, and every other page is flagged true.
			isRefreshArray.put(mPager.getCurrentItem(), true);

			for (int i = 0; i < fragmentsList.size(); i++) {
				if (i == mPager.getCurrentItem()) {
					isRefreshArray.put(i, false);
					((UserRankFragment) fragmentsList.get(i))
							.refreshData(matchId);
					getAllMatchPerpleNumber(matchId);
				} else {
					isRefreshArray.put(i, true);
				}
			}

		}
	}

	private void initBroadcastReceiver() {
		// Created here, before the pager exists, so onPageSelected can always read it.
		isRefreshArray = new SparseBooleanArray();

		receiveBroadCast = new RankingFutureTraderListFragment.ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("RefreshRankingList");
		getActivity().registerReceiver(receiveBroadCast, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initBroadcastReceiver.
		getActivity().unregisterReceiver(receiveBroadCast);
	}

	@Override
	public void onLoad() {
	}

	// 获取所有比赛及人数
	private void getAllMatchPerpleNumber(String matchId) {
		// The old count is cleared while the reply is pending, and stays empty on any failure.
		matchPerpleNumberTxt.setText("");

		// Inside the handler, matchId is the parameter captured when the request was sent. The
		// qualified field holds the match now on screen.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The screen may be gone by now; a reply for an earlier match is also not shown.
				if (!isAdded() || !matchId.equals(RankingFutureTraderListFragment.this.matchId)) {
					return;
				}
				Object obj = msg.obj;
				// A null reply is treated as a failed request: getDataFail runs and a toast is
				// shown.
				if (obj == null) {
					getDataFail();
					Toast.makeText(getActivity(), "获取排行榜人数失败", Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject object;
						object = new JSONObject(obj.toString());
						// Only code "200" updates the text. The data is parsed into a map keyed by
						// match id, and a match missing from it leaves the text empty.
						if (object.getString("code").equals("200")) {
							Map<String, String> matchPerpleNumMap = JsonParse.getAllMatchPeople(object.getString("data"));
							if (matchPerpleNumMap.containsKey(matchId)) {
								matchPerpleNumberTxt
										.setText(getResources().getString(
												R.string.matchPerpleNumber)
												+ "："
												+ matchPerpleNumMap
														.get(matchId));
							} else {
								matchPerpleNumberTxt.setText("");
							}
						}
					} catch (JSONException e) {
						// Malformed JSON is only logged, so the count stays empty.
						e.printStackTrace();
					}
				}
			}
		};
		// The handler is passed to DataGetTask so the reply is delivered to it.
		new DataGetTask(getActivity(),
				"http://api.example/index.php?app=cggs&mod=public&act=getGamePeopleNum&device=2", handler, false).execute();
	}
}
