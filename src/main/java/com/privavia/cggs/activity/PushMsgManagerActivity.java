/*
 * Handles a tapped push message by reading push_type and data from the intent extras and opening
 * the screen that type maps to, then finishing itself at once. Only the group-ranking type uses
 * the data payload. The other known types open MainActivity, with or without a tab extra, and
 * unknown types open nothing.
 */
package com.privavia.cggs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.privavia.cggs.model.GroupModel;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgManagerActivity extends BaseFragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bun = this.getIntent().getExtras();
		if(bun!=null){
			Log.i("tag" , "key==" + bun.getString("push_type"));
			Log.i("tag" , "key==" + bun.getString("data"));
			witchType(bun.getString("push_type"),bun.getString("data"));
		}
        // Runs whether or not extras were present or a screen was started, so this activity never
        // stays visible.
        finish();
	}
	
	/**
	 * For the ranking type, data must be JSON with a group_id; a parse failure is printed and no
	 * screen is opened.
	 */
	private void witchType(String type,String data){
		try {
			if("GS-GROUP-RANKING".equals(type)){
						JSONObject dataObject = new JSONObject(data);
						// The group passed on carries only its id and the joined flag, so
						// GroupDetailActivity receives nothing else about it.
						GroupModel groupModel = new GroupModel();
						groupModel.setId(dataObject.getString("group_id"));
						groupModel.setJoin(true);
						Intent intent = new Intent(this, GroupDetailActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("groupModel", groupModel);
						intent.putExtras(b);
						intent.putExtra("isPush", true);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
			}else if("GS-TOP-10".equals(type) || "GS-TOP-30".equals(type)){
				Intent intent = new Intent(this, MainActivity.class);
				// Both top-list types open the same tab, 3; the open-time trace type below opens
				// tab 0.
				intent.putExtra("tab", 3);
				startActivity(intent);
			}else if("GS-SILENT-10DAYS".equals(type)){//不活跃的
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
			}else if("GS-TRACE-OPENTIME".equals(type)){
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("tab", 0);
				startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
