// A plain stand-in for ShareSDK (ShortMessage), for this app: only its name.
package cn.sharesdk.system.text;

public class ShortMessage {
	public static final String NAME = ShortMessage.class.getSimpleName();
}
