package com.zennelio.miya.bean;

/**
 * @desc 等级
 *
 */
public class Grade {
		/** 类型*/
		public String type;
		/** 等级*/
		public Integer level;
		/** 时间Millis*/
		public Integer tm;
		/** 称号*/
		public String name;
}
