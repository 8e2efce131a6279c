/*
 * Decides where an app launch goes. On the first run it clears the LoginFirstTime flag in the
 * private "AppData" preferences and shows a two-page welcome pager. On later runs it loads the
 * stored user data and opens either the login screen or the advert screen, depending on
 * MyConstant.COOKIES, then closes itself.
 */
package com.privavia.cggs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.privavia.cggs.adapter.MyFragmentPagerAdapter;
import com.privavia.cggs.fragment.WelcomeFragment;
import com.privavia.cggs.fragment.WelcomeLastPageActivity;
import com.privavia.cggs.util.ManageUserData;
import com.privavia.cggs.util.MyConstant;

import java.util.ArrayList;

public class WelcomeActivity extends BaseFragmentActivity {
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	private final String databaseName = "AppData";
	private static final String KEY_LOGIN_FIRST = "LoginFirstTime";
	private SharedPreferences mSp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSp = getSharedPreferences(databaseName, Context.MODE_PRIVATE);
		// The default of true makes a fresh install, with no stored flag, count as the first run.
		if (mSp.getBoolean(KEY_LOGIN_FIRST, true)) {
			// The flag is committed before the pager is built, so the tour is not shown again even
			// if the user leaves it partway.
			mSp.edit().putBoolean(KEY_LOGIN_FIRST, false).commit();
			setContentView(R.layout.activity_welcome);

			mPager = (ViewPager) findViewById(R.id.mVPager);
			fragmentsList = new ArrayList<Fragment>();

			Fragment welcomeFragment1 = WelcomeFragment
					.newInstance(R.drawable.welcome1);
			Fragment welcomeFragment2 = WelcomeLastPageActivity
					.newInstance(R.drawable.welcome2);
			fragmentsList.add(welcomeFragment1);
			fragmentsList.add(welcomeFragment2);
			mPager.setAdapter(new MyFragmentPagerAdapter(
					getSupportFragmentManager(), fragmentsList));

			mPager.setOffscreenPageLimit(0);
			mPager.setCurrentItem(0);
		} else {
			// This runs before COOKIES is read; its return value is not used here.
			ManageUserData.getUserData(this);
			// Null and empty cookies both lead to the login screen; any other value counts as
			// signed in and opens the advert screen.
			if (MyConstant.COOKIES != null) {
				if (MyConstant.COOKIES.equals("")) {
					Intent intent = new Intent(this,
							LoginOrRegisterActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, AdvertiseActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			} else {

				Intent intent = new Intent(this, LoginOrRegisterActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
			// Only this branch finishes; on a first run the activity stays open as the pager host.
			finish();
		}
	}
}
