/*
 * Shows one match's earnings rankings as four paged tabs (total, one-day, week, month). Each page
 * is a UserRankFragment built for the resolved match id, and a sliding underline and highlighted
 * tab text follow the selected page. A "RefreshRankingList" broadcast carrying a new match id and
 * name relabels the header and reloads the visible page at once. It also flags the other pages in
 * isRefreshArray so each one reloads only when next selected. The match's participant count is
 * fetched separately and shown under the name. onCreate must resolve matchId, build the pages,
 * register the receiver and measure the screen before onCreateView uses them.
 */
package com.privavia.cggs.fragment;

import android.annotation.SuppressLint;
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

/**
 * Also handles clicks for the four tab labels, the title, the match-list button and the back
 * button.
 */
public class RankingListFragment extends BaseFragment implements View.OnClickListener{

	private View headLayout;
	private ImageButton backBtn;

	private ImageView ivBottomLine;

	private TextView totalRank, oneDayRank, weekRank, moothRank;

	/**
	 * 当前页索引
	 */
	private int currIndex = 0;
	/**
	 * 上次图片位置
	 */
	private int offset = 0;

	private LazyViewPager mPager;

	private ArrayList<Fragment> fragmentsList;
	private Fragment earningTotalRankFragment, earningOneDayRankFragment,earningWeekRankFragment,earningMoothRankFragment;
	
	/**
	 * Keyed by page index: true means that page still shows the previous match and must call
	 * refreshData when it is selected; missing keys read as false.
	 */
	public SparseBooleanArray isRefreshArray;
	
	/**
	 * An empty matchName puts onCreateView into "my own match" mode.
	 */
	private String matchId,matchName="";
	
	private ReceiveBroadCast receiveBroadCast;
	
	private TextView titleText,moreBtn;
	
	private TextView matchNameTxt,matchPerpleNumberTxt;
	
	private MyFragmentPagerAdapter earningAdapter;
	
	private Resources resources;
	
	/**
	 * 四个Tab选项卡的位置
	 */
	private int position_one, position_two, position_three;
	
	/**
	 * 屏幕宽度
	 */
	private int screenW;
	
	/**
	 * For a named match, onCreateView picks the second or third entry at random.
	 */
	private int[] headLayoutBgs = new int[] { R.drawable.match_name_bg_one,
			R.drawable.match_name_bg_two, R.drawable.match_name_bg_three };

	/**
	 * The id and name go into the arguments so they are still there when the system recreates the
	 * fragment; onCreate reads them back.
	 */
	public static RankingListFragment newInstance(String matchId, String matchName) {
		RankingListFragment f = new RankingListFragment();
		Bundle args = new Bundle();
		args.putString("matchId", matchId);
		args.putString("matchName", matchName);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources=getResources();
		Bundle bundle = getArguments();
		// Without arguments both become empty, which selects the user's saved match below and the
		// default header in onCreateView.
		matchId = bundle != null ? bundle.getString("matchId") : "";
		matchName = bundle != null ? bundle.getString("matchName") : "";
		
		// An empty id is replaced by the match stored in the user's saved data, so the rank pages
		// are built with a real id.
		if (matchId.equals("")) {
			UserModel userModel = ManageUserData.getUserData(getActivity());
			matchId = userModel.getMatchId();
		}
		fragmentsList = new ArrayList<Fragment>();
		// Must run after matchId is final, because each page fragment is created with the current
		// matchId.
		initEarningFragment();
		initBroadcastReceiver();
		// screenW must be set here, before onCreateView sizes the underline.
		InitWidth();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_rankinglist, container,
				false);
		headLayout = view.findViewById(R.id.headLayout);
		ivBottomLine = (ImageView) view.findViewById(R.id.iv_bottom_line);
		totalRank = (TextView) view.findViewById(R.id.total_rank);
		moothRank = (TextView) view.findViewById(R.id.mooth_rank);
		weekRank = (TextView) view.findViewById(R.id.week_rank);
		oneDayRank = (TextView) view.findViewById(R.id.oneDay_rank);
		titleText = (TextView) view.findViewById(R.id.titleTxt);
		moreBtn = (TextView) view.findViewById(R.id.moreBtn);
		matchNameTxt = (TextView) view.findViewById(R.id.matchName);
		matchPerpleNumberTxt = (TextView) view.findViewById(R.id.matchPerpleNumber);
		backBtn = (ImageButton) view.findViewById(R.id.back_btn);
		totalRank.setOnClickListener(this);
		moothRank.setOnClickListener(this);
		weekRank.setOnClickListener(this);
		oneDayRank.setOnClickListener(this);
		titleText.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		
		
