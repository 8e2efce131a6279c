/*
 * When the process starts, this Application stores itself in a static field, initialises the chat
 * SDK and installs a push notification click handler. For the session it also holds the chat
 * account name and password and a contact map, and logout clears all three together. getInstance
 * returns null until onCreate has run.
 */
package com.privavia.cggs.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.privavia.cggs.activity.PushMsgManagerActivity;
import com.privavia.cggs.huanxin.domain.User;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

/**
 * 应用入口：环信初始化、友盟推送点击处理，并保存环信登录账号
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	/** 当前用户昵称，环信登录后更新 */
	public static String currentUserNick = "";

	private String userName = null;

	private String password = null;

	private Map<String, User> contactList;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the SDK inits below, so getInstance already works for any code they trigger.
		instance = this;
		EMChat.getInstance().init(this);
		initUmengPush();
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * 推送点击：打开PushMsgManagerActivity，由它按push_type跳转
	 */
	private void initUmengPush() {
		PushAgent.getInstance(this).setNotificationClickHandler(new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				Intent intent = new Intent(context, PushMsgManagerActivity.class);
				// The context handed to the handler may not be an Activity, and starting an
				// activity from a non-activity context requires NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Both values are passed on exactly as read from the push extras.
				intent.putExtra("push_type", msg.extra.get("push_type"));
				intent.putExtra("data", msg.extra.get("data"));
				context.startActivity(intent);
			}
		});
	}

	/** 环信用户名，未登录环信时为null */
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/** 环信密码，未登录环信时为null */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	/**
	 * 退出环信登录并清除账号
	 */
	public void logout() {
		EMChatManager.getInstance().logout();
		userName = null;
		password = null;
		// The contact map is dropped as well, so it has to be set again after the next login.
		contactList = null;
	}
}
