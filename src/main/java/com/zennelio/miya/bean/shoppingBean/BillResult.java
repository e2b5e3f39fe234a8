/*
 * Pairs an int status with a ResultInfo that holds only a reason.
 */
package com.zennelio.miya.bean.shoppingBean;

public class BillResult {
	public int status;
	public ResultInfo result;
		
	public class ResultInfo{
		public String reason;
	}
}
