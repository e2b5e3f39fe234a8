/*
 * Cancel listener that stops the shared DialogHelper.animation if it is still playing when the
 * dialog is cancelled.
 */
package com.zennelio.miya.uitls.dialog;

import android.content.DialogInterface;

final class DialogCancelAnimListener implements DialogInterface.OnCancelListener {
    /**
     * 取消的时候释放动画
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (DialogHelper.animation.isRunning()) {
            DialogHelper.animation.stop();
        }
    }
}
