package com.zennelio.miya.activity.shopping.shopping.web;

/**
 * Methods exposed to page JavaScript in the shopping detail screen.
 */
public interface JsInterface {

	/**
	 * 选择商品属性
	 */
	void toSelCommProp(String commonId, String appUserId);

	/**
	 * 私信
	 * @param miyaid  米呀号
	 */
	void chat(String miyaid);

	/**
	 * 显示该用户的个人主页
	 */
	void showUser(String miyaId);
	/**
	 * 显示该群组的群组详情
	 */
	void showGroup(String groupId);
}
