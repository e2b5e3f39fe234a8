/*
 * Holds a user's profile. Under the xUtils annotations, the non-transient fields from miyaid
 * through age map to userinfo columns keyed by miyaid. Every @Transient field after them exists
 * only in memory and is lost when a row is read back from the table. Accessors are uneven: some
 * fields have both, some only a setter, some only a getter, and the transient extras are mostly
 * public fields.
 */
package com.zennelio.miya.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户信息。userinfo表只存到age为止的字段，其余字段只来自服务器，不入库。
 */
@Table(name = "userinfo")
public class Users implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 按miyaid更新 */
	@Id
	private String miyaid;
	/**
	 * Some stored fields, such as gestationdate, usertype, address, clienttype, constellation,
	 * pinyinname and age, have setters here but no getters.
	 */
	private String nickname;
	/** 登录令牌，也作为聊天验证的密码 */
	private String password;
	private String phone;
	private String pic;
	private String gestationdate;
	private String usertype;
	private String address;
	private String registrationtime;
	private String clienttype;
	private String area;
	private String signature;
	private String birthday;
	private String constellation;
	private String sex;
	/** 预产期 yyyy-MM-dd */
	private String expected;
	/** 相册，逗号分隔 */
	private String photos;
	private String pinyinname;
	private String status;
	private String age;

	/**
	 * fans and friends are strings with getters only, and nothing in this class assigns them.
	 */
	@Transient
	private String fans;
	@Transient
	private String friends;
	@Transient
	public String sessionToken;
	/** "0"时显示标签引导 */
	@Transient
	public String tags;
	@Transient
	public int useridentityId;
	/**
	 * Defaults to false until a value is set on the object.
	 */
	@Transient
	public boolean disabled;
	@Transient
	public String birth;
	@Transient
	public String lastLogin;
	@Transient
	public String diary;
	@Transient
	public Title titles;
	/** 推荐群：1 同预产期，2 同城 */
	@Transient
	public int commendgroup;
	/**
	 * The four group lists stay null until filled, so callers must check for null before iterating
	 * them.
	 */
	@Transient
	public ArrayList<Grouphome> samecity;
	@Transient
	public ArrayList<Grouphome> sameexpected;
	@Transient
	public ArrayList<Grouphome> sametag;
	@Transient
	public ArrayList<Grouphome> babyx;
	/**
	 * gtype1 and gtype2 are NamedBean values carried only in memory with the user.
	 */
	@Transient
	public NamedBean gtype1;
	@Transient
	public NamedBean gtype2;

	public String getMiyaid() {
		return miyaid;
	}
	public void setMiyaid(String miyaid) {
		this.miyaid = miyaid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public void setGestationdate(String gestationdate) {
		this.gestationdate = gestationdate;
	}
	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getRegistrationtime() {
		return registrationtime;
	}
	public void setRegistrationtime(String registrationtime) {
		this.registrationtime = registrationtime;
	}
	public void setClienttype(String clienttype) {
		this.clienttype = clienttype;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getExpected() {
		return expected;
	}
	public void setExpected(String expected) {
		this.expected = expected;
	}
	public String getPhotos() {
		return photos;
	}
	public void setPhotos(String photos) {
		this.photos = photos;
	}
	public void setPinyinname(String pinyinname) {
		this.pinyinname = pinyinname;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getFans() {
		return fans;
	}
	public String getFriends() {
		return friends;
	}
}
