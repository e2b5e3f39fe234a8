/*
 * Shows the "拉新人" screen with a back button and two entries. "邀请好友" opens RequestFrendsActivity.
 * "填写邀请人" first records an analytics event and then opens WriteInviteActivity. Both new screens
 * slide in from the right.
 */
package com.zennelio.miya.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.personcenter.MySociteyActivity;

/**
 * 拉新人界面
 */
public class PullNewPersonActivity extends CommonActivity implements View.OnClickListener{

	ImageView image_back;
	RelativeLayout request_new_person,write_new_person;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pull_new_person);
		iniView();
		setLinsenner();
	}

	private void iniView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		request_new_person = (RelativeLayout) findViewById(R.id.request_new_person);
		write_new_person = (RelativeLayout) findViewById(R.id.write_new_person);
		((TextView)findViewById(R.id.back_textview_id)).setText("拉新人");
	}

	private void setLinsenner() {
		image_back.setOnClickListener(this);
		request_new_person.setOnClickListener(this);
		write_new_person.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Only the three views wired in setLinsenner reach this method, and each is matched by its
		// resource id.
		switch (v.getId()) {
		case R.id.image_back:
			back(null);
			break;
		case R.id.request_new_person://邀请好友
			Intent intent = new Intent(getApplicationContext(),RequestFrendsActivity.class);
			// The targetClassName extra names the screen being opened here.
			intent.putExtra("targetClassName", RequestFrendsActivity.class.getName());
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.write_new_person://填写邀请人
			// The analytics event is sent before the screen opens, so it counts taps and not
			// completed entries.
			StatService.onEvent(getApplicationContext(), "INPUT_INVITE", "我的-填写邀请人", 1);
			Intent i = new Intent(getApplicationContext(),WriteInviteActivity.class);
			// Unlike the other entry, targetClassName here names MySociteyActivity and not the
			// activity being launched.
			i.putExtra("targetClassName", MySociteyActivity.class.getName());
			startActivity(i);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
}
