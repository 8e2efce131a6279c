/*
 * Comment record that extends CommentModel with the user's own comment text and a linked
 * WeiboModel.
 */
package com.privavia.cggs.model;

public class CommentMeModel extends CommentModel {
// 回复				我的评论
	private String myComment;
	private WeiboModel weiboModel;
	public String getMyComment() {
		return myComment;
	}
	public void setMyComment(String myComment) {
		this.myComment = myComment;
	}
	public WeiboModel getWeiboModel() {
		return weiboModel;
	}
	public void setWeiboModel(WeiboModel weiboModel) {
		this.weiboModel = weiboModel;
	}
}
