// A plain stand-in for ShareSDK (SinaWeibo), for this app: only its name.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = SinaWeibo.class.getSimpleName();
}
