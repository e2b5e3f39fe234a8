/*
 * Shows a cancelable dialog in one of two forms. The first is a single image, exposed through
 * image_bg for the caller to fill. The second is a table of up to four commission tiers, each made
 * of a commission text and a group-size range. The tier form copies its data into the text views
 * once, in the constructor. showDialog shows either form and hooks dismissal to the subclass's
 * setdismiss.
 */
package com.zennelio.miya.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.shoppingBean.Commission;

import java.util.ArrayList;

public abstract class ImageCommissionDialog {
	/**
	 * Public, so callers can reach the underlying dialog directly.
	 */
	public Dialog dialog;
	private Context context;
	/**
	 * Set only by the image constructor; it stays null in the commission form.
	 */
	public ImageView image_bg;

	public ImageCommissionDialog(Context context) {
		this.context = context;
		dialog = new Dialog(this.context, R.style.myDialog);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.image_dialog);
		image_bg = (ImageView) dialog.findViewById(R.id.image_bg);
	}
	
	/**
	 * Fills the rows from the list position for position: row 0 from element 0, and so on up to
	 * row 3.
	 */
	public ImageCommissionDialog(Context context, ArrayList<Commission> commissions) {
		this.context = context;
		dialog = new Dialog(this.context, R.style.myDialog);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.goods_commission_dialog);
		TextView commission0 = (TextView) dialog.findViewById(R.id.commission0);
		TextView commission1 = (TextView) dialog.findViewById(R.id.commission1);
		TextView commission2 = (TextView) dialog.findViewById(R.id.commission2);
		TextView commission3 = (TextView) dialog.findViewById(R.id.commission3);
		
		TextView range0 = (TextView) dialog.findViewById(R.id.range0);
		TextView range1 = (TextView) dialog.findViewById(R.id.range1);
		TextView range2 = (TextView) dialog.findViewById(R.id.range2);
		TextView range3 = (TextView) dialog.findViewById(R.id.range3);
		
		// Any exception while filling is printed and swallowed. The dialog is still built, and
		// rows not yet reached keep the visibility their layout gives them.
		try {
			// A null or empty list leaves every row untouched.
			if (commissions != null && commissions.size() > 0) {
				int length = commissions.size();
				StringBuffer buffer = new StringBuffer();
				Commission firstComission = null;
				if(commissions.get(0) != null){
					firstComission = commissions.get(0);
					commission0.setVisibility(View.VISIBLE);
					range0.setVisibility(View.VISIBLE);
					
					buffer = new StringBuffer();
					// For example, a commission of 5 yields "￥佣金5".
					buffer.append("￥佣金").append(firstComission.commission);
					commission0.setText(buffer.toString());
					
					buffer = new StringBuffer();
					// A to value of 0 means there is no upper bound: from 10 gives "10人以上成团",
					// while from 3 and to 5 gives "3~5人成团".
					if(firstComission.to == 0){
						buffer.append(firstComission.from).append("人以上成团");
						range0.setText(buffer.toString());
					}else{
						buffer.append(firstComission.from).append("~").append(firstComission.to).append("人成团");
						range0.setText(buffer.toString());
					}
				}
				Commission secondCommission = null;
				// Row 1 follows the same text rules as row 0.
				if(commissions.get(1) != null){
					commission1.setVisibility(View.VISIBLE);
					range1.setVisibility(View.VISIBLE);
					secondCommission = commissions.get(1);
					buffer = new StringBuffer();
					buffer.append("￥佣金").append(secondCommission.commission);
					commission1.setText(buffer.toString());
					
					buffer = new StringBuffer();
					if(secondCommission.to == 0){
						buffer.append(secondCommission.from).append("人以上成团");
						range1.setText(buffer.toString());
					}else{
						buffer.append(secondCommission.from).append("~").append(secondCommission.to).append("人成团");
						range1.setText(buffer.toString());
					}
				}
				
				Commission thirdCommission = null;
				// Row 2 uses the same commission and range formatting as row 0.
				if(length >= 2 && commissions.get(2) != null){
					commission2.setVisibility(View.VISIBLE);
					range2.setVisibility(View.VISIBLE);
					thirdCommission = commissions.get(2);
					buffer = new StringBuffer();
					buffer.append("￥佣金").append(thirdCommission.commission);
					commission2.setText(buffer.toString());
					
					buffer = new StringBuffer();
					if(thirdCommission.to == 0){
						buffer.append(thirdCommission.from).append("人以上成团");
						range2.setText(buffer.toString());
					}else{
						buffer.append(thirdCommission.from).append("~").append(thirdCommission.to).append("人成团");
						range2.setText(buffer.toString());
					}
				}
				
				Commission fourthCommission = null;
				// Row 3 is the last row the layout offers, and it is formatted the same way.
				if(length >=3 && commissions.get(3) != null){
					commission3.setVisibility(View.VISIBLE);
					range3.setVisibility(View.VISIBLE);
					fourthCommission = commissions.get(3);
					buffer = new StringBuffer();
					buffer.append("￥佣金").append(fourthCommission.commission);
					commission3.setText(buffer.toString());
					
					buffer = new StringBuffer();
					if(fourthCommission.to == 0){
						buffer.append(fourthCommission.from).append("人以上成团");
						range3.setText(buffer.toString());
					}else{
						buffer.append(fourthCommission.from).append("~").append(fourthCommission.to).append("人成团");
						range3.setText(buffer.toString());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showDialog() {
		
		// The dialog is shown before outside-touch cancelling and the dismiss listener are set,
		// and both still apply to this showing.
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		
		dialog.setOnDismissListener(new ImageDialogDismissListener(this));
	}

	/**
	 * Called by ImageDialogDismissListener each time the dialog is dismissed after showDialog.
	 */
	public abstract void setdismiss();

	public void dismissDialog() {
		dialog.dismiss();
	}
	
}
