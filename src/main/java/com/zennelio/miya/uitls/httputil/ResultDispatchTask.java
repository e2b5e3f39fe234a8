/*
 * Runs on the request's handler and chooses which value to pass to the callback's onSuccess.
 */
package com.zennelio.miya.uitls.httputil;

final class ResultDispatchTask
	implements Runnable
{
	ResultDispatchTask(HttpPostTask task)
	{
		this.task = task;
	}

	@Override
	public final void run()
	{
		// In both branches, a result of "cached" or null delivers cacheResult with false, and any
		// other result is delivered with true. The branches differ only in that this one leaves
		// show unchanged.
		if ((this.task.request.callback.show) && ("cached".equals(this.task.request.callback.result)))
			this.task.request.callback.onSuccess(this.task.request.callback.cacheResult, false);
		else
		{
			this.task.request.callback.show = true;
			if ((this.task.request.callback.result != null) && (!"cached".equals(this.task.request.callback.result)))
			{
				this.task.request.callback.onSuccess(this.task.request.callback.result, true);
			}
			else
			{
				this.task.request.callback.onSuccess(this.task.request.callback.cacheResult, false);
			}
		}
	}

	final HttpPostTask task;
}
