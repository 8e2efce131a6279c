package com.privavia.cggs.adapter;

import android.content.Context;

import com.privavia.cggs.model.UserModel;

import java.util.List;

/**
 * Another user's fans: the same rows as my own fans (avatar, name, days of tracking left; a tap opens
 * that user's main page).
 */
public class OtherUserFansAdapter extends ManagerFansAdapter {

	public OtherUserFansAdapter(Context context, List<UserModel> userList) {
		super(context, userList);
	}
}
