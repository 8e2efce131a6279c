/*
 * Plain serializable holder for one chat group as the app receives it. It carries two identifiers,
 * the app's group id and the chat service's group id, along with display text, counts kept as
 * strings, and two membership flags. Being Serializable, it can be put into an Intent or Bundle.
 */
package com.privavia.cggs.model;

import java.io.Serializable;

/**
 * 群组
 */
public class GroupModel implements Serializable {

	// 群组ID
	private String id;
	// 环信群组ID
	private String hxId;
	// 群组名称
	private String name;
	// 群组图标
	private String icon;
	// 最大人数
	private String maxUsersNum;
	// 群组介绍
	private String description;
	// 成员数
	private String memberNum;
	// 是否已加入
	private boolean isJoin;
	// 是否已签到
	private boolean isSignUp;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Kept apart from id: id names the group to the app's server, while hxId names it to the chat
	 * service.
	 */
	public String getHxId() {
		return hxId;
	}

	public void setHxId(String hxId) {
		this.hxId = hxId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * This class has a setter for maxUsersNum but no getter.
	 */
	public void setMaxUsersNum(String maxUsersNum) {
		this.maxUsersNum = maxUsersNum;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMemberNum() {
		return memberNum;
	}

	public void setMemberNum(String memberNum) {
		this.memberNum = memberNum;
	}

	/**
	 * The boolean accessors follow the isX / setX pattern, so setJoin writes the isJoin field.
	 */
	public boolean isJoin() {
		return isJoin;
	}

	public void setJoin(boolean isJoin) {
		this.isJoin = isJoin;
	}

	public boolean isSignUp() {
		return isSignUp;
	}

	public void setSignUp(boolean isSignUp) {
		this.isSignUp = isSignUp;
	}
}
