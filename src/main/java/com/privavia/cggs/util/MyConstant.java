package com.privavia.cggs.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局常量与登录状态
 */
public class MyConstant {
	/**
	 * 发送给服务器的Cookie串 "k=v;k=v;"，null表示尚未从SharedPreferences读取
	 */
	public static String COOKIES = null;
	/**
	 * 保存Cookie和用户信息的SharedPreferences文件名
	 */
	public static final String COOKIESDATA = "cookiesData";
	/**
	 * 连接超时（毫秒）
	 */
	public static int ConnectTimeOut = 10000;
	/**
	 * 服务器返回的Cookie
	 */
	public static final Map<String, String> CookieContiner = new HashMap<String, String>();
	// 用户名
	public static String UserName;
	// 用户头像URL
	public static String UserFaceUrl;
	// 用户ID
	public static String UserId;
}
