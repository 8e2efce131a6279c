// Stand-in for the Easemob chat SDK's EMGroupManager: chat groups. The groups come from the app's
// own server, so fetching them from the chat server has nothing to do here.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	private EMGroupManager() {
	}

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void getGroupsFromServer() throws EaseMobException {
	}
}
