/*
 * Shows three lists of matches from a single request. The sign-up list fills the main
 * pull-to-refresh list, and the attended and personal lists fill two nested lists inside its
 * header. Each adapter holds the same list object that the fragment fills, so resultData changes
 * the three lists in place and then notifies all three adapters. Refresh and load-more set the
 * inherited page counter and call submitData. The request URL carries no page number, so page only
 * decides whether the results replace the lists or extend them.
 */
package com.privavia.cggs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.adapter.AttendMatchAdapter;
import com.privavia.cggs.adapter.MyMatchListAdapter;
import com.privavia.cggs.adapter.SignUpMatchAdapter;
import com.privavia.cggs.model.MatchModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.widget.ChildListView;
import com.privavia.cggs.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttendMatchFragment extends BaseFragment {
	private XListView mListView;
	private List<MatchModel> attendMatchList;
	private List<MatchModel> signUpMatchList;
	private List<MatchModel> myMatchList;
	private DataGetTask dataTask;
	private SignUpMatchAdapter signUpMatchAdapter;
	private AttendMatchAdapter attendMatchAdapter;
	private ChildListView headListView;
	private ChildListView myMatchListView;
	private MyMatchListAdapter myMatchListAdapter;
	public static final String ATTENDMATCHLIST = "attendMatchList";
	public static final String SIGNUPMATCHLIST = "signUpMatchList";
	public static final String MYMATCHLIST = "myMatchList";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These lists are created once and given to the adapters in onCreateView, so they must be
		// refilled in place, never reassigned.
		attendMatchList = new ArrayList<MatchModel>();
		signUpMatchList = new ArrayList<MatchModel>();
		myMatchList = new ArrayList<MatchModel>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_attend_match,
				container, false);
		// Inflated without a parent because it becomes a header row of mListView, not a child of
		// container.
		View head = inflater.inflate(R.layout.fragment_attend_match_head, null);
		headListView = (ChildListView) head.findViewById(R.id.mListView);
		myMatchListView = (ChildListView) head.findViewById(R.id.myMatchListView);
		mListView = (XListView) view.findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		// The header is added before setAdapter, which older Android versions require for header
		// views.
		mListView.addHeaderView(head);
		attendMatchAdapter = new AttendMatchAdapter(getActivity(),
				attendMatchList);
		headListView.setAdapter(attendMatchAdapter);
		headListView.setPullLoadEnable(false);
		signUpMatchAdapter = new SignUpMatchAdapter(getActivity(),
				signUpMatchList);
		mListView.setAdapter(signUpMatchAdapter);
		myMatchListAdapter = new MyMatchListAdapter(getActivity(), myMatchList);
		myMatchListView.setAdapter(myMatchListAdapter);
		myMatchListView.setPullLoadEnable(false);
		return view;
	}

	@Override
	public void onRefresh() {
		page = 1;
		submitData(false);
	}

	@Override
	public void onLoadMore() {
		page++;
		submitData(false);
	}

	@Override
	public void submitData(boolean isShowDialog) {
		dataTask = new DataGetTask(
				getActivity(),
				"http://api.example/index.php?app=cggs&mod=index&act=getUserGameSignup&device=2&type=1",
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
		Map<String, List<MatchModel>> matchMap = JsonParse.getMatchMap(data);
		// getMatchMap must supply all three keys, because a missing one gives null here and
		// addAll(null) throws NullPointerException.
		List<MatchModel> attendListTemp = matchMap.get(ATTENDMATCHLIST);
		List<MatchModel> signUpListTemp = matchMap.get(SIGNUPMATCHLIST);
		List<MatchModel> myMatchListTemp = matchMap.get(MYMATCHLIST);
		// Page 1 replaces all three lists, and any later page appends to each one.
		if (page == 1) {
			attendMatchList.clear();
			attendMatchList.addAll(attendListTemp);
			signUpMatchList.clear();
			signUpMatchList.addAll(signUpListTemp);
			myMatchList.clear();
			myMatchList.addAll(myMatchListTemp);
		} else {
			attendMatchList.addAll(attendListTemp);
			signUpMatchList.addAll(signUpListTemp);
			myMatchList.addAll(myMatchListTemp);
		}
		if (attendListTemp.size() < 20) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(false);
		}
		// Each adapter reads the list it was built with, so a notify call is enough to redraw it.
		myMatchListAdapter.notifyDataSetChanged();
		attendMatchAdapter.notifyDataSetChanged();
		signUpMatchAdapter.notifyDataSetChanged();
	}

}
