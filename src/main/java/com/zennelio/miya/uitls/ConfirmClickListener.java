/*
 * Handles the confirm button: runs the owner's setconfirm hook, then cancels the dialog, which
 * also triggers the owner's dismiss hook.
 */
package com.zennelio.miya.uitls;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
    final BaseDialog owner;

    ConfirmClickListener(BaseDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.setconfirm();
        owner.dialog.cancel();
    }
}
