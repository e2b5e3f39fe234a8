/*
 * A plain bean for an authentication request. It has only string fields and one boolean, each with
 * a getter and a setter, and no other logic. Its fields hold whatever the caller sets before the
 * request is built, with the device number in d.
 */
package com.zennelio.miya.bean;

/**
 * 聊天服务器的身份验证请求
 */
public class Auth {
	private String id;
	private String action;
	private String pass;
	private String ssl;
	/** 设备号 */
	private String d;
	private boolean autoLogin;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getPass() {
		return pass;
	}
	public void setPass(String pass) {
		this.pass = pass;
	}
	public String getSsl() {
		return ssl;
	}
	public void setSsl(String ssl) {
		this.ssl = ssl;
	}
	public String getD() {
		return d;
	}
	public void setD(String d) {
		this.d = d;
	}
	public boolean isAutoLogin() {
		return autoLogin;
	}
	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
}
