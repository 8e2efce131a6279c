/*
 * Shows the detail of one stock: a list header filled with quote fields, a follow button, buy and
 * sell buttons, and an intraday chart drawn by a local HTML page in a WebView. A background thread
 * requests the stockdetail action every 60 s until onDestroy interrupts it, and pull-to-refresh
 * sends the same request. resultData parses each reply into a StockModel and a UserModel, which
 * setData writes to the views. 250 ms later, setData passes the chart data to the page's
 * initTimeGraph script once the page has loaded. Follow and unfollow posts reply to a separate
 * handler, mHandler, which flips the button only on success code 200.
 */
package com.privavia.cggs.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privavia.cggs.activity.DealStockActivity;
import com.privavia.cggs.activity.LinePhotoActivity;
import com.privavia.cggs.activity.R;
import com.privavia.cggs.model.StockModel;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.DataPostTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class StockMarketFragment extends BaseFragment implements OnClickListener ,OnTouchListener{
	private DataGetTask dataTask;
	private Button addFollowStockBtn, buyBtn, sellBtn;
	private TextView stockNameTxt, priceTxt, changePriceTxt, changePercentTxt,
			todayOpenPriceTxt, yesterdayClosePriceTxt, totalDealMoneyTxt,
			totalDealNumberTxt, highestPriceTxt, lowestPriceTxt, zhenFuTxt,
			changeHandsTxt;
	private View colorLayout, operateLayout;

	private String stockId, stockCode;

	/**
	 * Null until the first reply; onTouch and onPageFinished check it before use, while setData
	 * and setFollowBtn require it.
	 */
	private StockModel stockModel;
	private UserModel userModel;
	private Resources resources;
	private XListView mListView;

	private Thread thread;
	private Handler mHandler;
	private WebView webView;
	/**
	 * Set once the chart page finishes loading; until then the chart call in setData is skipped
	 * and onPageFinished draws the data instead.
	 */
	private boolean pageFinished;

	public static StockMarketFragment newInstance(String stockId,
			String stockCode) {
		StockMarketFragment stockMarketFragment = new StockMarketFragment();

		Bundle bundle = new Bundle();
		bundle.putString("stockId", stockId);
		bundle.putString("stockCode", stockCode);
		stockMarketFragment.setArguments(bundle);
		return stockMarketFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		stockId = args != null ? args.getString("stockId") : "";
		stockCode = args != null ? args.getString("stockCode") : "";
		resources = getResources();
		Bitmap bmp = BitmapFactory.decodeResource(resources,
				R.drawable.scrubber_control_focused_holo);
		bmp.recycle();
		super.onCreate(savedInstanceState);
		// Loops sleep-then-fetch, so the first timed request comes 60 s after onCreate. An
		// interrupt during sleep throws InterruptedException and ends the loop. An interrupt that
		// lands while submitData runs leaves the flag set, so the next sleep throws at once.
		thread = new Thread() {
			public void run() {
				try {
					while (true) {
						sleep(60000); // 休眠1分钟
						submitData(false);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timed refresh thread so it sends no further requests for this fragment.
		thread.interrupt();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contactsLayout = inflater.inflate(R.layout.fragment_stock_market,
				container, false);
		// Inflated without a parent because the list adds it as a header.
		View headView = inflater.inflate(R.layout.stock_detial_content, null);

		webView = (WebView) headView.findViewById(R.id.webview);
		stockNameTxt = (TextView) headView.findViewById(R.id.stockNameTxt);
		colorLayout = headView.findViewById(R.id.color_layout);

		priceTxt = (TextView) headView.findViewById(R.id.priceTxt);
		changePriceTxt = (TextView) headView.findViewById(R.id.changePriceTxt);
		changePercentTxt = (TextView) headView
				.findViewById(R.id.changePercentTxt);
		todayOpenPriceTxt = (TextView) headView
				.findViewById(R.id.todayOpenPriceTxt);
		yesterdayClosePriceTxt = (TextView) headView
				.findViewById(R.id.yesterdayClosePriceTxt);
		totalDealMoneyTxt = (TextView) headView
				.findViewById(R.id.dealMoneyTxt);
		totalDealNumberTxt = (TextView) headView
				.findViewById(R.id.dealNumberTxt);
		highestPriceTxt = (TextView) headView
				.findViewById(R.id.highestPriceTxt);
		lowestPriceTxt = (TextView) headView.findViewById(R.id.lowestPriceTxt);
		zhenFuTxt = (TextView) headView.findViewById(R.id.zhenFuTxt);
		changeHandsTxt = (TextView) headView
				.findViewById(R.id.changeHandsTxt);

		operateLayout = contactsLayout.findViewById(R.id.operate_layout);
		addFollowStockBtn = (Button) contactsLayout
				.findViewById(R.id.addFollowStockBtn);
		buyBtn = (Button) contactsLayout.findViewById(R.id.buyBtn);
		sellBtn = (Button) contactsLayout.findViewById(R.id.sellBtn);

		addFollowStockBtn.setOnClickListener(this);
		buyBtn.setOnClickListener(this);
		sellBtn.setOnClickListener(this);
		webView.setOnTouchListener(this);

		mListView = (XListView) contactsLayout.findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		// The detail is one record, so load-more stays off and onLoadMore does nothing.
		mListView.setPullLoadEnable(false);
		// The header is added before setAdapter, which older ListView versions require; the null
		// adapter leaves the header as the list's only content.
		mListView.addHeaderView(headView);
		mListView.setAdapter(null);

		initView();
		// mHandler must exist before a follow click, since both follow requests reply to it.
		initHandler();
		return contactsLayout;
	}

	private void initView() {
		// JavaScript must be on for the javascript: URL in setData to call initTimeGraph.
		webView.getSettings().setJavaScriptEnabled(true);
		// A reply that came while the page was still loading is drawn once the page has loaded.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				pageFinished = true;
				if (stockModel != null) {
					setData();
				}
			}
		});
		webView.loadUrl("file:///android_asset/timeline-small.html");
	}

	/**
	 * Needs both stockModel and userModel; resultData sets them from the same reply before calling
	 * this.
	 */
	private void setData() {
		stockNameTxt.setText(stockModel.getStockName() + "(" + stockModel.getStockCode()
				+ ")");
		priceTxt.setText(stockModel.getPrice());
		changePriceTxt.setText(stockModel.getChangePrice());
		changePercentTxt.setText("(" + stockModel.getChangePercent() + ")");

		todayOpenPriceTxt.setText(stockModel.getTodayOpenPrice());
		yesterdayClosePriceTxt.setText(stockModel.getYesterdayClosePrice());
		totalDealMoneyTxt.setText(stockModel.getTotalDealMoney());
		totalDealNumberTxt.setText(stockModel.getTotalDealNumber());
		highestPriceTxt.setText(stockModel.getHighestPrice());
		lowestPriceTxt.setText(stockModel.getLowestPrice());
		zhenFuTxt.setText(stockModel.getZhenFu());
		changeHandsTxt.setText(stockModel.getChangeHands());
		
		// 已关注时显示“取消关注”按钮
		if (stockModel.isFollow()) {
			addFollowStockBtn.setText("取消关注");
			addFollowStockBtn
					.setBackgroundColor(resources
							.getColor(R.color.stock_detail_btn_blue_color2));
		} else {
			addFollowStockBtn.setText("+自选股");
			addFollowStockBtn
					.setBackgroundColor(resources
							.getColor(R.color.stock_detail_btn_blue_color1));
		}
		operateLayout.setVisibility(View.VISIBLE);

		// The quantity is compared as text: only exactly "0" hides the sell button, so a value
		// such as "0.00" leaves it shown.
		if (userModel.getHoldingsQuantity().equals("0")) {
			sellBtn.setVisibility(View.GONE);
		}else {
			sellBtn.setVisibility(View.VISIBLE);
		}
		
		Handler handler=new Handler();
		// Runs 250 ms later on the thread that called setData; a null literal, or a page that has
		// not yet loaded and defined initTimeGraph, skips the chart call.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				String literal = toScriptLiteral(stockModel.getLinePhotoData());
				if (literal != null && pageFinished) {
					webView.loadUrl("javascript:initTimeGraph(" + literal + ")");
				}
			}
		}, 250);
	}

	private static String toScriptLiteral(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONTokener tokener = new JSONTokener(json);
			Object value = tokener.nextValue();
			if (tokener.more()) {
				return null;
			}
			String literal = value instanceof String ? JSONObject
					.quote((String) value) : String.valueOf(value);
			return literal.replace("%", "\\u0025");
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Flips the follow state locally after the server confirms, without re-fetching the detail;
	 * the labels and colours match those setData picks.
	 */
	private void setFollowBtn() {
		if (stockModel.isFollow()) {
			stockModel.setFollow(false);
			addFollowStockBtn.setText("+自选股");
			addFollowStockBtn
					.setBackgroundColor(resources
							.getColor(R.color.stock_detail_btn_blue_color1));

		} else {
			stockModel.setFollow(true);
			addFollowStockBtn.setText("取消关注");
			addFollowStockBtn
					.setBackgroundColor(resources
							.getColor(R.color.stock_detail_btn_blue_color2));
		}
	}

	private void setTextColor() {
		// Red background when isRise is true, green otherwise; runs after setData on each reply.
		colorLayout
				.setBackgroundColor(stockModel.isRise() ? resources
						.getColor(R.color.text_red_color) : resources
						.getColor(R.color.text_green_color));
	}

	@Override
	public void submitData(boolean isShowDialog) {
		// GET with stockId and stockCode as query values, passing the inherited handler to the
		// task.
		dataTask = new DataGetTask(getActivity(),
				"http://stocks.example/index.php?app=cggs&mod=stock&act=stockdetail&device=2" + "&&stockId=" + stockId
						+ "&stockCode=" + stockCode, handler, isShowDialog);
		dataTask.execute();
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onRefresh() {
		submitData(false);
	}

	@Override
	public void resultData(String data) {
		// Both models come from the same reply text; setData needs both, and setTextColor only
		// stockModel.
		stockModel = JsonParse.getDetialStock(data);
		userModel = JsonParse.getUserSingleData(data);
		setData();
		setTextColor();
	}

	@Override
	public void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.addFollowStockBtn) {
			// The current follow state picks the endpoint: followed stocks are unfollowed and
			// others followed. The reply goes to mHandler, not the inherited handler, so
			// resultData does not run and the quote views are not redrawn.
			if (stockModel.isFollow()) {
				// 取消关注
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("stockId", stockId));
				new DataPostTask(getActivity(), "http://stocks.example/index.php?app=cggs&mod=stock&act=unfocusStock&device=2",
						nameValuePairs, mHandler, true).execute();
			} else {
				// 关注
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("stockId", stockId));
				new DataPostTask(getActivity(), "http://stocks.example/index.php?app=cggs&mod=stock&act=focusStock&device=2",
						nameValuePairs, mHandler, true).execute();

			}

		} else if (v.getId() == R.id.buyBtn) {
			Intent intent=new Intent(getActivity(), DealStockActivity.class);
			// The buy button sends selector 1 and the sell button 2; both pass the current
			// StockModel as a Serializable extra.
			intent.putExtra("selector", 1);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Bundle bundle=new Bundle();
			bundle.putSerializable("stockModel", stockModel);
			intent.putExtras(bundle);
			startActivity(intent);

		} else if (v.getId() == R.id.sellBtn) {
			Intent intent=new Intent(getActivity(), DealStockActivity.class);
			intent.putExtra("selector", 2);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Bundle bundle=new Bundle();
			bundle.putSerializable("stockModel", stockModel);
			intent.putExtras(bundle);
			startActivity(intent);
		}

	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A null reply means the request failed. Otherwise code "200" shows the server's
				// data text and flips the button. Any other code shows the text only, and a reply
				// that is not this JSON shape is only logged.
				Object obj = msg.obj;
				Log.i("tag", "obj==" + msg.obj);
				if (obj == null) {
					Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_LONG)
							.show();
				} else {
					try {
						JSONObject json = new JSONObject(obj.toString());
						if (json.getString("code").equals("200")) {
							Toast.makeText(getActivity(), json.getString("data"), Toast.LENGTH_LONG)
									.show();
							setFollowBtn();
						} else {
							Toast.makeText(getActivity(), json.getString("data"), Toast.LENGTH_LONG)
									.show();
						}

					} catch (JSONException e) {
						Log.i("tag", "catch==" + e);
						e.printStackTrace();
					}
				}
			}
		};
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Opens the chart screen when a finger lifts, once a reply has loaded; returning true
		// consumes every touch, so the WebView itself gets none.
		if (event.getAction()==MotionEvent.ACTION_UP&&stockModel != null) {
			Intent intent=new Intent(getActivity(), LinePhotoActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Bundle bundle=new Bundle();
			bundle.putSerializable("stockModel", stockModel);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		return true;
	}

}
