/*
 * Holds one delivery address as plain public fields. It is Serializable, so it can be written with
 * Java serialization or put in an Intent.
 */
package com.zennelio.miya.bean;

import java.io.Serializable;

/**
 * 收货地址
 */
public class Address implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * An Integer rather than an int, so it can be null when no id is set.
	 */
	public Integer id;
	/** 收件人 */
	public String name;
	public String phone;
	public String postcode;
	/** 身份证 */
	public String identify;
	public String city;
	public String address;
	/** 0无 1默认 */
	public int flag;
}
