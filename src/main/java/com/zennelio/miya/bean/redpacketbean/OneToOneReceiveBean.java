/*
 * Nests a status, then a Result carrying one Red summary, a reason and a list of Records entries,
 * each with sender details and times.
 */
package com.zennelio.miya.bean.redpacketbean;

import java.io.Serializable;
import java.util.ArrayList;

public class OneToOneReceiveBean implements Serializable{
	public int status;
	public Result result;

	/**
	 * These are non-static inner classes, so each Result, Records and Red instance belongs to an
	 * enclosing outer instance.
	 */
	public class Result implements Serializable {
		public Red red;
		public String reason;
		public ArrayList<Records> records;

		public class Records implements Serializable {
			public int best;
			public int micount;
			public String miyaid;
			public String nickname;
			public String pic;
			public long time;
			public String tm;
		}

		public class Red implements Serializable {
			public String content;
			public int count;
			public int micount;
			public int mymicount;
			public String nickname;
			public String pic;
			public int time;
			public int type;
		}

	}

}
