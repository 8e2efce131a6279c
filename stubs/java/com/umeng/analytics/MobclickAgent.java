// Stand-in for Umeng's analytics MobclickAgent: page-time statistics. Calls return without effect.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
