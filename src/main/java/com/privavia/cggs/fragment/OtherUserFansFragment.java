/*
 * Shows a paged pull-to-refresh list of users fetched for one user id from the ironFansList
 * action. submitData requests the current inherited page, and resultData clears the shared
 * userList on page 1, appends the users parsed by JsonParse.getFollowList, and disables load-more
 * when fewer than 20 arrive. onRefresh resets page to 1 and onLoadMore advances it before
 * requesting, while onLoad stops both list spinners.
 */
package com.privavia.cggs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.adapter.OtherUserFansAdapter;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class OtherUserFansFragment extends BaseFragment {
	private String userId;
	/**
	 * The id travels in the argument bundle so onCreate can read it back after the system
	 * recreates the fragment.
	 */
	public static OtherUserFansFragment newInstance(String userId){
		OtherUserFansFragment otherUserFansFragment = new OtherUserFansFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);
		otherUserFansFragment.setArguments(bundle);
		return otherUserFansFragment;
	}
	private DataGetTask dataTask;
	private XListView mListView;
	private List<UserModel> userList;
	private OtherUserFansAdapter otherUserFansAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Missing arguments leave an empty id, so the request carries "uid=" with no value.
		userId = bundle != null ? bundle.getString("userId") : "";
		userList = new ArrayList<UserModel>();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_otheruser_follow,
				container, false);
		mListView = (XListView) view.findViewById(R.id.xListView);
		// The fragment itself receives the list's refresh and load-more callbacks.
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);

		otherUserFansAdapter = new OtherUserFansAdapter(
				getActivity(), userList);
		mListView.setAdapter(otherUserFansAdapter);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void submitData(boolean isShowDialog) {
		// For example, userId "7" on page 3 ends the URL with "uid=7&p=3".
		dataTask = new DataGetTask(getActivity(),
				"http://api.stockapp.example/index.php?app=cggs&mod=index&act=ironFansList&device=2&uid="
				+userId+"&p="+page, handler, isShowDialog);
		dataTask.execute();
	}

	@Override
	public void resultData(String data) {
		// Only page 1 discards earlier rows; later pages append below them.
		if (page == 1) {
			userList.clear();
		}
		List<UserModel> resultUserList = JsonParse.getFollowList(data);
		// a page smaller than 20 items means there is nothing more to load
		if (resultUserList.size() < 20) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
		userList.addAll(resultUserList);
		otherUserFansAdapter.notifyDataSetChanged();
	}
	@Override
		public void onRefresh() {
			page = 1;
			submitData(false);
		}

		@Override
		public void onLoadMore() {
			// page is advanced before the request so that the next page is the one requested.
			page++;
			submitData(false);
		}

		@Override
		public void onLoad() {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.setRefreshTime("刚刚");
		}


}
