/*
 * Serializable data for a service application: applicant identity, bank and Alipay fields and
 * review state. It also holds a list of past review records, each a Hist entry with its own check
 * state, case description, time and flag.
 */
package com.zennelio.miya.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 申请服务里面的数据对象
 */
public class ApplayServiceBean implements Serializable {

	public String realname;
	public String phone;
	public String idcardpic;
	public String bankcard;
	public String bankname;
	public String alipaycode;
	public String pic;
	public int checkstateVal;
	public String groupCheckstateVal;
	public String sexVal;
	public String address;
	public String idcard;
	public class Hist implements Serializable {

		public String realname;
		public String idcard;
		public String idcardpic;

		public int checkstateVal;
		public String caseDesc;
		public long ctime;
		public boolean flag;
	}

	public ArrayList<Hist> hist;
}
