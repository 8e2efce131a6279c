/*
 * Feeds a grid of at most six recommended stocks. Each cell shows name and code on a red
 * background for a rising stock and green otherwise. Tapping a cell opens StockDetialActivity in
 * buy mode with that stock.
 */
package com.privavia.cggs.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.activity.StockDetialActivity;
import com.privavia.cggs.model.StockModel;

import java.util.List;

public class RecommendStockGridView extends MyBaseAdapter {

	private Context mContext;
	private List<StockModel> stockList;
	private LayoutInflater inflater;
	private Resources resources;
	
	public RecommendStockGridView(Context context ,List<StockModel> stockList){
		mContext = context;
		this.stockList = stockList;
		inflater = LayoutInflater.from(mContext);
		resources = mContext.getResources();
	}
	
	@Override
	public int getCount() {
		// Caps the count at six: a list of 10 gives 6 cells and a list of 4 gives 4, so only the
		// first six entries are ever bound.
		return stockList.size()<=6?stockList.size():6;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_recommend_stock, null);
			holder = new ViewHolder();
			holder.stockNameTxt = (TextView)convertView.findViewById(R.id.stockNameTxt);
			holder.stockCodeTxt = (TextView)convertView.findViewById(R.id.stockCodeTxt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final StockModel stockModel = stockList.get(position);
		holder.stockNameTxt.setText(stockModel.getStockName());
		holder.stockCodeTxt.setText(stockModel.getStockCode());
		
		// The colour is set in both branches so a recycled cell never keeps the previous stock's
		// background.
		if(stockModel .isRise()){
			convertView.setBackgroundColor(resources.getColor(R.color.text_red_color));
		}else{
			convertView.setBackgroundColor(resources.getColor(R.color.text_green_color));
		}
		
		// The anonymous listener captures the final stockModel and replaces the cell's old
		// listener on each bind.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent buyIntent = new Intent(mContext,StockDetialActivity.class);
				buyIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Bundle bundle = new Bundle();
				bundle.putSerializable("stockModel", stockModel);
				buyIntent.putExtras(bundle);	
				// Sends the same isBuy "1" extra as the holdings buy button.
				buyIntent.putExtra("isBuy", "1");
				mContext.startActivity(buyIntent);
			}
		});
		
		return convertView;
	}

	static class ViewHolder {
		TextView stockNameTxt,stockCodeTxt,stockPirceTxt;
		
	}

}
