/*
 * Times a recording on a background thread in 200 ms steps while the activity's state is
 * RECORD_ING. At each step it samples the recorder's amplitude and posts message 1. When the state
 * changes, or 60 s is reached and the state is set to finished, it posts message 0 to end the
 * recording.
 */
package com.zennelio.miya.chat2;

import android.os.Handler;

import com.zennelio.miya.activity.ChatDetailActivity;

// 定时器
final class TimerRunnable implements Runnable {
	final RecordController controller;
	Handler handler;

	TimerRunnable(RecordController controller) {
		super();
		this.controller = controller;
		// The handler is created here, so it runs on the thread that builds this object.
		this.handler = new RecordHandler(this);
	}

	public final void run() {
		controller.recordSeconds = 0.0f;

		while (controller.activity.RECODE_STATE == ChatDetailActivity.RECORD_ING) {
			// About 300 ticks of 0.2 s reach the 60 s cap. After that the state is changed and the
			// loop exits on its next check.
			if (controller.recordSeconds >= 60.0f) {
				controller.activity.RECODE_STATE = ChatDetailActivity.RECODE_ED;
			} else {
				try {
					Thread.sleep(200);
					controller.recordSeconds = (float) (controller.recordSeconds + 0.2);
					if (controller.activity.RECODE_STATE == ChatDetailActivity.RECORD_ING) {
						controller.volume = controller.activity.mr
								.getAmplitude();
						handler.sendEmptyMessage(1);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		handler.sendEmptyMessage(0);
	}
}
