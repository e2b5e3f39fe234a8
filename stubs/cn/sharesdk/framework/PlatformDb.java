// A plain stand-in for ShareSDK (PlatformDb), for this app: no account is stored.
package cn.sharesdk.framework;

public class PlatformDb {

	public String getUserId() {
		return null;
	}

	public String getUserName() {
		return null;
	}
}
