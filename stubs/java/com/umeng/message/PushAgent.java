// Stand-in for Umeng push's PushAgent: push set-up. No push arrives; calls return without effect.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static final PushAgent instance = new PushAgent();

	private UmengNotificationClickHandler notificationClickHandler;

	private PushAgent() {
	}

	public static PushAgent getInstance(Context context) {
		return instance;
	}

	public void onAppStart() {
	}

	public void enable() {
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		notificationClickHandler = handler;
	}
}
