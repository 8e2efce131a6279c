/*
 * Paged list of UserModel items fetched from a URL given at creation, built on BaseFragment's
 * request cycle. newInstance stores the URL as an argument, onCreate reads it before the base
 * class fires the first request, and submitData appends the page number. Replies land in
 * resultData, which replaces the list on page 1, appends otherwise, and turns off pull-to-load
 * when a page holds fewer than 20 items; XListView callbacks drive refresh and load-more.
 */
package com.privavia.cggs.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.adapter.BusinessDynamicAdapter;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class BusinessDynamicFragment extends BaseFragment {

	private DataGetTask dataTask;
	private String url = "";// 获取数据的url
	private XListView mListView;
	private BusinessDynamicAdapter businessDynamicAdapter;
	private List<UserModel> userList;

	/**
	 * Keeping url in the arguments lets it come back when the system recreates the fragment.
	 */
	static BusinessDynamicFragment newInstance(String url) {
		BusinessDynamicFragment businessDynamicFragment = new BusinessDynamicFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		businessDynamicFragment.setArguments(args);

		return businessDynamicFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// url must be read before super.onCreate, because that call runs refreshData and then
		// submitData, which builds the request from url.
		Bundle args = getArguments();
		url = args != null ? args.getString("url") : "";
		super.onCreate(savedInstanceState);

		userList = new ArrayList<UserModel>();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("tag", "onCreateView==BusinessDynamicFragment");
		View view = inflater.inflate(R.layout.fragment_business_dynamic,
				container, false);
		mListView = (XListView) view.findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		businessDynamicAdapter = new BusinessDynamicAdapter(getActivity(),userList);
		mListView.setAdapter(businessDynamicAdapter);
		return view;

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}
	
	@Override
	public void submitData(boolean isShowDialog) {
		// url is expected to carry a query already; page 2 gives url + "&p=2".
		dataTask = new DataGetTask(getActivity(), url + "&p=" + page, handler,
				isShowDialog);
		dataTask.execute(new String[0]);
		
	}

	@Override
	public void resultData(String result) {
		// A first-page reply replaces the list, so a refresh does not duplicate rows.
		if(page==1){
			userList.clear();
		}
		List<UserModel> resultUserList = JsonParse.getBusinessDynamicStockList(result);
		// A short page is taken as the last: 12 items disable pull-to-load, 20 keep it on.
		if (resultUserList.size() <20) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
		userList.addAll(resultUserList);
		businessDynamicAdapter.notifyDataSetChanged();
		
	}

	@Override
	public void onRefresh() {
		// Unlike refreshData, this skips the connectivity check and passes false for isShowDialog.
		page=1;
		submitData(false);
		
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request; handler steps it back if the request fails.
		page++;
		submitData(false);
		
	}

	@Override
	public void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// Sets the refresh-time label to a fixed "just now" text.
		mListView.setRefreshTime("刚刚");

	}

}
