/*
 * Builds a personal-centre screen: a header with the user's face and name, three tab labels above
 * a pager of three child fragments, and a bottom-line image that slides under the selected tab.
 * onCreate builds the page list, measures the screen and reads the stored user before
 * onCreateView, which depends on all three. The tab labels only change the pager's page; label
 * colours and the line's slide come from MyOnPageChangeListener. That listener keeps currIndex in
 * step with the pager so that each slide starts from the previous tab's offset.
 */
package com.privavia.cggs.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.activity.SearchActivity;
import com.privavia.cggs.adapter.MyFragmentPagerAdapter;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.ManageUserData;
import com.privavia.cggs.widget.CircleImageView;
import com.privavia.cggs.widget.LazyViewPager;

import java.util.ArrayList;

public class PersonalCenterFragment extends BaseFragment implements
		View.OnClickListener {
	private TextView myInvestment;// 我的投资
	private TextView business_dynamic;// 交易动态
	private TextView holdings_user;// 持仓用户
	private TextView userNameTxt;
	private CircleImageView userFaceImg;
	private View buyLayout;

	private LazyViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	private ImageView ivBottomLine;

	/**
	 * Index of the tab the bottom line currently sits under. onPageSelected uses it as the start
	 * of the slide and then overwrites it.
	 */
	private int currIndex = 0;
	private int screenW;// 屏幕宽度
	/**
	 * X offsets in pixels of the second and third tabs. On a 1080 px wide screen they are 360 and
	 * 720.
	 */
	private int position_one;// 位移1
	private int position_two;// 位移2
	/**
	 * Never reassigned here, so tab 0 always starts at x = 0.
	 */
	private int offset = 0;// 动画图片偏移量
	private Resources resources;// 资源
	private UserModel userModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Prepares the image loader that loadTitleUserData later uses for the face image.
		initImageLoader(getActivity());
		resources = getResources();
		fragmentsList = new ArrayList<Fragment>();
		Fragment myInvestmentFragment = new MyInvestmentFragment();
		Fragment businessDynamicFragment = new BusinessDynamicFragment();
		Fragment holdingsUsersFragment =HoldingsUsersFragment
				.newInstance("Hello holdingsUsersFragment");

		// The order of adding fixes the page indexes: 0 investment, 1 dynamics, 2 holdings.
		// onClick and onPageSelected use the same numbering.
		fragmentsList.add(myInvestmentFragment);
		fragmentsList.add(businessDynamicFragment);
		fragmentsList.add(holdingsUsersFragment);
		InitWidth();
		// The user is read once per fragment instance, so a recreated view shows this same data.
		userModel=ManageUserData.getUserData(getActivity());
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contactsLayout = inflater.inflate(
				R.layout.fragment_personal_center, container, false);
		userFaceImg = (CircleImageView) contactsLayout.findViewById(R.id.userFaceImg);
		userNameTxt = (TextView) contactsLayout.findViewById(R.id.userNameTxt);
		buyLayout = contactsLayout.findViewById(R.id.buyLayout);
		myInvestment = (TextView) contactsLayout
				.findViewById(R.id.my_investment);
		business_dynamic = (TextView) contactsLayout
				.findViewById(R.id.business_dynamic);
		holdings_user = (TextView) contactsLayout
				.findViewById(R.id.holdings_user);
		ivBottomLine = (ImageView) contactsLayout.findViewById(R.id.iv_bottom_line);
		
		mPager = (LazyViewPager) contactsLayout
				.findViewById(R.id.personalCenterVPager);
		mPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(),
				fragmentsList));
		
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPager.setOffscreenPageLimit(0);
		mPager.setCurrentItem(0);
		// A recreated view starts its new pager on page 0, whatever tab the old view was on.
		currIndex = 0;

		myInvestment.setOnClickListener(this);
		business_dynamic.setOnClickListener(this);
		holdings_user.setOnClickListener(this);
        buyLayout.setOnClickListener(this);
	

		// The line is one third of the screen wide, the same as position_one. Translating it by
		// position_one therefore lines it up exactly under the second tab.
		ViewGroup.LayoutParams params = ivBottomLine.getLayoutParams();
		params.width = screenW / 3;
		ivBottomLine.setLayoutParams(params);
        
		// Requires userModel to be non-null, because loadTitleUserData dereferences it.
		loadTitleUserData(userModel);
		
		return contactsLayout;
	}

	/**
	 * 初始化宽度
	 */
	private void InitWidth() {
		// Uses the full display width. position_one truncates, so a width of 1000 gives 333, and
		// position_two is then 666.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		// 三个View的宽度
		position_one = (int) (screenW / 3.0);
		position_two = position_one * 2;
	}

	/**
	 * Greys every label so that onPageSelected can highlight just the selected one.
	 */
	private void resetTextColor() {
		myInvestment.setTextColor(resources.getColor(R.color.tab_text_color2));
		business_dynamic.setTextColor(resources.getColor(R.color.tab_text_color2));
		holdings_user.setTextColor(resources.getColor(R.color.tab_text_color2));
	}

	public class MyOnPageChangeListener implements LazyViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Each case slides from the old tab's offset to the new tab's offset. For example,
			// moving from tab 2 to tab 0 translates from 720 to 0 on a 1080 px screen.
			Animation animation = null;
			resetTextColor();
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, 0, 0, 0);
				}
				myInvestment.setTextColor(resources.getColor(R.color.tab_text_color1));
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_one, 0,
							0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two,
							position_one, 0, 0);
				}
				business_dynamic.setTextColor(resources.getColor(R.color.tab_text_color1));
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_two, 0,
							0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one,
							position_two, 0, 0);
				}
				holdings_user.setTextColor(resources.getColor(R.color.tab_text_color1));
				break;
			}
			// Stored before the animation starts, so the next selection slides from this tab.
			currIndex = position;
			// The translation does not move the view's layout position. Without setFillAfter the
			// line would snap back to x = 0 after the 300 ms animation.
			animation.setFillAfter(true);
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_investment:
			mPager.setCurrentItem(0);
			break;
		case R.id.business_dynamic:
			mPager.setCurrentItem(1);
			break;
		case R.id.holdings_user:
			mPager.setCurrentItem(2);
			break;
        case R.id.buyLayout:
        	Intent intent=new Intent(getActivity(),SearchActivity.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        	this.startActivity(intent);
        	break;
		default:
			break;
		}
	}

	/**
	 * These overrides are required by BaseFragment and have no effect on this screen.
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
	 * Relies on userFaceImg and userNameTxt, so it may only be called after onCreateView. Being
	 * public, it can refresh the header with another user object.
	 */
	public void loadTitleUserData(UserModel userModel) {
		imageLoader.displayImage(userModel.getUserFace(), userFaceImg, options);
		userNameTxt.setText(userModel.getUserName());
	}
    /**
     * Returns to the first tab through the pager, so the listener updates the colours and the
     * line. It needs mPager, which exists only after onCreateView.
     */
    public void resetPosition(){
    	mPager.setCurrentItem(0);
    }
}
