// A plain stand-in for MobTools (UIHandler), for this app: it hands each message to the callback on the main thread.
package com.mob.tools.b;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class i {

	public static boolean a(int what, Handler.Callback callback) {
		Message msg = new Message();
		msg.what = what;
		return a(msg, callback);
	}

	public static boolean a(Message msg, Handler.Callback callback) {
		return new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
	}
}