		// With no name, the header shows the user's own match with a button to choose another; a
		// named match shows a back button instead.
		if(matchName.equals("")){//第一次进来时默认是选择我所在的赛次
			matchNameTxt.setText(matchName+resources.getString(R.string.my_match));
			backBtn.setVisibility(View.GONE);
			moreBtn.setVisibility(View.VISIBLE);
		}else{
			matchNameTxt.setText(matchName);
			backBtn.setVisibility(View.VISIBLE);
			moreBtn.setVisibility(View.GONE);
			
			Random rand = new Random();
			// The odd/even test gives a roughly even choice between the two backgrounds.
			if(Math.abs(rand.nextInt())%2==1){
				headLayout.setBackgroundDrawable(resources.getDrawable(headLayoutBgs[1]));
			}else{
				headLayout.setBackgroundDrawable(resources.getDrawable(headLayoutBgs[2]));
			}
		}

		mPager = (LazyViewPager) view.findViewById(R.id.earningRankVPager);
		earningAdapter = new MyFragmentPagerAdapter(
				getChildFragmentManager(), fragmentsList);

		mPager.setAdapter(earningAdapter);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPager.setOffscreenPageLimit(0);
		
		
		ViewGroup.LayoutParams lp = ivBottomLine.getLayoutParams();
		// The underline spans one of four tabs, e.g. 1080 px wide gives 270 px.
		lp.width = screenW/4;
		ivBottomLine.setLayoutParams(lp);

