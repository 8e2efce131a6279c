/*
 * Shows a buy-order screen for one stock and submits a limit buy order. The stock model arrives
 * through the fragment arguments; a refresh fetches trading info, and resultData stores the price
 * limits and available capital before setData fills the screen. The price field, quantity field
 * and seek bar keep each other in sync. The slider counts lots of 100 shares, and getMaxDealNumber
 * caps it at what the capital can pay for after fees. Pressing buy checks the input, shows a
 * confirm dialog and posts the order; dealHandler then reads the reply, and on success it shares,
 * broadcasts a refresh and closes the activity.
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
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.activity.WebViewCommonActivity;
import com.privavia.cggs.activity.wxapi.WXEntryActivity;
import com.privavia.cggs.model.StockModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.DataPostTask;
import com.privavia.cggs.util.JsonParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 买入股票的Fragment界面
 */
public class BuyStockFragment extends BaseFragment implements View.OnClickListener {

	private EditText buyPriceEdt, numberEdt, contentEdt;
	private Button buyBtn;
	private TextView titleTxt, stockNameTxt, ownMoneyTxt, selectMoneyTxt,
			stockPriceTxt, changePercentTxt, riseStopPriceTxt,
			dropStopPriceTxt, seekBarTxt, pointTxt;
	private ImageButton refreshBtn;
	private SeekBar seekBar;

	/**
	 * Confirm dialog created in showDialog; its OK and cancel listeners close it through this
	 * field.
	 */
	private Dialog dialog;// 弹出框
	private Resources resources;
	private StockModel stockModel;// 股票的模型

	/**
	 * Limit-up and limit-down prices set in resultData and used as buy price bounds in onClick;
	 * ownMoney is the available capital that getMaxDealNumber divides.
	 */
	private float riseStopPrice, dropStopPrice,ownMoney;// 涨跌停板和仓位基数
	/**
	 * maxDealHandlesNumber counts lots of 100 shares, so 9 means at most 900 shares; it is also
	 * the seek bar maximum.
	 */
	private int maxDealHandlesNumber, seekBarThumWidth;// 最大可成交手数和滑块宽度的一半
	private String isHalt;

	private TextView ad_lianXun_Txt, ad_lianXun_Txt2, ad_lianXun_Txt3,
			ad_lianXun_Txt4, ad_lianXun_Txt5;

