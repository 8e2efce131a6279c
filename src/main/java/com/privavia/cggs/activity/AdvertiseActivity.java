package com.privavia.cggs.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * 
 * @package com.privavia.cggs.activity
 * @description 启动界面
 */
public class AdvertiseActivity extends BaseActivity {

	private Runnable openMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertisement);
		// After 2500 ms this opens MainActivity. If MainActivity is already in the task, it is
		// brought to the front rather than created again. Leaving the splash withdraws the start;
		// coming back to it posts the start again.
		openMain = new Runnable() {
			@Override
			public void run() {
				Intent in = new Intent(AdvertiseActivity.this,MainActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(in);
			}
		};
		handler.postDelayed(openMain, 2500);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		handler.postDelayed(openMain, 2500);
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(openMain);
	}

	/**
	 * These overrides only satisfy the abstract base. The base onCreate still calls
	 * submitData(true), which does nothing here.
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

	

}
