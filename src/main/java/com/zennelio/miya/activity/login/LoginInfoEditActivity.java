/*
 * Shows the account-edit screen for the user passed in the "user" extra, and opens either
 * RegPwdActivity or RegPhoneActivity with that user and this class's name as "targetClassName".
 * Both buttons share one timestamp, so only one navigation can start per second. The method marked
 * for the "LOGIN_EDIT" broadcast, which RegPhoneActivity sends after a successful binding,
 * finishes this screen.
 */
package com.zennelio.miya.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.pojo.Broadcast;
import com.zennelio.miya.uitls.pojo.ViewInjector;

/**
 * @Description: 微米账号 详情编辑
 */
public class LoginInfoEditActivity extends CommonActivity {

	private Users users = null;

	/**
	 * Time of the last accepted tap, shared by both buttons; a tap counts only if more than 1000
	 * ms have passed, e.g. accepted at 10,000, ignored at 10,800, accepted at 11,001.
	 */
	private long currentTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_info_edit);
		ViewInjector.inject(this);

		initData();
	}

	@OnClick(R.id.set_pwd)
	private void onSetPwd(View v){
		if(System.currentTimeMillis()-currentTime>1*1000){
			currentTime=System.currentTimeMillis();
			Intent intent = new Intent(this, RegPwdActivity.class);
			intent.putExtra("targetClassName",LoginInfoEditActivity.class.getName());
			intent.putExtra("user",users);
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
		}
	}

	@OnClick(R.id.set_phone)
	private void onSetPhone(View v){
		if(System.currentTimeMillis()-currentTime>1*1000){
			currentTime=System.currentTimeMillis();
			Intent intent = new Intent(this, RegPhoneActivity.class);
			intent.putExtra("targetClassName",LoginInfoEditActivity.class.getName());
			intent.putExtra("user",users);
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
		}
	}

	private void initData(){
		// May be null if the caller gave no "user" extra; it is passed on unchanged to whichever
		// screen is opened next.
		users = (Users)getIntent().getSerializableExtra("user");
	}

	@Broadcast("LOGIN_EDIT")
	private void onSuccess(){
		finish();
	}

	@OnClick(R.id.image_back)
	public void backMain(View view){
		back(null);
	}

	@Override
	protected void onDestroy() {
		ViewInjector.uninject(this);
		super.onDestroy();
	}
}
