/*
 * Builds a three-page personal centre screen and keeps it in step with the stored user and with
 * trade events. onCreate creates the three child fragments, works out the underline offsets from
 * the screen width, reads the stored user and registers two broadcast receivers on the host
 * activity. onCreateView then hands those same fragment instances to the pager, wires the tab
 * clicks and sizes the underline. onCreateView relies on onCreate having run first. Tab clicks and
 * swipes both end in onPageSelected, which recolours the tabs and slides the underline. The
 * receivers stay registered until onDestroy, so they outlive any one view.
 */
package com.privavia.cggs.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.activity.SearchActivity;
import com.privavia.cggs.activity.UserMainPageActivity;
import com.privavia.cggs.adapter.MyFragmentPagerAdapter;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.ManageUserData;
import com.privavia.cggs.widget.CircleImageView;
import com.privavia.cggs.widget.LazyViewPager;

import java.util.ArrayList;

/*
 * 我的分析师 (MainActivity tab 1)
 */
public class SpecialistCenterFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * The user's own centre: a header with avatar and name, and three tabs over a pager (my
	 * investment, trade feed, attended matches) with a sliding underline under the selected tab.
	 */
	private CircleImageView userFaceImg;
	private TextView userNameTxt;
	private ImageView ivBottomLine;
	private TextView my_investment;
	private TextView business_dynamic;
	private TextView attend_match;
	private View buyLayout;
	/**
	 * Holds the page selected last, so onPageSelected knows where the underline starts; it starts
	 * at 0 to match setCurrentItem(0) in onCreateView.
	 */
	private int currIndex = 0;// 当前页卡编号
	/**
	 * One third of the screen width in pixels, which is the width of one tab; position_two is
	 * twice this.
	 */
	private int position_one;// 单个水平动画位移
	private int position_two;// 单个水平动画位移
	private Resources resources;
	private LazyViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	private UserModel userModel;
	private RefreshFaceBroadCast refreshFaceBroadCast;
	private DealRefreshBroadCast dealRefreshBroadCast;

	/**
	 * Runs before onCreateView, which needs fragmentsList and position_one to exist already.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before loadTitleUserData, which draws the avatar through imageLoader and options.
		initImageLoader(getActivity());
		resources = getResources();
		fragmentsList = new ArrayList<Fragment>();
		// 我的投资
		Fragment myInvestmentFragment = new MyInvestmentFragment();
		// 交易动态
		String dynamicUrl = "http://api.stockgame.example/index.php?app=cggs&mod=index&act=latestNews&device=2";
		// The feed page gets its request URL as an argument instead of building it itself.
		Fragment myStockDealRecordFragment = MyStockDealRecordFragment
				.newInstance(dynamicUrl);
		// 参加的比赛
		Fragment attendMatchFragment = new AttendMatchFragment();
		// The insertion order fixes the tab indices used by onClick, onPageSelected and
		// setPosition: 0 my investment, 1 trade feed, 2 matches.
		fragmentsList.add(myInvestmentFragment);
		fragmentsList.add(myStockDealRecordFragment);
		fragmentsList.add(attendMatchFragment);
		// 设置水平动画位移
		InitWidth();
		// Reads the user once here. Afterwards only RefreshFaceBroadCast reloads it, so the header
		// does not change if the stored data changes without that broadcast.
		userModel = ManageUserData.getUserData(getActivity());
		initRefreshUserFaceReceiver();
		dealRefreshBroadCast = new DealRefreshBroadCast();
		// The action string must match exactly the one the senders broadcast, or refreshes never
		// arrive.
		getActivity().registerReceiver(dealRefreshBroadCast, new IntentFilter("DealRefreshFlag"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_specialist_personal_center, container, false);
		userFaceImg = (CircleImageView) view.findViewById(R.id.userFaceImg);
		userNameTxt = (TextView) view.findViewById(R.id.userNameTxt);
		buyLayout = view.findViewById(R.id.buyLayout);
		my_investment = (TextView) view.findViewById(R.id.my_investment);
		business_dynamic = (TextView) view.findViewById(R.id.business_dynamic);
		attend_match = (TextView) view.findViewById(R.id.attend_match);
		ivBottomLine = (ImageView) view.findViewById(R.id.iv_bottom_line);
		mPager = (LazyViewPager) view.findViewById(R.id.personalCenterVPager);
		// The adapter uses the child fragment manager and the fragment instances created in
		// onCreate, so DealRefreshBroadCast can reach the pages by list index.
		mPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(),
				fragmentsList));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPager.setOffscreenPageLimit(0);// 预加载页数
		// Page 0 matches the starting value of currIndex, so the underline and currIndex agree
		// before any selection happens.
		mPager.setCurrentItem(0);// 初始化显示第一页

		my_investment.setOnClickListener(this);
		business_dynamic.setOnClickListener(this);
		attend_match.setOnClickListener(this);
		buyLayout.setOnClickListener(this);
		userFaceImg.setOnClickListener(this);
		// 设置动画图片的宽度(3个项目平均总宽度)
		ViewGroup.LayoutParams params = ivBottomLine.getLayoutParams();
		// Gives the underline the width of one tab. For example, a 1080 px screen gives 360 px.
		params.width = position_one;
		ivBottomLine.setLayoutParams(params);
		// Fills the header from the user read in onCreate. This needs the views found above, so it
		// cannot run earlier.
		loadTitleUserData(userModel);
		return view;
	}

	/*
	 * 设置水平动画位移
	 */
	private void InitWidth() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// The width is truncated to a whole pixel. A 1080 px screen gives 360 and 720; a 1081 px
		// screen also gives 360 and 720, because 360.33 is cut to 360.
		position_one = (int) (dm.widthPixels / 3.0);
		position_two = position_one * 2;
	}

	/*
	 * 还原文字颜色
	 */
	private void resetTextColor() {
		// Greys all three tabs so that onPageSelected only has to colour the selected one.
		my_investment.setTextColor(resources.getColor(R.color.tab_text_color2));
		business_dynamic.setTextColor(resources
				.getColor(R.color.tab_text_color2));
		attend_match.setTextColor(resources.getColor(R.color.tab_text_color2));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userFaceImg: {// 个人主页
			Intent i = new Intent(getActivity(), UserMainPageActivity.class);
			// If the target activity is already in the task, REORDER_TO_FRONT brings that instance
			// forward instead of stacking a new one.
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			i.putExtra("userId", userModel.getId());
			i.putExtra("userName", userModel.getUserName());
			startActivity(i);
			break;
		}
		case R.id.buyLayout: {// 搜索
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(intent);
			break;
		}
		// These cases only move the pager. The recolouring and the underline animation happen in
		// onPageSelected, so clicking a tab and swiping look the same.
		case R.id.my_investment:// 我的投资
			mPager.setCurrentItem(0);
			break;
		case R.id.business_dynamic:// 交易动态
			mPager.setCurrentItem(1);
			break;
		case R.id.attend_match:// 参加的比赛
			mPager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	/**
	 * This fragment loads no list itself; each pager page fetches its own data.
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

	/**
	 * Keeps the tab text colors and the underline position in step with the pager page.
	 */
	public class MyOnPageChangeListener implements LazyViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * The start and end x offsets come from currIndex and position, measured from the
		 * underline's laid-out spot under tab 0. For example, going from page 2 to page 1
		 * translates from 720 to 360 on a 1080 px screen.
		 */
		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			resetTextColor();
			switch (position) {
			case 0:// 我的投资
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, 0, 0, 0);
				}
				my_investment.setTextColor(resources
						.getColor(R.color.tab_text_color1));
				break;
			case 1:// 交易动态
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two,
							position_one, 0, 0);
				}
				business_dynamic.setTextColor(resources
						.getColor(R.color.tab_text_color1));
				break;
			case 2:// 参加的比赛
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one,
							position_two, 0, 0);
				}
				attend_match.setTextColor(resources
						.getColor(R.color.tab_text_color1));
				break;

			}
			// Records the page that was just shown, so the next selection starts its slide from
			// here.
			currIndex = position;
			// Fill-after keeps the underline drawn at the end offset, because the view itself
			// never moves. Each new animation therefore gives its start point explicitly.
			animation.setFillAfter(true);
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}
	}

	/**
	 * 设置标题栏用户信息
	 */
	public void loadTitleUserData(UserModel userModel) {
		// Needs the views found in onCreateView, so it only works after the view has been created.
		imageLoader.displayImage(userModel.getUserFace(), userFaceImg, options);
		userNameTxt.setText(userModel.getUserName());
	}

	/**
	 * 选中页卡: 0 我的投资, 1 交易动态, 2 参加的比赛 (MainActivity.goToMatchPage selects 2).
	 */
	public void setPosition(int position) {
		// The pager only exists after onCreateView, so callers must wait until then. The page
		// change still goes through onPageSelected.
		mPager.setCurrentItem(position);
	}

	/**
	 * 刷新用户头像接收
	 */
	private void initRefreshUserFaceReceiver() {
		refreshFaceBroadCast = new RefreshFaceBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("refreshUserFace");
		// Registered on the activity, not on the view, so it is paired with the unregister call in
		// onDestroy.
		getActivity().registerReceiver(refreshFaceBroadCast, filter);
	}

	/**
	 * 接收刷新用户头像
	 */
	public class RefreshFaceBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the user from the stored data, not from the intent, and then redraws the
			// avatar and name.
			userModel = ManageUserData.getUserData(getActivity());
			loadTitleUserData(userModel);
		}
	}

	/**
	 * 买卖、切换或报名比赛后 (BuyStockFragment / SellStockFragment / AttendMatchAdapter / SignUpMatchAdapter 发出
	 * "DealRefreshFlag") 刷新我的投资, 以及已打开的参加的比赛
	 */
	public class DealRefreshBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			((MyInvestmentFragment) fragmentsList.get(0)).onRefresh();
			// Page 0 is always refreshed. The matches page is refreshed only once it has been
			// attached, because the pager may not have created it yet.
			if (fragmentsList.get(2).isAdded()) {
				((AttendMatchFragment) fragmentsList.get(2)).onRefresh();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters both receivers that onCreate registered. Without this, the activity would
		// keep delivering broadcasts to a destroyed fragment.
		super.onDestroy();
		getActivity().unregisterReceiver(refreshFaceBroadCast);
		getActivity().unregisterReceiver(dealRefreshBroadCast);
	}
}
