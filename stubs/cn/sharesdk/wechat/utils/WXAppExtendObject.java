// A plain stand-in for ShareSDK (WXAppExtendObject), for this app.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
	public String extInfo;
}
