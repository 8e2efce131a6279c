/*
 * Lists one user's posts and pages through them with a cursor: each POST sends uid and max_id, the
 * id of the last post shown, which is blank for page 1. UserMainPageFragment hosts it, triggers
 * onRefresh, and is told through RefreshListener when a request starts and when loading ends.
 * addWeiboList puts a newly made post at the top without a request.
 */
package com.privavia.cggs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.adapter.UserWeiboAdapter;
import com.privavia.cggs.interfaces.RefreshListener;
import com.privavia.cggs.model.WeiboModel;
import com.privavia.cggs.util.DataPostTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.widget.ChildListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserWeiboFragment extends BaseFragment implements ChildListView.IXListViewListener {

	private String userId;// 用户id
	private ChildListView mListView;
	private List<WeiboModel> weiboList;
	private UserWeiboAdapter weiboAdapter;
	/**
	 * Cursor for the next page; reset to "" whenever page is 1.
	 */
	private String lastWeiboId;
	private DataPostTask dataTask;
	/**
	 * Optional; when null, no one is told about loading.
	 */
	private RefreshListener refreshListener;

	static UserWeiboFragment newInstance(String userId) {
		UserWeiboFragment weiboFragment = new UserWeiboFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);
		weiboFragment.setArguments(bundle);
		return weiboFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle b = getArguments();
		userId = b != null ? b.getString("userId") : "";
		// Made once in onCreate, so posts outlive a recreated view; onCreateView binds a new
		// adapter to this same list.
		weiboList = new ArrayList<WeiboModel>();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_weibo, container,
				false);
		mListView = (ChildListView) view.findViewById(R.id.xListView);
		mListView.setXListViewListener(this); 
		mListView.setPullLoadEnable(true);
		weiboAdapter = new UserWeiboAdapter(getActivity(), weiboList);
		mListView.setAdapter(weiboAdapter);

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
		if (page == 1) {
			lastWeiboId = "";
		}

		if (refreshListener != null) {
			// Told before the request so the host can show its progress bar.
			refreshListener.refreshing();
		}

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid", userId));
		nameValuePairs.add(new BasicNameValuePair("max_id", lastWeiboId));
		dataTask = new DataPostTask(getActivity(),
				"http://api.backend.example/index.php?app=cggs&mod=Weibo&act=weiboList&device=2", nameValuePairs, handler,
				isShowDialog);
		dataTask.execute();
	}

	@Override
	public void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
		if (refreshListener != null) {
			// Lets the host hide the bar it showed in submitData.
			refreshListener.refreshOnLoad();
		}
	}

	public void addWeiboList(WeiboModel weiboModel) {
		// While isInit is false the post is dropped rather than added.
		if (isInit) {
			weiboList.add(0, weiboModel);
			weiboAdapter.notifyDataSetChanged();
		}
	}

	public void setRefreshListener(RefreshListener r) {
		this.refreshListener = r;
	}

	@Override
	public void resultData(String data) {
		List<WeiboModel> weiboListTemp = JsonParse.getUserWeiboList(data);
		/**
		 * 如果当前的数据是从第一页开始请求。那么将之前的数据都清除掉。集合的大小为0
		 */
		if (page == 1) {
			weiboList.clear();
		}
		if (weiboListTemp.size() > 0) {
			weiboList.addAll(weiboListTemp);
			// The cursor becomes the id of the list's last post, and the next max_id request
			// starts from it; an empty batch leaves it unchanged.
			lastWeiboId = weiboList.get(weiboList.size() - 1).getWeiboId();
		}
		/**
		 * 如果请求到的数据不满每页数量，则去掉上拉刷新
		 */
		if (weiboListTemp.size() < 20) {
			// For example, a reply of 20 posts keeps pull-up on, while 8 turns it off.
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
		weiboAdapter.notifyDataSetChanged();
	}
}
