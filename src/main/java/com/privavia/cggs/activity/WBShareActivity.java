/*
 * Shares text and an optional picture to Sina Weibo, then reports the result. The same activity
 * both sends the request and receives the Weibo client's answer. onCreate sends only when the
 * launching intent is not itself a Weibo response. onNewIntent passes later intents to
 * handleWeiboResponse, which calls onResponse. onResponse shows a toast for the outcome and then
 * always finishes.
 */
package com.privavia.cggs.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;

/**
 * 分享到新浪微博：文字和图片（extras "shareText"、"sharePicPath"），提示结果后关闭
 */
public class WBShareActivity extends Activity implements IWeiboHandler.Response {

	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

	/**
	 * Callers use these extra keys to pass the picture's file path and the text.
	 */
	public static final String SHAREPICPATH = "sharePicPath";

	public static final String SHARETEXT = "shareText";

	private IWeiboShareAPI mWeiboShareAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, APP_KEY);
		// The app is registered before any request is sent or any response is handled.
		mWeiboShareAPI.registerApp();

		// 微博客户端返回时带着分享结果
		if (!mWeiboShareAPI.handleWeiboResponse(getIntent(), this)) {
			// handleWeiboResponse returns false for an ordinary launch, and only then is the share
			// sent.
			sendMessage(getIntent().getStringExtra(SHARETEXT),
					getIntent().getStringExtra(SHAREPICPATH));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	private void sendMessage(String text, String picPath) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		textObject.text = text;
		weiboMessage.textObject = textObject;
		// Without a picture path, the message carries text alone.
		if (picPath != null) {
			ImageObject imageObject = new ImageObject();
			imageObject.setImageObject(BitmapFactory.decodeFile(picPath));
			weiboMessage.imageObject = imageObject;
		}

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the request's transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		mWeiboShareAPI.sendRequest(request);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// An error code other than OK, cancel or fail shows no toast, but the screen still
		// finishes.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_failed, Toast.LENGTH_LONG).show();
			break;
		}
		finish();
	}
}
