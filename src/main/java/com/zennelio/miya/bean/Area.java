package com.zennelio.miya.bean;

/**
 * A region whose childs array holds its sub-areas.
 */
public class Area {
	public int id; // id
	public String name; // 名称
	public Areaschild[] childs; // 子集合
}
