/*
 * Lets the user write and post a weibo. onCreate binds the views, opens the soft keyboard after a
 * short delay, and pre-fills text passed in under CONTENT. The send button rejects an empty field
 * and otherwise calls sendWeibo, which posts the text through a DataPostTask bound to the
 * inherited handler. resultData parses the reply into a WeiboModel and returns it to the caller
 * with RESULT_OK, then closes.
 */
package com.privavia.cggs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privavia.cggs.model.WeiboModel;
import com.privavia.cggs.util.DataPostTask;
import com.privavia.cggs.util.JsonParse;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SendWeiboActivity extends BaseActivity implements View.OnClickListener
{

	private Button backBtn, sendBtn;
	private TextView titleTxt;
	private EditText contentEdt;
	private WeiboModel weiboModel;
	private DataPostTask dataTask;
	public static final String CONTENT = "content";
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_weibo);
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		backBtn = (Button) findViewById(R.id.back_btn);
		sendBtn = (Button) findViewById(R.id.sendBtn);
		contentEdt = (EditText) findViewById(R.id.contentEdt);
		backBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// A one-shot timer toggles the keyboard 200 ms after creation. The task runs on the
		// timer's background thread, not the UI thread.
		final Timer timer = new Timer();  
        timer.schedule(new TimerTask()  
        {  
           
            public void run()  
            {  
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
                timer.cancel(); // ends the timer's thread after its one task
            }  
        }, 200);  
		String content = getIntent().getStringExtra(CONTENT);
		// Null or empty extras leave the field blank. Otherwise the cursor is placed after the
		// pre-filled text.
		if (content != null && content.length() > 0)
		{
			contentEdt.setText(content);
			contentEdt.setSelection(content.length());
		}
	}

	@Override
	public void submitData(boolean isShowDialog)
	{

	}

	@Override
	void onLoad()
	{

	}

	@Override
	void resultData(String data)
	{
		// This local weiboModel hides the unused field of the same name.
		WeiboModel weiboModel = JsonParse.getWeiboData(data);
		Toast.makeText(this, R.string.success_to_send_weibo, Toast.LENGTH_LONG)
				.show();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Callers get the new post from the result Intent under the key "weiboModel".
		bundle.putSerializable("weiboModel", weiboModel);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 发布一条微博
	 * 
	 * @param content
	 */
	private void sendWeibo(String content)
	{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("content", content));
		dataTask = new DataPostTask(SendWeiboActivity.this,
				"http://api.stockapp.example/index.php?app=cggs&mod=Weibo&act=weiboPost&device=2",
				nameValuePairs, handler, true);
		dataTask.execute();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_btn:
				finish();
				break;
			case R.id.sendBtn:

				// Only an exactly empty field is refused. Text made only of spaces is still sent.
				if (contentEdt.getText().toString().equals(""))
				{
					Toast.makeText(SendWeiboActivity.this,
							R.string.the_content_can_not_be_null,
							Toast.LENGTH_SHORT).show();
				} else
				{
					sendWeibo(contentEdt.getText().toString());
				}

				break;
			default:
				break;
		}
	}

}
