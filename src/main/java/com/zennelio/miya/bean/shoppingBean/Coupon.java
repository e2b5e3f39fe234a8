package com.zennelio.miya.bean.shoppingBean;

import java.io.Serializable;

/**
 * 我的钱包优惠券
 * 
 */
public class Coupon implements Serializable {
	public int id;// 优惠劵ID

	public String pic;// 优惠劵封面图

	public int total;// 优惠 券总数量

	public int remain;// 剩余数量

	/**
	 * Both prices are doubles, so sums of them may carry rounding error.
	 */
	public double lowest;// 最低能买的价格

	public double remission;// 减免金额

	public int status;// 状态 1 不可领取 2 可领取 3 已失效

	/**
	 * Time fields are plain strings, and nothing here checks their format.
	 */
	public String outstarttime;// 优惠劵的领取开始时间

	public String outendtime;// 优惠劵领取结束时间

	public String usestarttime;// 优惠劵使用开始时间

	public String useendtime;// 优惠劵使用结束时间
}
