// A plain stand-in for the Qihoo 360 update SDK (CheckUpdateAcitivty), for this app: no update is ever found, so there is nothing to show.
package com.qihoo.appstore.updatelib;

import android.app.Activity;

public class CheckUpdateAcitivty extends Activity {
}
