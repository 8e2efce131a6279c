/*
 * Renders a feed of stock trades, one UserModel and its StockModel per row, using a buy layout for
 * dealType 1 and a sell layout for dealType 2. getView inflates a fresh row on every call and
 * fills whichever holder the switch created. Sell rows colour the profit by isRise and hide the
 * sell button when holdingsQuantity is "0". BtnOnClickListener captures the row's user and stock
 * when the row is bound. A tap then opens DealStockActivity with selector 1 or 2,
 * StockDetialActivity, or OtherUserMainPageActivity.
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
import com.privavia.cggs.activity.OtherUserMainPageActivity;
import com.privavia.cggs.activity.R;
import com.privavia.cggs.activity.StockDetialActivity;
import com.privavia.cggs.model.StockModel;
import com.privavia.cggs.model.UserModel;

import java.util.List;

public class BusinessDynamicAdapter extends MyBaseAdapter {

	private Context mContext;
	private List<UserModel> userList;
	private LayoutInflater inflater;
	private Resources resources;

	public BusinessDynamicAdapter(Context mContext, List<UserModel> userList) {
		this.mContext = mContext;
		this.userList = userList;
		inflater = LayoutInflater.from(this.mContext);
		Log.i("tag", "size==" + userList.size());
		resources=mContext.getResources();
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

		// The switch below sets at most one of these two holders, and the null check after it
		// picks which layout's fields to fill.
		BuyHolder buyHolder = null;
		SellHolder sellHolder = null;

		UserModel model = userList.get(position);
		final StockModel stock = model.getStockModel();
		// Integer.parseInt throws NumberFormatException if dealType is not a whole number.
		int tag = Integer.parseInt(model.getDealType());
		switch (tag) {
		case 1:
			// convertView is always replaced by a new inflation here, so the holder stored with
			// setTag is never read back by this class.
			convertView = inflater.inflate(R.layout.common_dealing_buy, null);

			buyHolder = new BuyHolder();
			buyHolder.boughtPriceTxt = (TextView) convertView.findViewById(R.id.boughtPriceTxt);
			buyHolder.boughtNumberTxt = (TextView) convertView.findViewById(R.id.boughtNumberTxt);
			buyHolder.dealTagImg = (ImageView) convertView.findViewById(R.id.dealTagImg);
			buyHolder.userNameTxt = (TextView) convertView.findViewById(R.id.userNameTxt);
			buyHolder.stockNameTxt = (TextView) convertView.findViewById(R.id.stockNameTxt);
			buyHolder.timeTxt = (TextView) convertView.findViewById(R.id.timeTxt);
			buyHolder.dateTxt = (TextView) convertView.findViewById(R.id.dateTxt);
			buyHolder.buyBtn = (Button) convertView.findViewById(R.id.buyBtn);
			buyHolder.userDealMoneyTxt = (TextView) convertView.findViewById(R.id.userDealMoneyTxt);
			convertView.setTag(buyHolder);
			break;
		case 2:
			convertView = inflater.inflate(R.layout.common_dealing_sell, null);

			sellHolder = new SellHolder();
			sellHolder.sellPriceTxt = (TextView) convertView.findViewById(R.id.sellPriceTxt);
			sellHolder.sellNumberTxt = (TextView) convertView.findViewById(R.id.sellNumberTxt);
			sellHolder.earnTxt = (TextView) convertView.findViewById(R.id.earnTxt);
			sellHolder.dealTagImg = (ImageView) convertView.findViewById(R.id.dealTagImg);
			sellHolder.userNameTxt = (TextView) convertView.findViewById(R.id.userNameTxt);
			sellHolder.stockNameTxt = (TextView) convertView.findViewById(R.id.stockNameTxt);
			sellHolder.timeTxt = (TextView) convertView.findViewById(R.id.timeTxt);
			sellHolder.dateTxt = (TextView) convertView.findViewById(R.id.dateTxt);
			sellHolder.sellBtn = (Button) convertView.findViewById(R.id.sellBtn);
			sellHolder.userDealMoneyTxt = (TextView) convertView.findViewById(R.id.userDealMoneyTxt);
			sellHolder.colorLayout=convertView.findViewById(R.id.colorLayout);
			convertView.setTag(sellHolder);
			break;
		}
		if (null != buyHolder) {
			buyHolder.boughtPriceTxt.setText(stock.getBoughtPrice());
			buyHolder.boughtNumberTxt.setText(stock.getUserDealNumber());
			buyHolder.dealTagImg.setImageResource(R.drawable.buy_tag_img);
			buyHolder.userNameTxt.setText(model.getUserName());
			// Splits dealTime by position: characters 5 to 9 go to timeTxt and everything from
			// index 11 goes to dateTxt, skipping index 10. A value shorter than 10 characters
			// throws StringIndexOutOfBoundsException. For a 19-character value, timeTxt gets 5
			// characters and dateTxt gets 8.
			buyHolder.timeTxt.setText(stock.getDealTime().substring(5, 10));
			buyHolder.dateTxt.setText(stock.getDealTime().substring(11));
			buyHolder.stockNameTxt.setText(stock.getStockName()+"("+stock.getStockCode()+")");
			buyHolder.userDealMoneyTxt.setText(stock.getUserDealMoney());
			
			// Each clickable view gets its own listener for this position, and onClick tells them
			// apart by view id.
			buyHolder.userNameTxt.setOnClickListener(new BtnOnClickListener(position));
			buyHolder.stockNameTxt.setOnClickListener(new BtnOnClickListener(position));
			buyHolder.buyBtn.setOnClickListener(new BtnOnClickListener(position));
		} else {
			sellHolder.sellPriceTxt.setText(stock.getSoldPrice());
			sellHolder.sellNumberTxt.setText(stock.getUserDealNumber());
			sellHolder.earnTxt.setText(stock.getProfitOrLossMoney()+"("+stock.getProfitOrLossPercent()+")");
			sellHolder.dealTagImg.setImageResource(R.drawable.sell_tag_img_white);
			// Red when isRise is true and green otherwise; colorLayout's background gets the same
			// colour as the profit text.
			sellHolder.earnTxt.setTextColor(stock.isRise()?resources.getColor(R.color.text_red_color):resources.getColor(R.color.text_green_color));
			sellHolder.colorLayout.setBackgroundColor(stock.isRise()?resources.getColor(R.color.text_red_color):resources.getColor(R.color.text_green_color));
			sellHolder.userNameTxt.setText(model.getUserName());
			sellHolder.timeTxt.setText(stock.getDealTime().substring(5, 10));
			sellHolder.dateTxt.setText(stock.getDealTime().substring(11));
			sellHolder.stockNameTxt.setText(stock.getStockName()+"("+stock.getStockCode()+")");
			sellHolder.userDealMoneyTxt.setText(stock.getUserDealMoney());
			
			sellHolder.userNameTxt.setOnClickListener(new BtnOnClickListener(position));
			sellHolder.stockNameTxt.setOnClickListener(new BtnOnClickListener(position));
			sellHolder.sellBtn.setOnClickListener(new BtnOnClickListener(position));
			
			// Only the exact string "0" hides the button. Any other text, such as "0.0", keeps it
			// visible.
			if(model.getHoldingsQuantity().equals("0")){
				sellHolder.sellBtn.setVisibility(View.GONE);
			}else{
				sellHolder.sellBtn.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	public class BuyHolder {
		TextView boughtPriceTxt;
		TextView boughtNumberTxt;
		ImageView dealTagImg;
		TextView userNameTxt;
		TextView stockNameTxt;
		TextView timeTxt;
		TextView dateTxt;
		Button buyBtn;
		Button sellBtn;
		TextView userDealMoneyTxt;
		TextView earnTxt;
	}

	/**
	 * colorLayout is kept as a plain View because only its background colour is set.
	 */
	public class SellHolder {
		TextView sellPriceTxt;
		TextView sellNumberTxt;
		ImageView dealTagImg;
		TextView userNameTxt;
		TextView stockNameTxt;
		TextView timeTxt;
		TextView dateTxt;
		Button buyBtn;
		Button sellBtn;
		TextView userDealMoneyTxt;
		TextView earnTxt;
		View colorLayout;
	}
	
	/**
	 * Reads the models at construction, so a tap opens whatever sat at this position when the row
	 * was bound.
	 */
	public class BtnOnClickListener implements View.OnClickListener {

		private StockModel stockModel;
		private UserModel userModel;
		
		public BtnOnClickListener(int position) {
			stockModel = userList.get(position).getStockModel();
			userModel = userList.get(position);
		}

		@Override
		public void onClick(View v) {
			// The buy and sell buttons open the same DealStockActivity with the serialized
			// StockModel and differ only in the selector extra, 1 or 2.
			if (v.getId() == R.id.buyBtn) {
				Intent intent = new Intent(mContext, DealStockActivity.class);
				intent.putExtra("selector", 1);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Bundle bundle = new Bundle();
				bundle.putSerializable("stockModel", stockModel);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}else if (v.getId() == R.id.sellBtn) {
				Intent intent = new Intent(mContext, DealStockActivity.class);
				intent.putExtra("selector", 2);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Bundle bundle = new Bundle();
				bundle.putSerializable("stockModel", stockModel);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}else if(v.getId()==R.id.stockNameTxt){
			
				// Tapping the stock name opens the detail screen with the same StockModel.
				Intent intent = new Intent(mContext, StockDetialActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Bundle bundle = new Bundle();
				bundle.putSerializable("stockModel", stockModel);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				
			}else if(v.getId()==R.id.userNameTxt){
			
				// Tapping the user name passes the user's id and name. Unlike the other three
				// branches, this intent sets no REORDER_TO_FRONT flag.
				Intent intent = new Intent(mContext, OtherUserMainPageActivity.class);
				intent.putExtra("userId",userModel.getId());//用户Id
				intent.putExtra("userName",userModel.getUserName());//用户昵称
				mContext.startActivity(intent);
			}
		}

	}
}
