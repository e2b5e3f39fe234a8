// A plain stand-in for ShareSDK (QQ), for this app: only its name.
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = QQ.class.getSimpleName();
}
