/*
 * Shares a web page to WeChat without showing any interaction of its own. onCreate reads the URL,
 * title, description and target flag from the launching Intent and registers with the WeChat API.
 * It then calls share(), which builds a webpage message with the app icon as thumbnail, sends it
 * and finishes the activity. Callers use the public key constants to fill the Intent.
 */
package com.privavia.cggs.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class SendToWXActivity extends Activity
{

	private IWXAPI api;
	private static final int THUMB_SIZE = 150;
	private Bitmap bitmap;
	public static final String URL = "url";
	public static final String ISFRIENDSCIRCLE = "isFriendsCircle";
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	private boolean isFriendsCircle = true;
	private String title;
	private String url;
	private String content;

	private static final String SDCARD_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		setContentView(R.layout.activity_send_to_wx);
		String url = getIntent().getStringExtra(URL);
		// The extra defaults to false, which overrides the field's initial true, so a missing flag
		// shares to a single chat.
		isFriendsCircle = getIntent().getBooleanExtra(ISFRIENDSCIRCLE, false);
		title = getIntent().getStringExtra(TITLE);
		content = getIntent().getStringExtra(CONTENT);
		share(isFriendsCircle, url, title, content, null);

	}

	public void share(boolean isFriendsCircle, String url, String title,
			String content, Bitmap bitmap)
	{
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;

		// 生成缩略图
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 8;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		// Passing true recycles the decoded icon once it has been compressed, since only the bytes
		// are kept.
		msg.thumbData = bmpToByteArray(bitmap, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// true posts to the Moments timeline and false to a chat session.
		req.scene = isFriendsCircle ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);

		// The activity finishes right after sendReq returns.
		finish();
	}

	/**
	 * Returns null for a null bitmap. The bitmap is written as PNG, which is lossless, so the
	 * quality value 100 has no effect. Recycling before toByteArray is fine because the bytes are
	 * already in the stream.
	 */
	public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle)
	{
		if (bmp == null)
		{
			return null;
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle)
		{
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try
		{
			output.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds a per-request id from the type plus the current milliseconds, for example "webpage"
	 * followed by the millisecond count. A null type gives just the number.
	 */
	private String buildTransaction(final String type)
	{
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

	}

}
