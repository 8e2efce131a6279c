/*
 * Fetches all matches page by page and shows them in a pull-to-refresh list whose adapter shares
 * matchList by reference. onRefresh and onLoadMore set the inherited page counter and call
 * submitData, which starts a DataGetTask for that page. resultData then parses the response,
 * replaces or extends matchList, adds the fixed entry after the first item on page 1, and decides
 * whether load-more stays on. Tapping a row opens the ranking screen for that match and finishes
 * the hosting activity.
 */
package com.privavia.cggs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.privavia.cggs.activity.OtherMatchRankingActivity;
import com.privavia.cggs.activity.R;
import com.privavia.cggs.adapter.AllMatchListAdapter;
import com.privavia.cggs.model.MatchModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists all matches page by page and inserts one fixed extra entry as the second row.
 */
public class AllMatchListFragment extends BaseFragment {
	public static final String MATCHID = "matchId";
	public static final String MATCHNAME = "matchName";
	public static final String MATCHPOSITION = "matchPosition";
	private XListView mListView;
	private List<MatchModel> matchList;
	private DataGetTask dataTask;
	private AllMatchListAdapter allMatchListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once and handed to the adapter in onCreateView, so it must be cleared and
		// refilled, never reassigned.
		matchList = new ArrayList<MatchModel>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_all_match_list,
				container, false);
		mListView = (XListView) view.findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		// Load-more stays off until resultData sees a full page.
		mListView.setPullLoadEnable(false);
		allMatchListAdapter = new AllMatchListAdapter(getActivity(), matchList);
		mListView.setAdapter(allMatchListAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// On every scroll state change the list is fixed at its current height; its parent
				// must accept LinearLayout.LayoutParams.
				mListView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, mListView.getHeight()));
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(),
						OtherMatchRankingActivity.class);
				// Click positions run one ahead of matchList, so position 1 reads index 0 and
				// position 2 reads the inserted entry, whose nativeMark is FUTURE_TRADER.
				intent.putExtra(MATCHID, matchList.get(arg2 - 1).getMatchId());
				intent.putExtra(MATCHNAME, matchList.get(arg2 - 1).getTitle());
				//判断是不是期货交易高手
				intent.putExtra("nativeMark", matchList.get(arg2 - 1).getNativeMark());
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				getActivity().finish();
			}

		});
		return view;
	}

	public void aa() {
	}

	@Override
	public void onRefresh() {
		page = 1;
		// Page 1 makes resultData clear the list before adding the new items.
		submitData(false);
	}

	@Override
	public void onLoadMore() {
		page++;
		// The new page number goes into the request URL, and resultData appends its items without
		// clearing.
		submitData(false);
	}

	@Override
	public void submitData(boolean isShowDialog) {
		dataTask = new DataGetTask(getActivity(),
				"http://api.example/index.php?app=cggs&mod=index&act=getGameAll&device=2&p=" + page,
				handler, isShowDialog);
		dataTask.execute();
	}

	@Override
	public void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void resultData(String data) {
		List<MatchModel> temp = JsonParse.getAllMatchList(data);
		// An empty first page closes the activity, but the rest of the method still runs; padMatchList
		// returns early on an empty list. An empty later page only ends the list.
		if (temp.size() == 0 && page == 1) {
			Toast.makeText(getActivity(), "列表为空", Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}
		// The fixed entry goes in with the first page only.
		if (page == 1) {
			matchList.clear();
			matchList.addAll(temp);
			padMatchList();
		} else {
			matchList.addAll(temp);
		}
		// Twenty items count as a full page: a page of 20 keeps load-more on, and a page of 7
		// turns it off.
		if (temp.size() < 20) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
		allMatchListAdapter.notifyDataSetChanged();
	}

	/**
	 * 标识期货交易高手，手动插入到列表第二项
	 */
	private void padMatchList() {
		// Calling add(1, …) on an empty list would throw IndexOutOfBoundsException, so nothing is
		// inserted then. With [A, B] the list becomes [A, entry, B], and with [A] it becomes [A,
		// entry].
		if (matchList.isEmpty()) {
			return;
		}
		MatchModel futureTrader = new MatchModel();
		futureTrader.setTitle("--联讯特约：未来基金操盘手大奖【天天有奖】");
		futureTrader.setMatchId("5");
		futureTrader.setNativeMark("FUTURE_TRADER");
		matchList.add(1, futureTrader);
	}

	@Override
	public void getDataFail() {
		// Closes the hosting activity whatever page was requested.
		getActivity().finish();
	}

	public void sendBroadcast(String matchId, String matchName, String position) {
		Intent intent = new Intent();
		Log.i("tag", "matchId==" + matchId);
		// Receivers must register for the RefreshRankingList action and read the extras under the
		// MATCHID, MATCHNAME and MATCHPOSITION keys.
		intent.setAction("RefreshRankingList");
		intent.putExtra(MATCHID, matchId);
		intent.putExtra(MATCHNAME, matchName);
		intent.putExtra(MATCHPOSITION, position);
		getActivity().sendBroadcast(intent);
	}
}
