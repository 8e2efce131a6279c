/*
 * Opens the message centre as a web page in a WebView. The page is requested by POST with a body
 * built from the cookie string saved in preferences, and the page's script can open a message's
 * detail screen through the "android" bridge. A progress dialog covers each page load. Back and
 * the title's back area bring the main screen to the front without finishing this one.
 */
package com.privavia.cggs.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privavia.cggs.util.MyConstant;

import org.apache.http.util.EncodingUtils;

public class MessageCentreActivity extends BaseFragmentActivity implements View.OnClickListener{

	/**
	 * Stored as View although the layout views are cast to LinearLayout; only clicks and
	 * visibility are used.
	 */
	private View backLayout , actionLayout;
	private TextView titleTxt;
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_centre);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		actionLayout = (LinearLayout) findViewById(R.id.actionLayout);
		webView = (WebView) findViewById(R.id.webView);
		initTitleView();
	}
	
    private void initTitleView() {
		backLayout.setOnClickListener(this);
		titleTxt.setText(R.string.message_centre);
		actionLayout.setVisibility(View.GONE);
		// Cookie string saved by other screens under MyConstant.COOKIESDATA; an empty string is
		// used when none is saved.
		SharedPreferences cookiesSp = getSharedPreferences(MyConstant.COOKIESDATA, MODE_PRIVATE);
		webView.getSettings().setJavaScriptEnabled(true);
		// The page's script reaches only go2pushDetail, not the screen's other public methods (all of
		// a bridge object's public methods are callable before Android 4.2).
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void go2pushDetail(String id) {
				MessageCentreActivity.this.go2pushDetail(id);
			}
		}, "android");
		webView.setWebViewClient(new WebViewClient() {
			ProgressDialog progDlg;

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A dialog that is still showing is reused, so repeated page starts, such as
				// redirects, do not stack dialogs; a new one is made only when there is none or
				// the last was dismissed.
				if (progDlg == null || !progDlg.isShowing()) {
					progDlg = new ProgressDialog(MessageCentreActivity.this);
					progDlg.setMessage("正在加载，请稍候...");
				}
				View proDigView = LayoutInflater.from(MessageCentreActivity.this).inflate(
						R.layout.progress_dialog_layout, null);
				// The custom layout is set after show(), once the dialog window exists.
				progDlg.show();
				progDlg.setContentView(proDigView);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progDlg.dismiss();
			}

		});
		// Writes the loaded cookies into the shared static MyConstant.COOKIES, so other code
		// reading that field sees this value.
		MyConstant.COOKIES = cookiesSp.getString("cookiesString", "");
		Log.i("tag", "h5cookies loaded");
		byte[] postData = EncodingUtils.getBytes(getPostData(MyConstant.COOKIES), "base64");
		// The current millisecond time in the query makes each request URL different.
		webView.postUrl("https://gsi.match-api.example/index.php?app=cggs&mod=Html&act=push&device=2&time="
				+ System.currentTimeMillis(), postData);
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
		// The first back press is consumed by bringing the main screen to the front; this screen
		// is not finished and stays in the task.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent(MessageCentreActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Tags the detail screen with a "resource" extra, so there a back press only finishes and
	 * returns here instead of going to the main screen.
	 */
	@JavascriptInterface
	public void go2pushDetail(String id){
		Intent intent = new Intent(MessageCentreActivity.this , MessageDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("resource", "MessageCentreActivity");
		intent.putExtra("notifyId", id);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backLayout){
			
			Intent intent = new Intent(MessageCentreActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		} else if (v.getId() == R.id.actionLayout){
			
		}
	}
}
