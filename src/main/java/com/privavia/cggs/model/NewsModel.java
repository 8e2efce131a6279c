/*
 * Plain holder for one news or announcement entry, holding only its title and link.
 */
package com.privavia.cggs.model;

/**
 * 新闻/公告
 */
public class NewsModel {

	// 标题
	private String title;
	// 链接
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
