/*
 * Confirm-text click handler: runs the subclass hook setconfirm first, then cancels the dialog
 * held by BaseDialog3.
 */
package com.zennelio.miya.uitls;

import android.view.View;

final class ConfirmListener implements View.OnClickListener {
    ConfirmListener(BaseDialog3 basedialog) {
        mBaseDialog = basedialog;
    }

    final BaseDialog3 mBaseDialog;

    @Override
    public final void onClick(View view) {
        mBaseDialog.setconfirm();
        mBaseDialog.dialog.cancel();
    }
}
