/*
 * Runs a sell-order screen for one held stock. The stock model arrives through fragment arguments
 * and names the stock at once. A server trading-info response then replaces the model and sets the
 * price limits and the sellable quantity. A seek bar and the quantity field drive each other in
 * percent steps of that quantity, and the price field keeps at most two decimals. The sell button
 * checks quantity, price range and model, and asks for confirmation before posting the order. A
 * success reply opens a share screen, broadcasts a refresh and closes the activity.
 */
package com.privavia.cggs.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.activity.WebViewCommonActivity;
import com.privavia.cggs.activity.wxapi.WXEntryActivity;
import com.privavia.cggs.model.StockModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.DataPostTask;
import com.privavia.cggs.util.JsonParse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, so onClick dispatches on view id for the title, refresh, sell
 * and promo views.
 */
public class SellStockFragment extends BaseFragment implements OnClickListener{
	private TextView titleTxt,stockNameTxt;
	private Button sellBtn;
	private SeekBar seekBar;
	private TextView seekBarTxt;
	private Resources resources;
	private StockModel stockModel;
	private EditText sellPriceEdt,numberEdt,contentEdt;
	private TextView stockPriceTxt,changePercentTxt,selectMoneyTxt,riseStopPriceTxt,dropStopPriceTxt,canSellNumberTxt,
					 ad_lianXun_Txt,ad_lianXun_Txt2,ad_lianXun_Txt3,ad_lianXun_Txt4,ad_lianXun_Txt5;
	private ImageButton refreshBtn;
	private Dialog dialog;
	private TextView pointTxt;
	/**
	 * Price limits from the last response, used to validate the typed price; empty server values
	 * become 0.
	 */
	private float riseStopPrice,dropStopPrice;
	/**
	 * Half the seek bar thumb's bitmap width in pixels, used for thumb offset, padding and label
	 * placement.
	 */
	private int  seekBarThumWidth;
	/**
	 * Sellable share count from the response field sellNum; 0 until the first response arrives,
	 * and it caps the quantity field and scales the seek bar.
	 */
	private int maxDealNumber;
	/**
	 * Puts the model in the arguments bundle, which Android restores when it recreates a fragment;
	 * StockModel must therefore be Serializable.
	 */
	public static SellStockFragment newInstance(StockModel stockModel){
		SellStockFragment sellStockFragment = new SellStockFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("stockModel", stockModel);
		sellStockFragment.setArguments(bundle);
		return sellStockFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		stockModel = bundle!=null?(StockModel)bundle.getSerializable("stockModel"):null;
		resources = getResources();
		// Decodes the thumb drawable only to measure it, then recycles the bitmap at once.
		Bitmap ic_scrubber_control_focused_dis= BitmapFactory.decodeResource(resources, R.drawable.scrubber_control_focused_holo);  
		seekBarThumWidth = ic_scrubber_control_focused_dis.getWidth()/2;
		ic_scrubber_control_focused_dis.recycle(); 
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sell_stock, container, false);
		seekBar = (SeekBar) view.findViewById(R.id.seekbar);
		// Offset and side padding both equal half the thumb, so the thumb centre can reach both
		// ends and the track width used in onProgressChanged is the view width minus one thumb.
		seekBar.setThumbOffset(seekBarThumWidth);
		seekBar.setPadding(seekBarThumWidth, 0, seekBarThumWidth, 0);
		seekBarTxt = (TextView) view.findViewById(R.id.seekBarTxt);
		seekBar.setOnSeekBarChangeListener(mSeekBarChange);
		sellBtn = (Button) view.findViewById(R.id.sellBtn);
		titleTxt = (TextView) view.findViewById(R.id.titleTxt);
		refreshBtn = (ImageButton) view.findViewById(R.id.refreshBtn);
		stockNameTxt = (TextView) view.findViewById(R.id.stockNameTxt);
		stockPriceTxt = (TextView) view.findViewById(R.id.stockPriceTxt);
		changePercentTxt = (TextView) view.findViewById(R.id.changePercentTxt);
		riseStopPriceTxt = (TextView) view.findViewById(R.id.riseStopPriceTxt);
		dropStopPriceTxt = (TextView) view.findViewById(R.id.dropStopPriceTxt);
		sellPriceEdt = (EditText) view.findViewById(R.id.sellPriceEdt);
		numberEdt = (EditText) view.findViewById(R.id.numberEdt);
		contentEdt = (EditText) view.findViewById(R.id.contentEdt);
		canSellNumberTxt = (TextView) view.findViewById(R.id.canSellNumberTxt);
		selectMoneyTxt = (TextView) view.findViewById(R.id.selectMoneyTxt);
		ad_lianXun_Txt = (TextView) view.findViewById(R.id.ad_lianXun_Txt);
		ad_lianXun_Txt2 = (TextView) view.findViewById(R.id.ad_lianXun_Txt2);
		ad_lianXun_Txt3 = (TextView) view.findViewById(R.id.ad_lianXun_Txt3);
		ad_lianXun_Txt4 = (TextView) view.findViewById(R.id.ad_lianXun_Txt4);
		ad_lianXun_Txt5 = (TextView) view.findViewById(R.id.ad_lianXun_Txt5);
		titleTxt.setOnClickListener(this);
		refreshBtn.setOnClickListener(this);
		sellBtn.setOnClickListener(this);
		// Dereferences the argument model, so newInstance must have been given a non-null model.
		initData(stockModel);
		initAdTextView();
		return view;
	}
	/**
	 * Sets the promo texts and underlines the last one; all five views open the same web page in
	 * onClick.
	 */
	private void initAdTextView() {
		ad_lianXun_Txt.setText("万三佣金，极速开户");
		ad_lianXun_Txt2.setText("还送200脉搏币");
		ad_lianXun_Txt4.setText("没错就是这么任性");
		ad_lianXun_Txt5.setText("更多详情");
		ad_lianXun_Txt5.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		ad_lianXun_Txt.setOnClickListener(this);
		ad_lianXun_Txt5.setOnClickListener(this);
		ad_lianXun_Txt2.setOnClickListener(this);
		ad_lianXun_Txt3.setOnClickListener(this);
		ad_lianXun_Txt4.setOnClickListener(this);
	}


	private void initData(final StockModel stockModel) {
		stockNameTxt.setText(stockModel.getStockName());
		sellPriceEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable edt) {
				String temp = edt.toString();
		        int posDot = temp.indexOf(".");
		        // No dot, or a leading dot, leaves the text untouched.
		        if (posDot <= 0)return;
		        // Removes the third decimal as it is typed: "12.345" has posDot 2 and length 6,
		        // 6-2-1=3, so delete(5,6) gives "12.34".
		        if (temp.length() - posDot - 1 > 2) {
		            edt.delete(posDot + 3, posDot + 4);
		        }
			}
		});
		numberEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The label above the thumb mirrors the quantity field text.
				seekBarTxt.setText(numberEdt.getText().toString());
				if(s.toString().equals("")){
					seekBar.setProgress(0);
				}else{
					// setText re-enters this watcher with the new text, so "007" becomes "07" and
					// then "7" over two passes.
					if(s.toString().length()>1&&s.toString().substring(0, 1).equals("0")){
						numberEdt.setText(s.toString().substring(1));
					}
					// Clamping also re-enters the watcher with the capped value.
					if(Integer.parseInt(s.toString())>maxDealNumber){
						numberEdt.setText(String.valueOf(maxDealNumber));
					}
					numberEdt.setSelection(numberEdt.getText().length());
					// Skipped while maxDealNumber is 0, which also avoids dividing by it.
					if(maxDealNumber!=0){
						BigDecimal bigDecimal = null;
						// Quantity as a share of the holding, rounded to two places: 125 of 500
						// gives 0.25 and progress 25.
						bigDecimal = new BigDecimal(Float.parseFloat(s.toString())/maxDealNumber);  
						float temp = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();  
						seekBar.setProgress((int) (temp*100+0.5));
						if(!numberEdt.getText().toString().equals("")&&!SellStockFragment.this.stockModel.getPrice().equals("")){
							float number = Float.parseFloat(numberEdt.getText().toString());
							float price = Float.parseFloat(SellStockFragment.this.stockModel.getPrice());
							// Market value is quantity times the model's current price, not the
							// typed sell price: 125 shares at 8.4 show 1050.0.
							float marketValueFloat = number*price;
							BigDecimal bigDecimal2 = new BigDecimal(marketValueFloat);  
							float temp2 = bigDecimal2.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();  
							selectMoneyTxt.setText(resources.getString(R.string.marketValue)+String.valueOf(temp2));
						}
					}
				}
			}
		});
	}

	/**
	 * Fills the screen from a fresh model; the quantity part runs only when a quote exists, since
	 * "-" marks a missing price.
	 */
	private void setData(StockModel stockModel) {
		if(stockModel!=null&&!stockModel.getPrice().equals("-")){
			int maxNumber = 100;
			seekBar.setMax(maxNumber);
			// Starts the quantity at 100 when the bar is at 0, otherwise at the current progress.
			String sellNumberString = String.valueOf(seekBar.getProgress()==0?maxNumber:seekBar.getProgress());
			numberEdt.setText(sellNumberString);
			// SeekBar notifies only on an actual change, so going to 0 and then to 100 makes
			// onProgressChanged fire for 100. That sets the quantity to the full holding, for
			// example 500 when maxDealNumber is 500.
			seekBar.setProgress(0);
			seekBar.setProgress(maxNumber);
		}
		// A halted stock shows only its name, code and a halt label; price, limits and the
		// editable price are left as they were.
		if(!stockModel.isHalt()){
			stockNameTxt.setText(stockModel.getStockName()+" ("+stockModel.getStockCode()+")");
			stockPriceTxt.setText(stockModel.getPrice());
			changePercentTxt.setText(" ("+stockModel.getChangePercent()+")");
			riseStopPriceTxt.setText(String.valueOf(riseStopPrice));
			dropStopPriceTxt.setText(String.valueOf(dropStopPrice));
			if(stockModel.isRise()){
				changePercentTxt.setTextColor(resources.getColor(R.color.text_red_color));
			}else{
				changePercentTxt.setTextColor(resources.getColor(R.color.text_green_color));
			}
			sellPriceEdt.setText(stockModel.getPrice());
			sellPriceEdt.setSelection(stockModel.getPrice().length());
			canSellNumberTxt.setText(resources.getString(R.string.adverage_price)+stockModel.getStockAveragePrice()+" "+resources.getString(R.string.ownNumber)+maxDealNumber);
		}else{
			stockNameTxt.setText(stockModel.getStockName()+" ("+stockModel.getStockCode()+")");
			stockPriceTxt.setText(resources.getString(R.string.trading_halt));
		}
	}

	@Override
	public void submitData(boolean isShowDialog) {
		DataGetTask dataGetTask = null;
		dataGetTask = new DataGetTask(getActivity(), "http://api.stock-sample.example/index.php?app=cggs&mod=stock&act=stockTradingInfo&device=2&&stockId="+stockModel.getStockId()+"&stockCode="+stockModel.getStockCode(), 
				handler, isShowDialog);
		dataGetTask.execute();
	}
	
	@Override
	public void resultData(String result) {
		stockModel = JsonParse.getDetialStock(result);
		riseStopPrice  = Float.parseFloat(stockModel.getRiseStopPrice().equals("")?"0":stockModel.getRiseStopPrice());
		dropStopPrice  = Float.parseFloat(stockModel.getDropStopPrice().equals("")?"0":stockModel.getDropStopPrice());
		try {
			// If sellNum is missing, the JSONException skips setData, so the screen keeps its
			// earlier values.
			String sellNumberString = new JSONObject(result).getString("sellNum");
			maxDealNumber = Integer.parseInt(sellNumberString);
			setData(stockModel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private OnSeekBarChangeListener mSeekBarChange = new HSeekBarChangeListener(); 
	/**
	 * Keeps the thumb label and the quantity field in step with the bar.
	 */
	private class HSeekBarChangeListener implements
			SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar arg0, int progress, boolean fromuser) {
			if(arg0.getMax()!=0){
				int step = arg0.getProgress()+1;
				LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Pixels per progress step: a 600 px bar with a 16 px half thumb gives
				// (600-32)/100 = 5.68, so progress 25 puts the label 142 px in.
				float density = (float)(arg0.getWidth()-(seekBarThumWidth*2))/arg0.getMax();
				params.leftMargin=(int) ((step-1)* density);
				seekBarTxt.setLayoutParams(params);
			}
			if(stockModel!=null&&!stockModel.getPrice().equals("-")&&seekBar.getMax()!=0){
				// Shares per step, rounded to two places: a holding of 500 on a bar of 100 gives
				// 5.0.
				BigDecimal bigDecimal = new BigDecimal((float)maxDealNumber/seekBar.getMax());  
				float temp = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();  
				String sellNumberString = numberEdt.getText().toString();
				// Rewrites the quantity only when it is empty or outside the open window around
				// this step, so a value typed in the field is not overwritten when its own watcher
				// moves the bar. At progress 25 with 5.0 per step the window is 120 to 130
				// exclusive, and a value outside it becomes (int)(125+0.5) = 125.
				if(sellNumberString.equals("")||!((progress-1)*temp<Float.parseFloat(sellNumberString)&&Float.parseFloat(sellNumberString)<(progress+1)*temp)){
					numberEdt.setText(String.valueOf((int)(progress*temp+0.5)));
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekbar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekbar) {
		}
	};
	
	@Override
	public void onRefresh() {
		submitData(true);
	}
	@Override
	public void onLoad() {
	}
	@Override
	public void onLoadMore() {
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.titleTxt){
			getActivity().finish();
		}else if(v.getId()==R.id.refreshBtn){
			this.onRefresh();
		}else if(v.getId()==R.id.sellBtn){
			// Checks run in order: quantity at least 1, price present, price within the limits,
			// then a loaded model; the first failure shows a toast and stops.
			if(numberEdt.getText().toString().equals("")||Integer.parseInt(numberEdt.getText().toString())<1){
				Toast.makeText(getActivity(), resources.getString(R.string.atLeastsellStock), Toast.LENGTH_SHORT).show();
				return;
			}
			// A price of only dots counts as empty once the dots are stripped.
			if(!sellPriceEdt.getText().toString().replace(".", "").equals("")){
				float price = Float.parseFloat(sellPriceEdt.getText().toString());
				// Limits are inclusive, and both are 0 before any response, so any positive price
				// fails until data loads.
				if(price>riseStopPrice||price<dropStopPrice){
					Toast.makeText(getActivity(), "卖出价格必须在"+dropStopPrice+"~"+riseStopPrice+"之间，请重新输入", Toast.LENGTH_SHORT).show();
					return;
				}
			}else{
				Toast.makeText(getActivity(), "请输入卖出价格", Toast.LENGTH_SHORT).show();
				return;
			}
			if(stockModel==null){
				Toast.makeText(getActivity(), resources.getString(R.string.refreshPlease), Toast.LENGTH_SHORT).show();
			}else{
				showDialog();
			}
		}else if(v.getId()==R.id.ad_lianXun_Txt||
				 v.getId()==R.id.ad_lianXun_Txt5||
				 v.getId()==R.id.ad_lianXun_Txt2||
				 v.getId()==R.id.ad_lianXun_Txt3||
				 v.getId()==R.id.ad_lianXun_Txt4){
			Intent intent = new Intent(getActivity(), WebViewCommonActivity.class);
			intent.putExtra("title", "联讯证券");
			intent.putExtra("url", "http://www.news-sample.example/index.php?app=csi&mod=Html&act=lxkhNews");
			getActivity().startActivity(intent);
		}
	}
	/**
	 * Handles the sell-order response; it returns early when the fragment is no longer attached to
	 * an activity.
	 */
	Handler dealHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(getActivity()==null)return;
			Object obj = msg.obj;
			Log.i("tag","obj=="+msg.obj);
			if(obj==null){
				Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_LONG).show();
			}else{
				try {
					JSONObject jsonObject = new JSONObject(obj.toString());
					// Only code "200" counts as success; on any other code the data field is shown
					// as the message.
					if(jsonObject.getString("code").equals("200")){
						shareToWXFriendsCircle(true,jsonObject.getString("data"));
						Toast.makeText(getActivity(), "卖出成功", Toast.LENGTH_SHORT).show();
						// Reads the quantity before the activity closes and subtracts it from the
						// local holding.
						int sellNumber = Integer.parseInt(numberEdt.getText().toString());
						maxDealNumber = maxDealNumber-sellNumber;
						sendBroadcast();
						getActivity().finish();
					}else{
						Toast.makeText(getActivity(),jsonObject.getString("data"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					Log.i("tag","catch=="+e);
					e.printStackTrace();
					Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_LONG).show();
				}
			}
		};
	};
	/**
	 * Sends a plain broadcast with action DealRefreshFlag and no extras.
	 */
	private void sendBroadcast() {
		Intent intent = new Intent();
		intent.setAction("DealRefreshFlag");
		getActivity().sendBroadcast(intent);
	}
	/**
	 * Shows a confirmation dialog that ignores touches outside it, quoting the typed price,
	 * quantity and stock name.
	 */
	private void showDialog() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialoglayout = inflater.inflate(R.layout.dialog_point, null);
		dialog = new Dialog(getActivity(),R.style.dialogSytle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(dialoglayout);
		dialog.show();
		pointTxt = (TextView) dialoglayout.findViewById(R.id.pointTxt);
		pointTxt.setText("确定以"+sellPriceEdt.getText().toString()+"的价格卖出"+numberEdt.getText().toString()+"股“"+stockModel.getStockName()+"”?");
		Button dialogOkBtn = (Button) dialoglayout.findViewById(R.id.ok_btn);
		Button dialogCancleBtn = (Button) dialoglayout.findViewById(R.id.cancel_btn);
		dialogOkBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Price and quantity are read from the fields when OK is pressed, not when the
				// dialog opened.
				dialog.dismiss();
				List<NameValuePair> nameValuePairs = null;
				nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("stockId", stockModel.getStockId()));
				nameValuePairs.add(new BasicNameValuePair("price", sellPriceEdt.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("num", numberEdt.getText().toString()));
				DataPostTask dataPostTask = null;
				dataPostTask = new DataPostTask(getActivity(), 
						"https://api.stock-sample.example/index.php?app=cggs&mod=trading&act=sellStockOrder&device=2",
						nameValuePairs, dealHandler, true);
				dataPostTask.execute();
			}
		});
		dialogCancleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	/**
	 * Builds a share title from the typed price, the quantity and the stock name label, and starts
	 * the share activity with the given flag.
	 */
	public void shareToWXFriendsCircle(boolean isFriendsCircle,String linkUrl){
		 String title = "炒股日记：我以"+sellPriceEdt.getText().toString()+"元的价格挂单卖出"+numberEdt.getText().toString()+"股"+stockNameTxt.getText().toString();
		 String content = "在分析师作出乐观评价时才买入的投资者，为了毫无意义的言论付出了过高的代价。——巴菲特";
		 Intent intent = new Intent(getActivity(), WXEntryActivity.class);
		 intent.putExtra("isFriendsCircle", isFriendsCircle);
		 intent.putExtra("isShare", true);
		 intent.putExtra("title", title);
		 intent.putExtra("content", content);
		 startActivity(intent);
	}
}
