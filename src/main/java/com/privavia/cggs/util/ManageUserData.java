/*
 * Stores, reads and wipes the signed-in user's profile and session cookie in the same private
 * preferences file that the POST tasks use for cookies, keeping the static MyConstant cookie state
 * in step with that file.
 */
package com.privavia.cggs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.privavia.cggs.application.MyApplication;
import com.privavia.cggs.model.UserModel;

/**
 * 管理用户数据
 */
public class ManageUserData {

    /**
     * 清除用户数据
     * 
     * @param context
     */
    public static void clearUserData(Context context) {
        SharedPreferences preferences = context
                .getSharedPreferences(MyConstant.COOKIESDATA,
                        Context.MODE_PRIVATE);
        Editor cookiesEditor = preferences.edit();
        // clear removes every key in the file, including cookiesString, username and matchId, not
        // only the cookie.
        cookiesEditor.clear();
        cookiesEditor.commit();
        // Null makes the next AddCookies reload from the now-empty preferences, so requests send
        // an empty cookie until a response sets a new one.
        MyConstant.COOKIES = null;
        MyConstant.CookieContiner.clear();
        // logout runs only when the application holds both a user name and a password.
        if (MyApplication.getInstance().getUserName() != null && MyApplication.getInstance().getPassword() != null) {
            MyApplication.getInstance().logout();
        }

    }

    /**
     * 保存用户数据
     * 
     * @param context
     * @param username
     * @param userFace
     * @param userId
     * @param matchId
     */
    public static void saveUserData(Context context, String username,
            String userFace, String userId, String matchId) {
        SharedPreferences cookiesSp = context.getSharedPreferences(
                MyConstant.COOKIESDATA, Context.MODE_PRIVATE);
        Editor editor = cookiesSp.edit();
        editor.putString("username", username);
        // Adds or refreshes a timestamp query so the stored face URL changes on every save:
        // "a.png" becomes "a.png?tempTime=<millis>", and in "a.png?tempTime=5" the part from
        // tempTime= onward is replaced with the current millis. A null userFace throws
        // NullPointerException.
        if (userFace.contains("tempTime=")) {
            int posotion = userFace.indexOf("tempTime=");
            editor.putString("userFace", userFace.replaceAll(
                    userFace.substring(posotion), "tempTime="
                            + String.valueOf(System.currentTimeMillis())));

        } else {
            editor.putString("userFace", userFace + "?tempTime="
                    + System.currentTimeMillis());
        }
        editor.putString("userId", userId);
        editor.putString("matchId", matchId);
        editor.commit();
    }

    /**
     * 获取保存在本地的用户数据
     * 
     * @param context
     * @return
     */
    public static UserModel getUserData(Context context) {
        UserModel user = new UserModel();
        SharedPreferences cookiesSp = context.getSharedPreferences(
                MyConstant.COOKIESDATA, Context.MODE_PRIVATE);
        // Side effect: reloads the shared cookie string, so calling this after clearUserData
        // leaves it as "" rather than null.
        MyConstant.COOKIES = cookiesSp.getString("cookiesString", "");
        user.setUserName(cookiesSp.getString("username", ""));
        user.setUserFace(cookiesSp.getString("userFace", ""));
        user.setId(cookiesSp.getString("userId", ""));
        // Keys that were never saved come back as empty strings, not null.
        user.setMatchId(cookiesSp.getString("matchId", ""));
        return user;
    }

}
