/*
 * Shows a notice that the user's phone is already bound and that they should log in with it, using
 * the user and the login id and type from the starting intent. One button opens the login screen,
 * passing the info-edit screen's class name as its target along with the login id, type and phone.
 * The other opens password recovery with the phone. A LOGIN_EDIT broadcast closes this screen.
 */
package com.zennelio.miya.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Findpassword;
import com.zennelio.miya.activity.LoginActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.pojo.Broadcast;
import com.zennelio.miya.uitls.pojo.ViewInjector;

/**
 * @Description: 已绑定手机提示
 */
public class LoginPhoneEditActivity extends CommonActivity {

	private Users users = null;

	@ViewInject(R.id.remind_text)
	private TextView mRemindText = null;

	private String loginId = null;
	private String loginType = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_phone_edit);
		// Injection must run before initData, because mRemindText is only set by it.
		ViewInjector.inject(this);

		initData();
	}
	/**
	 * Both click handlers share this timestamp, so a click within 1000 ms of the last accepted one
	 * on either button is ignored. For example, clicks at 5000 ms and 5800 ms: only the first
	 * opens a screen.
	 */
	private long currentTime = 0;

	@OnClick(R.id.change_phone)
	private void onSetPwd(View v){
		if(System.currentTimeMillis()-currentTime>1*1000){
			currentTime=System.currentTimeMillis();
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("targetClassName", LoginInfoEditActivity.class.getName());
			intent.putExtra("loginId",loginId);
			intent.putExtra("loginType",loginType);
			intent.putExtra("tel", users.getPhone());
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}

	@OnClick(R.id.phone_find_pwd)
	private void onSetPhone(View v){
		if(System.currentTimeMillis()-currentTime>1*1000){
			currentTime=System.currentTimeMillis();
			Intent intent=new Intent(getApplicationContext(),Findpassword.class);
			intent.putExtra("tel", users.getPhone());
			intent.putExtra("targetClassName", LoginActivity.class.getName());
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}

	private void initData(){
		// Both click handlers later read the phone from this user.
		users = (Users)getIntent().getSerializableExtra("user");
		mRemindText.setText("你已经绑定了手机："+users.getPhone()+" ，请用手机号登录");
		loginId = getIntent().getStringExtra("loginId");
		loginType = getIntent().getStringExtra("loginType");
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
		// Undoes the injection from onCreate before the activity is torn down.
		ViewInjector.uninject(this);
		super.onDestroy();
	}
}
