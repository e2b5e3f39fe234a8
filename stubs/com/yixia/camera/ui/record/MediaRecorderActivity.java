// A plain stand-in for the VCamera SDK recorder screen, for this app: it says there is no camera and returns cancelled.
package com.yixia.camera.ui.record;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class MediaRecorderActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(getApplicationContext(), "没有可用的摄像头", Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}
}
