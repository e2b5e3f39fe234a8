/*
 * Decodes a GIF from a raw resource and plays its frames into an ImageView on a background thread,
 * while a sound resource plays; onDestroy stops both.
 */
package com.zennelio.miya.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.ImageView;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.gif.GifDecoder;
import com.zennelio.miya.gif.GifPlayTask;

import java.io.FileInputStream;
import java.io.InputStream;

public class AndroidGifActivity extends Activity {
	ImageView iv;
	GifDecoder.GifFrame[] frames;
	FileInputStream fis=null;
	MediaPlayer player;
	private GifPlayTask mGifTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.androidgifactivity);

		iv = (ImageView) findViewById(R.id.gif);
		InputStream is = this.getResources().openRawResource(R.raw.gold1);
		int status = 0;
		GifDecoder gd = new GifDecoder();
		status = gd.read(is);
		// On a non-zero read status frames stays null, and GifPlayTask is still built with the
		// null array.
		if (status != 0) {
			frames = null;
		} else {
			frames = gd.getFrames();
		}
		
		mGifTask = new GifPlayTask(iv, frames,
				this);

		// prepare runs on the UI thread before the task's run starts on its own thread.
		mGifTask.prepare();
		player = MediaPlayer.create(getApplicationContext(),R.raw.gold);
		player.start();
		new Thread(mGifTask).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mGifTask != null) {
			mGifTask.stop();
		}
		if(player!=null){
			player.stop();
		}
	}
	
}
