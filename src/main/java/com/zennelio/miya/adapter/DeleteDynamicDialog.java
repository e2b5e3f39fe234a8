/*
 * Confirmation dialog for deleting one post: confirm asks the owner adapter to delete it with
 * reason type 0, and cancel only dismisses the dialog.
 */
package com.zennelio.miya.adapter;

import android.content.Context;

import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.uitls.BaseDialog;

final class DeleteDynamicDialog extends BaseDialog {

	final MamaQuanAdapter3 owner;
	final MamaQuanDetail detail;

	DeleteDynamicDialog(MamaQuanAdapter3 owner, Context mcontext, MamaQuanDetail detail) {
		super(mcontext);
		this.owner = owner;
		this.detail = detail;
	}

	@Override
	public void setconfirm() {
		owner.deleteDynamic(detail, 0);
	}

	@Override
	public void setdismiss() {
	}

	@Override
	public void setcancle() {
		dismissDialog();
	}
}
