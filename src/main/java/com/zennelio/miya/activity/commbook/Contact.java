/*
 * Holds a name, phone number, miyaid and type, set and read through accessors with no checks; the
 * three strings start null.
 */
package com.zennelio.miya.activity.commbook;

/**
 * 手机通讯录中的联系人。type 0未注册（邀请），1已关注，2可关注。
 */
public class Contact {
	private String name;
	private String phoneNumber;
	private String miyaid;
	/**
	 * Being an int, type starts at 0 until setType is called.
	 */
	private int type;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getMiyaid() {
		return miyaid;
	}
	public void setMiyaid(String miyaid) {
		this.miyaid = miyaid;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
