// Stand-in for the Sina Weibo SDK's SsoHandler: Weibo sign-in through the Weibo app. The Weibo
// app is not there, so authorize() signs in at once as this device's Weibo account: a uid made up
// once and kept in prefs, and a fresh token.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.Random;
import java.util.UUID;

public class SsoHandler {

	private static final String PREFS = "weibo_sdk_stub";

	private final Activity activity;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		this.activity = activity;
	}

	/** Completes through the listener with "uid", "access_token" and "expires_in". */
	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("uid", deviceUid(activity));
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", "157679999");
		listener.onComplete(values);
	}

	/** To be called from the activity's onActivityResult; the stand-in has nothing to finish. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	private static String deviceUid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String uid = prefs.getString("uid", null);
		if (uid == null) {
			uid = String.valueOf(1000000000L + new Random().nextInt(1000000000));
			prefs.edit().putString("uid", uid).commit();
		}
		return uid;
	}
}
