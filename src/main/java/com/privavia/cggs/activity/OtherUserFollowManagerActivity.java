/*
 * Shows another user's follow list and fans list as two pages, both built for the "userId" extra.
 * The "page" extra picks the starting page. Tapping a tab header moves the pager. Page changes
 * recolor the two tab labels and slide an indicator that is half the screen wide. initView must
 * run before the adapter is set because it fills fragmentsList. InitWidth must run before the
 * indicator is sized because it sets screenW.
 */
package com.privavia.cggs.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavia.cggs.adapter.MyFragmentPagerAdapter;
import com.privavia.cggs.fragment.OtherUserFansFragment;
import com.privavia.cggs.fragment.OtherUserFollowFragment;
import com.privavia.cggs.widget.LazyViewPager;
import com.privavia.cggs.widget.LazyViewPager.OnPageChangeListener;

import java.util.ArrayList;

/****************************************************************
 * 类描述：其他用户关注管理界面
 *
 ****************************************************************/
public class OtherUserFollowManagerActivity extends BaseFragmentActivity implements OnClickListener {
	/**
	 * Intent extra keys: USERID is the user whose lists are shown and PAGE is the starting tab
	 * index.
	 */
	public final static String USERID = "userId";
	public final static String PAGE = "page";

	private String userId;
	private int page;

	
	/**
	 * ViewPager放置fragment
	 */
	private ArrayList<Fragment> fragmentsList;
	private LazyViewPager mPager;
	private Button backBtn;
	private TextView followTxt, fansTxt;// 关注 粉丝
	private ImageView ivBottomLine;
	/**
	 * currIndex is the page last selected, which decides the direction of the indicator slide.
	 * offset is the indicator's start x for page 0. position_one is its x for page 1.
	 */
	private int currIndex = 0;// 当前页卡编号
	private int offset = 0; // 动画图片偏移量
	private int position_one;// 两页卡之间偏移量
	private int screenW;// 屏幕宽度
	private Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otheruser_follow_manager);
		userId = getIntent().getStringExtra(USERID);
		page = getIntent().getIntExtra(PAGE, 0);
		resources = getResources();
		fragmentsList = new ArrayList<Fragment>();
		initView();// 初始化控件并注册事件监听
		InitWidth();// 初始化宽度相关参数
		// The adapter pages through fragmentsList in order, so page 0 is follows and page 1 is
		// fans.
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPager.setOffscreenPageLimit(0);
		mPager.setCurrentItem(page);
		followTxt.setOnClickListener(this);
		fansTxt.setOnClickListener(this);
		LayoutParams params = ivBottomLine.getLayoutParams();
		// The indicator spans one tab, half the screen. For example, 1080 px gives 540.
		params.width = screenW / 2;
		ivBottomLine.setLayoutParams(params);
	}

	/**
	 * 方法描述：初始化控件并注册事件监听
	 */
	private void initView() {
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		mPager = (LazyViewPager) findViewById(R.id.personalCenterVPager);
		followTxt = (TextView) findViewById(R.id.followTxt);
		fansTxt = (TextView) findViewById(R.id.fansTxt);
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		// 关注碎片
		Fragment otherUserFollowFragment = OtherUserFollowFragment.newInstance(userId);
		// 粉丝碎片
		Fragment otherUserFansFragment = OtherUserFansFragment.newInstance(userId);
		// 添加到viewPager适配器
		fragmentsList.add(otherUserFollowFragment);
		fragmentsList.add(otherUserFansFragment);
	}

	/**
	 * 方法描述：获取屏幕宽度与偏移量
	 */
	private void InitWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;// 获取分辨率宽度
		// For example, a width of 1080 gives position_one = 540, the indicator's x on the fans
		// tab.
		position_one = (int) (screenW / 2.0); // 两页卡之间的偏移量
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			resetTextColor();// 重置字体颜色
			switch (arg0) {
			case 0:// 关注
				if (currIndex == 1) {
					// Slides from the fans position (position_one) back to 0.
					animation = new TranslateAnimation(position_one, 0, 0, 0);
				}
				followTxt.setTextColor(resources.getColor(R.color.tab_text_color1));
				break;
			case 1:// 粉丝
				if (currIndex == 0) {
					// Slides from offset (0) to position_one.
					animation = new TranslateAnimation(offset, position_one, 0, 0);
				}
				fansTxt.setTextColor(resources.getColor(R.color.tab_text_color1));
				break;
			default:
				break;
			}
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * 方法描述：字体颜色重置
	 */
	private void resetTextColor() {
		// Both labels get the unselected color, and onPageSelected then highlights the chosen one.
		followTxt.setTextColor(resources.getColor(R.color.tab_text_color2));
		fansTxt.setTextColor(resources.getColor(R.color.tab_text_color2));
	}

	// 点击控件监听器
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:// 关闭
			finish();
			break;
		case R.id.followTxt:
			// Moving the pager triggers onPageSelected, which updates the labels and indicator.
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
