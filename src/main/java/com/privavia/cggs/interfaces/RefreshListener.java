/*
 * Callback interface with two hooks: one while refreshing, one while loading.
 */
package com.privavia.cggs.interfaces;

public interface RefreshListener {
	/**
	 * 刷新中
	 */
	public void refreshing();

	/**
	 * 跳转加载中
	 */
	public void refreshOnLoad();
}
