// Stand-in for the Easemob chat SDK's EMChatManager: chat log-in and messages. The Easemob chat
// server can't be had, so this is a small group chat held in memory for the process (from the app's
// start, EMChat.init): every message sent to a group is kept, and each user who logs in gets the
// ones the others sent since into that user's conversations, as received and unread, each
// announced by the new-message broadcast (an ordered one, as the SDK sends it), one at a time:
// the next message's broadcast goes out when the one before it has finished.
package com.easemob.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private Context context;

	/** Every message sent, by the group it went to. */
	private final Hashtable<String, List<EMMessage>> sent = new Hashtable<String, List<EMMessage>>();

	/** Each user's conversations, by user name. */
	private final Hashtable<String, Hashtable<String, EMConversation>> users = new Hashtable<String, Hashtable<String, EMConversation>>();

	private Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();

	private String currentUser;

	/** Arrived messages still to be announced, oldest first; the first one's broadcast is under way. */
	private final LinkedList<EMMessage> toAnnounce = new LinkedList<EMMessage>();

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	/** The app's start: no one logged in, nothing sent yet. */
	synchronized void init(Context context) {
		this.context = context.getApplicationContext();
		sent.clear();
		users.clear();
		toAnnounce.clear();
		logout();
	}

	/** Logs in at once (any user name and password are accepted) and hands the user what others sent. */
	public synchronized void login(String username, String password, EMCallBack callback) {
		currentUser = username;
		boolean idle = toAnnounce.isEmpty();
		conversations = users.get(username);
		if (conversations == null) {
			conversations = new Hashtable<String, EMConversation>();
			users.put(username, conversations);
		}
		for (String group : sent.keySet()) {
			EMConversation conversation = getConversation(group);
			List<EMMessage> all = sent.get(group);
			for (; conversation.delivered < all.size(); conversation.delivered++) {
				EMMessage message = all.get(conversation.delivered);
				if (!message.from.equals(username)) {
					conversation.receive(message.received());
					toAnnounce.add(message);
				}
			}
		}
		if (idle && !toAnnounce.isEmpty()) {
			announce(toAnnounce.getFirst());
		}
		callback.onSuccess();
	}

	/** Sends the message's new-message broadcast; once it has finished, the next arrived message's goes out. */
	private void announce(EMMessage message) {
		Intent intent = new Intent(getNewMessageBroadcastAction());
		intent.putExtra("msgid", message.getMsgId());
		context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				synchronized (EMChatManager.this) {
					toAnnounce.poll();
					if (!toAnnounce.isEmpty()) {
						announce(toAnnounce.getFirst());
					}
				}
			}
		}, null, Activity.RESULT_OK, null, null);
	}

	public synchronized void logout() {
		currentUser = null;
		conversations = new Hashtable<String, EMConversation>();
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

	/** The logged-in user's conversation with a user or group, made empty when there is none yet. */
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

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : conversations.values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	public void activityResumed() {
	}

	/** Adds the message to the group's conversation, as sent by the logged-in user, and keeps it for the others. */
	public synchronized void sendMessage(EMMessage message, EMCallBack callback) {
		if (currentUser == null) {
			callback.onError(-1, "not logged in");
			return;
		}
		message.from = currentUser;
		EMConversation conversation = getConversation(message.to);
		conversation.getAllMessages().add(message);
		List<EMMessage> all = sent.get(message.to);
		if (all == null) {
			all = new ArrayList<EMMessage>();
			sent.put(message.to, all);
		}
		all.add(message);
		callback.onSuccess();
	}
}
