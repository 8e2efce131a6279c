package com.privavia.cggs.adapter;

import android.content.Context;

import com.privavia.cggs.model.UserModel;

import java.util.List;

/**
 * My fans: the same rows as the users another user follows (avatar, name, days of tracking left; a
 * tap opens that user's main page).
 */
public class ManagerFansAdapter extends OtherUserFollowAdapter {

	public ManagerFansAdapter(Context context, List<UserModel> userList) {
		super(context, userList);
	}
}
