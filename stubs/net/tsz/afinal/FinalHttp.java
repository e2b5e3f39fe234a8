// A working replacement of afinal (FinalHttp), written for this app: posts a form with httpclient on a background thread and reports the body, as text, on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

public class FinalHttp {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * A status of 300 or more is a failure.
	 */
	public <T> void post(final String url, final AjaxParams params, final AjaxCallBack<T> callBack) {
		new Thread() {
			@Override
			public void run() {
				Throwable error = null;
				int errorNo = 0;
				String result = null;
				// Only the http scheme is registered, so an https url fails and reaches onFailure
				// with errorNo 0, unlike afinal, which also registers https.
				CloseableHttpClient client = HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
						RegistryBuilder.<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
						.build();
				try {
					HttpPost post = new HttpPost(url);
					post.setEntity(params.getEntity());
					HttpResponse response = client.execute(post);
					result = EntityUtils.toString(response.getEntity(), "UTF-8");
					int status = response.getStatusLine().getStatusCode();
					if (status >= 300) {
						error = new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
						errorNo = status;
					}
				} catch (Exception e) {
					error = e;
				} finally {
					try {
						client.close();
					} catch (Exception e) {
					}
				}
				deliver(callBack, error, errorNo, result);
			}
		}.start();
	}

	@SuppressWarnings("unchecked")
	private static <T> void deliver(final AjaxCallBack<T> callBack, final Throwable error, final int errorNo, final String result) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					callBack.onFailure(error, errorNo, error.getMessage());
				} else {
					callBack.onSuccess((T) result);
				}
			}
		});
	}
}
