// A plain stand-in for the Qihoo 360 update SDK (ResourceUtils), for this app: it has no strings, so it answers the name asked for.
package com.qihoo.appstore.updatelib;

public class ResourceUtils {

	public static String getString(String name, Object... args) {
		return name;
	}
}
