/*
 * Lets a user who arrived from a third-party sign-in attach it to an account, either by
 * registering a new one or by logging into an existing one. onCreate builds the views, then fills
 * the username field and the pic, type and sex fields from the launching intent. Tab buttons
 * switch between the two forms. Each submit button validates its form, sets is_bound, and builds a
 * parameter list that addParameters completes with the stored access token and posts with a
 * DataPostTask. The reply reaches resultData, which saves the user and picks the next screen from
 * is_bound.
 */
package com.privavia.cggs.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.AccessTokenKeeper;
import com.privavia.cggs.util.DataPostTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.util.MD5Util;
import com.privavia.cggs.util.ManageUserData;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BindActivity extends BaseActivity implements View.OnClickListener{

	private Button backBtn;
	private TextView headTxt;
	private Button newAccountBtn;
	private Button oldAccountBtn;
	private View newAccountLayout;
	private View oldAccountLayout;

	private EditText emailEdt, passwordEdt, usernameEdt,repeatPasswordEdt;
	private Button registerBtn;
	private EditText loginEmailEdt, loginPasswordEdt;
	private Button loginBtn;
	private DataPostTask dataTask;

	private String pic;
	private String type;
	private String sex;
	/**
	 * Records which form was last submitted: "1" for the existing-account login, "0" for
	 * registration. It is set before each request and read again in resultData, so the two must
	 * stay in step.
	 */
	private String is_bound = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind);
		initView();
		// Must follow initView, because it writes into usernameEdt.
		getIntentData();
	}

	private void initView() {
		backBtn = (Button) findViewById(R.id.back_btn);
		headTxt = (TextView) findViewById(R.id.head_txt);
		newAccountBtn = (Button) findViewById(R.id.new_account_btn);
		oldAccountBtn = (Button) findViewById(R.id.old_account_btn);
		newAccountLayout = findViewById(R.id.new_account_layout);
		oldAccountLayout = findViewById(R.id.old_account_layout);

		backBtn.setOnClickListener(this);
		newAccountBtn.setOnClickListener(this);
		oldAccountBtn.setOnClickListener(this);
		headTxt.setText(getResources().getString(R.string.bind_imaibo_account));
		
		// Both form layouts reuse the ids email_edt and password_edt, so each lookup is scoped to
		// its own layout; an activity-wide findViewById would not tell the two forms apart.
		emailEdt = (EditText) newAccountLayout.findViewById(R.id.email_edt);
		passwordEdt = (EditText) newAccountLayout.findViewById(R.id.password_edt);
		usernameEdt = (EditText) newAccountLayout.findViewById(R.id.username_edt);
		repeatPasswordEdt = (EditText) newAccountLayout.findViewById(R.id.repeat_password_edt);
		registerBtn = (Button) newAccountLayout.findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(this);
		
		loginEmailEdt = (EditText) oldAccountLayout.findViewById(R.id.email_edt);
		loginPasswordEdt = (EditText) oldAccountLayout.findViewById(R.id.password_edt);
		loginBtn = (Button) oldAccountLayout.findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
	}
	private void getIntentData(){
		// Extras are read as Serializable and cast to String; a missing extra leaves the field
		// null.
		String name = (String) getIntent().getSerializableExtra("uname");
		usernameEdt.setText(name);
		pic = (String) getIntent().getSerializableExtra("pic");
		type = (String) getIntent().getSerializableExtra("type");
		sex = (String) getIntent().getSerializableExtra("sex");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_account_btn:
			// Tabs are drawn by swapping background drawables and text colours by hand; each case
			// sets both buttons so the pair never shows the same state.
			newAccountBtn.setBackgroundResource(R.drawable.tab_btn_press);
			oldAccountBtn.setBackgroundResource(R.drawable.tab_btn_normal);
			newAccountBtn.setTextColor(getResources().getColor(
					R.color.tab_text_color1));
			oldAccountBtn.setTextColor(getResources().getColor(
					R.color.tab_text_color2));

			newAccountLayout.setVisibility(View.VISIBLE);
			oldAccountLayout.setVisibility(View.GONE);
			break;
		case R.id.old_account_btn:
			newAccountBtn.setBackgroundResource(R.drawable.tab_btn_normal);
			oldAccountBtn.setBackgroundResource(R.drawable.tab_btn_press);
			newAccountBtn.setTextColor(getResources().getColor(
					R.color.tab_text_color2));
			oldAccountBtn.setTextColor(getResources().getColor(
					R.color.tab_text_color1));

			newAccountLayout.setVisibility(View.GONE);
			oldAccountLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.back_btn:
			finish();
			break;
		
		case R.id.login_btn:
			if(judgeLoginForm()){
				// is_bound is set before the request starts because resultData branches on it when
				// the reply arrives.
				is_bound = "1";
				bindLogin();
			}
			break;
		case R.id.register_btn:
			boolean judgeMsg = judgeRegisterForm();
			if(judgeMsg){
				is_bound = "0";
				bindRegister();
			}
			break;
		}
	}

	/**
	 * Checks fields in a fixed order, toasts only the first failure, and returns true only when
	 * every check passes. Blank checks strip only space characters, while the length rules count
	 * the raw text: a username " ab" is three characters and passes. Passwords must match before
	 * their length is judged, and the length must be 6 to 15, since 16 fails the >= test.
	 */
	private boolean judgeRegisterForm() {
		boolean isCorret = false;

		String email = emailEdt.getText().toString();
		String userName = usernameEdt.getText().toString();
		String password = passwordEdt.getText().toString();
		String repeatPassword = repeatPasswordEdt.getText().toString();
		if (!isEmail(email)) {
			Toast.makeText(BindActivity.this, "邮箱格式不正确！",
					Toast.LENGTH_SHORT).show();
		} else if (userName.replaceAll(" ", "").equals("")) {
			Toast.makeText(BindActivity.this, "用户名不能为空！",
					Toast.LENGTH_SHORT).show();
		} else if (userName.length() < 2 || userName.length() > 10) {
			Toast.makeText(BindActivity.this, "用户名出错，用户名2-10个字符",
					Toast.LENGTH_SHORT).show();
		} else if (password.replaceAll(" ", "").equals("")) {
			Toast.makeText(BindActivity.this, "密码不能为空！",
					Toast.LENGTH_SHORT).show();
		} else if(!password.equals(repeatPassword)){
			Toast.makeText(BindActivity.this, "两次密码输入不一样！",
					Toast.LENGTH_SHORT).show();
		} else if (password.length() < 6 || password.length() >= 16) {
			Toast.makeText(BindActivity.this, "密码输入错误，密码6-15位",
					Toast.LENGTH_SHORT).show();
		}else {
			isCorret = true;
		}
		return isCorret;
	}
	/**
	 * Login needs only a well-formed email and a password that is not all spaces; its length is
	 * not checked here.
	 */
	private boolean judgeLoginForm(){
		boolean isCorret = false;
		String email = loginEmailEdt.getText().toString();
		String password = loginPasswordEdt.getText().toString();
		if (!isEmail(email)) {
			Toast.makeText(BindActivity.this, "邮箱格式不正确！",
					Toast.LENGTH_SHORT).show();
		} else if (password.replaceAll(" ", "").equals("")) {
			Toast.makeText(BindActivity.this, "密码不能为空！",
					Toast.LENGTH_SHORT).show();
		} else {
			isCorret = true;
		}
		return isCorret;
	}
	
	/**
	 * Registration sends uname and iosdevice, which the login request leaves out; both requests
	 * then share addParameters.
	 */
	private void bindRegister() {
		String password = passwordEdt.getText().toString();
		String email = emailEdt.getText().toString();
		String name = usernameEdt.getText().toString();

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uname", name));
		nameValuePairs.add(new BasicNameValuePair("passwd", password));
		nameValuePairs.add(new BasicNameValuePair("iosdevice", String.valueOf(1)));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("is_bound", is_bound));
		addParameters(nameValuePairs);
	}
	private void bindLogin() {
		String password = loginPasswordEdt.getText().toString();
		String email = loginEmailEdt.getText().toString();

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("passwd", password));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("is_bound", is_bound));
		addParameters(nameValuePairs);
	}
	/**
	 * Appends the third-party identity and client details to either request and starts the post.
	 * The token comes from the store that matches type, "qq" or "sina". verify is MD5Util.MD5 of
	 * the uid written twice around a fixed marker, so uid 123 gives MD5("123_stockgame_123"). The
	 * task is kept in dataTask and is given the inherited handler.
	 */
	private void addParameters(List<NameValuePair> nameValuePairs) {
		Oauth2AccessToken mAccessToken = null;
		if (type.equals("qq")) {
			mAccessToken = AccessTokenKeeper.readQQAccessToken(BindActivity.this);
		} else if (type.equals("sina")) {
			mAccessToken = AccessTokenKeeper.readAccessToken(BindActivity.this);
		}
		
		nameValuePairs.add(new BasicNameValuePair("id", mAccessToken.getUid()));
		nameValuePairs
				.add(new BasicNameValuePair("oauth_token", mAccessToken.getToken()));
		nameValuePairs.add(new BasicNameValuePair("expires_in", String
				.valueOf(mAccessToken.getExpiresTime())));
		nameValuePairs
				.add(new BasicNameValuePair("verify",
						MD5Util.MD5(mAccessToken.getUid() + "_stockgame_"
								+ mAccessToken.getUid())));
		nameValuePairs.add(new BasicNameValuePair("userFace", pic));
		nameValuePairs.add(new BasicNameValuePair("sex", sex));
		nameValuePairs.add(new BasicNameValuePair("type", type));
		nameValuePairs.add(new BasicNameValuePair("visitfrom", "android"));
		// 获取渠道信息
		String channel = getChannel();
		nameValuePairs.add(new BasicNameValuePair("source", channel));

		dataTask = new DataPostTask(BindActivity.this,
				"https://gsi.stockgame.example/index.php?app=home&mod=public&act=displayAddons&addon=CggsLogin&hook=app_sync_bind&device=2",
				nameValuePairs, handler, true);
		dataTask.execute();
	}
	/**
	 * Reads the UMENG_CHANNEL entry from the application's manifest meta-data; if the package
	 * lookup throws, the empty string is sent as source.
	 */
	private String getChannel(){
		String channel = "";
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return channel;
	}
	@Override
	public void submitData(boolean flag) {

	}

	@Override
	void onLoad() {

	}

	@Override
	void resultData(String data) {
		// Both branches save the parsed user the same way. A login ("1") goes to MainActivity,
		// reordering an existing instance to the front, while a new registration goes on to
		// RecommendFollowStockActivity.
		if(is_bound.equals("1")){
			UserModel userModel = JsonParse.getUserData(data, null);
			ManageUserData.saveUserData(BindActivity.this, userModel.getUserName(),
					userModel.getUserFace(), userModel.getId(), userModel.getMatchId());
			Intent intent = new Intent(BindActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			Toast.makeText(BindActivity.this, R.string.bindSuccess, Toast.LENGTH_SHORT).show();
		}else{
			UserModel userModel = JsonParse.getUserData(data, null);
			ManageUserData.saveUserData(BindActivity.this, userModel.getUserName(),
					userModel.getUserFace(), userModel.getId(), userModel.getMatchId());
			Intent intent = new Intent(BindActivity.this, RecommendFollowStockActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			
			Toast.makeText(BindActivity.this, R.string.bindSuccess, Toast.LENGTH_SHORT).show();
		}
	}
	
	public boolean isEmail(String strEmail) {
		String strPattern = "[_a-zA-Z\\d\\-\\.]+@[_a-zA-Z\\d\\-]+(\\.[_a-zA-Z\\d\\-]+)+$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}
}
