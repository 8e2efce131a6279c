package com.privavia.cggs.huanxin.domain;

/**
 * 视频的实体
 */
public class VideoEntity
{
	/**
	 * Public fields with no checks; numbers stay 0 and strings stay null until assigned.
	 */
	public String	title;		// 标题

	public int		duration;	// 时长

	public int		size;		// 大小

	public String	filePath;	// 保存路径
	
	public int	ID;	// 保存视频ID

}
