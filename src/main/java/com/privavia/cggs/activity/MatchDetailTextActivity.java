/*
 * Shows a title and a text passed in as intent extras, and its back button closes it.
 */
package com.privavia.cggs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MatchDetailTextActivity  extends BaseActivity implements View.OnClickListener{

	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	private Button backBtn;
	private TextView titleTxt,contentTxt;
	private String title, content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_detail_text);
		title = getIntent().getStringExtra(TITLE);
		content = getIntent().getStringExtra(CONTENT);
		backBtn = (Button)findViewById(R.id.back_btn);
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		contentTxt = (TextView) findViewById(R.id.contentTxt);
		titleTxt.setText(title);
		contentTxt.setText(content);
		backBtn.setOnClickListener(this);
	}

	/**
	 * The base class's data hooks are left empty because this screen loads nothing.
	 */
	@Override
	public void submitData(boolean isShowDialog) {

	}

	@Override
	void resultData(String result) {

	}

	@Override
	void onLoad() {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn){
			finish();
		}
	}

}
