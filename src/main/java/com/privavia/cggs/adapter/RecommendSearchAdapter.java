/*
 * Lists stocks with checkboxes for choosing search candidates and reports each tick or untick to
 * the hosting Context, which must implement SearchListener. The selection is kept in
 * isSelectedArray, keyed by the stock id parsed as an int. When a recycled row is bound, that
 * entry is read back so the checkbox matches the stock the row now shows.
 */
package com.privavia.cggs.adapter;

import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.model.StockModel;

import java.util.List;

public class RecommendSearchAdapter extends MyBaseAdapter {

	private Context mContext;
	private List<StockModel> stockList;
	private LayoutInflater inflater;
	
	private SearchListener searchListener;
	
	public RecommendSearchAdapter(Context context,List<StockModel> stockList){
		mContext = context;
		// Throws ClassCastException here if the context does not implement SearchListener.
		searchListener = (SearchListener) context;
		this.stockList = stockList;
		initMap();
		inflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * A key that is absent reads as false, so deleting a key equals unchecking it.
	 */
	public SparseBooleanArray isSelectedArray;
	private void initMap(){
		isSelectedArray = new SparseBooleanArray();
		// Seeds a false entry for each index from 0 to size-1, logging each one.
		for(int i = 0; i < stockList.size(); i++){
			   Log.i("tag","isSelectedMap"+i);
			   isSelectedArray.put(i, false);
		}
	}
	
	@Override
	public int getCount() {
		return stockList.size();
	}

	@Override
	public Object getItem(int position) {
		return stockList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_recommend_search, null);
			holder = new ViewHolder();
			holder.nameTxt = (TextView)convertView.findViewById(R.id.stockNameTxt);
			holder.codeTxt = (TextView)convertView.findViewById(R.id.stockCodeTxt);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final StockModel stockModel = stockList.get(position);
		holder.nameTxt.setText(stockModel.getStockName());
		holder.codeTxt.setText(stockModel.getStockCode());
		// The stock id must parse as an int, e.g. "600" becomes key 600; a non-numeric id throws
		// NumberFormatException.
		if(isSelectedArray.get(Integer.parseInt(stockModel.getStockId()),false)){
			
			holder.checkBox.setChecked(true);
		}else {
			holder.checkBox.setChecked(false);
		}
		
		holder.checkBox.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The CheckBox has already toggled when onClick runs, so checked means just
				// selected. A click listener does not fire when setChecked above restores state on
				// a recycled row, unlike a change listener.
				if(((CheckBox) v).isChecked()){
					isSelectedArray.put(Integer.parseInt(stockModel.getStockId()), ((CheckBox) v).isChecked());
					searchListener.addSearchStock(stockModel);
				}else{
					isSelectedArray.delete(Integer.parseInt(stockModel.getStockId()));
					searchListener.removeSearchStock(stockModel);
				}
			}
		});
		
		return convertView;
	}

	static class ViewHolder {
		TextView nameTxt,codeTxt;
		CheckBox checkBox;
	}

	public interface SearchListener {
		public void addSearchStock(StockModel stock);
		public void removeSearchStock(StockModel stock);
	}
}
