/*
 * Screen for changing the phone number bound to the current user: it asks the server to send a
 * verification code to a new number, then submits that number, the code and a password. Clicks go
 * through MyOnClickListener to getcode or yanzhengcode, and each of these calls Sendcode with flag
 * 1 or 2. UpdatePhoneRequestCallback posts the parsed reply to handler as message 1005 or 1006,
 * and UpdatePhoneHandler then updates the countdown and the local user record and closes the
 * screen. Those helper classes read the fields dialog, time, yanzhengma, registnext, phone, user
 * and mUserDB directly.
 */
package com.zennelio.miya.activity.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.NetworkUtil;
import com.zennelio.miya.uitls.PhoneUtil;
import com.zennelio.miya.uitls.pojo.Broadcast;
import com.zennelio.miya.uitls.pojo.ViewInjector;
import com.zennelio.miya.uitls.ServerConfig;

import java.util.HashMap;
import java.util.regex.Pattern;

public class UpdatePhoneActivity extends CommonActivity {

	@ViewInject(R.id.image_back)
	private ImageView mBack = null;
	@ViewInject(R.id.password_edit)
	private EditText mPwdEdit;
	@ViewInject(R.id.phone_login)
	private TextView mPhoneLogin = null;
	/**
	 * User taken from the "user" intent extra; after a successful change its phone is replaced and
	 * saved through mUserDB.
	 */
	Users user = null;
	UserDBManager mUserDB = null;
	HashMap<String, String> map = null;
	Button registnext;// 下一步
	TextView yanzhengma;// 获取验证码
	/**
	 * Countdown that locks the get-code button; a new one is created on each code request, and the
	 * handler cancels it when the server reports status "0".
	 */
	TimeCount time;
	private EditText phonenum;
	public Dialog dialog;
	private EditText getCode;// 填写验证码
	/**
	 * Set from the input field when a request is sent, not while typing, so the handler saves the
	 * number that was actually submitted.
	 */
	public String phone;// 要绑定的手机号
	public String code;// 填写的验证码
	private boolean isphone;// 是否是手机号
	/**
	 * Sent as miyaid on submit only when non-empty; it stays null when no user extra was given.
	 */
	private String miyaid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_phone);
		ViewInjector.inject(this);	
		initView();
	}
	private void initView() {
		// The user database is opened per user, keyed by the application's current user database
		// name.
		String userId = getMyApplication().getUserDbName();
		mUserDB = getMyApplication().getDBManager(
				UserDBManager.class, userId);
		
		user = (Users) getIntent().getSerializableExtra("user");
		
		if (user != null) {
			miyaid = user.getMiyaid();
			
			StringBuffer p = new StringBuffer();
			p.append("你当前绑定的手机号是：");
			p.append(user.getPhone());
			
			mPhoneLogin.setText(p.toString());
		}
		
		
		registnext = (Button) findViewById(R.id.login_but_id);
		yanzhengma = (TextView) findViewById(R.id.regist_hqyzm_id);
		registnext.setOnClickListener(new MyOnClickListener());
		yanzhengma.setOnClickListener(new MyOnClickListener());
		phonenum = (EditText) findViewById(R.id.regist_print_phonemun_id);
		getCode = (EditText) findViewById(R.id.edit_phone_num_id);
		phonenum.setInputType(InputType.TYPE_CLASS_PHONE);
		getCode.setInputType(InputType.TYPE_CLASS_PHONE);
		// Created once here and reused for both requests; getcode and yanzhengcode show it, and
		// the handler cancels it.
		dialog = DialogHelper.showCancelableDialog(getApplicationContext(), this,
				true);
	}

	@OnClick(R.id.image_back)
	public void backMain(View view) {
		back(null);
	}

	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Time of the last accepted tap, starting at 0 so the first tap passes. Each button gets
		 * its own listener instance, so each button is debounced separately.
		 */
		private long currentTime = 0;
		private long currentTime1 = 0;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.regist_hqyzm_id:// 获取验证码
				// Taps within 1000 ms of the last accepted one are dropped; for example, a second
				// tap 400 ms later does nothing.
				if (System.currentTimeMillis() - currentTime1 > 1000) {
					currentTime1 = System.currentTimeMillis();
					String phoneNumberString = phonenum.getText().toString();
					isphone = PhoneUtil.isPhoneNumber(phoneNumberString);
					// Only an empty field or a failed pattern is rejected here. The pattern needs
					// an optional leading 0, a listed three-digit prefix and eight more digits, so
					// 15512345678 passes while 15412345678 fails because 154 is not listed.
					if (0 == phoneNumberString.length())
						Toast.makeText(getApplicationContext(),
								"您的手机号不能为空", 0).show();
					else if (!Pattern
							.matches(
									"^0{0,1}(13[0-9]|14[567]|15[0-3]|15[5-9]|18[0-9]|17[0678])[0-9]{8}$",
									phoneNumberString)) {
						Toast.makeText(getApplicationContext(), "您的手机号不正确", 0)
								.show();
					}else{						
						getcode();
					}
				}
				break;
			case R.id.login_but_id:

				if (System.currentTimeMillis() - currentTime > 1000) {
					currentTime =System.currentTimeMillis();
					String phoneNumberString = phonenum.getText().toString();
					String veString = getCode.getText().toString();
					isphone = PhoneUtil.isPhoneNumber(phoneNumberString);
					if ((veString.length() == 0) || (phoneNumberString.length() == 0))
						Toast.makeText(getApplicationContext(), "您的手机号或验证码不能为空", 0).show();
					else if (!isphone)
						Toast.makeText(getApplicationContext(), "您的手机号不正确", 0).show();
					else if (0 == veString.length())
						Toast.makeText(getApplicationContext(), "您的验证码不能为空", 0)
								.show();
					else if (0 == phoneNumberString.length())
						Toast.makeText(getApplicationContext(), "您的手机号不能为空", 0).show();
					else if (mPwdEdit.getText().length() == 0)
						Toast.makeText(getApplicationContext(), "您的密码不能为空", 0)
						.show();
					else if (mPwdEdit.getText().length() < 6)
						Toast.makeText(getApplicationContext(), "您的密码不能小于6位", 0)
						.show();
					else {
						// Disabled until the submit ends; the callback re-enables it, or
						// yanzhengcode does when there is no network.
						registnext.setClickable(false);
						yanzhengcode();
					}
				}
				break;
			}
		}
	}

	/* 获取验证码 */
	void getcode() {
		boolean isConnect = NetworkUtil
				.isNetworkConnected(getApplicationContext());// 判断是否联网
		if (isConnect) {
			try {
				// Any exception from showing the dialog is only logged, so the request still goes
				// out.
				if (!dialog.isShowing()) {
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The countdown starts before the reply arrives: 60000 ms in total, ticking every 1000
			// ms.
			time = new TimeCount(60000, 1000);
			// 开始倒计时
			time.start();
			phone = phonenum.getText().toString();
			map = new HashMap<String, String>();
			map.put("phone", phone);
			final String url = ServerConfig.BASE_URL + "front/user/regcode.htm";
			Sendcode(1, url, map);
		} else {
			Toast.makeText(getApplicationContext(), "您的网络未连接", 0).show();
		}
	}

	/* 验证手机和验证码 */
	void yanzhengcode() {
		boolean isConnect = NetworkUtil
				.isNetworkConnected(getApplicationContext());// 判断是否联网
		if (isConnect) {
			try {
				if (!dialog.isShowing()) {
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			phone = phonenum.getText().toString();
			code = getCode.getText().toString();
			map = new HashMap<String, String>();
			Config config = getMyApplication().getConfig();
			map.put("regcode", code);
			map.put("phone", phone);
			if (!TextUtils.isEmpty(miyaid)) {
				map.put("miyaid", miyaid);
			}
			map.put("channel", config.getChannel());
			map.put("pwd", mPwdEdit.getText().toString());
			final String url = ServerConfig.BASE_URL + "front/user/upunphone.htm";
			Sendcode(2, url, map);

		} else {
			Toast.makeText(getApplicationContext(), "您的网络未连接", 0).show();
			// No request is sent on this path, so no callback will re-enable the button; it is
			// done here instead.
			registnext.setClickable(true);
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			yanzhengma.setText("重新获取");
			yanzhengma.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			yanzhengma.setClickable(false);
			// Shows whole seconds left, rounded down; for example, 42500 ms shows 42秒后重新获取.
			// Setting clickable to false on each tick keeps the button locked until onFinish.
			yanzhengma.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}

	DialogInterface.OnClickListener listener = new UpdatePhoneDialogListener(this);
	/**
	 * Handler() binds to the looper of the thread that constructs the activity, so messages from
	 * the callback are handled on that thread.
	 */
	public Handler handler = new UpdatePhoneHandler(this);
	

	/**
	 * Registered under "weixinlogin" by annotation; when that event arrives, this screen just
	 * finishes.
	 */
	@Broadcast("weixinlogin")
	private void onSuccess() {
		finish();
	}

	/**
	 * 发送请求
	 * 
	 * @param flag
	 *            1：获取验证码，2：提交绑定
	 * @param url
	 *            请求的URL
	 * @param params
	 *            请求参数
	 */
	private void Sendcode(final int flag, final String url,
			final HashMap<String, String> params) {
		// The callback gets tipNoNet false, so a failed request only re-enables the submit button
		// and shows no network toast.
		HttpUtil.loadRemote(
				url,
				new UpdatePhoneRequestCallback(this, this, false, flag, params),
				false);
	}
	
	@Override
	protected void onDestroy() {
		// Undoes the injection done in onCreate before the superclass runs its own teardown.
		ViewInjector.uninject(this);
		super.onDestroy();
	}
}
