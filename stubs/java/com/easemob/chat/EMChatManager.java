// Stand-in for the Easemob chat SDK's EMChatManager: chat log-in and messages. The Easemob chat
// server can't be had, so this is a small working replacement held in memory for the process:
// conversations keep their messages, and a sent message goes straight into its conversation (from
// the logged-in user). No other member ever writes, so no message arrives: none is ever unread and
// the new-message broadcast is never sent.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();

	private String currentUser;

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Logs in at once; any user name and password are accepted. */
	public void login(String username, String password, EMCallBack callback) {
		currentUser = username;
		callback.onSuccess();
	}

	public void logout() {
		currentUser = null;
	}

	/** The stand-in keeps no friends: an empty list once logged in. */
	public List<String> getContactUserNames() throws EaseMobException {
		if (currentUser == null) {
			throw new EaseMobException("not logged in");
		}
		return new ArrayList<String>();
	}

	public boolean updateCurrentUserNick(String nick) {
		return currentUser != null;
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg";
	}

	/** The conversation with a user or group, made empty when there is none yet. */
	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	public int getUnreadMsgsCount() {
		return 0;
	}

	public void activityResumed() {
	}

	/** Adds the message to the conversation of its receipt, as sent by the logged-in user. */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		if (currentUser == null) {
			callback.onError(-1, "not logged in");
			return;
		}
		message.from = currentUser;
		getConversation(message.to).getAllMessages().add(message);
		callback.onSuccess();
	}
}
