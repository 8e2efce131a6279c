/*
 * Lists stock deal records, one UserModel per row, whose StockModel carries the deal. Deal type 1
 * gets a buy layout and type 2 a sell layout with profit coloring. getView inflates a fresh row on
 * each call, fills the matching holder, and attaches BtnOnClickListener instances to the stock
 * name and the buy and sell buttons. Each listener captures the row's StockModel at bind time and
 * routes by view id: buy and sell open DealStockActivity with selector 1 or 2, and the stock name
 * opens StockDetialActivity.
 */
package com.privavia.cggs.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavia.cggs.activity.DealStockActivity;
import com.privavia.cggs.activity.R;
import com.privavia.cggs.activity.StockDetialActivity;
import com.privavia.cggs.model.StockModel;
import com.privavia.cggs.model.UserModel;

import java.util.List;

public class MyStockDealRecordAdapter extends MyBaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;

	private List<UserModel> userList;
	private Resources resources;

	public MyStockDealRecordAdapter(Context context, List<UserModel> list) {
		mContext = context;
		userList = list;
		inflater = LayoutInflater.from(mContext);
		// Logs how many records the adapter was given.
		Log.i("tag", "size==" + list.size());
		resources = mContext.getResources();
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// view starts as convertView, but both switch cases replace it with a newly inflated
		// layout. Recycled rows are therefore never reused, so a buy layout is never rebound to a
		// sell record or the other way round.
		View view = convertView;

		UserModel userModel = userList.get(position);
		StockModel stockModel = userModel.getStockModel();

		BuyHolder buyHolder = null;
		SellHolder sellHolder = null;
		// The deal type is stored as text. Integer.parseInt throws NumberFormatException for
		// non-numeric text, so the field must hold "1" or "2".
		int dealType = Integer.parseInt(userModel.getDealType());
		switch (dealType) {
		// Builds the buy layout and its holder; the tag is set for consistency, though views are
		// not reused.
		case 1:// 买入
			view = inflater.inflate(R.layout.common_deal_buy, null);
			buyHolder = new BuyHolder();
			buyHolder.boughtPriceTxt = (TextView) view
					.findViewById(R.id.boughtPriceTxt);
			buyHolder.boughtNumberTxt = (TextView) view
					.findViewById(R.id.boughtNumberTxt);
			buyHolder.dealTagImg = (ImageView) view
					.findViewById(R.id.dealTagImg);
			buyHolder.userNameTxt = (TextView) view
					.findViewById(R.id.userNameTxt);
			buyHolder.stockNameTxt = (TextView) view
					.findViewById(R.id.stockNameTxt);
			buyHolder.timeTxt = (TextView) view.findViewById(R.id.timeTxt);
			buyHolder.dateTxt = (TextView) view.findViewById(R.id.dateTxt);
			buyHolder.buyBtn = (Button) view.findViewById(R.id.buyBtn);
			buyHolder.sellBtn = (Button) view.findViewById(R.id.sellBtn);
			buyHolder.userDealMoneyTxt = (TextView) view
					.findViewById(R.id.userDealMoneyTxt);
			view.setTag(buyHolder);

			break;
		case 2:// 卖出
			// The sell layout adds earnTxt and colorLayout, which the sell branch below colors by
			// rise or fall.
			view = inflater.inflate(R.layout.common_deal_sell, null);
			sellHolder = new SellHolder();
			sellHolder.sellPriceTxt = (TextView) view
					.findViewById(R.id.sellPriceTxt);
			sellHolder.sellNumberTxt = (TextView) view
					.findViewById(R.id.sellNumberTxt);
			sellHolder.earnTxt = (TextView) view.findViewById(R.id.earnTxt);
			sellHolder.dealTagImg = (ImageView) view
					.findViewById(R.id.dealTagImg);
			sellHolder.userNameTxt = (TextView) view
					.findViewById(R.id.userNameTxt);
			sellHolder.stockNameTxt = (TextView) view
					.findViewById(R.id.stockNameTxt);
			sellHolder.timeTxt = (TextView) view.findViewById(R.id.timeTxt);
			sellHolder.dateTxt = (TextView) view.findViewById(R.id.dateTxt);
			sellHolder.buyBtn = (Button) view.findViewById(R.id.buyBtn);
			sellHolder.sellBtn = (Button) view.findViewById(R.id.sellBtn);
			sellHolder.userDealMoneyTxt = (TextView) view
					.findViewById(R.id.userDealMoneyTxt);
			sellHolder.colorLayout = view.findViewById(R.id.colorLayout);
			view.setTag(sellHolder);

			break;
		}
		// 买入详情
		if (buyHolder != null) {
			buyHolder.boughtPriceTxt.setText(stockModel.getBoughtPrice());
			buyHolder.boughtNumberTxt.setText(stockModel.getUserDealNumber());
			buyHolder.dealTagImg.setImageResource(R.drawable.buy_tag_img);
			buyHolder.userNameTxt.setText(userModel.getUserName());
			// Splits the deal time string by index. Characters 5 to 9 go to timeTxt, and
			// everything from index 11 goes to dateTxt. Text shorter than 11 characters makes
			// substring throw StringIndexOutOfBoundsException.
			buyHolder.timeTxt.setText(stockModel.getDealTime()
					.substring(5, 10));
			buyHolder.dateTxt.setText(stockModel.getDealTime().substring(11));
			buyHolder.stockNameTxt.setText(stockModel.getStockName() + "("
					+ stockModel.getStockCode() + ")");
			buyHolder.userDealMoneyTxt.setText(stockModel.getUserDealMoney());

			// The stock name's id is neither buy nor sell, so its listener falls to the
			// detail-page branch.
			buyHolder.stockNameTxt
					.setOnClickListener(new BtnOnClickListener(position));
			buyHolder.buyBtn.setOnClickListener(new BtnOnClickListener(
					position));
			buyHolder.sellBtn.setOnClickListener(new BtnOnClickListener(
					position));

			// The sell button depends on the user's current holdings, not on this deal's quantity.
			// INVISIBLE keeps its space, so the row layout does not shift when the button is
			// hidden.
			if (userModel.getHoldingsQuantity().equals("0")) {
				buyHolder.sellBtn.setVisibility(View.INVISIBLE);
			} else {
				buyHolder.sellBtn.setVisibility(View.VISIBLE);
			}
		} else {// 卖出详情
			sellHolder.sellPriceTxt.setText(stockModel.getSoldPrice());
			sellHolder.sellNumberTxt.setText(stockModel.getUserDealNumber());
			sellHolder.earnTxt.setText(stockModel.getProfitOrLossMoney() + "("
					+ stockModel.getProfitOrLossPercent() + ")");
			sellHolder.dealTagImg
					.setImageResource(R.drawable.sell_tag_img_white);
			// isRise picks red for a rise and green otherwise; the same choice colors the
			// background strip so the two always agree.
			sellHolder.earnTxt
					.setTextColor(stockModel.isRise() ? resources
							.getColor(R.color.text_red_color) : resources
							.getColor(R.color.text_green_color));
			sellHolder.colorLayout
					.setBackgroundColor(stockModel.isRise() ? resources
							.getColor(R.color.text_red_color) : resources
							.getColor(R.color.text_green_color));
			sellHolder.userNameTxt.setText(userModel.getUserName());
			sellHolder.timeTxt.setText(stockModel.getDealTime()
					.substring(5, 10));
			sellHolder.dateTxt.setText(stockModel.getDealTime().substring(11));
			sellHolder.stockNameTxt.setText(stockModel.getStockName() + "("
					+ stockModel.getStockCode() + ")");
			sellHolder.userDealMoneyTxt.setText(stockModel.getUserDealMoney());

			sellHolder.stockNameTxt
					.setOnClickListener(new BtnOnClickListener(position));
			sellHolder.buyBtn.setOnClickListener(new BtnOnClickListener(
					position));
			sellHolder.sellBtn.setOnClickListener(new BtnOnClickListener(
					position));

			if (userModel.getHoldingsQuantity().equals("0")) {
				sellHolder.sellBtn.setVisibility(View.INVISIBLE);
			} else {
				sellHolder.sellBtn.setVisibility(View.VISIBLE);
			}
		}

		return view;
	}

	/**
	 * Child views of the sell layout. colorLayout has no counterpart in BuyHolder because only
	 * sell rows color a background.
	 */
	public class SellHolder {
		TextView sellPriceTxt, sellNumberTxt, earnTxt, userNameTxt,
				stockNameTxt, timeTxt, dateTxt, userDealMoneyTxt;
		Button buyBtn, sellBtn;
		ImageView dealTagImg;
		View colorLayout;
	}

	public class BuyHolder {
		TextView boughtPriceTxt, boughtNumberTxt, userNameTxt,
				stockNameTxt, timeTxt, dateTxt, earnTxt, userDealMoneyTxt;
		Button buyBtn, sellBtn;
		ImageView dealTagImg;
	}

	public class BtnOnClickListener implements View.OnClickListener {

		private StockModel stockModel;

		public BtnOnClickListener(int position) {
			// Captures the StockModel of the record at this position when the row is bound, not
			// when it is clicked.
			stockModel = userList.get(position).getStockModel();
		}

		@Override
		public void onClick(View v) {

			// All three branches pass the captured StockModel as a serializable extra and use
			// FLAG_ACTIVITY_REORDER_TO_FRONT, which reuses an existing instance of the target
			// activity in the task. selector 1 asks DealStockActivity for a buy and 2 for a sell.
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
