/*
 * Plain yes/no dialog that deletes one moment through the adapter without asking for a reason;
 * cancel just dismisses it.
 */
package com.zennelio.miya.adapter;

import android.content.Context;

import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.uitls.BaseDialog;

/**
 * Delete moment
 */
final class DeleteMomentDialog extends BaseDialog
{
	final MamaQuanAdapter adapter;
	final MamaQuanDetail detail;
	
	DeleteMomentDialog(final MamaQuanAdapter adapter, final Context context, final MamaQuanDetail detail)
	{
		super(context);
		this.adapter = adapter;
		this.detail = detail;
	}
	
	@Override
	public final void setconfirm()
	{
		// Passes 0 as the delete reason, and does not close the dialog itself.
		adapter.deleteMoment(detail, 0);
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
