/*
 * On any message, selects the row stored in its touch listener in that listener's adapter list;
 * the message code is ignored.
 */
package com.zennelio.miya.adapter;

import android.os.Handler;
import android.os.Message;

final class DelayedSelectHandler extends Handler{
    
    final CommentTouchListener touchListener;
    
    DelayedSelectHandler(CommentTouchListener touchListener){
        this.touchListener = touchListener;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        touchListener.adapter.listView.setSelection(touchListener.position);
    }
}
