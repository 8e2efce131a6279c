/*
 * Shows a paged ranking of users for one match, fetched from the URL passed in the arguments with
 * the match id and page number appended. Pull-down reloads page 1 and pull-up asks for the next
 * page. resultData replaces or extends the list and shows an empty-state header when nothing is
 * listed. refreshData lets the owner switch match. A receiver registered in onCreate and removed
 * in onDestroy marks a listed user as followed when a "followRefresh" broadcast carries that
 * user's id.
 */
package com.privavia.cggs.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.adapter.UserRankingListAdapter;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class UserRankFragment extends BaseFragment {
	private XListView mListView;
	private List<UserModel> userList;
	private UserRankingListAdapter userRankingListAdapter;
	private DataGetTask dataTask;
	private String matchId;
	private String rankUrl;
	private ReceiveBroadCast receiveBroadCast;
	private View emptyView;

	static UserRankFragment newInstance(String url, String matchId) {
		UserRankFragment userRankFragment = new UserRankFragment();
		Bundle bundle = new Bundle();
		// Stored under "rangUrl", the same key onCreate reads.
		bundle.putString("rangUrl", url);
		bundle.putString("matchId", matchId);
		userRankFragment.setArguments(bundle);
		return userRankFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle b = getArguments();
		rankUrl = b != null ? b.getString("rangUrl") : "";
		// A match id set by refreshData before onCreate wins and is written back into the
		// arguments, so a recreated fragment keeps it.
		if (matchId == null) {
			matchId = b != null ? b.getString("matchId") : "";
		} else {
			b.putString("matchId", matchId);
		}
		// Registers on the host activity, so the fragment must already be attached here; onDestroy
		// removes the receiver.
		initBroadcastReceiver();
		super.onCreate(savedInstanceState);
	}

	public void refreshData(String matchId) {
		this.matchId = matchId;
		// A new match restarts at page 1; while isInit is false only the id is stored, for a later
		// request.
		this.page = 1;
		if (isInit) {
			submitData(true);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		userList = new ArrayList<UserModel>();
		View contactsLayout = inflater.inflate(R.layout.fragment_user_rank, container, false);
		// Built with no parent and shown only as a list header when resultData finds the list
		// empty.
		emptyView = inflater.inflate(R.layout.empty_layout, null);
		((TextView) emptyView.findViewById(R.id.emptyText)).setText("暂无排行，敬请期待！");
		mListView = (XListView) contactsLayout.findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setFooterDividersEnabled(false);
		userRankingListAdapter = new UserRankingListAdapter(getActivity(), userList);
		mListView.setAdapter(userRankingListAdapter);
		return contactsLayout;
	}

	@Override
	public void submitData(boolean isShowDialog) {
		// For match 7 on page 2 the request is rankUrl + "&gameId=7&p=2".
		dataTask = new DataGetTask(getActivity(), rankUrl + "&gameId=" + matchId + "&p=" + page, handler, isShowDialog);
		dataTask.execute();
	}

	@Override
	public void resultData(String data) {
		/**
		 * 如果当前的数据是从第一页开始请求。那么将之前的数据都清除掉。集合的大小为0
		 */
		if (page == 1) {
			userList.clear();
		}
		List<UserModel> resultUserList = JsonParse.getRankingUserList(data);
		userList.addAll(resultUserList);
		// Removing before adding keeps at most one copy of the empty header, however many empty
		// results arrive.
		if (userList.size() > 0) {
			mListView.removeHeaderView(emptyView);
		} else {
			mListView.removeHeaderView(emptyView);
			mListView.addHeaderView(emptyView);
		}
		/**
		 * 如果请求到的数据不满每页数量，则去掉上拉刷新
		 */
		if (resultUserList.size() < 30) {
			// For example, a reply of 30 rows keeps pull-up on, while 12 rows turns it off.
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
		userRankingListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		page = 1;
		submitData(false);
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request, so the reply is taken as that later page and
		// appended.
		page++;
		submitData(false);
	}

	@Override
	public void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	private void initBroadcastReceiver() {
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("followRefresh");
		getActivity().registerReceiver(receiveBroadCast, filter);
	}

	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String userId = intent.getStringExtra("userId");
			// Only the first user with a matching id is marked; the adapter is notified once and
			// the loop stops.
			for (int i = 0; i < userList.size(); i++) {
				UserModel userModel = userList.get(i);
				if (userModel.getId().equals(userId)) {
					userModel.setGenZong(true);
					userRankingListAdapter.notifyDataSetChanged();
					break;
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		getActivity().unregisterReceiver(receiveBroadCast);
	}

}
