/*
 * Verifies the phone number for binding a bank card: it shows the number passed in as "phone_num",
 * takes an SMS code, and forwards both to SettingPayPwdActivity. A 60-second countdown runs on a
 * java.util.Timer started in onCreate; each tick moves to the UI thread, decrements count, updates
 * the resend button label and re-enables that button when count reaches zero. Tapping the resend
 * button resets count, starts a new Timer and posts the phone number to the regcodeupdate
 * endpoint. The next button is enabled only while the trimmed code has more than 3 characters.
 */
package com.zennelio.miya.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CheckPhoneNumActivity extends CommonActivity implements
		TextWatcher, View.OnClickListener {

	TextView discripte, get_check_num, next;

	/**
	 * Replaced on each resend; cancelled when count reaches zero and in onDestroy.
	 */
	Timer timer;
	/**
	 * Seconds left; the first tick decrements before drawing, so the label runs from 59 down to 0.
	 */
	int count=60;

	EditText check_num;
	String phone_num;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_phone_num);
		phone_num = getIntent().getStringExtra("phone_num");
		initview();
		timer=new Timer();
		// First tick after one second, then one every second.
		timer.schedule(new MyTimerTask(), 1000,1000);
	}

	private void initview() {
		TextView t_title=((TextView)findViewById(R.id.back_textview_id));
		t_title.setText("验证手机号");
		findViewById(R.id.image_back).setOnClickListener(this);
		discripte = (TextView) findViewById(R.id.discripte);
		next = (TextView) findViewById(R.id.next);
		next.setOnClickListener(this);
		findViewById(R.id.not_receiver).setOnClickListener(this);
		get_check_num = (TextView) findViewById(R.id.get_check_num);
		get_check_num.setOnClickListener(this);
		// Starts disabled because the description already says a code was sent; the countdown
		// enables it at zero.
		get_check_num.setEnabled(false);
		check_num = (EditText) findViewById(R.id.check_num);
		String text = "绑定银行卡需要短信确认，验证码已发送至手机:" + phone_num + ",请按提示操作.";
		SpannableStringBuilder styledText = new SpannableStringBuilder(text);
		// Only the phone number is coloured, from the end of the fixed prefix to prefix length
		// plus the number's length; String.valueOf keeps the span aligned even when phone_num is
		// null, since the concatenation above then holds the four characters of "null".
		styledText.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.btn_ok)), "绑定银行卡需要短信确认，验证码已发送至手机:".length(),
				"绑定银行卡需要短信确认，验证码已发送至手机:".length() + String.valueOf(phone_num).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		discripte.setText(styledText);
		check_num.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.next:
			i = new Intent(this, SettingPayPwdActivity.class);
			i.putExtra("targetClassName", CheckPhoneNumActivity.class.getName());
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			// The trimmed code goes on as "smscode" together with the phone number.
			i.putExtra("smscode", check_num.getText().toString().trim());
			i.putExtra("phone_num", phone_num);
			startActivity(i);
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		case R.id.image_back:
			back(null);
			break;
		case R.id.get_check_num:
			// A new code is asked for and the countdown starts again.
			get_check_num.setEnabled(false);
			// Reset before the new task, so the next label reads 59.
			count = 60;
			timer = new Timer();
			timer.schedule(new MyTimerTask(), 1000, 1000);
			HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/user/regcodeupdate.htm", new RequestCallback(
					getApplication(), false) {

				@Override
				protected void processFailed(boolean hasData) {
					toastNoNet();
				}

				@Override
				protected boolean processResult(String respone) throws Exception {
					StatusBean status = JsonMapper.fromJsonString(respone, StatusBean.class);
					// A reason is shown only when the status is anything other than "1".
					if (!"1".equals(status.getStatus())) {
						toastText(status.getReason());
					}
					return false;
				}

				@Override
				protected void initParams(Map<String, Object> pParamsMap) {
					// The phone number from the intent is the only request parameter.
					pParamsMap.put("phone", phone_num);
				}
			}, false);
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// For example "1234" enables next, while "123" or blank text disables it.
		String text = check_num.getText().toString().trim();
		if (!TextUtils.isEmpty(text)) {
			if (text.length() > 3) {
				next.setEnabled(true);
			} else {
				next.setEnabled(false);
			}
		} else {
			next.setEnabled(false);
		}

	}

	// 结束正在进行的timertask
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the timer held in the field so no further ticks are scheduled after the activity
		// is gone.
		timer.cancel();
	}

	/**
	 * Runs on the Timer's background thread, so it only hands off to changedata.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			changedata();
		}

	}

	private void changedata() {
		// changedata and change each post to the UI thread; the decrement itself runs in the inner
		// Runnable posted by change.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				change();
			}
		});
	}

	final void change() {
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				count--;
				get_check_num.setText("获取验证码(" + count + "s)");
				// At zero the timer is cancelled, so count stays there until a resend resets it.
				if (count == 0) {
					timer.cancel();
					get_check_num.setEnabled(true);
				}
			}
		});
	}
	
}
