/*
 * Simple about screen with a title, a back button and the app name with its version.
 */
package com.zennelio.miya.activity.my;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;

/**
 * 关于我们: 应用名称和版本号
 */
public class AboutUsActivity extends CommonActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutus);
		TextView title = (TextView) findViewById(R.id.back_textview_id);
		title.setText("关于我们");
		findViewById(R.id.image_back).setOnClickListener(this);
		TextView version = (TextView) findViewById(R.id.version);
		// The text is the app name, then " V", then versionName from the package info.
		version.setText(getString(R.string.app_name) + " V"
				+ getMyApplication().getPackageInfo().versionName);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is wired to this listener.
		switch (v.getId()) {
		case R.id.image_back:
			back(null);
			break;
		}
	}
}
