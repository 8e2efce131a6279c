// Stand-in for the Easemob chat SDK's EMConversation: the messages with one user or group.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final String username;

	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String username) {
		this.username = username;
	}

	public String getUserName() {
		return username;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	/** Always 0: no message arrives in the stand-in (see EMChatManager). */
	public int getUnreadMsgCount() {
		return 0;
	}

	public void resetUnreadMsgCount() {
	}
}
