/*
 * Pairs an int status with a Result holding a reason and the enckey and seskey strings.
 */
package com.zennelio.miya.bean;

import java.io.Serializable;

public class SecuBean implements Serializable{
	public int status;
	public Result result;
	
	
	public class Result implements Serializable{
		public String reason;
		public String enckey;
		public String seskey;
	}
}
