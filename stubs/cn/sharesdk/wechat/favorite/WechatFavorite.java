// A plain stand-in for ShareSDK (WechatFavorite), for this app: only its name.
package cn.sharesdk.wechat.favorite;

public class WechatFavorite {
	public static final String NAME = WechatFavorite.class.getSimpleName();
}
