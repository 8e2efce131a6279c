/*
 * Builds the personal center screen: a header with the user's avatar and name, a search entry, and
 * a three-tab pager for holdings users, a latest news feed and a follower ranking. Tab titles and
 * pager stay in step both ways: tapping a title sets the pager item, and onPageSelected recolours
 * the titles and slides an underline a third of the screen wide to the chosen tab, reading
 * currIndex as the tab it leaves. User data is read from ManageUserData in onCreate and again when
 * a "refreshUserFace" broadcast arrives; the receiver is registered in onCreate and unregistered
 * in onDestroy.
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
 * 个人中心
 */
public class GeneralUserCenterFragment extends BaseFragment implements
		View.OnClickListener {
	private CircleImageView userFaceImg;
	private TextView userNameTxt;
	private ImageView ivBottomLine;
	private TextView holdings_user;
	private TextView business_dynamic;
	private TextView my_friends;
	private View buyLayout;
	/**
	 * Index of the tab the underline currently sits under; onPageSelected reads it as the start of
	 * the slide, then updates it.
	 */
	private int currIndex = 0;// 当前页卡编号
	/**
	 * X offset of the second tab, a third of the screen width, set in InitWidth; position_two is
	 * twice this.
	 */
	private int position_one;// 单个水平动画位移
	private int position_two;// 单个水平动画位移
	private Resources resources;
	private LazyViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	private int screenW;// 屏幕宽度
	/**
	 * Start X used when sliding away from the first tab; it stays 0.
	 */
	private int offset = 0;// 动画图片偏移量
	private UserModel userModel;
	private RefreshFaceBroadCast refreshFaceBroadCast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initImageLoader(getActivity());
		resources = getResources();
		fragmentsList = new ArrayList<Fragment>();
		// 动态
		String dynamicUrl = "http://api.example/index.php?app=cggs&mod=index&act=latestOtherNews&device=2";
		Fragment businessDynamicFragment = BusinessDynamicFragment
				.newInstance(dynamicUrl);
		// 持有
		Fragment holdingsUsersFragment = HoldingsUsersFragment
				.newInstance("Hello holdingsUsersFragment");
		// 赢得粉丝数榜
		String earningFansRank_url = "http://api.example/index.php?app=cggs&mod=index&act=followRanking&device=2";
		Fragment earningFansRankFragment = UserRankFragment.newInstance(earningFansRank_url, "");
		// Insertion order fixes the page indices 0, 1 and 2 that onClick and onPageSelected rely
		// on, so reordering here must be matched there.
		fragmentsList.add(holdingsUsersFragment);
		fragmentsList.add(businessDynamicFragment);
		fragmentsList.add(earningFansRankFragment);
		// 设置水平动画位移
		InitWidth();
		userModel = ManageUserData.getUserData(getActivity());
		// Registered on the activity, so it stays live until onDestroy unregisters it.
		initRefreshUserFaceReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_generaluser_personal_center, container, false);
		userFaceImg = (CircleImageView) view.findViewById(R.id.userFaceImg);
		userNameTxt = (TextView) view.findViewById(R.id.userNameTxt);
		buyLayout = view.findViewById(R.id.buyLayout);
		holdings_user = (TextView) view.findViewById(R.id.holdings_user);
		business_dynamic = (TextView) view.findViewById(R.id.business_dynamic);
		my_friends = (TextView) view.findViewById(R.id.my_friends);
		ivBottomLine = (ImageView) view.findViewById(R.id.iv_bottom_line);
		mPager = (LazyViewPager) view.findViewById(R.id.personalCenterVPager);
		mPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(),
				fragmentsList));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPager.setOffscreenPageLimit(0);// 预加载页数
		mPager.setCurrentItem(0);// 初始化显示第一页

		holdings_user.setOnClickListener(this);
		business_dynamic.setOnClickListener(this);
		my_friends.setOnClickListener(this);
		buyLayout.setOnClickListener(this);
		userFaceImg.setOnClickListener(this);
		// 设置动画图片的宽度(3个项目平均总宽度)
		ViewGroup.LayoutParams params = ivBottomLine.getLayoutParams();
		// One third of the width, matching the three tabs; e.g. 1080 px gives a 360 px underline.
		params.width = screenW / 3;
		ivBottomLine.setLayoutParams(params);
		// userModel was loaded in onCreate, which runs before this.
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
		screenW = dm.widthPixels;
		// Example: a width of 1080 gives position_one 360 and position_two 720, the left edges of
		// the second and third tabs.
		position_one = (int) (screenW / 3.0);
		position_two = position_one * 2;

	}

	/*
	 * 还原文字颜色
	 */
	private void resetTextColor() {
		// All three titles go back to the inactive colour; onPageSelected then highlights only the
		// chosen one.
		holdings_user.setTextColor(resources
				.getColor(R.color.tab_text_color2));
		business_dynamic.setTextColor(resources
				.getColor(R.color.tab_text_color2));
		my_friends.setTextColor(resources.getColor(R.color.tab_text_color2));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userFaceImg: {// 个人主页
			Intent i = new Intent(getActivity(), UserMainPageActivity.class);
			// Brings an existing instance of the profile screen to the front instead of stacking a
			// new one.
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
		case R.id.holdings_user: {// 持有用户
			// Only moves the pager; the underline and title colours follow through
			// MyOnPageChangeListener.
			mPager.setCurrentItem(0);
			break;
		}
		case R.id.business_dynamic: {// 动态
			mPager.setCurrentItem(1);
			break;
		}
		case R.id.my_friends:// 粉丝榜
			mPager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Left empty: this screen fetches nothing itself, and its content comes from the child
	 * fragments in the pager.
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

	public class MyOnPageChangeListener implements LazyViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Chosen from the pair (currIndex, position); e.g. going from tab 0 to tab 2 slides
			// from offset 0 to position_two.
			Animation animation = null;
			resetTextColor();
			switch (position) {
			case 0:// 持有用户
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, 0, 0, 0);
				}
				holdings_user.setTextColor(resources
						.getColor(R.color.tab_text_color1));
				break;
			case 1:// 动态
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_one, 0,
							0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two,
							position_one, 0, 0);
				}
				business_dynamic.setTextColor(resources
						.getColor(R.color.tab_text_color1));
				break;
			case 2:// 粉丝榜
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_two, 0,
							0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one,
							position_two, 0, 0);
				}
				my_friends
						.setTextColor(resources.getColor(R.color.tab_text_color1));
				break;

			}
			// Stored before the animation starts so the next selection slides from this tab.
			currIndex = position;
			// Fill-after keeps the underline at the end X once the 300 ms slide finishes, since a
			// TranslateAnimation does not move the view itself.
			animation.setFillAfter(true);
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}
	}

	/**
	 * 设置标题栏用户信息
	 * 
	 * @param userModel
	 *            用户实体类
	 * */
	public void loadTitleUserData(UserModel userModel) {
		// Called from onCreateView and from the broadcast receiver, each time with the freshly
		// read userModel.
		imageLoader.displayImage(userModel.getUserFace(), userFaceImg, options);
		userNameTxt.setText(userModel.getUserName());
	}

	/**
	 * 重置位置
	 */
	public void resetPosition() {
		// The underline and title colours follow through the page-change listener.
		mPager.setCurrentItem(0);
	}

	/**
	 * 刷新用户头像接收
	 * */
	private void initRefreshUserFaceReceiver() {
		refreshFaceBroadCast = new RefreshFaceBroadCast();
		IntentFilter filter = new IntentFilter();
		// Action name a sender must use to trigger a header reload.
		filter.addAction("refreshUserFace");
		getActivity().registerReceiver(refreshFaceBroadCast, filter);
	}

	/**
	 * 接收刷新用户头像
	 * */
	public class RefreshFaceBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-reads the stored user rather than reading the intent, so the broadcast needs no
			// extras.
			userModel = ManageUserData.getUserData(getActivity());
			loadTitleUserData(userModel);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration in onCreate; both go through getActivity().
		getActivity().unregisterReceiver(refreshFaceBroadCast);
	}
}
