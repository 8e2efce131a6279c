/*
 * Lists the comments on one post and pages through them with a cursor: each POST sends the post's
 * id and max_id, the id of the last comment loaded, which is blank for page 1. Pull-down reloads
 * from page 1 and pull-up fetches the next page. addCommentList puts a new comment at the top
 * locally, and resultData replaces or extends the list and decides whether more pages can be
 * pulled.
 */
package com.privavia.cggs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.adapter.WeiboCommentListAdapter;
import com.privavia.cggs.model.CommentModel;
import com.privavia.cggs.model.WeiboModel;
import com.privavia.cggs.util.DataPostTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.widget.ChildListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WeiboCommentListFragment extends BaseFragment implements ChildListView.IXListViewListener {
	private ChildListView mListView;
	private WeiboModel weiboModel;
	private WeiboCommentListAdapter weiboCommentListAdapter;
	private List<CommentModel> commentList;
	private String lastCommentId; // 上次已显示到的列表的最大id

	public static WeiboCommentListFragment newInstance(WeiboModel weiboModel) {
		WeiboCommentListFragment weiboCommentListFragment = new WeiboCommentListFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("weiboModel", weiboModel);
		weiboCommentListFragment.setArguments(bundle);
		return weiboCommentListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle b = getArguments();
		// Needed by submitData for the post id and by the adapter, so the fragment must be created
		// through newInstance.
		weiboModel = b != null ? (WeiboModel) b.getSerializable("weiboModel") : null;
		super.onCreate(savedInstanceState);
		// Created once, so comments survive a recreated view and the adapter from onCreateView is
		// bound to it.
		commentList = new ArrayList<CommentModel>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contactsLayout = inflater.inflate(R.layout.fragment_weibo_comment_list, container, false);
		mListView = (ChildListView) contactsLayout.findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		weiboCommentListAdapter = new WeiboCommentListAdapter(getActivity(), commentList, weiboModel);
		mListView.setAdapter(weiboCommentListAdapter);
		return contactsLayout;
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
			// A fresh start sends a blank max_id.
			lastCommentId = "";
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("weiboId", weiboModel.getWeiboId()));
		nameValuePairs.add(new BasicNameValuePair("max_id", lastCommentId));
		// No reference to the task is kept.
		new DataPostTask(getActivity(), "http://api.backend.example/index.php?app=cggs&mod=Weibo&act=weiboComments&device=2", nameValuePairs, handler, isShowDialog).execute();
	}

	public void addCommentList(CommentModel commentModel) {

		// While isInit is false the comment is dropped.
		if (isInit) {
			commentList.add(0, commentModel);
			weiboCommentListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void getDataError(String data) {

	}

	@Override
	public void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void resultData(String data) {
		List<CommentModel> commentListTemp = JsonParse.getWeiboCommentList(data);
		/**
		 * 如果当前的数据是从第一页开始请求。那么将之前的数据都清除掉。集合的大小为0
		 */
		if (page == 1) {
			commentList.clear();
		}
		if (commentListTemp.size() > 0) {
			commentList.addAll(commentListTemp);
			// The cursor is taken from the last comment of this batch; an empty batch leaves it
			// unchanged, so a repeated pull-up sends the same max_id.
			lastCommentId = commentListTemp.get(commentListTemp.size() - 1).getCommentId();
		}
		/**
		 * 如果请求到的数据不满每页数量，则去掉上拉刷新
		 */
		if (commentListTemp.size() < 20) {
			// Fewer than 20 comments ends paging: a reply of 20 keeps pull-up on, while 7 turns it
			// off.
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
		weiboCommentListAdapter.notifyDataSetChanged();
	}
}
