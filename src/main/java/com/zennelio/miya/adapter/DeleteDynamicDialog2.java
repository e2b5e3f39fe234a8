/*
 * Confirmation dialog for deleting a single post. Confirm asks MamaQuanAdapter4 to delete the
 * stored detail with reason type 0, cancel closes the dialog, and dismissal does nothing.
 */
package com.zennelio.miya.adapter;

import android.content.Context;

import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.uitls.BaseDialog;

final class DeleteDynamicDialog2 extends BaseDialog{
    final MamaQuanDetail detail;
    private final MamaQuanAdapter4 owner;

    DeleteDynamicDialog2(MamaQuanAdapter4 owner, Context context, MamaQuanDetail detail) {
        super(context);
        this.owner = owner;
        this.detail = detail;
    }

    public final void setconfirm() {
        owner.deleteDiary(detail, 0);
    }

    public final void setcancle() {
        dismissDialog();
    }

    public final void setdismiss() {}
}
