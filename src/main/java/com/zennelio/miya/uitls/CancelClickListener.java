/*
 * Handles the cancel button: runs the owner's setcancle hook, then cancels the dialog, which also
 * triggers the owner's dismiss hook.
 */
package com.zennelio.miya.uitls;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final BaseDialog owner;

    CancelClickListener(BaseDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.setcancle();
        owner.dialog.cancel();
    }
}
