// A plain stand-in for the Qihoo 360 update SDK (PackageAddedReceiver), for this app: it wakes the waiter when the package it waits for is added.
package com.qihoo.appstore.updatelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PackageAddedReceiver extends BroadcastReceiver {
	private final Object lock;
	private final String packageName;

	public PackageAddedReceiver(Object lock, String packageName) {
		this.lock = lock;
		this.packageName = packageName;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Uri data = intent.getData();
		if (data != null && packageName.equals(data.getSchemeSpecificPart())) {
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}
}
