// A plain stand-in for the Ping++ SDK (BankSelector), for this app: it has no list of banks, so it shows nothing and never picks one.
package com.pingplusplus.nocard.view;

import android.content.Context;
import android.os.Handler;

public class BankSelector {

	public BankSelector(Context context, Handler handler) {
	}

	public void show() {
	}
}
