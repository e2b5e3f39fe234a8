// A working replacement of afinal (AjaxCallBack), written for this app: told on the main thread how a FinalHttp request ended.
package net.tsz.afinal.http;

/**
 * There is no onStart or onLoading here, unlike afinal.
 */
public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	/**
	 * errorNo is the HTTP status, or 0 when no response came.
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
