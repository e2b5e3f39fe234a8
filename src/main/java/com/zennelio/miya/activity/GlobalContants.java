/*
 * Two process-wide static maps, both null until other code assigns them.
 */
package com.zennelio.miya.activity;

import java.util.Map;

/**
 * 全局数据
 */
public final class GlobalContants {
	/** RSA 公钥参数：modles, pubexponets */
	public static Map<String, Object> PRIVATE_MAP;
	public static Map<String, Object> SAVE_PRIVATE;
}
