/*
 * Event types of the share screen: a theme share callback and a custom button listener receiving
 * the checked platforms.
 */
package com.zennelio.miya.onekeyshare;

import android.view.View;

import java.util.List;

/** 分享界面的事件 */
public class ShareEventHandler {

	/** 主题界面编辑完成后的分享 */
	ShareCallback themeShareCallback;

	/** 分享界面上自定义按钮的点击 */
	public interface ShareButtonClickListener {
		void onClick(View v, List<Object> checkedPlatforms);
	}
}
