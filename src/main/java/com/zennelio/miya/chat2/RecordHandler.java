/*
 * Receives the timer thread's messages on its handler's looper thread, so it can touch views:
 * message 1 refreshes the volume image and message 0 ends a recording. Ending a recording resets
 * the speak button and copies the elapsed seconds to the activity. It then closes the dialog and
 * releases the recorder. After that it either shows a "too short" toast and marks the recording
 * discarded, or marks it finished and notifies the controller's handler.
 */
package com.zennelio.miya.chat2;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennelio.miya.activity.mi.R;

import java.io.IOException;

// 发布录音的Handler
final class RecordHandler extends Handler {
	final TimerRunnable timerRunnable;

	RecordHandler(TimerRunnable timerRunnable) {
		super();
		this.timerRunnable = timerRunnable;
	}


	public final void handleMessage(Message msg) {
		switch (msg.what) {

		case 0:
			// Only a recording that is still running is switched to finished here. The length
			// check below sets the final state in either case.
			if (timerRunnable.controller.activity.RECODE_STATE == timerRunnable.controller.activity.RECORD_ING) {
				timerRunnable.controller.activity.RECODE_STATE = timerRunnable.controller.activity.RECODE_ED;
			}
			timerRunnable.controller.activity.speak
					.setBackgroundResource(R.drawable.anzhushuohua_bg);
			timerRunnable.controller.activity.speak.setTextColor(Color.BLACK);
			timerRunnable.controller.activity.speak.setText("按住说话");
			// The cast truncates toward zero, so 3.8 seconds is stored as 3.
			timerRunnable.controller.activity.mytime=(int) timerRunnable.controller.recordSeconds;
			if (timerRunnable.controller.dialog.isShowing()) {
				timerRunnable.controller.dialog.dismiss();
			}
			try {
				timerRunnable.controller.activity.mr.stop();
				// volume is cleared only when the recorder releases without an exception.
				timerRunnable.controller.volume = 0;
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Under one second the clip is rejected; for example, four 200 ms ticks give 0.8. A
			// custom toast with an image and text appears, and the state becomes RECORD_NO.
			if (timerRunnable.controller.recordSeconds < 1.0) {
				Toast toast = new Toast(timerRunnable.controller.activity);
				LinearLayout linearLayout = new LinearLayout(
						timerRunnable.controller.context);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				linearLayout.setPadding(20, 20, 20, 20);
				// 定义一个ImageView显示在Toast中
				ImageView imageView = new ImageView(
						timerRunnable.controller.context);
				imageView.setImageResource(R.drawable.voice_to_short);

				TextView mTv = new TextView(timerRunnable.controller.context);
				mTv.setText("时间太短   录音失败");
				mTv.setTextSize(14);
				mTv.setTextColor(Color.WHITE);
				linearLayout.addView(imageView);
				linearLayout.addView(mTv);
				linearLayout.setGravity(Gravity.CENTER);

				linearLayout.setBackgroundResource(R.drawable.record_bg);
				toast.setView(linearLayout);
				toast.setGravity(Gravity.CENTER, 0, 0);

				toast.show();
				timerRunnable.controller.activity.RECODE_STATE = timerRunnable.controller.activity.RECORD_NO;
			} else {
				timerRunnable.controller.activity.RECODE_STATE = timerRunnable.controller.activity.RECODE_ED;
				// 3301 is sent only for recordings of at least one second; the controller's
				// handler acts on it.
				timerRunnable.controller.handler.sendEmptyMessage(3301);
			}
			break;
		case 1:
			// Sent by TimerRunnable after each 200 ms sample, while recording is still on.
			timerRunnable.controller.updateVolumeImage();
			break;
		default:
			break;
		}
	}
}
