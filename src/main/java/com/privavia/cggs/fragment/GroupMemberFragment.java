/*
 * Shows a group's members in a pull-to-refresh grid. The group id travels through the fragment
 * arguments into each request URL together with the page number. Pull-down calls onRefresh (page
 * 1) and pull-up calls onLoadMore (next page), each starting a DataGetTask. resultData parses the
 * members, clears the list on page 1, appends, and sets the grid's mode so pull-up is offered only
 * after a full page of 20.
 */
package com.privavia.cggs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.privavia.cggs.activity.R;
import com.privavia.cggs.adapter.GroupMemberAdapter;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.JsonParse;

import java.util.ArrayList;
import java.util.List;

/*
 * 群成员
 * */
public class GroupMemberFragment extends BaseFragment {
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private List<UserModel> userList;
	private GroupMemberAdapter groupMemberAdapter;
	private String groupId;

	public static GroupMemberFragment newInstance(String groupId) {
		GroupMemberFragment groupMemberFragment = new GroupMemberFragment();
		Bundle bundle = new Bundle();
		bundle.putString("groupId", groupId);
		groupMemberFragment.setArguments(bundle);
		return groupMemberFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		userList = new ArrayList<UserModel>();
		Bundle bundle = getArguments();
		// Falls back to an empty id when no arguments were set.
		groupId = bundle != null ? bundle.getString("groupId") : "";
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_group_member, container,
				false);
		mPullRefreshGridView = (PullToRefreshGridView) view
				.findViewById(R.id.pull_refresh_grid);
		// The adapter goes on the inner GridView; the wrapper only adds the pull gestures.
		mGridView = mPullRefreshGridView.getRefreshableView();
		groupMemberAdapter = new GroupMemberAdapter(getActivity(), userList);
		mGridView.setAdapter(groupMemberAdapter);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						onRefresh();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						onLoadMore();
					}
				});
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
		// 群成员列表接口
		String urlString = "http://api.example/index.php?app=cggs&mod=Chat&act=getGroupsUser&device=2&groupId="
				+ groupId + "&p=" + page;
		DataGetTask dataTask = new DataGetTask(getActivity(), urlString,
				handler, isShowDialog);
		dataTask.execute();
	}

	@Override
	public void onLoad() {
		// Stops the pull indicator; resultData also does this after updating the data.
		mPullRefreshGridView.onRefreshComplete();
	}

	@Override
	public void resultData(String data) {
		List<UserModel> tempUserList = JsonParse.getGroupUserList(data);
		if (page == 1) {
			userList.clear();
		}
		// Example: 20 members keeps BOTH so page 2 can be pulled up; 8 members leaves only
		// pull-down refresh.
		if (tempUserList.size() < 20) {
			mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		}
		userList.addAll(tempUserList);
		groupMemberAdapter.notifyDataSetChanged();
		mPullRefreshGridView.onRefreshComplete();
	}
}
