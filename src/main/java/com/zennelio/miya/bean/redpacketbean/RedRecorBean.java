/*
 * Nests a status and a Result with a reason, a Summary of count, micount and best, and a list of
 * per-entry Records.
 */
package com.zennelio.miya.bean.redpacketbean;

import java.io.Serializable;
import java.util.ArrayList;

public class RedRecorBean implements Serializable{
	public Result result;
	public int status;
	
	public class Result implements Serializable{
		public String reason;
		public Summary summary;
		public ArrayList<Records> records;
		
		public class Summary implements Serializable{
			public int count;
			public int micount;
			public int best;
		}
		
		public class Records implements Serializable{
			/**
			 * Records keeps both createtime and time as longs, plus a preformatted tm string.
			 */
			public long createtime;
			public int micount;
			public String miyaid;
			public String nickname;
			public String pic;
			public String redid;
			public long time;
			public String tm;
			public int type;
		}
		
	}
}