		getAllMatchPerpleNumber(matchId);
		return view;
	}
	
	/**
	 * Tab left edges for the underline animation; e.g. screenW 1080 gives 270, 540 and 810, with
	 * tab 0 at 0.
	 */
	private void InitWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		position_one = (int) (screenW/4.0);
		position_two = position_one*2;
		position_three = position_one*3;
	}
	
	private void initEarningFragment() {
		// Existing page fragments are kept, but the list is appended on every call, so this runs
		// once per onCreate.
		if (earningTotalRankFragment == null) {
			earningTotalRankFragment = UserRankFragment.newInstance("http://api.example/index.php?app=cggs&mod=index&act=totalRanking&device=2",matchId);
		}
		if (earningWeekRankFragment == null) {
			earningWeekRankFragment = UserRankFragment.newInstance("http://api.example/index.php?app=cggs&mod=index&act=weekRanking&device=2",matchId);
		}
		if (earningMoothRankFragment == null) {
			earningMoothRankFragment = UserRankFragment.newInstance("http://api.example/index.php?app=cggs&mod=index&act=monthRanking&device=2",matchId);
		}
		if (earningOneDayRankFragment == null) {
			earningOneDayRankFragment = UserRankFragment.newInstance("http://api.example/index.php?app=cggs&mod=index&act=oneDayRanking&device=2",matchId);
		}
		// This order fixes the page indexes (0 total, 1 one-day, 2 week, 3 month) that onClick and
		// onPageSelected rely on.
		fragmentsList.add(earningTotalRankFragment);
		fragmentsList.add(earningOneDayRankFragment);
		fragmentsList.add(earningWeekRankFragment);
		fragmentsList.add(earningMoothRankFragment);
	}

	private void resetTextColor() {
		totalRank.setTextColor(resources.getColor(R.color.tab_text_color2));
		moothRank.setTextColor(resources.getColor(R.color.tab_text_color2));
		weekRank.setTextColor(resources.getColor(R.color.tab_text_color2));
		oneDayRank.setTextColor(resources.getColor(R.color.tab_text_color2));
	}

	public class MyOnPageChangeListener implements LazyViewPager.OnPageChangeListener {

		/**
		 * 初始化时横线回到第一个选项卡，并高亮总排行
		 */
		public MyOnPageChangeListener() {
			// Slides the underline from the old tab back to tab 0 and highlights the total tab,
			// because a freshly set adapter starts on page 0.
			Animation animation = new TranslateAnimation(position_one * currIndex, 0, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
			resetTextColor();
			totalRank.setTextColor(resources.getColor(R.color.tab_text_color1));
			currIndex = 0;
		}

		/**
		 * 切换页卡时，对应Tab选项卡颜色和横线的移动动画
		 * 
		 * @param position
		 *            当前页的位置
		 */
		@Override
		public void onPageSelected(int position) {
			// Stays null when the selected page equals currIndex, so the underline does not move.
			Animation animation = null;

			resetTextColor();

			if (mPager.getChildAt(position - 1) != null) {
				mPager.getChildAt(position - 1).setFocusable(true);
			}

			// Each case slides from the old tab's left edge to the new one; e.g. at 1080 px, going
			// from page 1 to page 3 translates from 270 to 810.
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, 0, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three, 0, 0, 0);
				}
				totalRank.setTextColor(resources.getColor(R.color.tab_text_color1));
				break;
			case 1:
				if (currIndex == 0) {
					// offset is never changed in this code, so it stays 0, the left edge of tab 0.
					animation = new TranslateAnimation(offset, position_one, 0,0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, position_one, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three, position_one, 0, 0);
				}
				oneDayRank.setTextColor(resources.getColor(R.color.tab_text_color1));
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_two,
							0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one,
							position_two, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three,
							position_two, 0, 0);
				}
				weekRank.setTextColor(resources.getColor(R.color.tab_text_color1));
				break;
			case 3:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_three, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one,position_three, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two,position_three, 0, 0);
				}
				moothRank.setTextColor(resources.getColor(R.color.tab_text_color1));
				break;
			}
			// Updated only after the switch, which needs the previous index as the start point.
			currIndex = position;

			if (animation != null) {
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(300);
				ivBottomLine.startAnimation(animation);
			}

			// Deferred reload: a page flagged by the broadcast loads the new match only now, and
			// its flag is cleared so this happens once.
			if(isRefreshArray.get(position,false)){
				isRefreshArray.put(position, false);
				((UserRankFragment)fragmentsList.get(position)).refreshData(matchId);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	/**
	 * Unused here: the pages load their own data and the participant count uses its own handler.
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
	public void onLoad() {
		
	}

	@Override
	public void onClick(View v) {

		// The ids map to the page order built in initEarningFragment.
		switch (v.getId()) {
		case R.id.total_rank:
			mPager.setCurrentItem(0);
			break;
		case R.id.oneDay_rank:
			mPager.setCurrentItem(1);
			break;
		case R.id.week_rank:
			mPager.setCurrentItem(2);
			break;
		case R.id.mooth_rank:
			mPager.setCurrentItem(3);
			break;
		case R.id.moreBtn:
			// Opens the match list without asking for a result.
			Intent allMatchListIntent=new Intent(getActivity(), AllMatchListDialogActivity.class);
			startActivity(allMatchListIntent);
			break;
		case R.id.back_btn:
			getActivity().finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Registered on the host activity in onCreate and unregistered in onDestroy; the two must stay
	 * paired, since unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	private void initBroadcastReceiver(){
		isRefreshArray = new SparseBooleanArray();
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		// The sender must use this exact action string.
		filter.addAction("RefreshRankingList");
		this.getActivity().registerReceiver(receiveBroadCast, filter);
	}
	
	/**
	 * 接收赛事列表选中赛次广播的接收器
	 */
	public class ReceiveBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The extras replace both fields, so later page loads and header text use the newly
			// chosen match.
			matchId = intent.getStringExtra("matchId");
			Log.i("tag", "receive matchId=="+matchId);
			matchName = intent.getStringExtra("matchName");
			getAllMatchPerpleNumber(matchId);
			UserModel userModel = ManageUserData.getUserData(getActivity());
			String personalMatchId = userModel.getMatchId();
			// The "my match" suffix appears only when the chosen match is the user's own saved
			// match.
			if(matchId.equals(personalMatchId)){
				matchNameTxt.setText(matchName+"("+resources.getString(R.string.my_match)+")");
			}else{
				matchNameTxt.setText(matchName);
			}
			// The visible page reloads now and its flag ends false; every other page is flagged
			// true and reloads on its next selection.
			isRefreshArray.put(mPager.getCurrentItem(), true);
			for(int i=0;i<fragmentsList.size();i++){
				if(i==mPager.getCurrentItem()){
					isRefreshArray.put(i, false);
					((UserRankFragment)fragmentsList.get(i)).refreshData(matchId);
					getAllMatchPerpleNumber(matchId);
				}else{
					isRefreshArray.put(i, true);
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initBroadcastReceiver.
		getActivity().unregisterReceiver(receiveBroadCast);
	}
	
	
	/**
	 * 方法描述：获取所有赛次的人数
	 */
	@SuppressLint("HandlerLeak")
	private void getAllMatchPerpleNumber(final String matchId){
		// The old count is cleared first, so a stale number is never shown while the request runs.
		matchPerpleNumberTxt.setText("");
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
			// The screen may be gone by now; a reply for an earlier match is also not shown.
			if (!isAdded() || !matchId.equals(RankingListFragment.this.matchId)) {
				return;
			}
			Object obj=	msg.obj;
			// A null reply means the request failed; the base class's getDataFail runs and a toast
			// is shown.
			if (obj==null) {
				getDataFail();
				Toast.makeText(getActivity(), "获取排行榜人数失败", Toast.LENGTH_LONG).show();
			}else{
				try {
					JSONObject jsonObject=new JSONObject(obj.toString());
					String code=jsonObject.getString("code");
					// Only code "200" fills the text; any other code leaves it blank from the
					// clear above.
					if (code.equals("200")) {
						String data=jsonObject.getString("data");
						Map<String, String> matchPerpleNumMap=JsonParse.getAllMatchPeople(data);
					    //判断map中是否有当前的赛次id
						if(matchPerpleNumMap.containsKey(matchId)){
							// The count is looked up by match id; e.g. a map {"7":"350"} with id
							// "7" shows the label followed by "：350".
							matchPerpleNumberTxt.setText(getResources().getString(R.string.matchPerpleNumber)+"："+matchPerpleNumMap.get(matchId));
						}else{
							matchPerpleNumberTxt.setText("");
						}
					}
				} catch (JSONException e) {
					// Malformed JSON leaves the count blank.
					e.printStackTrace();
				}
			}

			}
		};
		// false is passed as the show-dialog flag.
		new DataGetTask(getActivity(), "http://api.example/index.php?app=cggs&mod=public&act=getGamePeopleNum&device=2", handler, false).execute();
	}

}
