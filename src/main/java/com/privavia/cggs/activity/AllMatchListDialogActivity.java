/*
 * Puts a new AllMatchListFragment into R.id.content on first creation only, and closes the
 * activity on any touch that no view consumed.
 */
package com.privavia.cggs.activity;

import android.os.Bundle;
import android.view.MotionEvent;

import com.privavia.cggs.fragment.AllMatchListFragment;

public class AllMatchListDialogActivity extends BaseFragmentActivity {
	private AllMatchListFragment allMatchListFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_match_dialog);
		// Recreated, e.g. on rotation: the fragment manager has restored the fragment.
		if (savedInstanceState != null) {
			return;
		}
		allMatchListFragment=new AllMatchListFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.content, allMatchListFragment).commit();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
