/*
 * Shows one stock's quote fields from a StockModel passed in the intent and draws its chart in a
 * WebView from a bundled HTML page. onCreate reads the model and its chart data, initView binds
 * the views and enables JavaScript, and setData fills the text, colors the rise/fall fields and
 * loads the page. When the page finishes loading, the chart data is passed to initTimeGraph. The
 * base-class hooks submitData, resultData and onLoad are left empty.
 */
package com.privavia.cggs.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.privavia.cggs.model.StockModel;

public class LinePhotoActivity extends BaseActivity {
	private WebView webView;
	private TextView stockNameTxt;
	private TextView stockCodeTxt;
	private TextView priceTxt;// 最新价-----》现价/收盘价
	private TextView changePriceTxt;// 涨跌额
	private TextView changePercentTxt;// 涨跌幅
	private TextView todayOpenPriceTxt; // 今开-----》今日开盘
	private TextView yesterdayClosePriceTxt;// 昨收----》昨日收盘
	private TextView totalDealMoneyTxt;// 成交额
	private TextView totalDealNumberTxt;// 成交量
	private TextView highestPriceTxt;// 最高价
	private TextView lowestPriceTxt;// 最低价
	private TextView zhenFuTxt;// 振 幅
	private TextView changeHandsTxt;// 换 手

	private StockModel stockModel;
	/**
	 * Spliced verbatim into a JavaScript call, so it must already be a valid script expression
	 * such as a JSON array.
	 */
	private String linePhotoData;
	private Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line_photo);
		// The "stockModel" extra must be present, since its chart data is read right away.
		stockModel = (StockModel) getIntent().getSerializableExtra("stockModel");
		linePhotoData = stockModel.getLinePhotoData();
		resources = getResources();
		initView();
		setData();
	}

	private void initView() {
		webView = (WebView) findViewById(R.id.webview);
		stockNameTxt = (TextView) findViewById(R.id.stockNameTxt);
		stockCodeTxt = (TextView) findViewById(R.id.stockCodeTxt);
		priceTxt = (TextView) findViewById(R.id.priceTxt);// 最新价-----》现价/收盘价
		changePriceTxt = (TextView) findViewById(R.id.changePriceTxt);
		changePercentTxt = (TextView) findViewById(R.id.changePercentTxt);
		todayOpenPriceTxt = (TextView) findViewById(R.id.todayOpenPriceTxt); // 今开-----》今日开盘
		yesterdayClosePriceTxt = (TextView) findViewById(R.id.yesterdayClosePriceTxt);// 昨收----》昨日收盘
		totalDealMoneyTxt = (TextView) findViewById(R.id.dealMoneyTxt);// 成交额
		totalDealNumberTxt = (TextView) findViewById(R.id.dealNumberTxt);// 成交量
		highestPriceTxt = (TextView) findViewById(R.id.highestPriceTxt);// 最高价
		lowestPriceTxt = (TextView) findViewById(R.id.lowestPriceTxt);// 最低价
		zhenFuTxt = (TextView) findViewById(R.id.zhenFuTxt);// 振 幅
		changeHandsTxt = (TextView) findViewById(R.id.changeHandsTxt);// 换 手

		WebSettings webSettings = webView.getSettings();
		// Needed for the javascript: URL that calls initTimeGraph to run.
		webSettings.setJavaScriptEnabled(true);
		// Together with overview mode, this scales the page so that its full width fits the
		// WebView.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
	}

	private void setData() {
		stockNameTxt.setText(stockModel.getStockName());
		stockCodeTxt.setText(stockModel.getStockCode());
		priceTxt.setText(stockModel.getPrice());
		changePriceTxt.setText(stockModel.getChangePrice());
		changePercentTxt.setText(stockModel.getChangePercent());
		todayOpenPriceTxt.setText(stockModel.getTodayOpenPrice());
		yesterdayClosePriceTxt.setText(stockModel.getYesterdayClosePrice());
		totalDealMoneyTxt.setText(stockModel.getTotalDealMoney());
		totalDealNumberTxt.setText(stockModel.getTotalDealNumber());
		highestPriceTxt.setText(stockModel.getHighestPrice());
		lowestPriceTxt.setText(stockModel.getLowestPrice());
		zhenFuTxt.setText(stockModel.getZhenFu());
		changeHandsTxt.setText(stockModel.getChangeHands());
		// The three price-change fields are red when isRise is true and green whenever it is
		// false.
		priceTxt.setTextColor(stockModel.isRise() ? resources.getColor(R.color.text_red_color) : resources.getColor(R.color.text_green_color));
		changePriceTxt.setTextColor(stockModel.isRise() ? resources.getColor(R.color.text_red_color) : resources.getColor(R.color.text_green_color));
		changePercentTxt.setTextColor(stockModel.isRise() ? resources.getColor(R.color.text_red_color) : resources.getColor(R.color.text_green_color));
		webView.loadUrl("file:///android_asset/timeline-big.html");
		// The chart is drawn once the page has loaded and defined initTimeGraph, however long that takes.
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// Builds a script URL from the data; for example, data "[1,2]" gives
				// "javascript:initTimeGraph([1,2])".
				webView.loadUrl("javascript:initTimeGraph(" + linePhotoData + ")");
			}
		});
	}

	@Override
	public void submitData(boolean isShow) {
	}

	@Override
	void resultData(String data) {
	}

	@Override
	void onLoad() {
	}
}
