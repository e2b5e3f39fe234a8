package com.zennelio.miya.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * 一键分享。这里没有分享服务（ShareSDK 只有替身），所以分享总是以"取消"回调结束。
 */
public class ShareContent {

	private static final int ACTION_SHARE = 9;

	/** 分享的内容和界面设置 */
	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private final ArrayList<String> hiddenPlatforms = new ArrayList<String>();
	private PlatformActionListener callback;

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setSilent(boolean silent) {
		params.put("silent", silent);
	}

	/** 直接分享到这个平台，不显示平台列表 */
	public void setPlatform(String platform) {
		params.put("platform", platform);
	}

	public void setTheme(OnekeyShareTheme theme) {
		params.put("theme", theme);
	}

	public void addHiddenPlatform(String platform) {
		hiddenPlatforms.add(platform);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setOnShareButtonClickListener(ShareEventHandler.ShareButtonClickListener listener) {
		params.put("buttonClickListener", listener);
	}

	/** 授权时不使用客户端 SSO */
	public void prepare() {
		params.put("disableSSO", true);
	}

	/** 平台列表以对话框显示 */
	public void commit() {
		params.put("dialogMode", true);
	}

	/**
	 * 分享：没有分享服务，回调"取消"
	 */
	public void show(Context context) {
		String name = (String) params.get("platform");
		final Platform target = new SharePlatform(context, name == null ? "" : name);
		final PlatformActionListener listener = callback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCancel(target, ACTION_SHARE);
			}
		});
	}

	/** 本次分享的目标平台 */
	private static final class SharePlatform extends Platform {
		private final String name;

		SharePlatform(Context context, String name) {
			super(context);
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}
	}
}
