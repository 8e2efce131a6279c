package com.privavia.cggs.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shared web page screen: the extra "title" in the title bar and the page at the extra "url".
 */
public class WebViewCommonActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private View backLayout;
	private TextView titleTxt;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_common);
		backLayout = findViewById(R.id.backLayout);
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		webView = (WebView) findViewById(R.id.webView);

		backLayout.setOnClickListener(this);
		titleTxt.setText(getIntent().getStringExtra("title"));

		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this screen instead of an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backLayout) {
			finish();
		}
	}
}
