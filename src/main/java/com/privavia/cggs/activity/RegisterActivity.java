/*
 * Collects an email, username and two password entries, checks them on the device, and posts them
 * with a channel tag to the register endpoint. A text watcher shows a right or wrong icon as the
 * email is typed. A tap on register runs one check after another in onClick, and only input that
 * passes every check reaches register(). register() sends the form through a DataPostTask that
 * reports to the inherited handler. resultData stores the parsed user, opens the stock
 * recommendation screen and shows a success toast.
 */
package com.privavia.cggs.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.DataPostTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.util.ManageUserData;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends BaseActivity implements View.OnClickListener
{

	private Button backBtn, registerBtn;
	private TextView headTxt;
	private EditText emailEdt, passwordEdt, usernameEdt, repeatPasswordEdt;
	private ImageView emailStateImg;
	private DataPostTask dataTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	private void initView()
	{
		backBtn = (Button) findViewById(R.id.back_btn);
		headTxt = (TextView) findViewById(R.id.head_txt);

		emailEdt = (EditText) findViewById(R.id.email_edt);
		passwordEdt = (EditText) findViewById(R.id.password_edt);

		usernameEdt = (EditText) findViewById(R.id.username_edt);
		repeatPasswordEdt = (EditText) findViewById(R.id.repeat_password_edt);
		registerBtn = (Button) findViewById(R.id.register_btn);
		emailStateImg = (ImageView) findViewById(R.id.email_state_img);

		backBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);

		headTxt.setText(getResources().getString(R.string.imaibo_register));
		// Re-checks the whole email field after each edit, so the icon always reflects the current
		// text, including when the field is empty (wrong icon).
		emailEdt.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (isEmail((emailEdt.getText().toString())))
				{
					emailStateImg.setImageDrawable(getResources().getDrawable(
							R.drawable.right_img));
				} else
				{
					emailStateImg.setImageDrawable(getResources().getDrawable(
							R.drawable.wrong_img));
				}
			}

		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_btn:
				finish();
				break;
			case R.id.register_btn:
				String email = emailEdt.getText().toString();
				String userName = usernameEdt.getText().toString();
				String password = passwordEdt.getText().toString();
				String repeatPassword = repeatPasswordEdt.getText().toString();
				// The checks run in a fixed order and only the first failure is shown. For
				// example, password "12345" typed twice passes the match check and then fails on
				// length.
				if (!isEmail(email))
				{
					Toast.makeText(RegisterActivity.this, "邮箱格式不正确！",
							Toast.LENGTH_SHORT).show();
				} else if (userName.replaceAll(" ", "").equals(""))
				{
					Toast.makeText(RegisterActivity.this, "用户名不能为空！",
							Toast.LENGTH_SHORT).show();
				} else if (userName.length() < 2 || userName.length() > 10)
				{
					Toast.makeText(RegisterActivity.this,
							"用户名出错，用户名2-10个字符", Toast.LENGTH_SHORT).show();
				} else if (password.replaceAll(" ", "").equals(""))
				{
					Toast.makeText(RegisterActivity.this, "密码不能为空！",
							Toast.LENGTH_SHORT).show();
				} else if (!password.equals(repeatPassword))
				{
					Toast.makeText(RegisterActivity.this, "两次密码输入不一样！",
							Toast.LENGTH_SHORT).show();
				} else if (password.length() < 6 || password.length() >= 16)
				{
					Toast.makeText(RegisterActivity.this, "密码输入错误，密码6-15位",
							Toast.LENGTH_SHORT).show();
				} else
				{
					register();
				}
				break;
			default:
				break;
		}
	}

	private void register()
	{

		String email = emailEdt.getText().toString();
		String userName = usernameEdt.getText().toString();
		String password = passwordEdt.getText().toString();
		String repeatPassword = repeatPasswordEdt.getText().toString();
		// Sends an empty string when the package lookup fails. See getChannel.
		String channel = getChannel();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uname", userName));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("visitfrom", "android"));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("re_password",
				repeatPassword));
		nameValuePairs.add(new BasicNameValuePair("source", channel));
		// The final true flag and the inherited handler are passed straight to DataPostTask. The
		// server reply is handled there, not in this method.
		dataTask = new DataPostTask(RegisterActivity.this,
				"http://api.stockapp.example/index.php?app=cggs&mod=public&act=doRegister&device=2",
				nameValuePairs, handler, true);
		dataTask.execute();
	}

	/**
	 * Reads the UMENG_CHANNEL meta-data entry from this app's own manifest. Only
	 * NameNotFoundException is caught, which leaves "" as the result.
	 */
	private String getChannel()
	{
		String channel = "";
		try
		{
			channel = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA).metaData.getString(
							"UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return channel;
	}

	@Override
	public void submitData(boolean isShowDialog)
	{

	}

	@Override
	void resultData(String data)
	{
		// The parsed user's name, face, id and match id are saved before the next screen starts,
		// so that screen can read them.
		UserModel user = JsonParse.getUserData(data, null);
		ManageUserData.saveUserData(RegisterActivity.this, user.getUserName(),
				user.getUserFace(), user.getId(), user.getMatchId());
		Intent intent = new Intent(RegisterActivity.this,
				RecommendFollowStockActivity.class);
		// REORDER_TO_FRONT brings an existing RecommendFollowStockActivity forward instead of
		// stacking a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		Toast.makeText(RegisterActivity.this, R.string.registerSuccess,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 判断Email字符串是否合法
	 * 
	 * @param strEmail
	 * @return 判断Email字符串是否合法
	 */
	public boolean isEmail(String strEmail)
	{
		String strPattern = "[_a-zA-Z\\d\\-\\.]+@[_a-zA-Z\\d\\-]+(\\.[_a-zA-Z\\d\\-]+)+$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	@Override
	void onLoad()
	{

	}

}
