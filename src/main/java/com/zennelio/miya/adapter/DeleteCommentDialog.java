/*
 * Confirmation dialog that asks for a delete reason and then deletes a whole moment or one comment
 * through the adapter. type picks the target: 1 deletes detail, and 2 deletes comment at its list
 * position.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.widget.Toast;

import com.zennelio.miya.bean.MamaQuanComment;
import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.myview.DeleteTypeDialog;

/**
 * Delete comment or moment dialog
 */
final class DeleteCommentDialog extends DeleteTypeDialog
{
	final int type;						// 1:moment 2:comment
	final MamaQuanDetail detail;
	final MamaQuanComment comment;
	final int position;
	
	final MamaQuanAdapter adapter;
	
	DeleteCommentDialog(final MamaQuanAdapter adapter, final Context context, final int type, final MamaQuanDetail detail, final MamaQuanComment comment, final int position)
	{
		super(context);
		this.adapter = adapter;
		this.type = type;
		this.detail = detail;
		this.comment = comment;
		this.position = position;
	}
	
	@Override
	public final void setconfirm()
	{
		final int deleteType = getDeleteType();
		// getDeleteType returns 0 while no reason is picked, so the dialog stays open and asks the
		// user to choose one.
		if (deleteType == 0)
		{
			Toast.makeText(adapter.context, "请选择删除原因", Toast.LENGTH_SHORT).show();
		}
		else
		{
			switch (type)
			{
				case 1:
					adapter.deleteMoment(detail, deleteType);
					break;
					
				case 2:
					adapter.deleteComment(comment, position, deleteType);
					break;
			}
			// The dialog is cancelled after any non-zero reason, even when type is neither 1 nor 2
			// and nothing was deleted.
			dialog.cancel();
		}
	}
	
	@Override
	public final void setcancle()
	{
		dismissDialog();
	}
	
	@Override
	public final void setdismiss()
	{
		
	}
}
