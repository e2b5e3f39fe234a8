package com.zennelio.miya.bean;

public class LyricObject {
	/** 开始时间 */
	public int begintime;
	/** 结束时间 */
	public int endtime;
	/** 歌词信息 */
	public String lrc;
	/** 播放到哪里 */
	public int timeline;
}
