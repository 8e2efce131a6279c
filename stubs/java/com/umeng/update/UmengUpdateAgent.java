// Stand-in for Umeng's UmengUpdateAgent: app update checks. Calls return without effect.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	private UmengUpdateAgent() {
	}

	public static void setDeltaUpdate(boolean delta) {
	}

	public static void update(Context context) {
	}

	public static void forceUpdate(Context context) {
	}
}
