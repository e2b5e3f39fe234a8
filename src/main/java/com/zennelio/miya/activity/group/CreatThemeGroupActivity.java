/*
 * Offers three kinds of group to create and passes the creation details it received on to the
 * chosen screen. onClick copies the groupType, ignore, name and gtype extras from its own intent
 * into a new one. The first option sends it to InterestTagsMainActivity and the other two to
 * CreateGroupActivity, each with its own type label and pos value. A broadcast receiver registered
 * in onCreate and removed in onDestroy closes this screen when a "creatgroupok" broadcast arrives.
 */
package com.zennelio.miya.activity.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.NamedBean;
import com.zennelio.miya.uitls.TransitionAnim;

public class CreatThemeGroupActivity extends CommonActivity implements OnClickListener {

	final String TAG = CreatThemeGroupActivity.class.getName();
	Receiver myReceiver;
	IntentFilter mIntentFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creat_theme_group);
		initWidget();
		myReceiver = new Receiver();
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("creatgroupok");
		// Registration here is paired with unregisterReceiver in onDestroy. Android rejects
		// unregistering a receiver that was never registered, so both calls must stay in these
		// matching lifecycle methods.
		registerReceiver(myReceiver, mIntentFilter);
	}

	private void initWidget() {
		ImageView backImage = (ImageView) findViewById(R.id.image_back);
		backImage.setOnClickListener(this);
		TextView topName = (TextView) findViewById(R.id.back_textview_id);
		topName.setText("创建群");

		RelativeLayout creat1 = (RelativeLayout) findViewById(R.id.creat1);
		RelativeLayout creat2 = (RelativeLayout) findViewById(R.id.creat2);
		RelativeLayout creat3 = (RelativeLayout) findViewById(R.id.creat3);

		creat1.setOnClickListener(this);
		creat2.setOnClickListener(this);
		creat3.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Extras are copied only when present, so each target screen sees the same missing values
		// that this screen received.
		Intent to = new Intent();
		to.putExtra("targetClassName", CreatThemeGroupActivity.class.getName());
		String gtype = getIntent().getStringExtra("groupType");
		if (!TextUtils.isEmpty(gtype)) {
			to.putExtra("groupType", gtype);// 群分类
		}
		Boolean ignore = getIntent().getBooleanExtra("ignore", false);
		if (ignore) {
			to.putExtra("ignore", true);
		}

		String name = getIntent().getStringExtra("name");// 名称
		if (!TextUtils.isEmpty(name)) {
			to.putExtra("name", name);
		}

		NamedBean gtype2 = (NamedBean) getIntent().getSerializableExtra("gtype");// 分类
		if (gtype2 != null) {
			to.putExtra("gtype", gtype2);
		}
		TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
		switch (v.getId()) {
		case R.id.creat1:
			to.setClass(getApplicationContext(), InterestTagsMainActivity.class);
			// pos differs per option: 1 for this theme group, and 0 and 2 for the two kinds
			// handled by CreateGroupActivity.
			to.putExtra("type", "主题群");
			to.putExtra("pos", 1);
			startActivity(to);
			CreatThemeGroupActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.creat2:
			to.setClass(getApplicationContext(), CreateGroupActivity.class);
			to.putExtra("type", "同龄群");
			to.putExtra("pos", 0);
			startActivity(to);
			CreatThemeGroupActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.creat3:
			to.setClass(getApplicationContext(), CreateGroupActivity.class);
			to.putExtra("type", "同城群");
			to.putExtra("pos", 2);
			startActivity(to);
			CreatThemeGroupActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.image_back:
			back(null);
			break;
		default:
			break;
		}
	}

	public class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishing on the success broadcast removes this selector from the back stack once a
			// group has been created.
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}

}
