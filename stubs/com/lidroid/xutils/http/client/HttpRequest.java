// A working replacement of xUtils 2 (HttpRequest), written for this app: the HTTP methods HttpUtils sends.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * POST is the only method here; the xUtils HttpMethod also has GET, PUT, DELETE and
		 * others.
		 */
		POST
	}
}
