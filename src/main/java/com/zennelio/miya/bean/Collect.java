package com.zennelio.miya.bean;

/**
 * 收藏的商品对象
 */
public class Collect {
	public String commid; // 商品id
	public String commpropid;// 属性id
	public String commpropval;// 商品属性值
	public String commpropname;// 商品属性名称
	public String commission;// 商品佣金
	public String pic;// 图片
	public String sourceUserpic;// 来源用户的图片
	public String content;// 描述
	public String sourceTime;// 来源时间
	public String sourceNickname;// 来源用户的昵称
	public String sales; // 销量
	/**
	 * Status is a string, so compare it with "0" or "1" and not with numbers.
	 */
	public String statusVal;//商品状态值 0上架 1下架
	public String desc;// 商品描述
	public String prefPrice; // 优惠价
	public int commnumber;// 商品数量
	/**
	 * Key tells what the source was: 1 means HTML, 2 means a diary entry.
	 */
	public String key; // 1.HTML 2.diary
	public String name; // 商品名称
	public Integer id; // 收藏id
	public String sourceMiyaid;// 来源用户的miyaid
	public String groupid; // 所属社群
	public String groupname; // 所属社群
	public String type; // 分类
	/**
	 * Price is a double while prefPrice is a string, so the two have to be converted before they
	 * can be compared.
	 */
	public double price; // 价钱
	public int mibi;// 迷币数量
	public int inventory; // 库存
}
