/*
 * Holds one entry's id, topflag, type code, url, title and pic.
 */
package com.zennelio.miya.bean.shoppingBean;

public class Matches {
		public int id;
		public int topflag;
		/** 0-4，0代表web，1代表分享页面 点击菜单，2商品详情,3进入妈密群第一个商品，4进入普通商品，参数0，1，2，3对应matchesid*/
		public int type;
		public String url;
		public String title;
		public String pic;
		
	}
