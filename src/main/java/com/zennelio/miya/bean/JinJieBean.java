package com.zennelio.miya.bean;

public class JinJieBean {
	/** 星期几 */
	public int age;
	/** 今天 */
	public String today;
	public boolean next, pre;
	public String nexttext, pretext;

	public Question[] questions;

	public static class Question {
		/** 天(题目) */
		public String days;
		/** 分段 */
		public String groups;
		/** 分析 */
		public String analysis;
		/** 答案 */
		public String answer;
		/** 当天答案 */
		public String canswer;
		/** 时间 */
		public String datetime;
		/** 周 */
		public String weeks;
		/** 月 */
		public String months;
		/** 进阶id */
		public String advancedid;
		/** 进阶名字 */
		public String advanced;
	}

}
