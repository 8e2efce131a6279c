/*
 * Shows a paged list of comments addressed to the user in an XListView. Pull-down refresh resets
 * page to 1 and pull-up load moves it on by one; either way submitData starts a DataGetTask for
 * that page, passing the inherited handler. resultData parses a response into CommentMeModel
 * items, replaces the list on page 1 or appends otherwise, and turns load-more on only when a full
 * page of 20 or more came back. onLoad ends the refresh and load-more indicators.
 */
package com.privavia.cggs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.adapter.CommentMeAdapter;
import com.privavia.cggs.model.CommentMeModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/*
 * 评论我的
 */
public class CommentMeFragment extends BaseFragment {
	private XListView mListView;
	private List<CommentMeModel> commentMeList;
	private CommentMeAdapter commentMeAdapter;
	private DataGetTask dataTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in onCreate rather than onCreateView, so the adapter and resultData work on this
		// one list object.
		commentMeList = new ArrayList<CommentMeModel>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_comment_me, container,
				false);
		mListView = (XListView) view.findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		// Load-more stays off until resultData sees a full page.
		mListView.setPullLoadEnable(false);

		commentMeAdapter = new CommentMeAdapter(getActivity(), commentMeList);
		mListView.setAdapter(commentMeAdapter);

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
		//评论我的接口
		String urlString = "http://api.example/index.php?app=cggs&mod=Weibo&act=replyMe&device=2&p=" + page;
		dataTask = new DataGetTask(getActivity(), urlString, handler,
				isShowDialog);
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
		List<CommentMeModel> commentMeListTemp = JsonParse
				.getCommentMeList(data);
		// Example: 20 items enables pulling up for page 2; 12 items means the last page was
		// reached, so load-more is turned off.
		if (commentMeListTemp.size() >= 20) {
			mListView.setPullLoadEnable(true);
		} else {
			mListView.setPullLoadEnable(false);
		}
		// Page 1 replaces the old contents; later pages append below them.
		if (page == 1) {
			commentMeList.clear();
		}
		commentMeList.addAll(commentMeListTemp);
		commentMeAdapter.notifyDataSetChanged();

	}

}
