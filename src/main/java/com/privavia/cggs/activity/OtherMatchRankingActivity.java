/*
 * Shows one ranking list fragment for the match named by the "matchId" and "matchName" extras. A
 * "nativeMark" of "FUTURE_TRADER" selects RankingFutureTraderListFragment, and any other value
 * selects RankingListFragment. The fragment is added only on first creation, and any touch that
 * reaches the activity closes it.
 */
package com.privavia.cggs.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;

import com.privavia.cggs.fragment.RankingFutureTraderListFragment;
import com.privavia.cggs.fragment.RankingListFragment;

/****************************************************************
 * 类描述：其他比赛排名界面
 *
 ****************************************************************/
public class OtherMatchRankingActivity extends BaseFragmentActivity {

	private RankingListFragment rankingListFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_match_ranking);
		
		String matchId = getIntent().getStringExtra("matchId");
		String matchName = getIntent().getStringExtra("matchName");
		String nativeMark = getIntent().getStringExtra("nativeMark");
		// Recreated, e.g. on rotation: the fragment manager has restored the ranking list.
		if (savedInstanceState != null) {
			// The extras above are read but not used on this path.
			return;
		}
		
		if ("FUTURE_TRADER".equals(nativeMark)) {
			rankingListFragment = RankingFutureTraderListFragment.newInstance(matchId, matchName);
		}else{
			rankingListFragment = RankingListFragment.newInstance(matchId, matchName);
		}
		
		// 添加排名列表碎片
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is placed into the R.id.content container. Committing once here avoids
        // stacking a second copy on recreation.
        fragmentTransaction.add(R.id.content, rankingListFragment);
        fragmentTransaction.commit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumed reach this method. Any such touch finishes the
		// activity and is reported as handled.
		finish();
		return true;
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
