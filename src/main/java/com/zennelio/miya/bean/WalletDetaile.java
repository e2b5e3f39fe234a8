/*
 * Serializable plain record of one wallet entry with public fields; the three amount fields are
 * strings, while ctime is a long.
 */
package com.zennelio.miya.bean;

import java.io.Serializable;

/**
 * 钱包明细bean
 */
public class WalletDetaile implements Serializable {
	public int id;
	
	public String miyaid;
	
	public String lastnum;
	
	public String newnum;
	
	public String moneynum;
	
	public int type;
	
	public long ctime;
	
	public String memo;
	
	public String objid;
	
}
