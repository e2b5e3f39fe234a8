// A plain stand-in for ShareSDK (QZone), for this app: only its name.
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = QZone.class.getSimpleName();
}
