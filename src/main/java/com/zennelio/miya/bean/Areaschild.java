package com.zennelio.miya.bean;

/**
 * A sub-area, holding only an id and a name.
 */
public class Areaschild {
	public int id;// id
	public String name;// 名称
}
