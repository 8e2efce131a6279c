/*
 * Shows a paged feed from the latestNews action beneath a clickable advertisement image that opens
 * a web page. Pull-to-refresh and load-more set or advance the inherited page counter and call
 * submitData. resultData parses the response into userList, clearing it first on page 1, and
 * refreshes the adapter that wraps that list. The url argument set by newInstance is read into a
 * field in onCreate.
 */
package com.privavia.cggs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.activity.WebViewCommonActivity;
import com.privavia.cggs.adapter.MyStockDealRecordAdapter;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyStockDealRecordFragment extends BaseFragment {

	private DataGetTask dataTask;
	private XListView mListView;
	private MyStockDealRecordAdapter myStockDealRecordAdapter;
	private List<UserModel> userList;
	private String url;

	static MyStockDealRecordFragment newInstance(String url) {
		MyStockDealRecordFragment myStockDealRecordFragment = new MyStockDealRecordFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		myStockDealRecordFragment.setArguments(args);

		return myStockDealRecordFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Without arguments, as when the fragment is built by its plain constructor, the field
		// falls back to an empty string.
		url = args != null ? args.getString("url") : "";
		super.onCreate(savedInstanceState);
		userList = new ArrayList<UserModel>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_stock_deal_record,
				container, false);
		mListView = (XListView) view.findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		// The advert header must be added before setAdapter, the order ListView expects for header
		// views.
		addAdvertiseMent();
		myStockDealRecordAdapter = new MyStockDealRecordAdapter(getActivity(),
				userList);
		mListView.setAdapter(myStockDealRecordAdapter);
		return view;
	}

	private void addAdvertiseMent() {
		ImageView adIv = new ImageView(getActivity());
		// List rows take AbsListView layout params; the image fills the list's width and takes its
		// height from its content.
		adIv.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		adIv.setBackgroundDrawable(getActivity().getResources().getDrawable(
				R.drawable.ad_lianxun_img));
		adIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the shared web-view activity with a fixed title and page address passed as
				// extras.
				Intent intent = new Intent(getActivity(),
						WebViewCommonActivity.class);
				intent.putExtra("title", "联讯证券");
				intent.putExtra("url", "http://www.portal.example/index.php?app=csi&mod=Html&act=lxkhNews");
				getActivity().startActivity(intent);
			}
		});
		mListView.addHeaderView(adIv);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void submitData(boolean isShowDialog) {
		dataTask = new DataGetTask(getActivity(),
				"http://api.stockgame.example/index.php?app=cggs&mod=index&"
				+ "act=latestNews&device=2&p=" + page, handler, isShowDialog);
		dataTask.execute();

	}

	@Override
	public void resultData(String data) {
		if (page == 1) {
			userList.clear();
		}
		List<UserModel> resultUserList = JsonParse
				.getBusinessDynamicStockList(data);
		// A page under 20 rows is taken as the last: 9 rows disables load-more, while 20 leaves it
		// on for the next page.
		if (resultUserList.size() < 20) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
		userList.addAll(resultUserList);
		myStockDealRecordAdapter.notifyDataSetChanged();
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
	public void onLoad() {
		// Stops both indicators regardless of which one started, and stamps a fixed refresh-time
		// label.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

}
