// A working replacement of xUtils 2 (FileNameGenerator), written for this app: names the disk cache file of a uri.
package com.lidroid.xutils.cache;

public interface FileNameGenerator {
	String generate(String key);
}
