/*
 * Shows a list of StockModel entries as rows with the stock name and code, and opens
 * StockDetialActivity for the tapped stock. getView reuses recycled rows through a ViewHolder kept
 * as the row's tag. The constructor keeps the caller's list itself, so after changing that list
 * the caller has to call notifyDataSetChanged before the rows match it.
 */
package com.privavia.cggs.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.activity.StockDetialActivity;
import com.privavia.cggs.model.StockModel;

import java.util.List;

public class SearchStockAdapter extends MyBaseAdapter{
	
	private Context mContext;
	private List<StockModel> stockList;
	private LayoutInflater inflater;
	
	public SearchStockAdapter(Context mContext, List<StockModel> stockList) {
		super();
		this.mContext = mContext;
		this.stockList = stockList;
		inflater = LayoutInflater.from(mContext);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder	=	null;
		// Views are inflated and looked up only when no recycled row is passed in. A recycled row
		// already carries its ViewHolder as its tag, so the findViewById lookups run once per row
		// view rather than once per bind.
		if(convertView	==	null){
			convertView	=	inflater.inflate(R.layout.adapter_search_stock, null);
			holder	=	new ViewHolder();
			holder.nameTxt	=	(TextView) convertView.findViewById(R.id.stockNameTxt);
			holder.codeTxt	=	(TextView) convertView.findViewById(R.id.stockCodeTxt);
			holder.operateCheckBox	=	(CheckBox) convertView.findViewById(R.id.operate_checkBox);
			convertView.setTag(holder);
		} else {
			holder	=	(ViewHolder) convertView.getTag();
		}
		
		// This is final so the anonymous listener can capture it. A new listener is set on every
		// bind, so a recycled row opens the stock it now shows, not the one it showed before.
		final	StockModel stockModel	=	stockList.get(position);
		holder.nameTxt.setText(stockModel.getStockName());
		holder.codeTxt.setText(stockModel.getStockCode());
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent	intent	=	new Intent(mContext, StockDetialActivity.class);
				// REORDER_TO_FRONT brings an existing StockDetialActivity in the task to the front
				// instead of starting a second one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Bundle	bundle	=	new Bundle();
				bundle.putSerializable("stockModel", stockModel);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	static class ViewHolder{
		TextView nameTxt;
		TextView codeTxt;
		CheckBox	operateCheckBox;
	}

}
