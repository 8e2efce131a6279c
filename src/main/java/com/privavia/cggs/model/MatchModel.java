/*
 * Plain serializable holder for one stock-trading match and the user's signup for it. Times and
 * states are kept as the raw strings received; no date conversion is done, unlike the models that
 * pass times through DateUtil. Being Serializable, it can be passed between screens in an Intent.
 */
package com.privavia.cggs.model;

import java.io.Serializable;

/**
 * 比赛
 */
public class MatchModel implements Serializable {

	// 比赛ID
	private String matchId;
	// 标题
	private String title;
	// 开始时间（unix秒）
	private String beginTime;
	// 结束时间（unix秒）
	private String finishTime;
	// 描述
	private String description;
	// 比赛状态 1进行中 2未开始 3已结束
	private String matchState;
	// 报名ID
	private String signupId;
	// 报名状态
	private String signupStatus;
	// 参赛状态
	private String joinStatus;
	// 本地标记
	private String nativeMark;

	public String getMatchId() {
		return matchId;
	}

	public void setMatchId(String matchId) {
		this.matchId = matchId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the unix-seconds string unchanged; callers that show a date must format it
	 * themselves.
	 */
	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	/**
	 * This class has a setter for description but no getter.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The state codes are compared as strings, so callers must match "1", "2" or "3", not
	 * integers.
	 */
	public String getMatchState() {
		return matchState;
	}

	public void setMatchState(String matchState) {
		this.matchState = matchState;
	}

	public String getSignupId() {
		return signupId;
	}

	public void setSignupId(String signupId) {
		this.signupId = signupId;
	}

	public String getSignupStatus() {
		return signupStatus;
	}

	public void setSignupStatus(String signupStatus) {
		this.signupStatus = signupStatus;
	}

	public String getJoinStatus() {
		return joinStatus;
	}

	public void setJoinStatus(String joinStatus) {
		this.joinStatus = joinStatus;
	}

	public String getNativeMark() {
		return nativeMark;
	}

	public void setNativeMark(String nativeMark) {
		this.nativeMark = nativeMark;
	}
}
