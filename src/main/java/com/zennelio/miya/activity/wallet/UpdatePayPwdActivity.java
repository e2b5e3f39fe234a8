/*
 * Changes the six-digit payment password in two rounds on a single input field. The first complete
 * entry is kept as the old password and the field is cleared. The second complete entry becomes
 * the new password and enables the confirm button. Confirming shows a non-cancelable progress
 * dialog and posts both passwords to the confirmnewpwd endpoint. Status "1" closes the screen,
 * while any other status resets both values and the prompt so the user starts over. A receiver for
 * the "Success" broadcast also closes the screen; it is registered in initview and unregistered in
 * onDestroy.
 */
package com.zennelio.miya.activity.wallet;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.ServerConfig;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class UpdatePayPwdActivity extends CommonActivity implements
		TextWatcher, View.OnClickListener {
	EditText password;
	TextView okPwd, different, remind;
	/**
	 * passwStr holds the first (old) entry and newPassword the second. checkPwd picks which one a
	 * six-character entry fills by checking whether passwStr is still empty.
	 */
	String passwStr, smscode, phone_num, newPassword;
	String miyaid;
	/**
	 * Original prompt text, captured in initview so that a failed change can restore it after
	 * checkPwd replaced it.
	 */
	CharSequence remindText;
	Dialog mDialog;
	ApplicationUtil applicationUtil;
	/**
	 * The six dot views, in order. setPws shows the first N of them for an N-character entry.
	 */
	ArrayList<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog cannot be cancelled by touch or back, so it closes only when a request
		// callback dismisses it.
		mDialog = DialogHelper.showCancelableDialog(
				getApplicationContext(), this, true);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		smscode = getIntent().getStringExtra("smscode");
		phone_num = getIntent().getStringExtra("phone_num");
		applicationUtil = (ApplicationUtil) getApplicationContext();
		miyaid = applicationUtil.getConfig().getUsername();
		setContentView(R.layout.activity_setting_pay_pawd);
		initview();
	}

	private void initview() {
		// The receiver must exist before registerBoradcastReceiver runs, and onDestroy unregisters
		// this same instance.
		broadcastReceiver = new MyBroadcastReceiver();
		registerBoradcastReceiver();
		TextView title = (TextView) findViewById(R.id.back_textview_id);
		title.setText("修改支付密码");
		password = (EditText) findViewById(R.id.input_pwd);
		okPwd = (TextView) findViewById(R.id.okPwd);
		different = (TextView) findViewById(R.id.different);
		remind = (TextView) findViewById(R.id.remind);
		remindText = remind.getText();
		findViewById(R.id.image_back).setOnClickListener(this);
		findViewById(R.id.layout).setOnClickListener(this);
		views.add((View) findViewById(R.id.pwd1));
		views.add((View) findViewById(R.id.pwd2));
		views.add((View) findViewById(R.id.pwd3));
		views.add((View) findViewById(R.id.pwd4));
		views.add((View) findViewById(R.id.pwd5));
		views.add((View) findViewById(R.id.pwd6));
		okPwd.setOnClickListener(this);
		password.addTextChangedListener(this);
	}

	private MyBroadcastReceiver broadcastReceiver; // 自定义一个动态注册的广播

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("Success");
		// 注册广播
		registerReceiver(broadcastReceiver, myIntentFilter, getPackageName() + ".permission.WALLET", null);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.image_back:
			back(null);
			break;
		// Tapping the surrounding layout focuses the input field and asks the system to show the
		// soft keyboard for it.
		case R.id.layout:
			password.setFocusable(true); // 获取焦点
			password.setFocusableInTouchMode(true); // 设置可点击
			password.requestFocus(); // 请求获取焦点
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(password, InputMethodManager.SHOW_IMPLICIT);// 弹出软键盘
			break;
		case R.id.okPwd:
			// Passes both stored entries. The button is enabled only after checkPwd has set
			// newPassword.
			setPassword(passwStr, newPassword);
			break;
		}
	}

	/**
	 * 带上交易密码打开ShortMsgActivity
	 */
	private void setPasswordToServer() {
		Intent intent = new Intent(this, ShortMsgActivity.class);
		intent.putExtra("password", passwStr);
		intent.putExtra("setPwd", getIntent().getBooleanExtra("setPwd", false));
		intent.putExtra("moneynum", getIntent().getStringExtra("moneynum"));
		intent.putExtra("targetClassName",
				UpdatePayPwdActivity.class.getName());
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		// Reads the whole field, trimmed, instead of the callback arguments, so every edit redraws
		// the dots from the full current text.
		setPws(password.getText().toString().trim());
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	/**
	 * Hides all dots first, then shows one per character. For example, "123" shows dots 1 to 3 and
	 * hides 4 to 6, so deleting a character also updates the dots.
	 */
	private void setPws(String str) {
		if (TextUtils.isEmpty(str)) {
			for (int i = 0; i < views.size(); i++) {
				views.get(i).setVisibility(View.INVISIBLE);
			}
		} else {
			for (int i = 0; i < views.size(); i++) {
				views.get(i).setVisibility(View.INVISIBLE);
			}
			for (int i = 0; i < str.length(); i++) {
				views.get(i).setVisibility(View.VISIBLE);
			}
			checkPwd(str);
		}
	}

	private void checkPwd(String str) {
		// Only a full six-character entry moves the flow forward. For example, "123456" in the
		// first round becomes passwStr. The field is then cleared, which fires onTextChanged again
		// with empty text and hides every dot, and the prompt asks for the new password.
		if (str.length() == 6) {
			if (TextUtils.isEmpty(passwStr)) {
				passwStr = str;
				password.setText("");
				remind.setText("\n请输入新密码");
			} else {
				newPassword = str;
				okPwd.setEnabled(true);
			}
		}
	}

	/**
	 * The parameter passwStr shadows the field of the same name. For that reason the failure
	 * branch clears the field through UpdatePayPwdActivity.this.
	 */
	private void setPassword(final String passwStr, final String newPwd) {
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
		HttpUtil.loadRemote(ServerConfig.BASE_URL
				+ "front/wallet/confignewpwd.htm", new RequestCallback(
				getApplicationContext(), false) {

				@Override
				protected void processFailed(boolean hasData) {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					toastNoNet();
				}

				@Override
				protected boolean processResult(String respone)
						throws Exception {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					try {
						JSONObject jsonObject = new JSONObject(respone);
						String status = jsonObject.optString("status");
						if ("1".equals(status)) {
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_left_out);
							finish();
						} else {
							// With passwStr back to null, the next six-character entry is taken as
							// the old password again.
							UpdatePayPwdActivity.this.passwStr = null;
							newPassword = null;
							okPwd.setEnabled(false);
							// Clearing the text fires setPws with an empty string, which hides all
							// six dots.
							password.setText("");
							remind.setText(remindText);
						}
						// The server's reason is toasted after both success and failure.
						toastText(jsonObject.optString("reason"));
					} catch (Exception e) {
					}
					return false;
				}

				@Override
				protected void initParams(Map<String, Object> pParamsMap) {
					pParamsMap.put("miyaid", miyaid);
					pParamsMap.put("pwd", newPwd);
					pParamsMap.put("oldpwd", passwStr);
					pParamsMap.toString();
				}
			}, false);
	}

	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any delivered "Success" broadcast finishes this screen.
			finish();
		}
	}

	/*
	 * 界面销毁的时候需要取消注册
	 *
	 * @see com.zennelio.miya.activity.CommonActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}
}
