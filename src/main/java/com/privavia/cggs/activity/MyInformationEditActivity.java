/*
 * Edits one text value and returns it to the caller. When the "type" extra is 1, it shows the
 * nickname title and prefills the current name. Confirm trims the text and returns it under "key"
 * with RESULT_OK only when it is 2 to 10 characters long.
 */
package com.privavia.cggs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/****************************************************************
 * 类描述：个人信息编辑界面
 *
 ****************************************************************/
public class MyInformationEditActivity extends BaseActivity implements OnClickListener{
	private LinearLayout backLayout,confirmLayout;
	private TextView titleTxt;
	private EditText contentEdt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_information_edit);
		backLayout=(LinearLayout) findViewById(R.id.backLayout);
		titleTxt=(TextView) findViewById(R.id.titleTxt);
		contentEdt=(EditText) findViewById(R.id.contentEdt);
		confirmLayout=(LinearLayout) findViewById(R.id.confirmLayout);
		// A missing extra reads as 0, which leaves the title and field as the layout defines them.
		if(getIntent().getIntExtra("net.cggs.intent.type",0)==1){
			titleTxt.setText(R.string.make_nickName);
			String content=getIntent().getStringExtra("net.cggs.intent.userName");
			contentEdt.setHint(R.string.please_input_your_name);
			contentEdt.setText(content);
		}
		backLayout.setOnClickListener(this);
		confirmLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.backLayout){
			finish();
		}else if(v.getId()==R.id.confirmLayout){
			String userName=contentEdt.getText().toString().trim();
			// Text that is empty after trimming gets the empty-name toast, and the screen stays
			// open.
			if(userName.replaceAll(" ", "").equals("")){
				Toast.makeText(this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
			}else if(userName.length()>=2&&userName.length()<=10){
				Intent data = new Intent();
				// MyInformationActivity reads this under REQUEST_CODE_NAME and displays it.
				data.putExtra("key", contentEdt.getText().toString().trim());
			    setResult(RESULT_OK, data);
			    finish();
			}else{
				Toast.makeText(this, "用户名出错，用户名2-10个字符", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void submitData(boolean isShowDialog) {
		
	}

	@Override
	void onLoad() {
		
	}

	@Override
	void resultData(String data) {
		
	}

}
