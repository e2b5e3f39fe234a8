/*
 * Parses the reply in msg.obj and saves both session keys together only when status is 0 and
 * result is present, so a failed reply leaves the stored keys unchanged.
 */
package com.zennelio.miya.uitls;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.zennelio.miya.bean.SecuBean;

/**
 * Stores the session keys of a key-exchange reply (msg.obj, SecuBean JSON) as SESKEY / ENCKEY in
 * the prefs "isfirst", where HttpUtil reads them.
 */
final class KeyResponseHandler extends Handler {
	final ApplicationUtil app;

	KeyResponseHandler(ApplicationUtil app) {
		this.app = app;
	}

	@Override
	public final void handleMessage(Message msg) {
		SecuBean bean = new Gson().fromJson((String) msg.obj, SecuBean.class);
		// A null reply parses to null and is skipped here.
		if (bean != null && bean.status == 0 && bean.result != null) {
			// commit writes synchronously, so both keys are stored before this method returns.
			app.getSharedPreferences("isfirst", Context.MODE_PRIVATE).edit()
					.putString("SESKEY", bean.result.seskey)
					.putString("ENCKEY", bean.result.enckey).commit();
		}
	}
}
