/*
 * Service connection that stores the bound binder as the application's chat service, then flushes
 * what nullService holds into it. The field is set first so the flush reaches the live service. A
 * disconnect clears the field until the next connect.
 */
package com.zennelio.miya.uitls;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zennelio.miya.api.ChatService;

/**
 * Binding of the chat service (SystemService.LocalBinder): sets it on the application and hands
 * it what the MessageBuffer kept meanwhile.
 */
final class AppServiceConnection implements ServiceConnection {
	final ApplicationUtil app;

	AppServiceConnection(ApplicationUtil app) {
		this.app = app;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		app.systemService = (ChatService) service;
		app.nullService.flushTo(app.systemService);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		app.systemService = null;
	}
}
