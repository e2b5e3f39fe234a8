/*
 * Single-value look choice for the share screen, passed to ShareContent.setTheme.
 */
package com.zennelio.miya.onekeyshare;

/** 分享界面的主题 */
public enum OnekeyShareTheme {
	CLASSIC
}
