/*
 * Show listener that starts DialogHelper.animation, which must already be set, as showTextDialog
 * does before showing.
 */
package com.zennelio.miya.uitls.dialog;

import android.content.DialogInterface;

final class DialogShowListener implements DialogInterface.OnShowListener {
    /**
     * 显示监听，显示出来后就开始播放动画
     */
    @Override
    public final void onShow(DialogInterface dialog) {
        if (!DialogHelper.animation.isRunning()) {
            DialogHelper.animation.start();
        }
    }
}
