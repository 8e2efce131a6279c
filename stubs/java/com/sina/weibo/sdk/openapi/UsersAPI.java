// Stand-in for the Sina Weibo SDK's UsersAPI: reads a Weibo user's profile. Weibo can't be
// reached, so show() answers with a profile made from the uid.
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {

	public UsersAPI(Oauth2AccessToken accessToken) {
	}

	/** Answers with {id, screen_name, avatar_large, gender}. */
	public void show(long uid, RequestListener listener) {
		try {
			JSONObject user = new JSONObject();
			user.put("id", uid);
			user.put("screen_name", "微博用户" + uid);
			user.put("avatar_large", "http://img.example/weibo/avatar/" + uid + ".jpg");
			user.put("gender", "m");
			listener.onComplete(user.toString());
		} catch (JSONException e) {
			listener.onWeiboException(new WeiboException(e.getMessage()));
		}
	}
}
