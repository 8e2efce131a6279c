/*
 * Shows a two-page pager, with ManagerFollowFragment at index 0 and ManagerFansFragment at index
 * 1, under two text tabs and a bottom indicator image that slides between the left and right
 * halves of the screen. onCreate reads the start page from the PAGE intent extra (default 0), then
 * runs initView, which fills fragmentsList, and InitWidth before building the adapter and sizing
 * the indicator, since both depend on that state. Tapping a tab only moves the pager;
 * onPageSelected then recolors the tabs and animates the indicator.
 */
package com.privavia.cggs.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavia.cggs.adapter.MyFragmentPagerAdapter;
import com.privavia.cggs.fragment.ManagerFansFragment;
import com.privavia.cggs.fragment.ManagerFollowFragment;
import com.privavia.cggs.widget.LazyViewPager;

import java.util.ArrayList;

public class FollowManagerActivity extends BaseFragmentActivity implements View.OnClickListener {
	public static final String PAGE = "page";	
	private Button backBtn;	
	private LazyViewPager mPager;// 页卡内容
	private ArrayList<Fragment> fragmentsList;
	private ImageView ivBottomLine;
	private TextView followTxt,fansTxt;
	/**
	 * Page the indicator was last moved to; onPageSelected compares it with the new page to choose
	 * the slide direction.
	 */
	private int currIndex = 0;// 当前页卡编号
	/**
	 * Pixel x where the second tab's half begins, screenW / 2; a 1080 px wide screen gives 540.
	 */
	private int position_one; // 位移时起点
	private int screenW;
	private Resources resources;
	private int offset = 0;// 动画图片偏移量
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_manager);
		page=getIntent().getIntExtra(PAGE, 0);
		resources = getResources();
		fragmentsList = new ArrayList<Fragment>();
		initView();
		InitWidth();
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPager.setOffscreenPageLimit(0);
		// Set after the listener is registered, so a non-zero start page can reach onPageSelected
		// and highlight its tab.
		mPager.setCurrentItem(page);
		
		followTxt.setOnClickListener(this);
		fansTxt.setOnClickListener(this);

		ViewGroup.LayoutParams lp = ivBottomLine.getLayoutParams();
		// Half the screen width, so the indicator covers exactly one of the two tabs.
		lp.width = screenW / 2;
		ivBottomLine.setLayoutParams(lp);
	}
	

	private void initView() {
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		mPager = (LazyViewPager) findViewById(R.id.personalCenterVPager);
		followTxt = (TextView) findViewById(R.id.followTxt);
		fansTxt = (TextView) findViewById(R.id.fansTxt);
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		Fragment fragment1 = new ManagerFollowFragment();
		Fragment fragment2 = new ManagerFansFragment();
		fragmentsList.add(fragment1);
		fragmentsList.add(fragment2);
	}
	
	/**
	 * 获取分辨率宽度
	 */
	private void InitWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		position_one = (int) (screenW / 2.0);
	}
	private void resetTextColor(){
		followTxt.setTextColor(resources.getColor(R.color.tab_text_color2));	
		fansTxt.setTextColor(resources.getColor(R.color.tab_text_color2));
	}

	public class MyOnPageChangeListener implements LazyViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		/**
		 * arg1表示 页面偏移的百分比 arg2 表示在屏幕中偏移的像素位置
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			// Both tabs go back to the unselected color first, so only the chosen tab keeps the
			// highlight color.
			resetTextColor();
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					// Moving from page 1 back to 0 slides the line from position_one to 0, for
					// example 540 to 0 px.
					animation = new TranslateAnimation(position_one, 0, 0, 0);
				}
				followTxt.setTextColor(resources.getColor(R.color.tab_text_color1));
				break;
			case 1:
				if (currIndex == 0) {
					// offset stays 0, so moving from page 0 to 1 slides the line from 0 to
					// position_one.
					animation = new TranslateAnimation(offset, position_one, 0,0);
				}
				fansTxt.setTextColor(resources.getColor(R.color.tab_text_color1));
				break;
			}
			currIndex = arg0;
			// The translation does not move the view's layout, so without fill-after the line
			// would snap back to x = 0 after the 300 ms run.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		// Tab clicks only change the pager item; highlighting and the slide follow from
		// onPageSelected.
		case R.id.followTxt:
			mPager.setCurrentItem(0);
			break;
		case R.id.fansTxt:
			mPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
}
