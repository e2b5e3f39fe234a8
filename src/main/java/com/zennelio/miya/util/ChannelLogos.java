/*
 * Finds a channel's logo drawable by name at runtime.
 */
package com.zennelio.miya.util;

import android.content.Context;

import com.zennelio.miya.uitls.ApplicationUtil;

/**
 * 渠道首发 LOGO：渠道名加 "_logo" 的图片
 */
public final class ChannelLogos {

	public static Integer getLogo(String channel) {
		Context context = ApplicationUtil.getAppContext();
		int id = context.getResources().getIdentifier(channel + "_logo", "drawable",
				context.getPackageName());
		// getIdentifier returns 0 when no such drawable exists, and that becomes null. Channel
		// "abc" looks for "abc_logo".
		return id == 0 ? null : id;
	}
}
