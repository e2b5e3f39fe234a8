/*
 * Cancel-text click handler: runs the subclass hook setcancle first, then cancels the dialog held
 * by BaseDialog3.
 */
package com.zennelio.miya.uitls;

import android.view.View;

final class CancelListener implements View.OnClickListener {
    final BaseDialog3 mBaseDialog;

    CancelListener(BaseDialog3 basedialog) {
        mBaseDialog = basedialog;
    }

    @Override
    public final void onClick(View view) {
        mBaseDialog.setcancle();
        mBaseDialog.dialog.cancel();
    }
}
