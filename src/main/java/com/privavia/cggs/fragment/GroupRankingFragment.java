/*
 * Shows a ranked list of a group's members in an XListView, paged 20 at a time. The group id comes
 * from the arguments set by newInstance and is sent with the page number on every request. Refresh
 * resets to page 1 and load-more moves on one page; resultData clears on page 1, appends the
 * parsed users and switches load-more off once a page returns fewer than 20.
 */
package com.privavia.cggs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.adapter.GroupRankingAdapter;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/*
 * 群排行（群成员）
 * */
public class GroupRankingFragment extends BaseFragment {

	private XListView mListView;
	private List<UserModel> userList;// 群成员列表
	private GroupRankingAdapter groupRankingAdapter;
	private String groupId;

	public static GroupRankingFragment newInstance(String groupId) {
		GroupRankingFragment groupRankingFragment = new GroupRankingFragment();
		Bundle bundle = new Bundle();
		bundle.putString("groupId", groupId);
		groupRankingFragment.setArguments(bundle);
		return groupRankingFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		userList = new ArrayList<UserModel>();
		Bundle bundle = getArguments();
		// Empty id if no arguments were passed.
		groupId = bundle != null ? bundle.getString("groupId") : "";
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_group_ranking,
				container, false);
		groupRankingAdapter = new GroupRankingAdapter(getActivity(), userList);
		mListView = (XListView) view.findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		// Starts enabled; resultData switches it off after a short page.
		mListView.setPullLoadEnable(true);
		// Keeps the list from drawing a divider above the footer.
		mListView.setFooterDividersEnabled(false);
		mListView.setAdapter(groupRankingAdapter);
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
		// 群用户排行接口
		String urlString = "http://api.example/index.php?app=cggs&mod=Chat&act=getGroupUserRanking&device=2&groupId="
				+ groupId + "&p=" + page;
		DataGetTask dataTask = new DataGetTask(getActivity(), urlString,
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
		List<UserModel> userListTemp = JsonParse.getGroupRankingList(data);
		// Later pages append below the rows already shown.
		if (page == 1) {
			userList.clear();
		}
		// Example: 20 rows leave load-more on; 11 rows turn it off.
		if (userListTemp.size() < 20) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
		userList.addAll(userListTemp);
		groupRankingAdapter.notifyDataSetChanged();
	}
}
