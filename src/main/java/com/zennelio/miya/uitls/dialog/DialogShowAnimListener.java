/*
 * Show listener that reads the image view's background as an AnimationDrawable, stores it in
 * DialogHelper.animation so a cancel listener can stop it, and starts it unless it is already
 * running.
 */
package com.zennelio.miya.uitls.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

final class DialogShowAnimListener implements DialogInterface.OnShowListener {
    
    final ImageView imageView;
    
    DialogShowAnimListener(ImageView imageView) {
        this.imageView = imageView;
    }
    
    /**
     * 显示监听
     */
    @Override
    public final void onShow(DialogInterface dialog) {
        DialogHelper.animation = (AnimationDrawable) imageView.getBackground();
        if (!DialogHelper.animation.isRunning()) {
            DialogHelper.animation.start();
        }
    }
}
