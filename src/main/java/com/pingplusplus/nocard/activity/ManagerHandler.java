/*
 * A main-looper handler for the card manager that handles no messages of its own.
 */
package com.pingplusplus.nocard.activity;

import android.os.Handler;
import android.os.Looper;

/** The card manager's handler, on the main thread. */
final class ManagerHandler extends Handler {

    ManagerHandler(ManagerCardActivity activity) {
        super(Looper.getMainLooper());
    }
}
