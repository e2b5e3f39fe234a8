/*
 * ImageView that plays a GIF in a loop. setMovieResource decodes every frame up front, then the
 * view posts itself as a Runnable. Each run shows one frame and reposts after that frame's delay.
 */
package com.zennelio.miya.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zennelio.miya.gif.GifDecoder;

import java.io.InputStream;

/**
 * 循环播放GIF的ImageView，用GifDecoder解出各帧
 * 
 */
public class GifView extends ImageView implements Runnable {

	private GifDecoder.GifFrame[] frames;

	private int index;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 解码流中的GIF并从第一帧开始播放，解码失败时不显示
	 */
	public void setMovieResource(InputStream is) {
		// Clears any earlier playback so two loops never run over the same frames.
		removeCallbacks(this);
		GifDecoder decoder = new GifDecoder();
		frames = decoder.read(is) == 0 ? decoder.getFrames() : null;
		index = 0;
		if (frames != null && frames.length > 0) {
			post(this);
		}
	}

	@Override
	public void run() {
		GifDecoder.GifFrame frame = frames[index];
		setImageBitmap(frame.bitmap);
		index = (index + 1) % frames.length;
		if (frames.length > 1) {
			// A single frame is shown once and never rescheduled; delays under 20 ms are raised to
			// 20.
			postDelayed(this, Math.max(frame.delay, 20));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the reposting loop once the view leaves the window.
		removeCallbacks(this);
		super.onDetachedFromWindow();
	}
}