	/**
	 * Stores the model under "stockModel" in the arguments bundle, the same key onCreate reads
	 * back, so the model survives fragment recreation.
	 */
	public static BuyStockFragment newInstance(StockModel stockModel) {
		BuyStockFragment fragment = new BuyStockFragment();
		Bundle args = new Bundle();
		args.putSerializable("stockModel", stockModel);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle mBundle = getArguments();
		if (mBundle != null)
			stockModel = (StockModel) mBundle.getSerializable("stockModel");
		else
			stockModel = null;
		resources = getResources();
		// The thumb bitmap is decoded only to measure its half width, then recycled at once
		// because the pixels are never drawn.
		Bitmap mBitmap = BitmapFactory.decodeResource(resources,
				R.drawable.scrubber_control_focused_holo);
		seekBarThumWidth = mBitmap.getWidth() / 2;
		mBitmap.recycle();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contactsLayout = inflater.inflate(R.layout.fragment_buy_stock,
				container, false);
		seekBar = (SeekBar) contactsLayout.findViewById(R.id.seekbar);
		// Offsetting and padding by half the thumb width keeps the thumb centre on the track ends;
		// onProgressChanged subtracts the same amount when placing the label.
		seekBar.setThumbOffset(seekBarThumWidth);
		seekBar.setPadding(seekBarThumWidth, 0, seekBarThumWidth, 0);
		seekBarTxt = (TextView) contactsLayout.findViewById(R.id.seekBarTxt);
		seekBar.setOnSeekBarChangeListener(mSeekBarChange);
		buyBtn = (Button) contactsLayout.findViewById(R.id.buyBtn);
		titleTxt = (TextView) contactsLayout.findViewById(R.id.titleTxt);
		refreshBtn = (ImageButton) contactsLayout.findViewById(R.id.refreshBtn);
		stockNameTxt = (TextView) contactsLayout.findViewById(R.id.stockNameTxt);
		stockPriceTxt = (TextView) contactsLayout.findViewById(R.id.stockPriceTxt);
		changePercentTxt = (TextView) contactsLayout.findViewById(R.id.changePercentTxt);
		riseStopPriceTxt = (TextView) contactsLayout.findViewById(R.id.riseStopPriceTxt);
		dropStopPriceTxt = (TextView) contactsLayout.findViewById(R.id.dropStopPriceTxt);
		buyPriceEdt = (EditText) contactsLayout.findViewById(R.id.buyPriceTxt);
		numberEdt = (EditText) contactsLayout.findViewById(R.id.numberEdt);
		contentEdt = (EditText) contactsLayout.findViewById(R.id.contentEdt);
		ownMoneyTxt = (TextView) contactsLayout.findViewById(R.id.ownMoneyTxt);
		selectMoneyTxt = (TextView) contactsLayout.findViewById(R.id.selectMoneyTxt);
		ad_lianXun_Txt = (TextView) contactsLayout.findViewById(R.id.ad_lianXun_Txt);
		ad_lianXun_Txt2 = (TextView) contactsLayout.findViewById(R.id.ad_lianXun_Txt2);
		ad_lianXun_Txt3 = (TextView) contactsLayout.findViewById(R.id.ad_lianXun_Txt3);
		ad_lianXun_Txt4 = (TextView) contactsLayout.findViewById(R.id.ad_lianXun_Txt4);
		ad_lianXun_Txt5 = (TextView) contactsLayout.findViewById(R.id.ad_lianXun_Txt5);
		// initData runs before the click listeners are set, so the price and quantity watchers are
		// in place before any refreshed data is written into the fields.
		initData(stockModel);
		initAdTextView();
		titleTxt.setOnClickListener(this);
		refreshBtn.setOnClickListener(this);
		buyBtn.setOnClickListener(this);
		
		return contactsLayout;
	}
	/**
	 * 初始化广告条目的点击事件
	 */
	private void initAdTextView() {
		ad_lianXun_Txt.setOnClickListener(this);
		// The underline flag goes on the paint of this one ad label only; all five labels open the
		// same page in onClick.
		ad_lianXun_Txt5.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		ad_lianXun_Txt5.setOnClickListener(this);
		ad_lianXun_Txt2.setOnClickListener(this);
		ad_lianXun_Txt3.setOnClickListener(this);
		ad_lianXun_Txt4.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData(StockModel stockModel) {

		stockNameTxt.setText(stockModel.getStockName());

		buyPriceEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable edt) {
				// 价格最多保留两位小数
				String temp = edt.toString();
				// Returning when posDot is -1 (no dot) or 0 (leading dot) leaves those inputs
				// untouched.
				int posDot = temp.indexOf(".");
				if (posDot <= 0)
					return;
				// For "12.345" the dot is at 2 and three digits follow, so delete(5, 6) removes
				// the last digit and leaves "12.34"; one character is removed per edit, which is
				// enough for typed input.
				if (temp.length() - posDot - 1 > 2) {
					edt.delete(posDot + 3, posDot + 4);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Stripping dots first means an input of just "." is treated as empty, so
				// parseFloat is not called on it.
				if (!buyPriceEdt.getText().toString().replace(".", "").equals("")) {
					int maxDealNumber = getMaxDealNumber(buyPriceEdt.getText()
							.toString());
					// A new price changes how many shares the capital covers, so the lot maximum
					// and the slider range are recomputed on every edit.
					maxDealHandlesNumber = maxDealNumber / 100;
					seekBar.setMax(maxDealHandlesNumber);
					selectMoneyTxt.setText(resources
							.getString(R.string.selectMoney)
							+ (int) (seekBar.getProgress()
									* 100
									* Float.parseFloat(buyPriceEdt.getText()
											.toString())));
					// When the slider is at 0 (first load) the quantity defaults to the full
					// maximum, for example 900 shares with max 9; otherwise the chosen lots are
					// kept.
					numberEdt
							.setText(String.valueOf(seekBar.getProgress() == 0 ? maxDealHandlesNumber * 100
									: seekBar.getProgress() * 100));
					seekBar.setProgress(seekBar.getProgress() == 0 ? maxDealHandlesNumber
							: seekBar.getProgress());
				}

			}
		});

		numberEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the field resets the slider to 0 lots.
				if (s.toString().equals("")) {
					seekBar.setProgress(0);
				} else {
					// A typed value above the maximum is replaced by the cap, for example 1200
					// becomes 900 when the max is 9 lots.
					if (Integer.parseInt(s.toString()) > maxDealHandlesNumber * 100) {
						numberEdt.setText(String
								.valueOf(maxDealHandlesNumber * 100));
					}
					numberEdt.setSelection(numberEdt.getText().length());
					// Integer division keeps partial lots out of the slider: 350 shares moves it
					// to 3.
					seekBar.setProgress(Integer.parseInt(s.toString()) / 100);
				}
			}
		});

	}

	/**
	 * 设置界面数据
	 */
	private void setData(StockModel stockModel, String ownMoney) {
		// A price of "-" means no quote, so the lot limit is only computed when a real price is
		// present.
		if (stockModel != null && !stockModel.getPrice().equals("-")) {
			int maxDealNumber = getMaxDealNumber(stockModel.getPrice());
			maxDealHandlesNumber = maxDealNumber / 100;
			seekBar.setMax(maxDealHandlesNumber);
			numberEdt
					.setText(String.valueOf(seekBar.getProgress() == 0 ? maxDealHandlesNumber * 100
							: seekBar.getProgress() * 100));
			seekBar.setProgress(seekBar.getProgress() == 0 ? maxDealHandlesNumber
					: seekBar.getProgress());
		}

		// A halted stock shows only its name, code and a halt notice; the price, limits and
		// capital stay unset.
		if (!stockModel.isHalt()) {
			stockNameTxt.setText(stockModel.getStockName() + " ("
					+ stockModel.getStockCode() + ")");
			stockPriceTxt.setText(stockModel.getPrice());
			changePercentTxt.setText(" ("
					+ stockModel.getChangePercent() + ")");
			riseStopPriceTxt.setText(String.valueOf(riseStopPrice));
			dropStopPriceTxt.setText(String.valueOf(dropStopPrice));
			if (stockModel.isRise()) {
				changePercentTxt
						.setTextColor(resources.getColor(R.color.text_red_color));
			} else {
				changePercentTxt
						.setTextColor(resources.getColor(R.color.text_green_color));
			}
			// Writing the price here fires the price watcher, which recomputes the maximum from
			// ownMoney, so resultData must store ownMoney first.
			buyPriceEdt.setText(stockModel.getPrice());
			buyPriceEdt.setSelection(stockModel.getPrice().length());
			ownMoneyTxt
					.setText(resources.getString(R.string.ownMoney) + ownMoney);
		} else {
			stockNameTxt.setText(stockModel.getStockName() + " ("
					+ stockModel.getStockCode() + ")");
			stockPriceTxt.setText(resources
					.getString(R.string.trading_halt));
		}
	}

	/**
	 * Moves the quantity label along with the thumb and keeps the amount text and quantity field
	 * in step with the chosen lots.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekBarChange = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// The label shows shares, which is the progress in lots times 100.
			seekBarTxt.setText(String.valueOf(progress*100));
			if (seekBar.getMax() != 0) {
				// 让数量文字跟随滑块移动
				int step = seekBar.getProgress() + 1;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Pixels per lot over the usable track width: width 600, half thumb 20 and max 9
				// give 560/9 ≈ 62.2, so progress 3 sets a left margin of about 186.
				float fDensity = (float) (seekBar.getWidth() - seekBarThumWidth * 2)
						/ seekBar.getMax();
				params.leftMargin = (int) ((step - 1) * fDensity);
				seekBarTxt.setLayoutParams(params);
			}
			// The amount is progress × 100 × price, cut to an int: 3 lots at 10.5 show 3150.
			if (!buyPriceEdt.getText().toString().replace(".", "").equals("")
					&& !stockModel.getPrice().equals("-")) {
				selectMoneyTxt
						.setText(resources.getString(R.string.selectMoney)
								+ (int) (progress
										* 100
										* Float.parseFloat(buyPriceEdt
												.getText().toString())));
				// When the typed quantity is above progress × 100 by less than 100, for example
				// 350 against 3 lots, it is kept. Without this, the quantity watcher's own
				// setProgress call would overwrite the typed value with 300.
				if (!numberEdt.getText().toString().equals("")) {
					if ((Integer.parseInt(numberEdt.getText().toString()) > Integer
							.parseInt(String.valueOf(progress * 100)))
							&& ((Integer
									.parseInt(numberEdt.getText().toString()) - Integer
									.parseInt(String.valueOf(progress * 100))) < 100))
						return;
				}
				numberEdt.setText(String.valueOf(progress * 100));
			}
		}
	};

	// 数据回调更新
	Handler dealHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The reply may arrive after the fragment has left its activity; the toasts and finish
			// call below need the activity.
			if (getActivity() == null) {
				return;
			}
			Object obj = msg.obj;
			Log.i("tag", "obj==" + msg.obj);
			if (obj == null) {
				Toast.makeText(getActivity(),
						"获取数据失败", Toast.LENGTH_LONG)
						.show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(obj.toString());
					String code = jsonObject.getString("code");
					// Codes "200" and "300" get the same handling: share the order, show the
					// server message, clear the quantity, broadcast a refresh and close the
					// screen. Any other code only shows the message.
					if (code.equals("200")) {
						shareToWXFriendsCircle(true, numberEdt.getText()
								.toString());
						Toast.makeText(getActivity(),
								jsonObject.getString("data"),
								Toast.LENGTH_LONG).show();
						numberEdt.setText("");
						sendBroadcast();
						getActivity().finish();
					} else if (code.equals("300")) {
						shareToWXFriendsCircle(true, numberEdt.getText()
								.toString());
						Toast.makeText(getActivity(),
								jsonObject.getString("data"),
								Toast.LENGTH_LONG).show();
						numberEdt.setText("");
						sendBroadcast();
						getActivity().finish();
					} else {
						Toast.makeText(getActivity(),
								jsonObject.getString("data"),
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					Log.i("tag", "catch==" + e);
					e.printStackTrace();
					Toast.makeText(getActivity(),
							"获取数据失败", Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	};

	// 刷新
	@Override
	public void onRefresh() {
		submitData(true);
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Requests trading info for the current stock id and code; isShowDialog is passed on to the
	 * task, and onRefresh always passes true.
	 */
	@Override
	public void submitData(boolean isShowDialog) {
		new DataGetTask(
				getActivity(),
				"http://gsi.stockgame.example/index.php?app=cggs&mod=stock&act=stockTradingInfo&device=2&&stockId="
						+ stockModel.getStockId() + "&stockCode="
						+ stockModel.getStockCode(), handler, isShowDialog)
				.execute(new String[0]);
	}

	@Override
	public void onLoad() {
	}

	/**
	 * Replaces the model with the parsed detail, so later clicks and the dialog use the refreshed
	 * data.
	 */
	@Override
	public void resultData(String result) {
		stockModel = JsonParse.getDetialStock(result);
		// Empty limit prices become "0" so that parseFloat does not throw.
		riseStopPrice = Float.parseFloat(stockModel.getRiseStopPrice()
				.equals("") ? "0" : stockModel.getRiseStopPrice());
		dropStopPrice = Float.parseFloat(stockModel.getDropStopPrice()
				.equals("") ? "0" : stockModel.getDropStopPrice());
		try {
			// If "availableCapital" is missing, the JSON exception skips setData and the screen
			// keeps its old values.
			JSONObject mJsonObject = new JSONObject(result);
			String ownMoneyString = mJsonObject.getString("availableCapital");
			ownMoney=Float.parseFloat(ownMoneyString);
			setData(stockModel,ownMoneyString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据买入价格和拥有的仓位基数计算最大可成交的数量
	 */
	private int getMaxDealNumber(String price){
		// Commission is 0.08% of the price and transfer fee 0.0006 per share. At price 10 the fee
		// is 0.0086 per share, and capital 10000 gives 10000/10.0086 → 999 shares.
		float yongJinMoney=(float) (1.0F*Float.parseFloat(price)*0.0008);
		float guoHuMoney=0.0006F;
		float fees = yongJinMoney+guoHuMoney;
		Log.i("tag", "bug=="+Float.parseFloat(price)+fees);
		int maxDealNumber = (int)(ownMoney/(Float.parseFloat(price)+fees));
		Log.i("tag", "bug==2");
		float totalYongJinMoney=yongJinMoney*maxDealNumber;
		float totalGuoHuMoney=guoHuMoney*maxDealNumber;
		float minYongJinMoney=5.0F;// 最低佣金
		float minGuoHuMoney=1.0F;// 最低过户费
		// The minimum commission of 5 and transfer fee of 1 replace the per-share totals when the
		// totals fall below them. For 999 shares at 10, the commission is 7.992 and the transfer
		// fee 0.599, so the third branch gives (10000 − 7.992 − 1)/10 → 999. Capital 2000 with 199
		// shares uses both minimums: (2000 − 6)/10 → 199.
		if(totalYongJinMoney>=minYongJinMoney&&totalGuoHuMoney>=minGuoHuMoney){
			maxDealNumber = (int)(ownMoney/(Float.parseFloat(price)+fees));
		}else if(totalYongJinMoney<minYongJinMoney&&totalGuoHuMoney>=minGuoHuMoney){
			maxDealNumber = (int)((ownMoney-minYongJinMoney-totalGuoHuMoney)/Float.parseFloat(price));
		}else if(totalYongJinMoney>=minYongJinMoney&&totalGuoHuMoney<minGuoHuMoney){
			maxDealNumber = (int)((ownMoney-totalYongJinMoney-minGuoHuMoney)/Float.parseFloat(price));
		}else if(totalYongJinMoney<minYongJinMoney&&totalGuoHuMoney<minGuoHuMoney){
			maxDealNumber = (int)((ownMoney-minYongJinMoney-minGuoHuMoney)/Float.parseFloat(price));
		}
		return maxDealNumber;
	}

	@Override
	public void onClick(View v) {
		// Checks for a buy run in order: halt, at least one lot, a non-empty price, the price
		// inside the drop and rise limits, and a multiple of 100 shares. Only when all pass does
		// the confirm dialog open.
		if (v.getId() == R.id.titleTxt) {// 返回
			getActivity().finish();
		} else if (v.getId() == R.id.refreshBtn) {// 刷新
			onRefresh();
		} else if (v.getId() == R.id.buyBtn) {// 买入
			if (stockModel.isHalt()){
				Toast.makeText(getActivity(),
						resources.getString(R.string.this_stock_halt),
						Toast.LENGTH_SHORT).show();
			}else{
				if (seekBar.getProgress() < 1) {
					Toast.makeText(getActivity(),
							resources.getString(R.string.atLeastBuyStock),
							Toast.LENGTH_SHORT).show();
				} else if (buyPriceEdt.getText().toString().replace(".", "").equals("")) {
					Toast.makeText(getActivity(), "请输入买入价格",
							Toast.LENGTH_SHORT).show();
				} else {
					float buyPrice = Float.parseFloat(buyPriceEdt.getText()
							.toString());
					if ((buyPrice > riseStopPrice)
							|| (buyPrice < dropStopPrice)) {
						Toast.makeText(getActivity(),
								"买入价格必须在" + dropStopPrice + "~"
										+ riseStopPrice + "之间，请重新输入",
								Toast.LENGTH_SHORT).show();
					} else if (Integer.parseInt(numberEdt.getText().toString())
							% 100 != 0) {
						Toast.makeText(
								getActivity(),
								resources
										.getString(R.string.integral_multiple_of_100_buy),
								Toast.LENGTH_SHORT).show();
					} else if (stockModel == null) {
						Toast.makeText(getActivity(),
								resources.getString(R.string.refreshPlease),
								Toast.LENGTH_SHORT).show();
					} else {
						showDialog();
					}
				}
			}
		} else if (v.getId() == R.id.ad_lianXun_Txt
				|| v.getId() == R.id.ad_lianXun_Txt5
				|| v.getId() == R.id.ad_lianXun_Txt2
				|| v.getId() == R.id.ad_lianXun_Txt3
				|| v.getId() == R.id.ad_lianXun_Txt4) {
			// Each ad label opens the same in-app web page with a fixed title.
			Intent intent = new Intent(getActivity(),
					WebViewCommonActivity.class);
			intent.putExtra("title", "比赛介绍");
			intent.putExtra("url", "http://www.stockportal.example/index.php?app=csi&mod=Html&act=cggsFutureTrader");
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Asks the user to confirm the price, share count and stock name. Nothing is sent until OK is
	 * pressed.
	 */
	private void showDialog() {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_point, null);
		dialog = new Dialog(getActivity(), R.style.dialogSytle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(layout);
		dialog.show();
		pointTxt = (TextView) layout.findViewById(R.id.pointTxt);
		pointTxt.setText("确定以" + buyPriceEdt.getText().toString()
				+ "的价格挂单购买" + numberEdt.getText().toString() + "股“"
				+ stockModel.getStockName() + "”?");
		Button dialogOkBtn = (Button) layout.findViewById(R.id.ok_btn);
		Button dialogCancleBtn = (Button) layout.findViewById(R.id.cancel_btn);

		// Posts stockId, price and num as form pairs, and dealHandler handles the reply.
		dialogOkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before posting, so a second tap cannot send the order
				// twice.
				dialog.dismiss();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("stockId",
						stockModel.getStockId()));
				nameValuePairs.add(new BasicNameValuePair("price",
						buyPriceEdt.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("num",
						numberEdt.getText().toString()));
				new DataPostTask(getActivity(),
						"https://gsi.stockgame.example/index.php?app=cggs&mod=trading&act=buyStockOrder&device=2",
						nameValuePairs, dealHandler, true).execute(new String[0]);
			}
		});

		dialogCancleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Sends an action-only broadcast, "DealRefreshFlag", so receivers registered for that action
	 * can reload after an order.
	 */
	private void sendBroadcast() {
		Intent intent = new Intent();
		intent.setAction("DealRefreshFlag");
		getActivity().sendBroadcast(intent);
	}

	/**
	 * 微信分享
	 */
	public void shareToWXFriendsCircle(boolean isFriendsCircle,
			String stockNumber) {
		// The title is built from the current price field, the given share count and the stock
		// name; the content is a fixed quote, and both go to the share activity as extras.
		String title = "炒股日记：我以" + buyPriceEdt.getText().toString() + "元的价格挂单买进"
					+ stockNumber + "股"+stockModel.getStockName()+"。";
		String content = "在分析师作出乐观评价时才买入的投资者，为了毫无意义的言论付出了过高的代价。——巴菲特";
		Intent intent = new Intent(getActivity(), WXEntryActivity.class);
		intent.putExtra("isFriendsCircle", isFriendsCircle);
		intent.putExtra("isShare", true);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		startActivity(intent);
	}

}
