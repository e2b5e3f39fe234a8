/*
 * Sends one HTTPS POST with an empty body to the given address and returns the reply body as UTF-8
 * text; fetchKey makes the same call. The connection checks hostnames through
 * DefaultHostnameVerifier and is disconnected in finally on every path.
 */
package com.zennelio.miya.uitls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 申请会话秘钥：向申请地址 POST 空请求，返回 SecuBean JSON，不是 200 时返回 null
 */
public final class KeyExchanger {

	public final String exchange(String applyUrl) throws IOException {
		HttpsURLConnection conn = (HttpsURLConnection) new URL(applyUrl).openConnection();
		try {
			conn.setHostnameVerifier(new DefaultHostnameVerifier(this));
			// Connect and read each time out after 10 seconds, which surfaces as an IOException.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Closing the unwritten output stream sends the empty body.
			conn.getOutputStream().close();
			if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	public final String fetchKey(String applyUrl) throws IOException {
		return exchange(applyUrl);
	}
}
