/*
 * Shows a paged pull-to-refresh list of users fetched for one user id from the followerList
 * action. Each request uses the inherited page counter: onRefresh sets it to 1 and onLoadMore
 * increments it before submitData runs. resultData replaces the shared userList on page 1 or
 * appends to it otherwise, parses entries with JsonParse.getFollowList, and turns load-more off
 * whenever a page brings fewer than 20 users. onLoad then stops the list's refresh and load-more
 * indicators.
 */
package com.privavia.cggs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.adapter.OtherUserFollowAdapter;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class OtherUserFollowFragment extends BaseFragment {
	private String userId;
	/**
	 * The id is stored under "userId" in the arguments, which onCreate reads, so it survives the
	 * system recreating the fragment.
	 */
	public static OtherUserFollowFragment newInstance(String userId){
		OtherUserFollowFragment otheruserFollowFragment = new OtherUserFollowFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);
		otheruserFollowFragment.setArguments(bundle);
		return otheruserFollowFragment;
	}
	private DataGetTask dataTask;
	private XListView mListView;
	private List<UserModel> userList;
	private OtherUserFollowAdapter otherUserFollowAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Without arguments the id becomes empty and the URL's "uid=" carries no value.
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
		// This fragment serves as the list's listener for pull-to-refresh and load-more.
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);

		otherUserFollowAdapter = new OtherUserFollowAdapter(
				getActivity(), userList);
		mListView.setAdapter(otherUserFollowAdapter);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void submitData(boolean isShowDialog) {
		// For example, userId "7" on page 2 ends the URL with "uid=7&p=2".
		dataTask = new DataGetTask(getActivity(),
				"http://api.stockapp.example/index.php?app=cggs&mod=index&act=followerList&device=2&uid="
				+userId+"&p="+page, handler, isShowDialog);
		dataTask.execute();
	}

	@Override
	public void resultData(String data) {
		// A page-1 result replaces all earlier rows, and any other page is added after them.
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
		otherUserFollowAdapter.notifyDataSetChanged();
	}
	@Override
		public void onRefresh() {
			page = 1;
			submitData(false);
		}

		@Override
		public void onLoadMore() {
			// The counter moves forward before the request, so the request asks for the next page.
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
