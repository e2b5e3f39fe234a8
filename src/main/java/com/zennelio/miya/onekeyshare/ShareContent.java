/*
 * Collects share settings and reports the result of show to a PlatformActionListener. Only the
 * target platform name and the listener are kept. show wraps the name in a Platform subclass and
 * posts one onCancel call with action code 9 to the main thread. setCallback must therefore come
 * before show.
 */
package com.zennelio.miya.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * 一键分享。这里没有分享服务（ShareSDK 只有替身），所以分享总是以"取消"回调结束。
 */
public class ShareContent {

	/**
	 * Action code handed to onCancel with every share result.
	 */
	private static final int ACTION_SHARE = 9;

	private String platform;
	private PlatformActionListener callback;

	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setSilent(boolean silent) {
	}

	/** 直接分享到这个平台，不显示平台列表 */
	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setTheme(OnekeyShareTheme theme) {
	}

	public void addHiddenPlatform(String platform) {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setOnShareButtonClickListener(ShareEventHandler.ShareButtonClickListener listener) {
	}

	public void prepare() {
	}

	public void commit() {
	}

	/**
	 * 分享：没有分享服务，回调"取消"
	 */
	public void show(Context context) {
		// A null platform becomes an empty name, so getName on the reported Platform never returns
		// null.
		final Platform target = new SharePlatform(context, platform == null ? "" : platform);
		// The listener is read now, so a later setCallback does not redirect this share; the
		// posted task calls it without a null check, so one must be set before show.
		final PlatformActionListener listener = callback;
		// Posting to the main looper makes the callback run on the UI thread after show returns,
		// even when show itself runs there.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCancel(target, ACTION_SHARE);
			}
		});
	}

	/** 本次分享的目标平台 */
	private static final class SharePlatform extends Platform {
		/**
		 * Carries only the name; getName returns it so the listener can tell which target the
		 * result is for.
		 */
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
