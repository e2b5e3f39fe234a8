/*
 * Shows a modal card with a person's name, phone, region, street detail and an optional ID number,
 * plus cancel and confirm buttons. Subclasses decide what each button and the final dismissal do
 * through the three abstract methods. The constructor inflates the layout and looks up every view.
 * The content and title setters fill those views, and showDialog sizes the window, wires the
 * buttons and displays it.
 */
package com.zennelio.miya.activity.mi;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;


public abstract class AddressDialog {
	private Context context;
	public Dialog dialog;
	private TextView tv_remind_user;
	private TextView tv_title;
	private TextView tv_cancle;
	private TextView tv_confirm;
	private TextView name;
	private TextView phone;
	private TextView city_id;
	private TextView address_detail;
	LinearLayout cardid_layout;
	TextView cardid;
	
	public AddressDialog(Context context) {
		this.context = context;
		dialog = new Dialog(context, R.style.myDialog);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.address_dialog);
		tv_remind_user = (TextView) dialog.findViewById(R.id.tv_remind_user);
		tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		tv_cancle = (TextView) dialog.findViewById(R.id.tv_cancle);
		tv_confirm = (TextView) dialog.findViewById(R.id.tv_confirm);
		
		name = (TextView) dialog.findViewById(R.id.name);//姓名
		phone = (TextView) dialog.findViewById(R.id.phone);//电话
		city_id = (TextView) dialog.findViewById(R.id.city_id);//地址
		address_detail = (TextView) dialog.findViewById(R.id.address_detail);//详细地址
		cardid_layout = (LinearLayout) dialog.findViewById(R.id.cardid_layout);
		cardid = (TextView) dialog.findViewById(R.id.cardid);

	}

	public void showDialog() {
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		WindowManager d = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The width is five sixths of the screen width, multiplied before dividing so integer math
		// keeps precision: a 1080-pixel display gives 5400 / 6 = 900.
		params.width = d.getDefaultDisplay().getWidth() * 5 / 6;
		dialogWindow.setAttributes(params);
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setconfirm();
				// Cancelling also dismisses, so after either button setdismiss runs as well,
				// following setconfirm or setcancle.
				dialog.cancel();
			}
		});
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setcancle();
				dialog.cancel();
			}
		});
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		// Outside touches and the back key also end in this listener, so setdismiss is the one
		// callback that every way of closing reaches.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				setdismiss();
			}
		});
	}

	public abstract void setconfirm();
	public abstract void setcancle();
	public abstract void setdismiss();

	public Dialog settv_cancle(String cancle) {
		tv_cancle.setText(cancle);
		return dialog;
	}

	public Dialog settv_confirm(String confirm) {
		tv_confirm.setText(confirm);
		return dialog;
	}

	public Dialog setContent(String userName,String userphone,String userAddress,String detail,String userCardIdText) {
		name.setText(userName);
		phone.setText(userphone);
		city_id.setText(userAddress);
		address_detail.setText(detail);
		// An empty or null ID number hides its whole row, and nothing here shows that row again,
		// so a reused instance keeps it hidden.
		if(TextUtils.isEmpty(userCardIdText)){
			cardid_layout.setVisibility(View.GONE);
		}
		cardid.setText(userCardIdText);
		return dialog;
	}

	public Dialog setTitle(String text) {
		// Null or empty text falls back to a fixed default title.
		if (text != null && !"".equals(text)) {
			tv_title.setText(text);
		} else {
			tv_title.setText("消息提示");
		}
		return dialog;
	}

	public void dismissDialog() {
		dialog.dismiss();
	}

}
