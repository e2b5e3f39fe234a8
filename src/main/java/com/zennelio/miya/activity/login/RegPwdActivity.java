/*
 * Lets a user set a new password, using the Users object passed in the launching Intent. onCreate
 * loads the layout, injects views and click handlers, then initData reads the user and shows their
 * miyaid in a reminder. The confirm button is debounced, verify checks both fields, and updatePwd
 * posts miyaid and newpwd to the server. On status "1" the screen broadcasts LOGIN_EDIT and moves
 * to LoginActivity; otherwise it shows the server's reason.
 */
package com.zennelio.miya.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.LoginActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.Map;

public class RegPwdActivity extends CommonActivity {

	/**
	 * Filled once by initData and read again by updatePwd, which dereferences it without a null
	 * check.
	 */
	Users users = null;

	@ViewInject(R.id.remind_text)
	private TextView mRemindText = null;

	@ViewInject(R.id.password)
	private TextView mPassword = null;

	@ViewInject(R.id.repeat_password)
	private TextView mRepeatPwd = null;

	/**
	 * Time of the last accepted click; starting at 0 means the first click always passes.
	 */
	private long currentTime = 0;

	@ViewInject(R.id.login_but_id)
	Button mLogin = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_pwd);
		// 注入view和事件
		ViewInjector.inject(this); // view的注入代码
		initData();
	}

	@OnClick(R.id.login_but_id)
	private void onSetPwd(View v) {
		// Ignores clicks within one second of the last accepted one, e.g. clicks at t and t+800 ms
		// run verify only once.
		if ((System.currentTimeMillis() - currentTime) > 1000) {
			currentTime = System.currentTimeMillis();
			verify();
		}
	}

	private void verify() {
		String password = mPassword.getText().toString();
		String repeatPwd = mRepeatPwd.getText().toString();
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(getApplicationContext(), "密码不能为空", 0).show();
		} else if (TextUtils.isEmpty(repeatPwd)) {
			Toast.makeText(getApplicationContext(), "再次输入密码不能为空", 0).show();
		} else if (!TextUtils.equals(password, repeatPwd)) {
			Toast.makeText(getApplicationContext(), "两次输入的密码不一致", 0).show();
		} else {
			// Blocks repeat submits until processResult or processFailed turns clicking back on.
			mLogin.setClickable(false);
			updatePwd(password);
		}
	}

	/**
	 * 修改密码
	 * 
	 * @param password
	 */
	private void updatePwd(final String password) {
		HttpUtil.load(ServerConfig.BASE_URL + "front/user/upunpwd.htm",
				new HttpUtil.RequestCallback(this, false) {

					@Override
					protected boolean processResult(String result)
							throws Exception {
						StatusBean status = JsonMapper.fromJsonString(result,
								StatusBean.class);
						mLogin.setClickable(true);
						// Only the exact string "1" counts as success; any other status shows
						// getReason().
						if ("1".equals(status.getStatus())) {
							sendBroadcast(new Intent("LOGIN_EDIT"));
							Intent i = new Intent(getApplicationContext(),
									LoginActivity.class);
							// Sends the miyaid under the key "tel" and this class name under
							// "targetClassName".
							i.putExtra("tel", users.getMiyaid());
							i.putExtra("targetClassName",
									RegPwdActivity.class.getName());
							TransitionAnim.setAnim(R.anim.push_right_in,
									R.anim.push_left_out);
							startActivity(i);
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_left_out);
							finish();
						} else {
							Toast.makeText(getApplicationContext(),
									status.getReason(), 0).show();
						}
						// Returns true on both branches, including server-reported failure.
						return true;
					}

					@Override
					protected void processFailed(boolean isNetError) {
						mLogin.setClickable(true);
						// Non-network failures only re-enable the button, with no message.
						if (isNetError) {
							super.toastNoNet();
						}
					};

					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", users.getMiyaid());
						params.put("newpwd", password);
					};

				}, false);
	}

	private void initData() {
		// Expects a Users extra under "user"; getMiyaid is called on it directly.
		users = (Users) getIntent().getSerializableExtra("user");
		mRemindText.setText("请牢记你的米呀号，不绑定手机，忘记密码将无法修改，米呀号："
				+ users.getMiyaid());
	}

	@OnClick(R.id.back_button_id)
	public void backMain(View v) {
		back(null);
	}

	@Override
	protected void onDestroy() {
		// Releases injected views before the superclass teardown.
		ViewInjector.uninject(this);
		super.onDestroy();
	}
}
