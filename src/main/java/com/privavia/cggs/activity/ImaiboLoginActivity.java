/*
 * Signs in with an email and password. login() posts both fields through DataPostTask with the
 * inherited handler. On success, resultData saves the returned user, brings MainActivity forward,
 * closes the LoginOrRegisterActivity left behind it and finishes this screen. Nothing else is kept
 * between these steps: the user is read, saved and dropped in one call.
 */
package com.privavia.cggs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.DataPostTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.util.ManageUserData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 爱麦博账号登录: email and password, posted to doLogin. A "200" reply carries the user, which is
 * saved before MainActivity opens; any other reply is toasted by the BaseActivity handler.
 */
public class ImaiboLoginActivity extends BaseActivity implements View.OnClickListener
{

	private Button backBtn, loginBtn;
	private TextView headTxt;
	private EditText emailEdt, passwordEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imaibo_login);
		initView();
	}

	private void initView()
	{
		backBtn = (Button) findViewById(R.id.back_btn);
		headTxt = (TextView) findViewById(R.id.head_txt);
		emailEdt = (EditText) findViewById(R.id.email_edt);
		passwordEdt = (EditText) findViewById(R.id.password_edt);
		loginBtn = (Button) findViewById(R.id.login_btn);

		backBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);

		headTxt.setText(getResources().getString(R.string.imaibo_login));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_btn:
				finish();
				break;
			case R.id.login_btn:
				login();
				break;
			default:
				break;
		}
	}

	private void login()
	{
		// Both fields are sent exactly as typed, and nothing here checks for empty input.
		String email = emailEdt.getText().toString();
		String password = passwordEdt.getText().toString();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		// The request runs asynchronously, and its reply reaches resultData through handler
		// instead of as a return value.
		new DataPostTask(ImaiboLoginActivity.this,
				"http://api.stockapp.example/index.php?app=cggs&mod=public&act=doLogin&device=2",
				nameValuePairs, handler, true).execute();
	}

	/**
	 * This override is empty because the screen submits nothing apart from the login button's
	 * request.
	 */
	@Override
	public void submitData(boolean isShowDialog)
	{

	}

	@Override
	void resultData(String data)
	{
		// Name, face, id and matchId are stored together; AllMatchListAdapter, for one, reads the
		// saved matchId back to highlight the current match.
		UserModel user = JsonParse.getUserData(data, null);
		ManageUserData.saveUserData(ImaiboLoginActivity.this, user.getUserName(),
				user.getUserFace(), user.getId(), user.getMatchId());
		Intent intent = new Intent(ImaiboLoginActivity.this, MainActivity.class);
		// REORDER_TO_FRONT brings a MainActivity already in the task to the front instead of
		// stacking a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		// The static instance is null-checked because it may not be set. Finishing it means Back
		// cannot return to the login chooser.
		if (LoginOrRegisterActivity.instance != null) {
			LoginOrRegisterActivity.instance.finish();
		}
		finish();
	}

	@Override
	void onLoad()
	{

	}

}
