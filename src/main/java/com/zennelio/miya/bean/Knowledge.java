package com.zennelio.miya.bean;

/**
 * @desc 新生知识
 */
public class Knowledge {
	/**    内容*/
	public String content;
	/**    图片*/
	public String pic;
	/**    标题*/
	public String title;
	/**
	 * All of these are strings from the server, counters included.
	 */
	public String birth,days,weeks,years,states,notify;
	/** 星期几 */
	public String birthday;
	/** 今天 */
	public String today;
	public boolean next, pre;
	public String nexttext, pretext;
}
