/*
 * Shows newly recommended stocks in a grid. submitData requests the list through DataGetTask with
 * the base fragment's handler, and resultData replaces the grid's contents with the parsed stocks.
 */
package com.privavia.cggs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.adapter.RecommendStockGridView;
import com.privavia.cggs.model.StockModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.JsonParse;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看股票-新荐好股
 */
public class RecommendStockFragment extends BaseFragment{
	
	private DataGetTask dataTask;
	
	private RecommendStockGridView recommendStockGridView;
	
	private GridView gridView;
	
	private List<StockModel> recommendStockList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created in onCreate because onCreateView hands this same list instance to the grid
		// adapter.
		recommendStockList = new ArrayList<StockModel>();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_recommend_stock, container,
				false);
		gridView=(GridView) view.findViewById(R.id.mGridView);
		recommendStockGridView=new RecommendStockGridView(getActivity(), recommendStockList);
		gridView.setAdapter(recommendStockGridView);
		return view;
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void submitData(boolean isShowDialog) {
		// The caller decides whether a progress dialog is shown.
		dataTask = new DataGetTask(getActivity(), "http://api.example/index.php?app=cggs&mod=stock&act=getNewBuyStock&device=2", handler, isShowDialog);
		dataTask.execute();
	}

	@Override
	public void onLoad() {
		
	}

	@Override
	public void resultData(String data) {
		// The list is cleared and refilled in place rather than replaced, because the adapter
		// holds this list. Each reply replaces the earlier entries instead of adding to them.
		recommendStockList.clear();
		List<StockModel> tempList = JsonParse.getSearchRecommendStockList(data);
		recommendStockList.addAll(tempList);
		recommendStockGridView.notifyDataSetChanged();
	}
	
}
