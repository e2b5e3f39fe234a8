// A plain stand-in for ShareSDK (WXMediaMessage), for this app.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
	public Object mediaObject;
}
