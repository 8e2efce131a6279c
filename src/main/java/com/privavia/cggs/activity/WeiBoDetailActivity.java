/*
 * Shows one post in WeiboDetailFragment, created from the WeiboModel extra only when the fragment
 * manager has not restored one. The back button finishes the screen, and a RESULT_OK from a
 * started screen reloads the fragment's comment list.
 */
package com.privavia.cggs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.privavia.cggs.fragment.WeiboDetailFragment;
import com.privavia.cggs.model.WeiboModel;

public class WeiBoDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	
	public static final String WEIBOMODEL="weiboModel";
	private WeiboDetailFragment weiboDetialFragment;
	private Button backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_detial);
		backBtn=(Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		WeiboModel weiboModel=(WeiboModel) getIntent().getSerializableExtra(WEIBOMODEL);
		// Recreated, e.g. on rotation: the fragment manager has restored the post; it is taken back.
		weiboDetialFragment=(WeiboDetailFragment) getSupportFragmentManager().findFragmentById(R.id.content);
		if (weiboDetialFragment==null) {
			weiboDetialFragment=WeiboDetailFragment.newInstance(weiboModel);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content, weiboDetialFragment).commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			if (weiboDetialFragment!=null) {
				// The returned intent is not read; any RESULT_OK simply reloads the comments.
				weiboDetialFragment.getWeiboCommentListFragment().refreshData();
			}			
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
