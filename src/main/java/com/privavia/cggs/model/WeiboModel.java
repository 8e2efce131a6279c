/*
 * Serializable holder for one Weibo post. A repost carries its original post as a nested
 * WeiboModel, so posts form a chain through that field. The author, content and the repost,
 * comment and like counts are kept as received strings. setTime alone transforms its input.
 */
package com.privavia.cggs.model;

import com.privavia.cggs.util.DateUtil;

import java.io.Serializable;

/**
 * 微博
 */
public class WeiboModel implements Serializable {

	// 微博ID
	private String weiboId;
	// 用户ID
	private String userId;
	// 用户名
	private String userName;
	// 头像
	private String userFace;
	// 发布时间
	private String time;
	// 内容
	private String content;
	// 转发数
	private String transpondNumber;
	// 评论数
	private String commentNumber;
	// 赞数
	private String praiseNumber;
	// 被转发的原微博
	private WeiboModel weiboModel;

	/**
	 * The post's own id; a repost's original has its own id in the nested model.
	 */
	public String getWeiboId() {
		return weiboId;
	}

	public void setWeiboId(String weiboId) {
		this.weiboId = weiboId;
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

	public String getUserFace() {
		return userFace;
	}

	public void setUserFace(String userFace) {
		this.userFace = userFace;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTranspondNumber() {
		return transpondNumber;
	}

	/**
	 * The counts are plain strings; updating one after an action means setting a new string value.
	 */
	public void setTranspondNumber(String transpondNumber) {
		this.transpondNumber = transpondNumber;
	}

	public String getCommentNumber() {
		return commentNumber;
	}

	public void setCommentNumber(String commentNumber) {
		this.commentNumber = commentNumber;
	}

	public String getPraiseNumber() {
		return praiseNumber;
	}

	public void setPraiseNumber(String praiseNumber) {
		this.praiseNumber = praiseNumber;
	}

	/**
	 * Returns the post that this one reposts. Each level of the chain has its own author, time and
	 * counts.
	 */
	public WeiboModel getWeiboModel() {
		return weiboModel;
	}

	/**
	 * The nested post is a full WeiboModel, so serializing this object serializes the whole repost
	 * chain with it.
	 */
	public void setWeiboModel(WeiboModel weiboModel) {
		this.weiboModel = weiboModel;
	}
}
