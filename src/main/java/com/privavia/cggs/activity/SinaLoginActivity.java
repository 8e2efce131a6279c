/*
 * Logs in with a Sina Weibo account through three callbacks that run in turn. onCreate starts SSO
 * authorization, and AuthListener stores the token and requests the Weibo profile.
 * userInfoListener keeps the nickname, avatar and sex, then calls login(), which posts the uid,
 * token and an MD5 check to the server. The login handler saves the user and opens MainActivity on
 * code 200, or opens BindActivity with the profile on code 300. The screen's content is only an
 * empty View, and each failure path shows a toast and finishes it.
 */
package com.privavia.cggs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.AccessTokenKeeper;
import com.privavia.cggs.util.DataPostTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.util.MD5Util;
import com.privavia.cggs.util.ManageUserData;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博登录：微博授权，读取微博用户信息，再登录服务器；微博账号未绑定时转到绑定页
 */
public class SinaLoginActivity extends BaseActivity {

	/**
	 * The key, redirect URL and scope below are passed together to WeiboAuth in onCreate.
	 */
	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

	private static final String REDIRECT_URL = "http://www.stockgame.example/";

	/**
	 * This is the comma-separated list of permissions requested during authorization.
	 */
	private static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog,invitation_write";

	private SsoHandler mSsoHandler;
	/**
	 * It is set in AuthListener.onComplete and read by login(). login() is reached only after
	 * isSessionValid passed, so the token is set by then.
	 */
	private Oauth2AccessToken mAccessToken;

	/**
	 * These profile values come from userInfoListener and are used only as extras for BindActivity
	 * when the account is not yet bound.
	 */
	private String userName;
	private String picUrl;
	private String sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty full-size view gives the activity some content while authorization is in
		// progress.
		View view = new View(this);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		setContentView(view);

		mSsoHandler = new SsoHandler(this, new WeiboAuth(this, APP_KEY, REDIRECT_URL, SCOPE));
		mSsoHandler.authorize(new AuthListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			// Forwarding the result lets SsoHandler complete an authorization that went through
			// the Weibo client and then call AuthListener.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 微博授权结果
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// isSessionValid alone decides the outcome; an invalid token is treated like a failure
			// and closes the screen.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(SinaLoginActivity.this, mAccessToken);
				Toast.makeText(SinaLoginActivity.this, R.string.weibosdk_demo_toast_auth_success,
						Toast.LENGTH_SHORT).show();
				// The uid arrives as a string and is parsed to a long for UsersAPI.show. The
				// profile comes back in userInfoListener.
				new UsersAPI(mAccessToken).show(Long.parseLong(mAccessToken.getUid()), userInfoListener);
			} else {
				Toast.makeText(SinaLoginActivity.this, R.string.weibosdk_demo_toast_auth_failed,
						Toast.LENGTH_LONG).show();
				finish();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(SinaLoginActivity.this, R.string.weibosdk_demo_toast_auth_canceled,
					Toast.LENGTH_LONG).show();
			finish();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(SinaLoginActivity.this, R.string.weibosdk_demo_toast_auth_failed,
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * 微博用户信息：昵称、头像、性别
	 */
	private RequestListener userInfoListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			try {
				// screen_name and avatar_large are required: getString throws JSONException if
				// either is missing, and the catch then closes the screen.
				JSONObject user = new JSONObject(response);
				userName = user.getString("screen_name");
				picUrl = user.getString("avatar_large");
				// Gender "m" maps to "1". Anything else maps to "0", including a missing gender,
				// for which optString returns an empty string.
				sex = "m".equals(user.optString("gender")) ? "1" : "0";
				login();
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(SinaLoginActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
				finish();
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(SinaLoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
			finish();
		}
	};

	/**
	 * 用微博账号登录服务器
	 */
	private void login() {
		String uid = mAccessToken.getUid();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("id", uid));
		nameValuePairs.add(new BasicNameValuePair("oauth_token", mAccessToken.getToken()));
		nameValuePairs.add(new BasicNameValuePair("expires_in", String.valueOf(mAccessToken
				.getExpiresTime())));
		nameValuePairs.add(new BasicNameValuePair("type", "sina"));
		// verify is the MD5 of the uid on both sides of "_stockgame_". For example, uid 123 hashes
		// the text "123_stockgame_123".
		nameValuePairs.add(new BasicNameValuePair("verify", MD5Util.MD5(uid + "_stockgame_" + uid)));
		DataPostTask dataTask = new DataPostTask(this,
				"http://gsi.stockgame.example/index.php?app=home&mod=public&act=displayAddons&addon=CggsLogin&hook=app_sync_login&device=2",
				nameValuePairs, getLoginHandler(), true);
		dataTask.execute();
	}

	/**
	 * code 200：已绑定，data为用户数据；code 300：未绑定，转到绑定页；其它code提示data
	 */
	private Handler getLoginHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				if (obj == null) {
					Toast.makeText(SinaLoginActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(obj.toString());
						String code = jsonObject.getString("code");
						if (code.equals("200")) {
							resultData(jsonObject.getString("data"));
						} else if (code.equals("300")) {
							goToBind();
						} else {
							Toast.makeText(SinaLoginActivity.this, jsonObject.getString("data"),
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// finish runs on every outcome, even after resultData or goToBind has started the
				// next screen, so this empty screen never stays in the back stack.
				finish();
			}
		};
	}

	/**
	 * 微博账号未绑定，带上微博昵称、头像和性别去绑定
	 */
	private void goToBind() {
		Intent intent = new Intent(this, BindActivity.class);
		intent.putExtra("uname", userName);
		intent.putExtra("pic", picUrl);
		// This is the same type value that login() posts, "sina".
		intent.putExtra("type", "sina");
		intent.putExtra("sex", sex);
		startActivity(intent);
	}

	@Override
	void resultData(String data) {
		// The save-and-open steps match ImaiboLoginActivity except the final finish(), which the
		// login handler performs after this returns.
		UserModel userModel = JsonParse.getUserData(data, null);
		ManageUserData.saveUserData(this, userModel.getUserName(), userModel.getUserFace(),
				userModel.getId(), userModel.getMatchId());
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		if (LoginOrRegisterActivity.instance != null) {
			LoginOrRegisterActivity.instance.finish();
		}
	}

	/**
	 * Both overrides are empty because all work here is driven by the Weibo callbacks.
	 */
	@Override
	void submitData(boolean isShowDialog) {
	}

	@Override
	void onLoad() {
	}
}
