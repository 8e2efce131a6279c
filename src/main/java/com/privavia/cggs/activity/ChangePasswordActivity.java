/*
 * Lets the user change their password: the back area closes the screen and the OK button runs
 * changePassword. That method validates the three fields and toasts the first problem. Only when
 * all checks pass does it post oldPwd and newPwd with a DataPostTask that uses the inherited
 * handler. resultData shows the reply text as a toast and closes the screen, whatever the reply
 * says.
 */
package com.privavia.cggs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privavia.cggs.util.DataPostTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText originPsd_edt, newPsd_edt, repeatNewPsd_edt;
	private Button okBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		((TextView) findViewById(R.id.titleTxt))
				.setText(R.string.change_password);
		findViewById(R.id.backLayout).setOnClickListener(this);
		okBtn = (Button) findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(this);
		
		originPsd_edt = (EditText) findViewById(R.id.originPsd_edt);
		newPsd_edt = (EditText) findViewById(R.id.newPsd_edt);
		repeatNewPsd_edt = (EditText) findViewById(R.id.repeatNewPsd_edt);
	}
	
	private void changePassword(){
		String originPsd = originPsd_edt.getText().toString();
		String newPsd = newPsd_edt.getText().toString();
		String repeatNewPsd = repeatNewPsd_edt.getText().toString();
		// Blank means empty after removing spaces. The new password must match its repeat and be 6
		// to 15 characters, with 16 failing the >= test. The old password's length is not checked.
		if (originPsd.replaceAll(" ", "").equals("")) {
			Toast.makeText(ChangePasswordActivity.this, "原密码不能为空！",
					Toast.LENGTH_SHORT).show();
		} else if (newPsd.replaceAll(" ", "").equals("")) {
			Toast.makeText(ChangePasswordActivity.this, "新密码不能为空！",
					Toast.LENGTH_SHORT).show();
		} else if(!newPsd.equals(repeatNewPsd)){
			Toast.makeText(ChangePasswordActivity.this, "两次密码输入不一样！",
					Toast.LENGTH_SHORT).show();
		} else if (newPsd.length() < 6 || newPsd.length() >= 16) {
			Toast.makeText(ChangePasswordActivity.this, "密码输入错误，密码6-15位",
					Toast.LENGTH_SHORT).show();
		}else{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();   
			nameValuePairs.add(new BasicNameValuePair("oldPwd", originPsd));
			nameValuePairs.add(new BasicNameValuePair("newPwd", newPsd));
   
			
			DataPostTask dataPostTask = new DataPostTask(this,
					"https://gsi.stockgame.example/index.php?app=cggs&mod=index&act=modifyPassword&device=2",
					nameValuePairs,handler, true);
			dataPostTask.execute();
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backLayout) {
			finish();
		} else if(v.getId() == R.id.ok_btn){
			changePassword();
		}
	}
	@Override
	public void submitData(boolean flag) {
		
	}
	@Override
	void onLoad() {
		
	}
	@Override
	void resultData(String data) {
		Toast.makeText(this, data, Toast.LENGTH_SHORT).show();
		finish();
	}

}
