package com.privavia.cggs.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.privavia.cggs.activity.MessageActivity;
import com.privavia.cggs.activity.R;
import com.privavia.cggs.model.NotificationModel;
import com.privavia.cggs.util.DataGetTask;
import com.privavia.cggs.util.JsonParse;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台运行获取消息Service
 */
public class NotificationManagerService extends Service {
	private final int COMMENT = 1;// 评论消息
	private final int MENTIONME = 2;// 提到我的消息
	public Handler handler;
	public Timer timer;

	@Override
	public IBinder onBind(Intent arg0) {
		TimerTask task = new TimerTask() {
			public void run() {
				String url = "http://api.example/index.php?app=cggs&mod=Weibo&act=notifyCount&device=2";
				DataGetTask dataTask = new DataGetTask(NotificationManagerService.this, url, handler, false);

				dataTask.execute();
			}
		};
		timer = new Timer(true);
		timer.schedule(task, 5000L, 2 * 60 * 1000L);
		return null;
	}

	@Override
	public void onCreate() {
		handler = new Handler() {

			@SuppressWarnings("unused")
			public void handleMessage(Message msg) {
				Object results = msg.obj;
				if (results == null) {
					Toast.makeText(NotificationManagerService.this, "获取数据失败", Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject result = new JSONObject(results.toString());
						String code = result.getString("code");
						if (code.equals("200")) {
							NotificationModel notificationModel = JsonParse.getNotificationMessage(result.getString("data"));
							Log.i("tag", "message=" + notificationModel.getMentionMeNum() + "  " + notificationModel.getWeiboCommentNum());
							String mentionMe = notificationModel.getMentionMeNum();
							String comment = notificationModel.getWeiboCommentNum();
							if (mentionMe != null && !mentionMe.equals("0"))
								showNotification(MENTIONME, mentionMe);
							if (comment != null && !comment.equals("0"))
								showNotification(COMMENT, comment);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			};

		};
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	@Override
	public void onDestroy() {
		if (timer != null)
			timer.cancel();
	}

	// 显示notification
	private void showNotification(int selectMessage, String number) {
		NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
		CharSequence tickerText = "您有新的消息";
		if (selectMessage == MENTIONME)
			tickerText = number + "条微博提到我";
		else if (selectMessage == COMMENT)
			tickerText = "您有" + number + "条新评论";
		long when = System.currentTimeMillis();

		Notification notification = new Notification(R.drawable.icon, tickerText, when);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;

		Context context = this;
		if (selectMessage == MENTIONME) {
			CharSequence contentTitle = "提到我的";
			CharSequence contentText = number + "条微博提到我";
			Intent notificationIntent = new Intent(this, MessageActivity.class);
			PendingIntent contentItent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			notification.setLatestEventInfo(context, contentTitle, contentText, contentItent);
		} else if (selectMessage == COMMENT) {
			CharSequence contentTitle = "评论我的";
			CharSequence contentText = number + "条新评论";
			Intent notificationIntent = new Intent(this, MessageActivity.class);
			PendingIntent contentItent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			notification.setLatestEventInfo(context, contentTitle, contentText, contentItent);
		}
		notificationManager.notify(selectMessage, notification);
	}
}
