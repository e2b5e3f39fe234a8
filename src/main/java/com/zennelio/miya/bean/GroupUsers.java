/*
 * Serializable record of a user who signed up to a group. Most fields are package-private Strings
 * reached through getter/setter pairs; a few status fields are public. Instance fields are Strings
 * or ints and nothing is parsed. groupids holds a comma-separated id list, per the sample in its
 * comment. creattime carries a Property annotation naming ctime.
 */
package com.zennelio.miya.bean;

import com.zennelio.miya.uitls.pojo.Property;

import java.io.Serializable;

/**
 * @desc 报名社群用户对象
 */
public class GroupUsers  implements Serializable {
	private static final long serialVersionUID = 1L;
/**    "groupids": "0,ww,5,7,10"*/
	String groupids;
	/**
	 * These fields have no access modifier, so code outside this package reaches them only through
	 * the accessors.
	 */
	String gtype, area, gestationdate, creater, age,members, totalmembers, photos, signature, expected, nickname,  gtypename, miyaid,groupname,pic;
	@Property("ctime")
	String creattime;
	/**
	 * commsflag, status and the fields after them are public and have no accessors, so callers
	 * read and write them directly.
	 */
	public int commsflag;
	public int status;
	public String groupStat;
	public String statusTitle;
	public String diary;
	public String admin;

	public String getGtypename() {
		return gtypename;
	}
	public void setGtypename(String gtypename) {
		this.gtypename = gtypename;
	}
	public String getPhotos() {
		return photos;
	}
	public void setPhotos(String photos) {
		this.photos = photos;
	}
	public String getGroupids() {
		return groupids;
	}
	public void setGroupids(String groupids) {
		this.groupids = groupids;
	}
	/**
	 * Returns the field annotated with ctime, under the accessor name creattime.
	 */
	public String getCreattime() {
		return creattime;
	}
	public void setCreattime(String creattime) {
		this.creattime = creattime;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getGestationdate() {
		return gestationdate;
	}
	public void setGestationdate(String gestationdate) {
		this.gestationdate = gestationdate;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getExpected() {
		return expected;
	}
	public void setExpected(String expected) {
		this.expected = expected;
	}
	public String getMiyaid() {
		return miyaid;
	}
	public void setMiyaid(String miyaid) {
		this.miyaid = miyaid;
	}
	/**组名称 */
	public String getGroupname() {
		return groupname;
	}
	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	/*
	* 关注类型说明:假如有套装:1,2, 加装饰品类型:3,就123这一类全 是1,关注该社群 的人数。
	* 
	* */
	public String getGtype() {
		return gtype;
	}
	public void setGtype(String gtype) {
		this.gtype = gtype;
	}
	
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getCreater() {
		return creater;
	}
	public void setCreater(String creater) {
		this.creater = creater;
	}
	/**
	 * members is a String, so a caller that needs a number must parse it; the same holds for
	 * totalmembers below.
	 */
	public String getMembers() {
		return members;
	}
	public void setMembers(String members) {
		this.members = members;
	}
	/*
	     * 真实总数：SJZS
	     * 虚拟总数：XNZS
	     **/
	public String getTotalmembers() {
		return totalmembers;
	}
	public void setTotalmembers(String totalmembers) {
		this.totalmembers = totalmembers;
	}

}
