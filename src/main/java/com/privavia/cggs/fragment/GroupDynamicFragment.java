/*
 * Shows a group's feed in one XListView that mixes announcements and weibo posts. newInstance
 * stores the group id in the arguments, onCreate reads it back, and submitData puts it and the
 * current page into the request. resultData parses the same response twice; page 1 rebuilds the
 * list as announcements first, then posts, later pages add only posts, and load-more stays on only
 * while a page brings 20 or more posts.
 */
package com.privavia.cggs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.adapter.GroupDynamicAdapter;
import com.privavia.cggs.model.AnnounceMentModel;
import com.privavia.cggs.model.WeiboModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/*
 * 群动态（群公告，群微博）
 * */
public class GroupDynamicFragment extends BaseFragment {
	private XListView mListView;
	private List<AnnounceMentModel> announceMentList;
	/**
	 * Holds both AnnounceMentModel and WeiboModel items, so the adapter receives a list of mixed
	 * types.
	 */
	private List<Object> dynamicList;// 组合的列表
	private GroupDynamicAdapter groupDynamicAdapter;
	private String groupId;

	public static GroupDynamicFragment newInstance(String groupId) {
		GroupDynamicFragment groupDynamicFragment = new GroupDynamicFragment();
		Bundle bundle = new Bundle();
		bundle.putString("groupId", groupId);
		groupDynamicFragment.setArguments(bundle);
		return groupDynamicFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		announceMentList = new ArrayList<AnnounceMentModel>();
		dynamicList = new ArrayList<Object>();
		Bundle bundle = getArguments();
		// Empty string when the fragment was created without arguments.
		groupId = bundle != null ? bundle.getString("groupId") : "";
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_group_dynamic,
				container, false);
		groupDynamicAdapter = new GroupDynamicAdapter(getActivity(),
				dynamicList);
		mListView = (XListView) view.findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setAdapter(groupDynamicAdapter);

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
		// 群动态列表接口
		String urlString = "http://api.example/index.php?app=cggs&mod=Chat&act=getGroupWeibo&device=2&groupId="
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
		List<WeiboModel> weiboListTemp = JsonParse.getGroupWeiboList(data);
		List<AnnounceMentModel> announceMentListTemp = JsonParse
				.getGroupAnnounceMentList(data);
		if (page == 1) {
			announceMentList.clear();
			dynamicList.clear();
			// Announcements are added once, at the top, from the first page's response.
			dynamicList.addAll(announceMentListTemp);
			dynamicList.addAll(weiboListTemp);
		} else {
			dynamicList.addAll(weiboListTemp);
		}
		// Only the post count decides paging; e.g. 3 announcements and 15 posts turn load-more
		// off.
		if (weiboListTemp.size() < 20) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
		groupDynamicAdapter.notifyDataSetChanged();
	}
}
