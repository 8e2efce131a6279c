// Stand-in for the Easemob chat SDK's EMChat: SDK start-up. The chat server can't be had; the
// stand-in keeps chat in memory (see EMChatManager), which starts empty here.
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static final EMChat instance = new EMChat();

	private EMChat() {
	}

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		EMChatManager.getInstance().init(context);
	}
}
