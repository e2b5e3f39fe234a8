/*
 * Video preview screen: it reads a "path" extra, sets the title and a "完成" button, and closes when
 * that button is tapped.
 */
package com.zennelio.miya.activity.mama;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;

public class WatchActivity extends Activity implements View.OnClickListener {
	TextView create_group;
	ImageView mImageView;
	String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch);
		
		path = getIntent().getStringExtra("path");

		mImageView = (ImageView) findViewById(R.id.image_back);
		((TextView) findViewById(R.id.back_textview_id)).setText("视频预览");
		create_group = (TextView) findViewById(R.id.create_group);
		create_group.setText("完成");
		// Only create_group gets this listener; onClick closes the screen for either id it
		// handles.
		create_group.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.create_group:
			finish();
			break;

		default:
			break;
		}
	}

}
