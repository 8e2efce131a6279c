// Stand-in for the Easemob chat SDK's EMMessage: one chat message (text only here).
package com.easemob.chat;

import java.util.UUID;

public class EMMessage {

	public enum Type {
		TXT
	}

	public enum ChatType {
		GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;

	MessageBody body;

	String msgId;

	String from;

	String to;

	EMMessage() {
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage();
		message.direct = Direct.SEND;
		message.msgId = UUID.randomUUID().toString();
		return message;
	}

	/** The copy of a sent message that another user receives. */
	EMMessage received() {
		EMMessage message = new EMMessage();
		message.direct = Direct.RECEIVE;
		message.body = body;
		message.msgId = msgId;
		message.from = from;
		message.to = to;
		return message;
	}

	public void setChatType(ChatType chatType) {
	}

	/** The user or group the message goes to. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public String getFrom() {
		return from;
	}

	public String getMsgId() {
		return msgId;
	}
}
