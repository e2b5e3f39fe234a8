/*
 * Process-wide uncaught-exception hook. init stores the context and installs the single instance
 * as the default handler, remembering the earlier one. A crash is logged with the package and
 * thread name, then passed on to that earlier handler.
 */
package com.zennelio.miya.uitls;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常处理：记下日志，再交给原来的处理器
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler instance = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	public static CrashHandler getInstance() {
		return instance;
	}

	public final void init(Context context) {
		this.context = context;
		// A second init must not chain the handler to itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		// init must have run first, since this line reads the context.
		Log.e("CrashHandler", context.getPackageName() + " crashed in " + thread.getName(), ex);
		// With no earlier handler the crash is only logged.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
