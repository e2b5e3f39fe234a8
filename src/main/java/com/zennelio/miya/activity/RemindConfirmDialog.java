/*
 * Confirm dialog for the chat reminder. Confirm and cancel both save the activity's versionCode
 * under "remind_chat" in its settings preferences, so either choice stores the same value.
 */
package com.zennelio.miya.activity;

import android.content.Context;

import com.zennelio.miya.myview.ConfirmDialog;

class RemindConfirmDialog extends ConfirmDialog {
	final ChatDetailActivity activity;

	RemindConfirmDialog(ChatDetailActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	public void setconfirm() {
		this.activity.setting.edit()
				.putInt("remind_chat", this.activity.versionCode).commit();
	}

	public void setcancle() {
		this.activity.setting.edit()
				.putInt("remind_chat", this.activity.versionCode).commit();
	}
}
