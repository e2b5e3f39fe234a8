// A working replacement of xUtils 2 (MD5FileNameGenerator), written for this app: names a cache file by the MD5 of its key, in lower-case hex.
package com.lidroid.xutils.cache;

import java.security.MessageDigest;

public class MD5FileNameGenerator implements FileNameGenerator {

	@Override
	public String generate(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(key.hashCode());
		}
	}
}
