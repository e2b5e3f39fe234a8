/*
 * Background HTTP request task built on RefreshDialogTask. It sends a GET when no parameters are
 * given and a POST of the pairs otherwise, then hands the response to processResult. taskStatus
 * controls the outcome: 1 after the request finishes, 4 on the failed-result marker, and 5 skips
 * or ends in onError.
 */
package com.zennelio.miya.uitls;

import android.app.Activity;
import android.widget.Toast;

import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.HashMap;

public abstract class HttpTask extends RefreshDialogTask<HttpTask.NameValuePair> {
	
	public HttpTask(Activity activity, String text, int timeout) {
		this(activity, text, timeout, 0);
	}
	
	public HttpTask(Activity activity, String text, int timeout, int flag){
		super(activity, text, timeout, flag);
	}

	@Override
	protected final String doInBackground(HttpTask.NameValuePair... params) {
		// Kept on the task so the parameters remain available after the request.
		this.params = params;
		if (5 != this.taskStatus) { // 超时
			
			try {
				
				
				if (params.length == 0) {
					return new HttpUtil().get(this.url);
				} else {
					HashMap<String, String> data = new HashMap<String, String>();
					for (HttpTask.NameValuePair nameValuePair : params) {
						// With duplicate keys, the last pair's value wins.
						data.put(nameValuePair.key, nameValuePair.value);
					}
					return new HttpUtil().post(this.url, data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs even when the request throws, so status becomes 1 and null is returned as
				// the result.
				this.timer.cancel();
				this.setTaskStatus(1);
			}
		}
		
		return null;
	}

	@Override
	protected final void onPostExecute(String result) {
		if (this.taskStatus == 1) { // 正常完成
			// Compared by reference, so only the HttpUtil.FAILED_RESULT object itself counts as
			// failure. A null result from an exception goes to processResult.
			if (result == HttpUtil.FAILED_RESULT) {
				this.setTaskStatus(4);
				this.onError(true);
			} else {
				try {
					this.processResult(result);
				} catch (Exception e) {
					// Duration 0 is Toast.LENGTH_SHORT. processEnd still runs after the error.
					Toast.makeText(this.getActivity(), "数据加载出错", 0).show();
				}
				this.processEnd();
			}
		} else if (5 == this.taskStatus) {
			this.onError(true);
		}
	}
	
	
	public static final class NameValuePair {
		
		private String key;
		private String value;
		
		public NameValuePair(String key, String value){
			this.key = key;
			this.value = value;
		}
	}
	
	/**
	 * 处理结果
	 */
	protected abstract void processResult(String result) throws Exception;
}
