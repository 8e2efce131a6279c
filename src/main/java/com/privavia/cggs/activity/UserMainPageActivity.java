/*
 * Hosts a user's main page fragment, built from the userId and userName extras, and reuses the
 * fragment the manager restores when the activity is recreated. When a started screen returns
 * RESULT_OK, the WeiboModel in its intent is added to the fragment's user post list.
 */
package com.privavia.cggs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privavia.cggs.fragment.UserMainPageFragment;
import com.privavia.cggs.model.WeiboModel;

public class UserMainPageActivity extends BaseFragmentActivity {

	public static final String USERID="userId";
	public static final String USERNAME="userName";
	private UserMainPageFragment userMainPageFragment;
	private String userId;
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_mainpage);
		userId=getIntent().getStringExtra(USERID);
		userName=getIntent().getStringExtra(USERNAME);
		// Recreated, e.g. on rotation: the fragment manager has restored the page; it is taken back.
		userMainPageFragment=(UserMainPageFragment) getSupportFragmentManager().findFragmentById(R.id.content);
		if (userMainPageFragment==null) {
			userMainPageFragment=UserMainPageFragment.newInstance(userId,userName);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content, userMainPageFragment).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			// Any RESULT_OK is taken to carry a WeiboModel under WEIBOMODEL, the key
			// WeiboCommentActivity uses for its result.
			WeiboModel weiboModel=(WeiboModel) intent.getSerializableExtra(WeiBoDetailActivity.WEIBOMODEL);
			if (userMainPageFragment!=null) {
				userMainPageFragment.getUserWeiboFragment().addWeiboList(weiboModel);
			}			
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

}
