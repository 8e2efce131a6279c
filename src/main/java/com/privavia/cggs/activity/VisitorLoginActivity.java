/*
 * Logs in as a guest with the device id and no user input. onCreate shows an empty view and at
 * once posts a login request made from the device id, a daily SHA-1 token and an MD5 verify value.
 * The handler from getHandler parses the reply, passes its data to resultData on code "200" or
 * shows the reply text, and finishes this activity in every case. resultData saves the user, opens
 * MainActivity and closes LoginOrRegisterActivity if its instance is set.
 */
package com.privavia.cggs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.DataPostTask;
import com.privavia.cggs.util.DateUtil;
import com.privavia.cggs.util.MD5Util;
import com.privavia.cggs.util.ManageUserData;
import com.umeng.message.UmengRegistrar;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorLoginActivity extends BaseFragmentActivity { 
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A bare full-size view is the whole content; the screen exists only to run the request.
		View view=new View(this);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		setContentView(view);
		login();
	}
		
	/**
	 * 登录
	 */
	private void login() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("platformId", "0"));
		nameValuePairs.add(new BasicNameValuePair("appId", "3"));
		nameValuePairs.add(new BasicNameValuePair("openId", getImeiString()));
		// The token is the SHA-1 hex of the device id followed by the date string from
		// DateUtil.getDateByYymmdd, so it changes whenever that string changes.
		nameValuePairs.add(new BasicNameValuePair(
				"accessToken",
				SHA1(getImeiString() + DateUtil.getDateByYymmdd())));
		nameValuePairs.add(new BasicNameValuePair("expiresIn", "360000"));
		nameValuePairs.add(new BasicNameValuePair("nickname", "游客"));
		nameValuePairs.add(new BasicNameValuePair("gender", "1"));
		nameValuePairs.add(new BasicNameValuePair("reqFrom", "2"));
		nameValuePairs.add(new BasicNameValuePair("deviceToken", UmengRegistrar
				.getRegistrationId(this)));
		// Verify is the MD5 of platformId, accessToken, appId and openId joined in that order,
		// followed by the date string; it must change along with any of those fields.
		nameValuePairs.add(new BasicNameValuePair("verify", MD5Util.MD5(
				"0"
						+ SHA1(getImeiString() + DateUtil.getDateByYymmdd())
						+ "3" + getImeiString() + DateUtil.getDateByYymmdd())));
		DataPostTask dataTask = new DataPostTask(
				this,
				"https://api.example/index.php?app=cggs&mod=public&act=opLogin&device=2",
				nameValuePairs, getHandler(), true);
		dataTask.execute();
	}

	@Override
	void resultData(String data) {
		// A missing key throws JSONException, which shows a toast; the handler still finishes this
		// activity afterwards.
		try {
			JSONObject jsonObject=new JSONObject(data);
			String uid=jsonObject.getString("open_id");//用户ID
			String userName=jsonObject.getString("nickname");
			String matchId=jsonObject.getString("game_id");
			UserModel userModel=new UserModel();
			userModel.setId(uid);
			userModel.setUserName(userName);
			userModel.setMatchId(matchId);
			// The avatar path is built from the returned id with a fixed middle size.
			userModel.setUserFace("http://img.example/data/uploads/avatar/"+uid+"/"+"middle"+".jpg");
			ManageUserData.saveUserData(this, userModel.getUserName(), userModel.getUserFace(), userModel.getId(), userModel.getMatchId());
			Intent intent = new Intent(this, MainActivity.class);
			// REORDER_TO_FRONT brings an existing MainActivity in the task to the front instead of
			// creating a second one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			if (LoginOrRegisterActivity.instance != null) {
				LoginOrRegisterActivity.instance.finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "获取数据失败", Toast.LENGTH_LONG).show();
		}
	}
	

	private String getImeiString() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	/**
	 * 解析返回的json
	 */
	private Handler getHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				// A null reply object means no response body, so only a toast is shown.
				if (obj == null) {
					Toast.makeText(VisitorLoginActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(obj.toString());
						// The code is compared as a string, and only "200" hands the data field to
						// resultData.
						if (jsonObject.getString("code").equals("200")) {
							resultData(jsonObject.getString("data"));
						} else{
							Toast.makeText(VisitorLoginActivity.this, jsonObject.getString("data"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						Toast.makeText(VisitorLoginActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
					}
				}
				// Success or failure, this screen closes, so a failed guest login leaves the user
				// on the previous screen.
				finish();
			}
		};
	}
	
	/**
	 * 用SHA1算法加密文本
	 * 
	 * @param decript
	 */
	public static String SHA1(String decript) {
		try {
			MessageDigest digest = java.security.MessageDigest
					.getInstance("SHA-1");
			// getBytes uses the platform default charset, so the same text hashes the same only
			// under the same charset.
			digest.update(decript.getBytes());
			byte messageDigest[] = digest.digest();
			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			// 字节数组转换为 十六进制 数
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF turns the signed byte into 0 to 255; values below 16 give one
				// hex digit and get a leading 0, so byte 0x0A becomes "0a" and the result is
				// always 40 characters.
				String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
				if (shaHex.length() < 2) {
					hexString.append(0);
				}
				hexString.append(shaHex);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when SHA-1 is not available, in which case the token and verify are built
		// from an empty string.
		return "";
	}
}
