/*
 * Lists another user's stock holdings with price, average cost, position size and profit or loss,
 * coloured red for gains and green for losses. getView binds each StockModel into a recycled row
 * and hides the sell button when nothing can be sold. It also gives the row and both buttons a
 * fresh BtnOnClickListener. Each click opens StockDetialActivity with the model, and the buy and
 * sell buttons also pass an isBuy extra.
 */
package com.privavia.cggs.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.activity.StockDetialActivity;
import com.privavia.cggs.model.StockModel;

import java.util.List;

public class OtherUserHoldingsAdapter extends MyBaseAdapter {

	private Context mContext;
	private List<StockModel> stockList;
	private LayoutInflater inflater;
	private Resources resources;
	
	public OtherUserHoldingsAdapter(Context context ,List<StockModel> stockList){
		mContext = context;
		this.stockList = stockList;
		inflater = LayoutInflater.from(mContext);
		resources = mContext.getResources();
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_otheruser_holdings, null);
			holder = new ViewHolder();
			// line is a plain View used as a coloured strip, so it is not cast.
			holder.line = convertView.findViewById(R.id.line);
			holder.stockNameTxt = (TextView)convertView.findViewById(R.id.stockNameTxt);
			holder.stockCodeTxt = (TextView)convertView.findViewById(R.id.stockCodeTxt);
			holder.currentHoldingsTxt = (TextView)convertView.findViewById(R.id.currentHoldingsTxt);
			holder.profitOrLossMoneyTxt = (TextView)convertView.findViewById(R.id.profitOrLossMoneyTxt);
			holder.currentPriceTxt = (TextView)convertView.findViewById(R.id.currentPriceTxt);
			holder.stockAveragePriceTxt = (TextView)convertView.findViewById(R.id.stockAveragePriceTxt);
			holder.holdingsQuantityTxt = (TextView)convertView.findViewById(R.id.holdingsQuantityTxt);
			
			holder.buyBtn = (Button)convertView.findViewById(R.id.buyBtn);
			holder.sellBtn = (Button)convertView.findViewById(R.id.sellBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		StockModel stockModel = stockList.get(position);
		holder.stockNameTxt.setText(stockModel.getStockName());
		holder.stockCodeTxt.setText("("+stockModel.getStockCode()+")");
		holder.currentHoldingsTxt.setText(stockModel.getHoldPercent());
		holder.profitOrLossMoneyTxt.setText(stockModel.getProfitOrLossMoney()+"("+stockModel.getProfitOrLossPercent()+")");
		holder.currentPriceTxt.setText(stockModel.getPrice());
		holder.stockAveragePriceTxt.setText(stockModel.getStockAveragePrice());
		holder.holdingsQuantityTxt.setText(stockModel .getHoldingsNumber());
		holder.stockNameTxt.setText(stockModel.getStockName());
		holder.buyBtn.setOnClickListener(new BtnOnClickListener(position));
		holder.sellBtn.setOnClickListener(new BtnOnClickListener(position));
		// The count is compared as text, so only the exact string "0" hides sell; "0.0" keeps the
		// button visible.
		if (stockModel.getCanSellNumber().equals("0")) {
			holder.sellBtn.setVisibility(View.GONE);
		}else{
			// VISIBLE must be set explicitly because a recycled row may still be hidden from an
			// earlier stock.
			holder.sellBtn.setVisibility(View.VISIBLE);
		}
		// This overrides the profit text set above and needs a non-empty average price. If the
		// shown average starts with "-", only the amount appears; otherwise the amount is followed
		// by the percent in brackets, e.g. "12.5(3%)".
		String subPrice = holder.stockAveragePriceTxt.getText().toString().substring(0, 1);
		if(subPrice.equals("-")){
			holder.profitOrLossMoneyTxt.setText(stockModel.getProfitOrLossMoney());
		}else{
			holder.profitOrLossMoneyTxt.setText(stockModel.getProfitOrLossMoney()+"("+stockModel.getProfitOrLossPercent()+")");
		}
		
		// The sign picks the colour. A leading "-", as in "-30.00", turns the text and strip
		// green; anything else turns them red. Both are set on every bind so a recycled row never
		// keeps the old colour.
		if(stockModel.getProfitOrLossMoney().substring(0, 1).equals("-")){
			holder.profitOrLossMoneyTxt.setTextColor(resources.getColor(R.color.text_green_color));
			holder.line.setBackgroundColor(resources.getColor(R.color.text_green_color));
		}else{
			holder.profitOrLossMoneyTxt.setTextColor(resources.getColor(R.color.text_red_color));
			holder.line.setBackgroundColor(resources.getColor(R.color.text_red_color));
		}
		
		convertView.setOnClickListener(new BtnOnClickListener(position));
		return convertView;
	}

	static class ViewHolder {
		TextView stockNameTxt,stockCodeTxt,currentHoldingsTxt,profitOrLossMoneyTxt,currentPriceTxt,stockAveragePriceTxt,holdingsQuantityTxt;

		View line;
		Button buyBtn,sellBtn;
	}

	/**
	 * The three entry points differ only in isBuy: buy sends "1", sell sends "0", and a row click
	 * sends none.
	 */
	public class BtnOnClickListener implements View.OnClickListener {
		/**
		 * Captured when the listener is built, so it keeps this row's stock even after the row is
		 * rebound.
		 */
		private StockModel stockModel;
		public BtnOnClickListener(int position){
			stockModel = stockList.get(position);
		}

		@Override
		public void onClick(View v) {
			// The row view matches neither button id and falls through to default.
			switch (v.getId()) {
				case R.id.buyBtn:
					Intent buyIntent = new Intent(mContext,StockDetialActivity.class);
					// REORDER_TO_FRONT reuses a running detail screen instead of stacking another
					// copy.
					buyIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					Bundle bundle = new Bundle();
					bundle.putSerializable("stockModel", stockModel);
					buyIntent.putExtras(bundle);
					buyIntent.putExtra("isBuy", "1");
					mContext.startActivity(buyIntent);
					break;
				case R.id.sellBtn:
					Intent sellIntent = new Intent(mContext, StockDetialActivity.class);
					sellIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					Bundle bundle2 = new Bundle();
					bundle2.putSerializable("stockModel", stockModel);
					sellIntent.putExtras(bundle2);
					sellIntent.putExtra("isBuy", "0");

					mContext.startActivity(sellIntent);
					break;
				default:// 查看详细

					Intent i = new Intent(mContext, StockDetialActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					Bundle b = new Bundle();
					b.putSerializable("stockModel", stockModel);
					i.putExtras(b);
					mContext.startActivity(i);
					break;
			}
		}
	}
}
