// Stand-in for Umeng push's UmengNotificationClickHandler: what a tap on a push notification does.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	/** A tap on a notification whose action is custom; the app overrides it. */
	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
