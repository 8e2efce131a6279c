/*
 * Shows one pushed message as a web page that is requested by POST with the saved login cookie.
 * The message id and an optional "resource" origin are read from the extras before the page URL is
 * built. When "resource" is set, back only closes this screen; when it is absent, back also brings
 * the main screen to the front.
 */
package com.privavia.cggs.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privavia.cggs.util.MyConstant;

import java.util.Set;

import org.apache.http.util.EncodingUtils;

public class MessageDetailActivity extends BaseFragmentActivity implements View.OnClickListener{

	private View backLayout , actionLayout;
	private TextView titleTxt;
	private WebView webView;
	private String id;
	private String resource;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		actionLayout = (LinearLayout) findViewById(R.id.actionLayout);
		webView = (WebView) findViewById(R.id.webView);
		// initMsgData must run first, because initTitleView puts id into the page URL.
		initMsgData();
		initTitleView();
	}
	
	/**
	 * Reads extras by key: "notifyId" goes into id and "resource" into resource, and other keys
	 * are ignored. With no extras, both stay null.
	 */
	private void initMsgData(){
		Bundle bun = getIntent().getExtras();
		if (bun != null){
			Set<String> keySet=bun.keySet();
			for (String key : keySet) {
				if (key.equals("notifyId")){
					id = bun.getString(key);
				}else if (key.equals("resource")){
					resource = bun.getString(key);
				}
			}
		}
	}
	
    private void initTitleView() {
		backLayout.setOnClickListener(this);
		titleTxt.setText(R.string.message_detail);
		actionLayout.setVisibility(View.GONE);
		SharedPreferences cookiesSp = getSharedPreferences(MyConstant.COOKIESDATA, MODE_PRIVATE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			ProgressDialog progDlg;

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A dialog that is still showing is reused, so repeated page starts do not stack
				// dialogs.
				if (progDlg == null || !progDlg.isShowing()) {
					progDlg = new ProgressDialog(MessageDetailActivity.this);
					progDlg.setMessage("正在加载，请稍候...");
				}
				View proDigView = LayoutInflater.from(MessageDetailActivity.this).inflate(
						R.layout.progress_dialog_layout, null);
				progDlg.show();
				progDlg.setContentView(proDigView);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progDlg.dismiss();
			}

		});
		// Writes the saved cookie string into the shared static MyConstant.COOKIES before the POST
		// body is built from it.
		MyConstant.COOKIES = cookiesSp.getString("cookiesString", "");
		byte[] postData = EncodingUtils.getBytes(getPostData(MyConstant.COOKIES), "base64");
		webView.postUrl("https://gsi.match-api.example/index.php?app=cggs&mod=Html&act=pushDetail&device=2&id=" + id,
				postData);
	}
	
	/**
	 * 获取postData
	 */
	private String getPostData(String cookies) {
		// Cuts the cookie string from the logged-user cookie name to the next ';', so "a=1;
		// TS_CGGS_LOGGED_USER=x; b=2" becomes "TS_CGGS_LOGGED_USER=x". Strings without that name
		// are returned whole.
		if (cookies.indexOf("TS_CGGS_LOGGED_USER") != -1) {
			int begin = cookies.indexOf("TS_CGGS_LOGGED_USER");
			cookies = cookies.substring(begin, cookies.length());
			cookies = cookies.substring(0, cookies.indexOf(";"));
		}
		return cookies;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only when opened without a "resource" extra does the first back press return to the main
		// screen and finish. From the message centre, back falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && resource == null) {
			Intent intent = new Intent(MessageDetailActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			result = true;
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backLayout){
			// Without an origin the main screen is brought to the front first; with one, finishing
			// returns to the screen beneath.
			if (resource == null){
				Intent intent = new Intent(MessageDetailActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
		} else if (v.getId() == R.id.actionLayout){
			
		}
	}
}
