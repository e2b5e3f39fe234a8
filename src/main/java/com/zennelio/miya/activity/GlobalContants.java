/*
 * Two static maps shared across the whole process; both stay null until some code assigns them.
 */
package com.zennelio.miya.activity;

import java.util.Map;

/**
 * 全局数据
 */
public final class GlobalContants {
	/** RSA 密钥参数：modles, pubexponets, privates */
	public static Map<String, Object> PRIVATE_MAP;
	public static Map<String, Object> SAVE_PRIVATE;
}
