/*
 * Shows a dialog with the given message. Its confirm button opens XiuGaiActivity and passes
 * targetClassName along under the same extra name.
 */
package com.zennelio.miya.util;

import android.app.Activity;
import android.content.Intent;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.XiuGaiActivity;
import com.zennelio.miya.uitls.BaseDialog;

/**
 * 游客提示：说明原因，并可去完善资料，完成后回到 targetClassName
 */
public final class ToastUtil {

	public static void show(final Activity activity, final String targetClassName, String msg) {
		BaseDialog dialog = new BaseDialog(activity) {

			@Override
			public void setconfirm() {
				Intent intent = new Intent(activity, XiuGaiActivity.class);
				intent.putExtra("targetClassName", targetClassName);
				activity.startActivity(intent);
				// Slide animation; it must follow startActivity to take effect.
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}

			// Cancel and dismiss add nothing here.
			@Override
			public void setcancle() {
			}

			@Override
			public void setdismiss() {
			}
		};
		dialog.setContent(msg);
		dialog.settv_confirm("马上去完善资料");
		dialog.showDialog();
	}
}
