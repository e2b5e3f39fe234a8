/*
 * Relays the dialog's dismissal to the owner's setdismiss hook, whether it was closed by a button,
 * a back press or a touch outside.
 */
package com.zennelio.miya.uitls;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {
    final BaseDialog owner;

    DismissListener(BaseDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        owner.setdismiss();
    }
}
