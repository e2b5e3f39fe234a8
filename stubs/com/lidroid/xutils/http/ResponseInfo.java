// A working replacement of xUtils 2 (ResponseInfo), written for this app: the result of a successful HttpUtils request.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
