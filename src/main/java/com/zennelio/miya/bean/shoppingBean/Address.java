package com.zennelio.miya.bean.shoppingBean;

import java.io.Serializable;

public class Address implements Serializable {
	/** 地址详情 */
	public String address;
	/** 0无 1默认  */
	public int flag = 0;
	/**
	 * Id of the saved address.
	 */
	public int id;
	/** 身份证 */
	public String identify;
	/** 手机 */
	public String phone;
	/** 收件人 */
	public String receiver;
}
