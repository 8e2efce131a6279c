/*
 * Shows the user's stock holdings, one row per StockModel, with profit or loss colored red or
 * green by its sign. getView binds a row through a cached ViewHolder and attaches a new
 * BtnOnClickListener to the buy button, the sell button and the row itself; each listener captures
 * the model at bind time. onClick picks the target by view id: buy and sell open DealStockActivity
 * with selector 1 or 2, and anything else opens StockDetialActivity. Every target receives the
 * model as a serializable extra.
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

import com.privavia.cggs.activity.DealStockActivity;
import com.privavia.cggs.activity.R;
import com.privavia.cggs.activity.StockDetialActivity;
import com.privavia.cggs.model.StockModel;

import java.util.List;

public class MyInvestMentAdapter extends MyBaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<StockModel> stockList;
	private Resources resources;

	public MyInvestMentAdapter(Context context, List<StockModel> list) {
		mContext = context;
		stockList = list;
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
		ViewHolder viewHolder;
		// Recycled rows keep their previous visibility and colors, which is why the code below
		// sets the sell button's visibility and the colors in both branches rather than only when
		// they change.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_my_investment, null);
			viewHolder = new ViewHolder();
			viewHolder.line = convertView.findViewById(R.id.line);
			viewHolder.stockNameTxt = (TextView) convertView
					.findViewById(R.id.stockNameTxt);
			viewHolder.stockCodeTxt = (TextView) convertView
					.findViewById(R.id.stockCodeTxt);
			viewHolder.currentHoldingsTxt = (TextView) convertView
					.findViewById(R.id.currentHoldingsTxt);
			viewHolder.profitOrLossMoneyTxt = (TextView) convertView
					.findViewById(R.id.profitOrLossMoneyTxt);
			viewHolder.currentPriceTxt = (TextView) convertView
					.findViewById(R.id.currentPriceTxt);

			viewHolder.stockAveragePriceTxt = (TextView) convertView
					.findViewById(R.id.stockAveragePriceTxt);
			viewHolder.holdingsQuantityTxt = (TextView) convertView
					.findViewById(R.id.holdingsQuantityTxt);

			viewHolder.buyBtn = (Button) convertView.findViewById(R.id.buyBtn);
			viewHolder.sellBtn = (Button) convertView
					.findViewById(R.id.sellBtn);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		StockModel stockModel = stockList.get(position);

		viewHolder.stockNameTxt.setText(stockModel.getStockName());
		viewHolder.stockCodeTxt.setText("(" + stockModel.getStockCode() + ")");
		viewHolder.currentHoldingsTxt.setText(stockModel.getHoldPercent());
		// Price and change percent are joined as "price(percent)" in one view.
		viewHolder.currentPriceTxt.setText(stockModel.getPrice() + "("
				+ stockModel.getChangePercent() + ")");

		viewHolder.stockAveragePriceTxt.setText(stockModel
				.getStockAveragePrice());
		viewHolder.holdingsQuantityTxt.setText(stockModel.getHoldingsNumber());

		viewHolder.buyBtn.setOnClickListener(new BtnOnClickListener(position));
		viewHolder.sellBtn.setOnClickListener(new BtnOnClickListener(position));
		// The sell button is GONE, taking no space, when the sellable count is the text "0". The
		// test compares strings, not numbers.
		if (stockModel.getCanSellNumber().equals("0")) {
			viewHolder.sellBtn.setVisibility(View.GONE);
		} else {
			viewHolder.sellBtn.setVisibility(View.VISIBLE);
		}

		// Reads the first character of the average-price text set just above. A leading '-' shows
		// the profit amount alone; any other first character appends the percent, giving
		// "amount(percent)".
		if (viewHolder.stockAveragePriceTxt.getText().toString()
				.substring(0, 1).equals("-")) {
			viewHolder.profitOrLossMoneyTxt.setText(stockModel
					.getProfitOrLossMoney());
		} else {
			viewHolder.profitOrLossMoneyTxt.setText(stockModel
					.getProfitOrLossMoney()
					+ "("
					+ stockModel.getProfitOrLossPercent()
					+ ")");
		}

		// Only the first character of the profit text decides. "-12.50" paints the text and the
		// line green, while "8.30" or "0.00" paints both red.
		if (!stockModel.getProfitOrLossMoney().substring(0, 1).equals("-")) {// 如果是负数，则颜色为绿色（跌）
			viewHolder.profitOrLossMoneyTxt.setTextColor(resources
					.getColor(R.color.text_red_color));
			viewHolder.line.setBackgroundColor(resources
					.getColor(R.color.text_red_color));
		} else {
			viewHolder.profitOrLossMoneyTxt.setTextColor(resources
					.getColor(R.color.text_green_color));
			viewHolder.line.setBackgroundColor(resources
					.getColor(R.color.text_green_color));
		}

		// The row's id matches neither button, so clicking the row itself opens the detail page.
		convertView.setOnClickListener(new BtnOnClickListener(position));
		return convertView;
	}

	class ViewHolder {
		View line;
		TextView stockNameTxt, currentHoldingsTxt, profitOrLossMoneyTxt,
				currentPriceTxt, stockAveragePriceTxt, stockCodeTxt,
				holdingsQuantityTxt;
		Button buyBtn, sellBtn;

	}

	public class BtnOnClickListener implements View.OnClickListener {

		/**
		 * Taken from stockList at construction, so a click uses the model that was bound to the
		 * row, not whatever sits at that index later.
		 */
		private StockModel stockModel;

		public BtnOnClickListener(int position) {
			stockModel = stockList.get(position);
		}

		@Override
		public void onClick(View v) {

			// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing DealStockActivity in the task to
			// the front instead of stacking a new one. selector tells it which trade to set up: 1
			// for this branch, 2 for the sell branch.
			if (v.getId() == R.id.buyBtn) {// 如果是点击了购买股票
				Intent buyIntent = new Intent(mContext,
						DealStockActivity.class);
				buyIntent.putExtra("selector", 1);
				buyIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("stockModel", stockModel);
				buyIntent.putExtras(mBundle);
				mContext.startActivity(buyIntent);
			} else if (v.getId() == R.id.sellBtn) {// 点击了卖出股票
				Intent sellIntent = new Intent(mContext,
						DealStockActivity.class);
				sellIntent.putExtra("selector", 2);
				sellIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("stockModel", stockModel);
				sellIntent.putExtras(mBundle);
				mContext.startActivity(sellIntent);
			} else {// 进入股票详情
				Intent stockdetialIntent = new Intent(mContext,
						StockDetialActivity.class);
				stockdetialIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("stockModel", stockModel);
				stockdetialIntent.putExtras(mBundle);
				mContext.startActivity(stockdetialIntent);
			}
		}
	}

}
