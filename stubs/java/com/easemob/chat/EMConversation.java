// Stand-in for the Easemob chat SDK's EMConversation: the messages with one user or group.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final String username;

	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	private int unread;

	/** How many of the messages sent to this group the chat manager has handed over. */
	int delivered;

	EMConversation(String username) {
		this.username = username;
	}

	public String getUserName() {
		return username;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	/** Received messages not yet read (see resetUnreadMsgCount). */
	public int getUnreadMsgCount() {
		return unread;
	}

	public void resetUnreadMsgCount() {
		unread = 0;
	}

	void receive(EMMessage message) {
		messages.add(message);
		unread++;
	}
}
