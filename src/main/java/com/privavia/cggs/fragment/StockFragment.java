/*
 * Shows a paged list of stocks fetched with GET requests to the stocklist action, and opens the
 * search screen from a header button. The page number is appended to the URL as p. Refresh sets it
 * to 1 and load-more adds one before each request. resultData replaces the list on page 1, appends
 * otherwise, and keeps pull-to-load on only while replies come back with 20 or more stocks.
 */
package com.privavia.cggs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.activity.SearchActivity;
import com.privavia.cggs.adapter.StockListAdapter;
import com.privavia.cggs.model.StockModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class StockFragment extends BaseFragment implements OnClickListener {
	private XListView mListView;
	private List<StockModel> stockList;
	private StockListAdapter stockListAdapter;
	private DataGetTask dataTask;
	private ImageButton searchBtn;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contactsLayout = inflater.inflate(R.layout.fragment_stock,container, false);

		mListView = (XListView) contactsLayout.findViewById(R.id.xListView);
		searchBtn = (ImageButton) contactsLayout.findViewById(R.id.search_btn);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		searchBtn.setOnClickListener(this);
		// Made here, so every new view starts with an empty list and an adapter bound to it.
		stockList = new ArrayList<StockModel>();
		stockListAdapter = new StockListAdapter(getActivity(), stockList);
		mListView.setAdapter(stockListAdapter);

		return contactsLayout;
	}

	/**
	 * Appends ten models with fixed field values and does not notify the adapter, so the rows
	 * appear only after the next notifyDataSetChanged.
	 */
	void testData() {
		for (int i = 0; i < 10; i++) {
			StockModel stockModel = new StockModel();
			stockModel.setChangePercent("1");
			stockModel.setChangePrice("2");
			stockModel.setPrice("3");
			stockModel.setStockCode("4");
			stockModel.setStockName("5");
			stockList.add(stockModel);
		}
	}

	@Override
	public void submitData(boolean isShowDialog) {
		dataTask = new DataGetTask(getActivity(),
				"http://stocks.example/index.php?app=cggs&mod=stock&act=stocklist&device=2&p=" + page,
				handler, isShowDialog);
		dataTask.execute();
	}

	@Override
	public void resultData(String data) {
		// Any page other than 1 is added after the rows already shown.
		if (page == 1) {
			stockList.clear();
		}
		List<StockModel> resultStockList = JsonParse.getStockList(data);
		// Same page-size rule as elsewhere: a reply of 9 stocks switches load-more off until a
		// reply of 20 or more turns it back on.
		if (resultStockList.size() < 20) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}

		stockList.addAll(resultStockList);
		stockListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			Intent intent=new Intent(getActivity(), SearchActivity.class);
			// With SINGLE_TOP, a SearchActivity already on top of the task is reused instead of
			// stacked again.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}

}
