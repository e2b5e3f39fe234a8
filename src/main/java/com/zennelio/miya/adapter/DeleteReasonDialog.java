/*
 * Lets the user pick a delete reason, then has the owner adapter delete either a post or a
 * comment, depending on deleteKind.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.widget.Toast;

import com.zennelio.miya.bean.MamaQuanComment;
import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.myview.DeleteTypeDialog;

final class DeleteReasonDialog extends DeleteTypeDialog {

	final MamaQuanAdapter3 owner;
	final int deleteKind;
	final MamaQuanDetail detail;
	final MamaQuanComment comment;
	final int position;

	DeleteReasonDialog(MamaQuanAdapter3 owner, Context context,
			int deleteKind, MamaQuanDetail detail, MamaQuanComment comment,
			int position) {
		super(context);
		this.owner = owner;
		this.deleteKind = deleteKind;
		this.detail = detail;
		this.comment = comment;
		this.position = position;
	}

	@Override
	public void setconfirm() {
		int deleteType = getDeleteType();
		// getDeleteType gives 0 while no reason is selected; the dialog then stays open with a
		// prompt toast and no request is sent.
		if (deleteType == 0) {
			Toast.makeText(owner.context, "请选择删除原因", 0).show();
		} else {
			// 1: delete the dynamic post, 2: delete a comment
			switch (this.deleteKind) {
			case 1:
				owner.deleteDynamic(detail, deleteType);
				break;
			case 2:
				owner.deleteComment(comment, position, deleteType);
				break;
			}
			// The dialog is cancelled only after a reason was chosen; a deleteKind other than 1 or
			// 2 still closes it without deleting anything.
			this.dialog.cancel();
		}
	}

	@Override
	public void setcancle() {
		dismissDialog();
	}

	@Override
	public void setdismiss() {

	}
}
