/*
 * Shows the entry screen with buttons for Sina Weibo login, WeChat login, account login,
 * registration and visitor access. Each button only opens the matching activity, so no login work
 * happens here. onCreate connects all five buttons to one click handler, starts an update check
 * with delta updates turned off, and publishes itself through the static instance field, which
 * onDestroy clears.
 */
package com.privavia.cggs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.privavia.cggs.activity.wxapi.WXEntryActivity;
import com.privavia.cggs.util.DataPostTask;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.umeng.update.UmengUpdateAgent;

public class LoginOrRegisterActivity extends BaseActivity implements View.OnClickListener{

	private Handler loginHandler;
	/**
	 * Holds the most recently created instance; stays null until onCreate has run once, and is
	 * cleared again when that instance is destroyed.
	 */
	public static LoginOrRegisterActivity instance = null;

	private DataPostTask dataTask;
	private View sinaLoginBtn, imaiboLoginBtn, weixinLoginBtn, imaiboRegisterBtn, 
					visitorLoginBtn;
	private Oauth2AccessToken mAccessToken;
	private WeiboAuth mWeiboAuth;
	private SsoHandler mSsoHandler;
	private UsersAPI mUsersAPI;
	private String sex;
	private String picUrl;
	private String userName;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_register);
		sinaLoginBtn = findViewById(R.id.sina_login_btn);
		imaiboLoginBtn = findViewById(R.id.imaibo_login_btn);
		weixinLoginBtn = findViewById(R.id.weixin_login_btn);
		imaiboRegisterBtn = findViewById(R.id.imaibo_register_btn);
		visitorLoginBtn = findViewById(R.id.visitor_login_btn);
		
		sinaLoginBtn.setOnClickListener(this);
		imaiboLoginBtn.setOnClickListener(this);
		imaiboRegisterBtn.setOnClickListener(this);
		visitorLoginBtn.setOnClickListener(this);
		weixinLoginBtn.setOnClickListener(this);

		// 检测更新
		UmengUpdateAgent.setDeltaUpdate(false); // 关闭增量更新
		UmengUpdateAgent.update(this);
		// Assigned after the views and listeners are set up, so code that reads instance gets a
		// fully initialised activity.
		instance = this;
	}

	/**
	 * Each case opens a different activity. Every target except the WeChat one adds
	 * FLAG_ACTIVITY_REORDER_TO_FRONT, which brings an existing instance in the task to the front
	 * instead of stacking a new copy.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// 新浪微博登录
		case R.id.sina_login_btn:
			// type is set only on this branch; the other buttons leave its earlier value
			// unchanged.
			type = "sina";
			intent = new Intent(this, SinaLoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			
			break;

		// 微信登录
		case R.id.weixin_login_btn:
			intent = new Intent(this, WXEntryActivity.class);
			// Passes isLogin as true for the WeChat activity to read. Unlike the other cases this
			// intent adds no reorder flag, so the default launch rules apply.
			intent.putExtra("isLogin", true);
			startActivity(intent);
			
			break;

		// imaibo账号登录
		case R.id.imaibo_login_btn:
			intent = new Intent(this, ImaiboLoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			
			break;

		// imaibo账号注册
		case R.id.imaibo_register_btn:
			intent = new Intent(this, RegisterActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;

		// 游客登录
		case R.id.visitor_login_btn:
			intent = new Intent(this, VisitorLoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	void resultData(String data) {

	}

	@Override
	public void submitData(boolean isShowDialog) {

	}
	
	@Override
	void onLoad() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the stored instance clears the field, so an older activity being destroyed does not
		// null a newer one's reference.
		if (instance == this) {
			instance = null;
		}
	}
	
	
}
