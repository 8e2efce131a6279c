package com.privavia.cggs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the third-party sign-in tokens in SharedPreferences: the Weibo token, and a QQ token in
 * its own preferences file (same keys).
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
	private static final String QQ_PREFERENCES_NAME = "com_qq_sdk_android";

	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_IN = "expires_in";

	/** Saves the Weibo token. */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
		editor.commit();
	}

	/** The saved Weibo token (empty fields if none was saved). */
	public static Oauth2AccessToken readAccessToken(Context context) {
		return read(context, PREFERENCES_NAME);
	}

	/** The saved QQ token (empty fields if none was saved). */
	public static Oauth2AccessToken readQQAccessToken(Context context) {
		return read(context, QQ_PREFERENCES_NAME);
	}

	private static Oauth2AccessToken read(Context context, String name) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		token.setUid(pref.getString(KEY_UID, ""));
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));
		return token;
	}
}
