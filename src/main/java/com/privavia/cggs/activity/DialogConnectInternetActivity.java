/*
 * Shows a notice whose only action, the OK button, closes it; the base-class data hooks stay empty
 * because it makes no requests.
 */
package com.privavia.cggs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class DialogConnectInternetActivity extends BaseActivity{

     private Button okBtn;
      @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_dialog_connect_internet);
         okBtn = (Button) findViewById(R.id.ok_btn);
         okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogConnectInternetActivity.this.finish();
			}
		});
     }

      @Override
     public void submitData(boolean flag) {

     }

      @Override
     void onLoad() {

     }

      @Override
     void resultData(String data) {

     }

 }
