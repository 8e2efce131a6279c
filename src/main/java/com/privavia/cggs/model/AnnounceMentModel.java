package com.privavia.cggs.model;

import com.privavia.cggs.util.DateUtil;

/**
 * 群公告
 */
public class AnnounceMentModel {

	// 公告ID
	private String id;
	// 发布时间
	private String time;
	// 内容
	private String content;

	public void setId(String id) {
		this.id = id;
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
}
