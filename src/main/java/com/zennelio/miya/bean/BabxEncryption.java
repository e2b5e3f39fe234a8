/*
 * Public-field holder: miyaid, pwd, four single-letter strings and two longs.
 */
package com.zennelio.miya.bean;

public class BabxEncryption {
	public String miyaid;
	public String pwd;
	public String p;
	public String m;
	public String s;
	public String u;
	public long t;
	public long lt;
}
