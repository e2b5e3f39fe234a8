// A working replacement of xUtils 2 (HttpUtils), written for this app: sends a POST request with httpclient on a background thread and reports the body, as text, on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * A status of 300 or more is a failure, with the status line as its message.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		// The method argument is ignored and a POST is always sent, where xUtils sends the given
		// method. Only the http scheme is registered, so an https url ends in onFailure.
		new Thread() {
			@Override
			public void run() {
				final HttpException error;
				final String result;
				CloseableHttpClient client = HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
						RegistryBuilder.<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
						.build();
				try {
					HttpPost request = new HttpPost(url);
					request.setEntity(params.getEntity());
					HttpResponse response = client.execute(request);
					result = EntityUtils.toString(response.getEntity(), "UTF-8");
					error = response.getStatusLine().getStatusCode() < 300 ? null
							: new HttpException(response.getStatusLine().toString());
				} catch (Exception e) {
					deliver(callBack, new HttpException(e), e.toString(), null);
					return;
				} finally {
					try {
						client.close();
					} catch (Exception e) {
					}
				}
				deliver(callBack, error, error == null ? null : error.getMessage(), result);
			}
		}.start();
	}

	@SuppressWarnings("unchecked")
	private static <T> void deliver(final RequestCallBack<T> callBack, final HttpException error, final String msg, final String result) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					callBack.onFailure(error, msg);
				} else {
					// Only onSuccess or onFailure is ever called; the callback's onStart and
					// onLoading never run, unlike in xUtils.
					callBack.onSuccess(new ResponseInfo<T>((T) result));
				}
			}
		});
	}
}
