/*
 * Acts as the WeChat SDK entry point for sign-in and sharing, and chains the sign-in calls.
 * onCreate registers the app with the SDK and passes it the launching intent. It then either sends
 * an authorization request when isLogin is set, or forwards the share extras to SendToWXActivity
 * when isShare is set. The SDK answers through onResp. A successful auth reply whose state matches
 * starts three requests in turn: code to access token, token to user info, then user info to the
 * app's own login. REQUESTCODE tells resultData which of those replies it is parsing, and each
 * step sets it before starting its task.
 */
package com.privavia.cggs.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.privavia.cggs.activity.LoginOrRegisterActivity;
import com.privavia.cggs.activity.MainActivity;
import com.privavia.cggs.activity.R;
import com.privavia.cggs.activity.SendToWXActivity;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.service.MaiboGoldService;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.DataPostTask;
import com.privavia.cggs.util.DateUtil;
import com.privavia.cggs.util.MD5Util;
import com.privavia.cggs.util.ManageUserData;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.UmengRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	/**
	 * Sent as the state of the auth request and checked in onResp; only replies carrying this
	 * value start the token exchange.
	 */
	private final String LOGINSTATE = "wechat_sdk_demo_test";

	/**
	 * Holds one of the three request codes below; each step is started from the reply handling of
	 * the step before it.
	 */
	private int REQUESTCODE = 0;

	private final int getAccessTokenCode = 1, getUserInfoCode = 2, loginCode = 3;

	public static final String ISLOGIN = "isLogin";

	public static final String ISSHARE = "isShare";

	public static final String ISFRIENDSCIRCLE = "isFriendsCircle";

	public static final String CONTENT = "content";

	public static final String TITLE = "title";

	private LoginData loginData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_entry);

		boolean isLogin = getIntent().getBooleanExtra(ISLOGIN, false);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");

		// Must follow registerApp; when WeChat opened this screen with a result, it makes the SDK
		// call onReq or onResp.
		api.handleIntent(getIntent(), this);

		loginData = new LoginData();

		if (isLogin) {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = LOGINSTATE;
			api.sendReq(req);
			// finish() does not return, so the isShare check below still runs in this call.
			finish();
		}

		boolean isShare = getIntent().getBooleanExtra(ISSHARE, false);
		String url = "http://web.example/w3g/cggs/show?uid=";
		// The share link is the fixed page address with the stored user id appended; the id is
		// read even when no share is requested.
		String uid = ManageUserData.getUserData(this).getId();
		url = url + uid;
		if (isShare) {

			boolean isFriendsCircle = getIntent().getBooleanExtra(
					ISFRIENDSCIRCLE, false);
			String title = getIntent().getStringExtra(TITLE);
			String content = getIntent().getStringExtra(CONTENT);
			Intent intent = new Intent(this, SendToWXActivity.class);
			intent.putExtra("url", url);
			intent.putExtra(ISFRIENDSCIRCLE, isFriendsCircle);
			intent.putExtra(TITLE, title);
			intent.putExtra(CONTENT, content);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent before the SDK parses it.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {

		}
	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			// An auth reply with our state returns early, so no toast or finish happens and the
			// activity stays alive for the handler callbacks that follow.
			if (resp instanceof SendAuth.Resp) {
				SendAuth.Resp sendResp = (SendAuth.Resp) resp;
				if (sendResp.state != null
						&& sendResp.state.equals(LOGINSTATE)) {
					String code = sendResp.code;
					Log.i("tag", "code received");
					getAccessToken(code);
					return;
				}
			}
			// Any other successful reply, such as a finished share, starts MaiboGoldService before
			// the success toast.
			Intent intent = new Intent(this,MaiboGoldService.class);
			startService(intent);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * The gender field is "1" only when WeChat's sex is "1"; "2" or "0" is sent as "0". The verify
	 * field is the MD5 of "4", the access token, the app id, the openid and today's date from
	 * DateUtil.getDateByYymmdd, joined in that order.
	 */
	private void login() {
		REQUESTCODE = loginCode;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("platformId", "4"));
		nameValuePairs.add(new BasicNameValuePair("appId", "YOUR_WX_APP_ID"));
		nameValuePairs.add(new BasicNameValuePair("openId", loginData.openid));
		nameValuePairs.add(new BasicNameValuePair("accessToken",
				loginData.access_token));
		nameValuePairs.add(new BasicNameValuePair("expiresIn",
				loginData.expires_in));
		nameValuePairs.add(new BasicNameValuePair("nickname",
				loginData.nickname));
		nameValuePairs.add(new BasicNameValuePair("gender",
				loginData.sex.equals("1") ? "1" : "0"));
		nameValuePairs.add(new BasicNameValuePair("reqFrom", "2"));
		nameValuePairs.add(new BasicNameValuePair("deviceToken", UmengRegistrar
				.getRegistrationId(this)));
		nameValuePairs.add(new BasicNameValuePair("verify", MD5Util.MD5("4"
				+ loginData.access_token + "YOUR_WX_APP_ID" + loginData.openid
				+ DateUtil.getDateByYymmdd())));

		DataPostTask dataTask = new DataPostTask(this,
				"https://api.example/index.php?app=cggs&mod=public&act=opLogin&device=2",
				nameValuePairs, getHandler(), true);
		dataTask.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class LoginData {
		String access_token, expires_in, refresh_token, scope, openid,
				nickname, sex;
	}

	/**
	 * Exchanges the authorization code at WeChat's oauth2 access_token endpoint; the first branch
	 * of resultData parses the JSON reply.
	 */
	private void getAccessToken(String code) {
		REQUESTCODE = getAccessTokenCode;
		DataGetTask getTask = new DataGetTask(
				this,
				"https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET"
						+ "&code=" + code + "&grant_type=authorization_code",
				getHandler(), true);
		getTask.execute();
	}

	private void getUserInfo(String accessToken, String openId) {
		REQUESTCODE = getUserInfoCode;
		DataGetTask getTask = new DataGetTask(
				this,
				"https://api.weixin.qq.com/sns/userinfo?access_token="
						+ accessToken + "&openid=" + openId, getHandler(), true);
		getTask.execute();
	}

	private void onLoad() {

	}

	/**
	 * In the two WeChat steps, a reply that carries errcode is shown raw and ends the flow. In
	 * every step, malformed JSON shows the unknown-error toast and closes the screen.
	 */
	private void resultData(String data) {
		if (REQUESTCODE == getAccessTokenCode) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				if (jsonObject.has("errcode")) {
					Toast.makeText(this, data, Toast.LENGTH_LONG).show();
					finish();
				} else {
					// All five keys must be present; a missing one throws JSONException and ends
					// the flow in the catch below.
					loginData.access_token = jsonObject
							.getString("access_token");
					loginData.expires_in = jsonObject.getString("expires_in");
					loginData.refresh_token = jsonObject
							.getString("refresh_token");
					loginData.openid = jsonObject.getString("openid");
					loginData.scope = jsonObject.getString("scope");

					getUserInfo(loginData.access_token, loginData.openid);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.errcode_unknown, Toast.LENGTH_SHORT).show();
				finish();
			}
		} else if (REQUESTCODE == getUserInfoCode) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				if (jsonObject.has("errcode")) {
					Toast.makeText(this, data, Toast.LENGTH_LONG).show();
					finish();
				} else {
					// The openid from user info replaces the one from the token reply before login
					// sends it.
					loginData.openid = jsonObject.getString("openid");
					loginData.nickname = jsonObject.getString("nickname");
					loginData.sex = jsonObject.getString("sex");

					login();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.errcode_unknown, Toast.LENGTH_SHORT).show();
				finish();
			}
		} else if (REQUESTCODE == loginCode) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				// Any code other than "200" shows the server's data field as the message; either
				// way the screen finishes at the end.
				if (jsonObject.getString("code").equals("200")) {

					JSONObject dataObject = jsonObject.getJSONObject("data");
					String uid, userName, matchId;
					uid = dataObject.getString("open_id");
					userName = dataObject.getString("nickname");
					matchId = dataObject.getString("game_id");
					UserModel userModel = new UserModel();
					userModel.setId(uid);
					userModel.setUserName(userName);
					userModel.setMatchId(matchId);
					// The avatar path puts the returned uid in as a folder name before middle.jpg,
					// so uid 42 gives .../avatar/42/middle.jpg.
					userModel.setUserFace("http://static.example/data/uploads/avatar/"
							+ uid + "/middle.jpg");
					ManageUserData.saveUserData(WXEntryActivity.this,
							userModel.getUserName(), userModel.getUserFace(),
							userModel.getId(), userModel.getMatchId());

					Intent intent = new Intent(this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					// Closes the login chooser through its static instance so it does not stay in
					// the back stack behind MainActivity.
					if (LoginOrRegisterActivity.instance != null) {
						LoginOrRegisterActivity.instance.finish();
					}
				} else {
					Toast.makeText(this, jsonObject.getString("data"),
							Toast.LENGTH_SHORT).show();
				}
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.errcode_unknown, Toast.LENGTH_SHORT).show();
				finish();
			}

		}
	}

	/**
	 * Creates a new Handler for each request, tied to the looper of the calling thread. A null
	 * msg.obj shows a failure toast but leaves the screen open and REQUESTCODE unchanged.
	 */
	private Handler getHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object data = msg.obj;
				if (data == null) {
					Toast.makeText(WXEntryActivity.this, "获取数据失败..",
							Toast.LENGTH_LONG).show();
				} else {
					resultData(data.toString());
				}
				onLoad();
			}
		};
	}
}
