/*
 * Hosts a CommentMeFragment in the content container and adds it only on a first start.
 */
package com.privavia.cggs.activity;

import android.os.Bundle;

import com.privavia.cggs.fragment.CommentMeFragment;

public class MessageActivity extends BaseFragmentActivity {

	private CommentMeFragment commentMeFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		// Recreated, e.g. on rotation: the fragment manager has restored the fragment.
		if (savedInstanceState != null) {
			return;
		}
		commentMeFragment = new CommentMeFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.content, commentMeFragment).commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
