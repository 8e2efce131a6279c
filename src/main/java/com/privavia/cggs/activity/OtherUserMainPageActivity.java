/*
 * Opens another user's main page for the "userId" and "userName" extras by adding an
 * OtherUserMainPageFragment. If the id matches the signed-in user's stored id, it opens
 * UserMainPageActivity with the user's own id and name, then finishes.
 */
package com.privavia.cggs.activity;

import android.content.Intent;
import android.os.Bundle;

import com.privavia.cggs.fragment.OtherUserMainPageFragment;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.ManageUserData;

/****************************************************************
 * 类描述：其他用户主页Activity
 *
 ****************************************************************/

public class OtherUserMainPageActivity extends BaseFragmentActivity {

	public final static String USERID = "userId";
	public final static String FOLLOWREFRESH = "followRefresh";

	private OtherUserMainPageFragment otherUserMainPageFragment;
	private String userId;
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otheruser_mainpage);
		userId = getIntent().getStringExtra(USERID);
		userName = getIntent().getStringExtra("userName");
		
		UserModel userModel = ManageUserData.getUserData(this);
		// Compares the stored id with the extra. A match redirects to the user's own page and this
		// activity finishes without adding a fragment.
		if (userModel.getId().equals(userId)) {
			Intent i = new Intent(OtherUserMainPageActivity.this, UserMainPageActivity.class);
			i.putExtra("userId", userModel.getId());
			i.putExtra("userName", userModel.getUserName());
			startActivity(i);
			finish();
		}else if (savedInstanceState == null){ // once; when recreated the fragment manager restores it
			// Built from the intent extras and added to R.id.content.
			otherUserMainPageFragment = OtherUserMainPageFragment.newInstance(userId, userName);
			getSupportFragmentManager().beginTransaction().add(R.id.content, otherUserMainPageFragment).commit();
		}
	}
}
