/*
 * Hosts the demo screen. One button launches recording and another uploads the last recorded file.
 * A returned path is played in a VideoView, with a ten-row list of frame thumbnails beneath it.
 * videoPath is set from the recording result and is shared state: the upload listener reads it,
 * and so does the thumbnail adapter, which calls extractFrame for each row.
 */
package com.yixia.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zennelio.miya.activity.mi.R;

import java.io.File;

public class MainActivity extends Activity {

	private Button recordButton;
	private Button uploadButton;

	private VideoView videoView;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vcamera_activity_main);

		recordButton = (Button) findViewById(R.id.bt);
		uploadButton = (Button) findViewById(R.id.btup);
		videoView = (VideoView) findViewById(R.id.viewdio);
		listView = (ListView) findViewById(R.id.lv);

		retriever = new MediaMetadataRetriever();
		recordButton.setOnClickListener(new RecordClickListener(MainActivity.this));
		uploadButton.setOnClickListener(new UploadClickListener(MainActivity.this));
	}

    MediaMetadataRetriever retriever;
    
    /**
     * Stays null until a recording returns a path; the upload listener refuses to send while it is
     * null or empty.
     */
    String videoPath;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
        	videoPath = data.getStringExtra("path");
            if (!TextUtils.isEmpty(videoPath)) {
				File videoFile = new File(videoPath);
				if (videoFile.exists()) {
					System.out.println("zai");
				} else {
					System.out.println("bu zai");
				}
				
                MediaController mediaController = new MediaController(this);
                // The player and thumbnails are set up only if the file exists; otherwise the
                // previous video and list stay as they were.
                if (new File(videoPath).exists()) {
                	
                    videoView.setVideoPath(videoFile.getAbsolutePath());
                    videoView.setMediaController(mediaController);
                    mediaController.setMediaPlayer(videoView);
                    videoView.requestFocus();
                    
                    listView.setAdapter(new ThumbnailAdapter(this));
                }
                
            }
        }
    }

    @SuppressLint("NewApi")
    final Bitmap extractFrame(String videoPath, int position) {
    	Bitmap bitmap = null;
        try {
            retriever.setDataSource(videoPath);
            long l = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            
            long time = l * 1000;
            // The duration is in milliseconds and is scaled to the microseconds getFrameAtTime
            // expects. Position 0 takes the first frame; any other position takes
            // duration/position. For example, 10000 ms at position 4 gives the frame at 2,500,000
            // µs.
            long frameTime = position == 0 ? 0 : time/position;
            Log.i("TAG", "time = " + frameTime);
            bitmap = retriever.getFrameAtTime(frameTime);
        } catch (IllegalArgumentException ex) {
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {
                // Ignore failures while cleaning up
            }
            // A released retriever cannot be reused, so a fresh one is made for the next call; any
            // failure above leaves bitmap null.
            retriever = new MediaMetadataRetriever();
        }
        return bitmap;
    }
}
