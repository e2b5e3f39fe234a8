// A plain stand-in for the Ping++ SDK (LoadingDialog), for this app: a spinner that closes on message 115 (failed) or 116 (done) sent to its handler.
package com.pingplusplus.nocard.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class LoadingDialog extends ProgressDialog {
	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 115 || msg.what == 116) {
				dismiss();
			}
		}
	};

	public LoadingDialog(Context context) {
		super(context);
		setCancelable(false);
	}
}
