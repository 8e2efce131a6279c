package com.privavia.cggs.util;

/**
 * 常量
 */
public class Config {
	public static final String REFRESH = "refresh";
	public static final String REFRESHUSERFACE = "refreshUserFace";

	/**
	 * 用户名
	 * */
	public static final String USERNAME = "net.cggs.intent.userName";
	/**
	 * 用户ID
	 * */
	public static final String USERID = "net.cggs.intent.id";
	/**
	 * 用户的头像URL
	 * */
	public static final String USERFACE = "net.cggs.intent.userFace";
	/**
	 * 群组ID
	 * */
	public static final String GROUPID = "net.cggs.intent.groupId";
	/**
	 * 群组Model
	 * */
	public static final String GROUPMODEL = "net.cggs.intent.group";
	public static final String TYPE = "net.cggs.intent.type";
	public static final String NOTIFYID = "notifyId";

	/**
	 * 总排名前10推送
	 * */
	public static final String PUSH_TYPE_GS_TOTAL_RANKING_TOP10 = "GS-TOP-10";
	/**
	 * 总排名前30推送
	 * */
	public static final String PUSH_TYPE_GS_TOTAL_RANKING_TOP30 = "GS-TOP-30";
	/**
	 * 小组排名推送
	 * */
	public static final String PUSH_TYPE_GS_GROUP_RANKING = "GS-GROUP-RANKING";
	/**
	 * 已经超过10天没交易推送
	 * */
	public static final String PUSH_TYPE_GS_SILENT_10DAYS = "GS-SILENT-10DAYS";
	/**
	 * 交易时间推送
	 * */
	public static final String PUSH_TYPE_GS_TRACE_OPENTIME = "GS-TRACE-OPENTIME";
}
