/*
 * Holds two notification counts, for weibo comments and for mentions, as plain strings with
 * getters and setters; nothing here parses or checks them.
 */
package com.privavia.cggs.model;

/**
 * @Description: 通知
 */
public class NotificationModel {
	// 微博评论
	private String weiboCommentNum;
	// 提到@我
	private String mentionMeNum;

	public String getWeiboCommentNum() {
		return weiboCommentNum;
	}

	public void setWeiboCommentNum(String weiboCommentNum) {
		this.weiboCommentNum = weiboCommentNum;
	}

	public String getMentionMeNum() {
		return mentionMeNum;
	}

	public void setMentionMeNum(String mentionMeNum) {
		this.mentionMeNum = mentionMeNum;
	}

}
