/*
 * Drives the voice-recording screen. showDialog() opens a full-screen dialog, and startTimer()
 * runs a TimerRunnable on a new thread. That thread writes recordSeconds and volume, and its
 * RecordHandler calls updateVolumeImage to swap among five level images. showDialog must run
 * before the timer, because the handler uses dialog and volumeImage. scanOldFile removes a file
 * that was left at a path before the path is reused.
 */
package com.zennelio.miya.chat2;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zennelio.miya.activity.ChatDetailActivity;
import com.zennelio.miya.activity.mi.R;

import java.io.File;

/**
 * 录音控制器
 * 
 * 
 */
public final class RecordController{
	/**
	 * A single Runnable is shared by every thread that startTimer creates. Its handler is built
	 * when this field is set, so it is bound to the thread that constructs the controller.
	 */
	private Runnable timerTask = new TimerRunnable(this);

	private Thread timerThread;
	/**
	 * Static, so every controller shares one count. TimerRunnable resets it to 0 at each start and
	 * adds 0.2 per 200 ms tick.
	 */
	public static float recordSeconds = 0;// 录音秒数
	private ImageView volumeImage;
	Dialog dialog;
	Context context;
	ChatDetailActivity activity;
	Handler handler;
	double volume = 0;

	public RecordController(ChatDetailActivity activity, Context context,
			Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
		this.activity = activity;
	}

	public final void showDialog() {
		dialog = new Dialog(activity, R.style.DialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.my_dialog);
		volumeImage = (ImageView) dialog.findViewById(R.id.dialog_img);
		dialog.show();

	}

	/**
	 * 删除旧文件
	 * 
	 * @param path
	 */
	public final void scanOldFile(String path) {
		File oldfile = new File(path);
		if (oldfile.exists())
			oldfile.delete();
	}

	public final void startTimer() {
		// The timer loop runs only while the activity's state is RECORD_ING, so that state has to
		// be set before this call.
		timerThread = new Thread(this.timerTask);
		timerThread.start();
	}

	/**
	 * 更新音波图
	 */
	public final void updateVolumeImage() {
		// The image is chosen by peak amplitude. For example, 3000 falls between 2500 and 8500 and
		// shows image 03. A value of exactly 200, 2500, 8500 or 20000 matches no branch and leaves
		// the image as it is.
		if (volume < 200.0) {
			volumeImage.setImageResource(R.drawable.record_animate_01);
		} else if (volume > 200.0 && volume < 2500) {
			volumeImage.setImageResource(R.drawable.record_animate_02);
		} else if (volume > 2500 && volume < 8500) {
			volumeImage.setImageResource(R.drawable.record_animate_03);
		} else if (volume > 8500 && volume < 20000) {
			volumeImage.setImageResource(R.drawable.record_animate_04);
		} else if (volume > 20000) {
			volumeImage.setImageResource(R.drawable.record_animate_05);
		}
	}

}
