/*
 * Handles the two reply messages that UpdatePhoneRequestCallback posts to the activity's handler:
 * 1005 for a code request and 1006 for a phone change. Both cases cancel the progress dialog
 * first. Case 1005 acts only on status "0", stopping the countdown and restoring the get-code
 * button. Case 1006 on status "1" records a stats event, saves the new phone in the local user
 * table and finishes the activity; any other status shows the server's reason.
 */
package com.zennelio.miya.activity.login;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.StatusBean;

class UpdatePhoneHandler extends Handler {
	final UpdatePhoneActivity activity;
	
	UpdatePhoneHandler(UpdatePhoneActivity updatePhoneActivity) {
		super();
		activity = updatePhoneActivity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1005:
			try {
				if (activity.dialog != null && activity.dialog.isShowing())
					activity.dialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
			String status = (String) msg.obj;
			// Any status other than "0" leaves the countdown running.
			if ("0".equals(status)) {
				Toast.makeText(activity.getApplicationContext(),
						"获取失败！检查手机号是否正确，或者该手机号已经注册过", 0).show();
				activity.time.cancel();
				activity.yanzhengma.setText("获取验证码");
				activity.yanzhengma.setClickable(true);

			}
			break;
		case 1006:
			try {
				if (activity.dialog.isShowing())
					activity.dialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
			StatusBean b  = (StatusBean) msg.obj;

			if ("1".equals(b.getStatus())) {
				StatService.onEvent(activity.getApplicationContext(),
						"UPDATE_PHONE", "我的-手机号绑定和改绑", 1);
				
				// activity.phone holds the number captured when the submit was sent.
				activity.user.setPhone(activity.phone);
				activity.mUserDB.updateUsers(activity.user);
				Toast.makeText(activity.getApplicationContext(),
						b.getReason(), 0).show();
				
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				activity.finish();
			}else {
				Toast.makeText(activity.getApplicationContext(),
						b.getReason(), 0).show();
			}

			break;
		}

	}
}
