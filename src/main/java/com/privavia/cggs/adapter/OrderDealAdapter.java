/*
 * Lists pending stock orders and lets each one be cancelled or opened in the detail screen.
 * getView binds each StockOrderModel into a recycled row and puts a fresh BtnOnClickListener on
 * both the row and its cancel button. A cancel click asks for confirmation in a dialog, then posts
 * the order id in the background. The Handler from getCancelOrderHandler gets the reply, removes
 * the order from the shared stockList on code "200", and refreshes the list. Any other click opens
 * StockDetialActivity with the model.
 */
package com.privavia.cggs.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.activity.StockDetialActivity;
import com.privavia.cggs.model.StockOrderModel;
import com.privavia.cggs.util.DataPostTaskWithObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDealAdapter extends MyBaseAdapter {

	private Context mContext;
	/**
	 * Kept by reference, not copied, so a removal in the cancel handler changes the caller's list
	 * as well.
	 */
	private List<StockOrderModel> stockList;
	private LayoutInflater inflater;
	private Resources resources;
	
	public OrderDealAdapter(Context context ,List<StockOrderModel> stockList){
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
		// A row is inflated once and its child views are cached in a ViewHolder tag. A recycled
		// convertView reuses that holder, so every field below is set again on each call, or
		// another row's data would show.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_order_deal, null);
			holder = new ViewHolder();
			holder.stockNameTxt = (TextView)convertView.findViewById(R.id.stockNameTxt);
			holder.stockCodeTxt = (TextView)convertView.findViewById(R.id.stockCodeTxt);
			holder.orderTypeTxt = (TextView)convertView.findViewById(R.id.orderTypeTxt);
			holder.orderPriceTxt = (TextView)convertView.findViewById(R.id.orderPriceTxt);
			holder.stockPriceTxt = (TextView)convertView.findViewById(R.id.currentPriceTxt);
			holder.orderNumberTxt = (TextView)convertView.findViewById(R.id.orderNumberTxt);
			
			holder.cancelOrderBtn = (Button)convertView.findViewById(R.id.cancelOrderBtn);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		StockOrderModel stockOrderModel = stockList.get(position);
		holder.stockNameTxt.setText(stockOrderModel.getStockName());
		holder.stockCodeTxt.setText("("+stockOrderModel.getStockCode()+")");
		// Order type "1" shows as a buy with a red badge. Any other value shows as a sell with a
		// green badge.
		if(stockOrderModel.getOrderType().equals("1")){
			holder.orderTypeTxt.setText(resources.getString(R.string.order_buy));
			holder.orderTypeTxt.setBackgroundDrawable(resources.getDrawable(R.drawable.corners_red_bg));
		}else{
			holder.orderTypeTxt.setText(resources.getString(R.string.order_sell));
			holder.orderTypeTxt.setBackgroundDrawable(resources.getDrawable(R.drawable.corner_green_bg));
		}
		holder.orderNumberTxt.setText(stockOrderModel.getOrderNumber());
		holder.orderPriceTxt.setText(stockOrderModel.getOrderPrice());
		holder.stockPriceTxt.setText(stockOrderModel.getPrice());
		
		// Listeners are replaced on each bind because a recycled row would otherwise keep the
		// model of the position it showed before.
		holder.cancelOrderBtn.setOnClickListener(new BtnOnClickListener(position));
		convertView.setOnClickListener(new BtnOnClickListener(position));
		return convertView;
	}
	
	static class ViewHolder {
		TextView stockNameTxt,stockCodeTxt,orderTypeTxt,orderNumberTxt,orderPriceTxt,stockPriceTxt;
		Button cancelOrderBtn;
		
	}

	/**
	 * Takes the model when it is built and branches on the clicked view's id: the cancel button
	 * starts the confirmation, and any other view, such as the row itself, opens the detail
	 * screen.
	 */
	public class BtnOnClickListener implements View.OnClickListener {
		private StockOrderModel stockOrderModel;
		public BtnOnClickListener(int position){
			stockOrderModel = stockList.get(position);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancelOrderBtn:// 撤单
				
				LayoutInflater inflaterDl = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        // 得到加载view
		        View layout = inflaterDl.inflate(R.layout.dialog_follow_point, null);
		        // 创建自定义样式dialog
		        final Dialog pointDialog = new Dialog(mContext, R.style.dialogSytle);
		        // With outside touches off, the dialog closes only through its OK or cancel
		        // button.
		        pointDialog.setCanceledOnTouchOutside(false);
		        pointDialog.setContentView(layout);
		        pointDialog.show();
		        TextView pointTxt =(TextView)layout.findViewById(R.id.pointTxt);
		        Button dialogOkBtn =(Button)layout.findViewById(R.id.ok_btn);
		        Button dialogCancleBtn =(Button)layout.findViewById(R.id.cancel_btn);
				pointTxt.setText("确定撤单吗");
				dialogOkBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						pointDialog.dismiss();
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("orderId", stockOrderModel.getOrderId() ));
						// The model goes to the task along with the handler, and the handler later
						// looks for the order to remove under the key "object".
						new DataPostTaskWithObject(mContext,"http://stocks.example/index.php?app=cggs&mod=trading&act=cancelOrder&device=2", nameValuePairs,getCancelOrderHandler(),true,stockOrderModel).execute();
					}
				});
				
				dialogCancleBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						pointDialog.dismiss();
					}
				});
				break;
			default:// 查看详细

				Intent i = new Intent(mContext, StockDetialActivity.class);
				// REORDER_TO_FRONT brings a running StockDetialActivity forward instead of
				// stacking a new one.
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Bundle b = new Bundle();
				b.putSerializable("stockModel", stockOrderModel);
				i.putExtras(b);
				mContext.startActivity(i);
				break;
			}
		}
	}

	/**
	 * A new Handler is made for each request on the thread that handled the click, so
	 * handleMessage runs there and may update views. msg.obj holds the raw reply, and a null obj
	 * counts as a failure.
	 */
	private Handler getCancelOrderHandler() {
		return new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				Object data = msg.obj;
				StockOrderModel object = (StockOrderModel) msg.getData().get("object");
				if(data==null){
					Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_LONG).show();
				}else{
					try {
						JSONObject returnObject = new JSONObject(data.toString());
						// Both branches show the server's "data" text, but only code "200" removes
						// the order. A missing key throws JSONException and leads to the failure
						// toast.
						if(returnObject.getString("code").equals("200")){
							Toast.makeText(mContext, returnObject.getString("data"), Toast.LENGTH_LONG).show();
							stockList.remove(object);
						}else{
							Toast.makeText(mContext, returnObject.getString("data"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_LONG).show();
					}
				}
				// Runs for every outcome, so the list redraws even when nothing was removed.
				notifyDataSetChanged();
			}
		};
	}
}
