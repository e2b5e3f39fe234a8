// A plain stand-in for ShareSDK (WechatMoments), for this app: only its name.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = WechatMoments.class.getSimpleName();
}
