package com.privavia.cggs.model;

import com.privavia.cggs.util.DateUtil;

/**
 * 微博评论
 */
public class CommentModel {

	// 评论ID
	private String commentId;
	// 用户ID
	private String userId;
	// 用户名
	private String userName;
	// 评论时间
	private String time;
	// 头像
	private String userFace;
	// 内容
	private String content;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTime() {
		return time;
	}

	/**
	 * Stores what DateUtil.TimeStampDate returns for the argument (unix seconds), not the
	 * argument itself; getTime returns that converted form.
	 */
	public void setTime(String time) {
		this.time = DateUtil.TimeStampDate(time);
	}

	public String getUserFace() {
		return userFace;
	}

	public void setUserFace(String userFace) {
		this.userFace = userFace;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
