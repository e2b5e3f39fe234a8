/*
 * Converts a string to an object with the callback's toObject off the main thread, then hands the
 * result to processObject on the main thread.
 */
package com.zennelio.miya.uitls.httputil;

import android.os.AsyncTask;

final class ObjectLoadTask extends AsyncTask<String, Void, Object>
{
	ObjectLoadTask(HttpUtil.RequestCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(String[] params)
	{
		return loadObject(params);
	}

	private Object loadObject(String[] params)
	{
		Object result = null;
		try
		{
			result = this.callback.toObject(params[0]);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		// A null conversion result, whether returned or caused by an exception, and any exception
		// thrown in processObject all end in processFailed(false).
		if (result == null)
			this.callback.processFailed(false);
		else
			try
			{
				this.callback.processObject(result);
			}
			catch (Exception e)
			{
				this.callback.processFailed(false);
			}
	}

	final HttpUtil.RequestCallback callback;
}
