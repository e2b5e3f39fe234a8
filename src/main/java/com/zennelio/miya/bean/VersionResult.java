package com.zennelio.miya.bean;

/**
 * 版本
 * 
 */
public class VersionResult {
	/** 是否有版本更新 true:有更新 */
	public boolean isNew;
	/** 版本更新中的change */
	public String change;
	/** 跳转链接 */
	public String url;
}
