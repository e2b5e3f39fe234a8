/*
 * A plain bean for a connection request. It holds an id, an action, the user string and a version,
 * each with a getter and a setter, and no other logic.
 */
package com.zennelio.miya.bean;

/**
 * 聊天服务器的连接请求
 */
public class Conn {
	private String id;
	private String action;
	/** miyaid@android */
	private String user;
	private String version;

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
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}
