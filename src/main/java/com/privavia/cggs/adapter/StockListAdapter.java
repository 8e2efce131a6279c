/*
 * Shows a list of StockModel entries as quote rows with name, code, price, change percent and
 * change amount, coloured red or green by whether the stock rose. getView binds each row through a
 * ViewHolder cached in the row's tag. A tap opens StockDetialActivity with that stock serialized
 * under "stockModel". The constructor keeps the caller's list itself, so changes to that list need
 * notifyDataSetChanged.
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

public class StockListAdapter extends MyBaseAdapter{
	
	private Context mContext;
	private List<StockModel> stockList;
	private LayoutInflater inflater;
	private	Resources	resources;
	
	public StockListAdapter(Context mContext, List<StockModel> stockList) {
		super();
		this.mContext = mContext;
		this.stockList = stockList;
		inflater = LayoutInflater.from(mContext);
		resources	=	mContext.getResources();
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
		// Inflation and the five view lookups happen only for a new row. A recycled row gets its
		// holder back from the tag.
		if(convertView	==	null){
			convertView	=	inflater.inflate(R.layout.adapter_stock_list, null);
			holder	=	new ViewHolder();
			holder.nameTxt	=	(TextView) convertView.findViewById(R.id.stockNameTxt);
			holder.codeTxt	=	(TextView) convertView.findViewById(R.id.stockCodeTxt);
			
			holder.priceTxt	=	(TextView) convertView.findViewById(R.id.new_priceTxt);
			holder.changePercentTxt	=	(TextView) convertView.findViewById(R.id.change_percentTxt);
			holder.changePriceTxt	=	(TextView) convertView.findViewById(R.id.change_priceTxt);
			convertView.setTag(holder);
		} else {
			holder	=	(ViewHolder) convertView.getTag();
		}
		
		// This is final so the click listener below can capture it. The listener is replaced on
		// each bind, so a recycled row opens the stock it now shows.
		final	StockModel	stockModel	=	stockList.get(position);
		holder.nameTxt.setText(stockModel.getStockName());
		// The code is shown in parentheses, for example "(600000)".
		holder.codeTxt.setText("("+stockModel.getStockCode()+")");
		holder.priceTxt.setText(stockModel.getPrice());
		holder.changePercentTxt.setText(stockModel.getChangePercent());
		holder.changePriceTxt.setText(stockModel.getChangePrice());
		
		// Both branches set all three colours, so a recycled row never keeps the previous stock's
		// colour. The change percent gets a coloured background, while price and change amount get
		// coloured text.
		if(stockModel.isRise()){
			holder.priceTxt.setTextColor(resources.getColor(R.color.text_red_color));
			holder.changePriceTxt.setTextColor(resources.getColor(R.color.text_red_color));
			holder.changePercentTxt.setBackgroundColor(resources.getColor(R.color.text_red_color));
		} else {
			holder.priceTxt.setTextColor(resources.getColor(R.color.text_green_color));
			holder.changePriceTxt.setTextColor(resources.getColor(R.color.text_green_color));
			holder.changePercentTxt.setBackgroundColor(resources.getColor(R.color.text_green_color));
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent	intent	=	new	Intent(mContext, StockDetialActivity.class);
				// REORDER_TO_FRONT brings an existing StockDetialActivity forward instead of
				// stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Bundle	b	=	new	Bundle();
				b.putSerializable("stockModel", stockModel);
				intent.putExtras(b);
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	static class ViewHolder{
		TextView nameTxt;
		TextView codeTxt;
		
		TextView	priceTxt;
		TextView	changePercentTxt;
		TextView	changePriceTxt;
	}

}
