/*
 * Shows a paged list of users from the ironFansList action, reusing a layout resource shared with
 * the follow list. Pull-to-refresh sets the inherited page counter to 1, load-more increments it,
 * and each then calls submitData, whose DataGetTask reports back through the inherited handler.
 * resultData replaces or extends userList, the list the adapter wraps.
 */
package com.privavia.cggs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.adapter.ManagerFansAdapter;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class ManagerFansFragment extends BaseFragment {

	private DataGetTask dataTask;
	private XListView mListView;
	private ManagerFansAdapter managerFansAdapter;
	private List<UserModel> userList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before onCreateView, which hands this same instance to the adapter.
		userList = new ArrayList<UserModel>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_manager_follow,
				container, false);
		mListView = (XListView) view.findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		managerFansAdapter = new ManagerFansAdapter(getActivity(), userList);
		mListView.setAdapter(managerFansAdapter);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void submitData(boolean isShowDialog) {
		dataTask = new DataGetTask(
				getActivity(),
				"http://api.stockgame.example/index.php?app=cggs&mod=index&"
						+ "act=ironFansList&device=2&p=" + page, handler,
				isShowDialog);
		dataTask.execute();

	}

	@Override
	public void resultData(String data) {
		if (page == 1) {
			userList.clear();
		}
		List<UserModel> resultUserList = JsonParse.getFollowList(data);
		// Fewer than 20 rows marks the last page: 7 rows disables load-more, while 20 keeps it on.
		if (resultUserList.size() < 20) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
		userList.addAll(resultUserList);
		managerFansAdapter.notifyDataSetChanged();
	}

	

	@Override
	public void onRefresh() {
		page = 1;
		submitData(false);
	}

	@Override
	public void onLoadMore() {
		// The page number rises before the request, so the URL built in submitData asks for the
		// next page.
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
