/*
 * UserModel plus one extra string field that holds a ranking within the same period.
 */
package com.privavia.cggs.model;

/**
 * @Description: 排行榜对象
 */
public class GroupUserModel extends UserModel {
	// 同期排名
	private String groupRanking;

	public String getGroupRanking() {
		return groupRanking;
	}

	public void setGroupRanking(String groupRanking) {
		this.groupRanking = groupRanking;
	}

}
