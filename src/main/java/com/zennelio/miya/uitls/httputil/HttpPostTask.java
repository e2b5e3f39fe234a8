/*
 * Runs one HTTP POST described by a RequestHelper on a worker thread. It then posts a
 * ResultDispatchTask to the helper's handler, so the callback sees the result on that handler's
 * thread.
 */
package com.zennelio.miya.uitls.httputil;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

final class HttpPostTask
	implements Runnable
{
	HttpPostTask(HttpUtil.RequestHelper request)
	{
		this.request = request;
	}

	@Override
	public final void run()
	{
		HttpUtil.RequestHelper helper = this.request;
		HttpClient httpClient = HttpUtil.createClient(this.request.callback.getTimeout());
		try
		{
			boolean isGet = helper.callback.get;
			HttpPost httpPost = helper.buildPost(helper.requestUrl, helper.callback);
			HttpUtil.RequestHelper.setHeaders(helper, httpPost);
			HttpUtil.RequestHelper.execute(helper, httpClient, httpPost, helper.callback);
		}
		catch (Throwable throwable)
		{
			throwable.printStackTrace();
			httpClient.getConnectionManager().shutdown();
			// The finally block still runs after this return, so the result is dispatched even
			// when the request threw.
			return;
		}
		finally
		{
			if (helper.timeoutTask != null)
			{
				HttpUtil.TimeoutTask.markFinished(helper.timeoutTask);
				// notify() needs the callback's monitor held; it wakes one thread waiting on that
				// callback.
				synchronized (helper.callback)
				{
					helper.callback.notify();
				}
			}
			helper.handler.post(new ResultDispatchTask(this));
		}
	}

	final HttpUtil.RequestHelper request;
}
