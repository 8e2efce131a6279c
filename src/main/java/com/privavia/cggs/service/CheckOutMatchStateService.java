package com.privavia.cggs.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.model.MatchModel;
import com.privavia.cggs.model.UserModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.JsonParse;
import com.privavia.cggs.util.ManageUserData;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOutMatchStateService extends Service {
	public Handler handler;
	private TextView pointTxt;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				Object results = msg.obj;
				if (results == null) {
					Toast.makeText(CheckOutMatchStateService.this, "获取数据失败", Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject result = new JSONObject(results.toString());
						String code = result.getString("code");
						if (code.equals("200")) {
							Map<?, ?> map = JsonParse.getMatchMap(result.getString("data"));
							List<MatchModel> myMatchList = (List<MatchModel>) map.get("myMatchList");
							if (myMatchList.size() > 0) {
								MatchModel matchModel = myMatchList.get(0);
								UserModel user = ManageUserData.getUserData(CheckOutMatchStateService.this);
								user.setMatchId(matchModel.getMatchId());
								ManageUserData.saveUserData(CheckOutMatchStateService.this, user.getUserName(),
										user.getUserFace(), user.getId(), user.getMatchId());
							}

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				CheckOutMatchStateService.this.stopSelf();
			};

		};
	}

	public void onStart(Intent intent, int startId) {
		String url = "http://api.example/index.php?app=cggs&mod=index&act=getUserGameSignup&device=2&type=1";
		DataGetTask dataTask = new DataGetTask(this, url, handler, false);
		dataTask.execute();
	}

	private void showDialog() {
		View dialogView = View.inflate(this, R.layout.dialog_point, null);
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setView(dialogView);
		final AlertDialog d = b.create();
		d.setCancelable(false);
		d.setCanceledOnTouchOutside(false);
		d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		d.show();
		pointTxt = (TextView) dialogView.findViewById(R.id.pointTxt);
		pointTxt.setText("您参加的比赛已经决出胜负，欢迎挑战新的比赛。");
		Button dialogOkBtn = (Button) dialogView.findViewById(R.id.ok_btn);
		Button dialogCancleBtn = (Button) dialogView.findViewById(R.id.cancel_btn);
		dialogCancleBtn.setVisibility(View.GONE);
		dialogOkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setAction("goToMatchPage");
				sendBroadcast(intent);
				d.cancel();
			}
		});
	}
}
