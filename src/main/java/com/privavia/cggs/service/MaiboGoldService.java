package com.privavia.cggs.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.privavia.cggs.util.DataGetTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MaiboGoldService extends Service {
	public Handler handler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		handler = new Handler() {

			@SuppressWarnings("unused")
			public void handleMessage(Message msg) {
				Object results = msg.obj;
				if (results == null) {
					Toast.makeText(MaiboGoldService.this, "获取数据失败", Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject result = new JSONObject(results.toString());
						String code = result.getString("code");
						if (code.equals("200")) {
							Toast.makeText(MaiboGoldService.this, result.getString("data"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				MaiboGoldService.this.stopSelf();
			};

		};
	}

	public void onStart(Intent intent, int startId) {
		String url = "http://api.example/index.php?app=cggs&mod=index&act=shareGive&device=2";
		DataGetTask dataTask = new DataGetTask(MaiboGoldService.this, url, handler, false);

		dataTask.execute();

	}

	@Override
	public void onDestroy() {
		
	}
}
