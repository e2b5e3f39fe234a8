/*
 * Lets a user reset a password by phone number in two steps: request a verification code, then
 * submit the code with a new password. Tapping the send-code view checks the phone number and
 * starts SecThread, which fetches key JSON in the background and hands it to handler as message 2.
 * Handler stores the keys and calls sendcode, which starts a 60-second lock on the button and
 * posts the phone number. The confirm button validates every field and posts the phone, password
 * and code. Both requests go through httpcode, whose response status comes back to handler as
 * message 3001 or 3002.
 */
package com.zennelio.miya.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.SecuBean;
import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.uitls.KeyExchanger;
import com.zennelio.miya.uitls.PhoneUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.httputil.NetworkUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.HashMap;
import java.util.Map;

public class Findpassword extends CommonActivity implements OnClickListener,OnFocusChangeListener {

	public  Button btnok;
	public  TextView sendcode;
	private TextView cancel;
	
	/**
	 * Preferences file "isfirst", where handler stores SESKEY and ENCKEY from the key response
	 * before the code request is sent.
	 */
	SharedPreferences settingconfig;
	public Dialog dialog; 
	public  EditText edtphone; 
	public  EditText edtcode; 
	public  EditText edtpassword; 
	/**
	 * Request parameters, rebuilt for each request and copied into the HTTP parameters by
	 * httpcode's initParams.
	 */
	private HashMap<String,String> map;
	
	
	/**
	 * Minimum trimmed password length that checkAllInput enforces; for example, "12345" trims to 5
	 * characters and is rejected.
	 */
	private static final int PWD_LENGTH = 6;
	
	
	/**
	 * Replaced by a new instance on each sendcode call; it keeps the send-code view unclickable
	 * while it runs.
	 */
	private TimeCount time;
	
	/**
	 * Set only by onFocusChange. Handler case 3002 passes it to toLogin, where empty and non-empty
	 * values lead to different exits.
	 */
	String tel="";
	/**
	 * One last-accepted-tap time per button, so each button ignores taps less than 1000 ms after
	 * its own last accepted tap.
	 */
	private long currentTime=0;
	private long currentTime1=0;
	private long currentTime2=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpassword);
		settingconfig = getSharedPreferences("isfirst",

		Context.MODE_PRIVATE);
		initView();
	}
	
	
	public  void initView(){
		// This local value only prefills the phone field; the tel field stays empty until the
		// field gains focus.
		String tel=getIntent().getStringExtra("tel");
		edtphone = (EditText) findViewById(R.id.findps_phone);
		edtcode = (EditText) findViewById(R.id.findps_phone_code);
		edtpassword = (EditText) findViewById(R.id.findps_password);
		btnok = (Button) findViewById(R.id.findps_ok);
		btnok.setOnClickListener(this);
		sendcode = (TextView) findViewById(R.id.findps_recode);
		sendcode.setOnClickListener(this);
		// One dialog, created here, is shared by every request; it is shown before network work
		// and closed by handler or the request callback.
		dialog = DialogHelper.showCancelableDialog(getApplicationContext(), this, true);
		edtphone.setOnFocusChangeListener(this);
		cancel=(TextView) findViewById(R.id.cancel_id);
		cancel.setOnClickListener(this);
		edtphone.setText(tel);
	}
	
	private void getSecuKey() {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
		(new SecThread()).start();
	}
	
	/**
	 * Message codes: 110 closes the dialog after a failed key fetch, 2 carries key JSON from
	 * SecThread, and 3001 and 3002 carry the status strings of the code and reset requests.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 110:
				 if (dialog != null && dialog.isShowing()) {
					 dialog.dismiss();
				 }
				 break;
			case 2:
				try {
					String result_content = (String) msg.obj;
					if (!TextUtils.isEmpty(result_content)) {
						Gson gson = new Gson();
						SecuBean result = gson.fromJson(result_content,
								SecuBean.class);
						if (result != null) {
							if (result.status == 0) {
								SecuBean.Result obj = result.result;
								if (obj != null) {
									// The keys are committed before sendcode runs, so they are in
									// preferences by the time the code request is built.
									settingconfig.edit().putString("SESKEY",obj.seskey).commit();
									settingconfig.edit().putString("ENCKEY",obj.enckey).commit();
									sendcode();
								}
							} else if (result.status == 1) {
								handler.sendEmptyMessage(110);
							}
						} else {
							handler.sendEmptyMessage(110);
						}
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(110);
					e.printStackTrace();
				}
				break;
			case 3001:
				// 隐藏滚动条
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only status "0" means the account does not exist; any other value, including
				// null, is reported as a sent code.
				if (!"0".equals((String) msg.obj)) {
					Toast.makeText(getApplicationContext(), "验证码已发送到您手机",Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "您输入的账号不存在",Toast.LENGTH_SHORT).show();
				}
				break;
			case 3002:
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				String res = (String) msg.obj;
				// 重新设置密码
				if ("1".equals(res)) {// 重新设置密码成功
					Toast.makeText(getApplicationContext(), "重新设置密码成功",Toast.LENGTH_SHORT).show();
					toLogin(tel);
				} else {
					Toast.makeText(getApplicationContext(), "验证码错误",Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * With a non-empty str, broadcasts LOGIN_EDIT and opens LoginActivity with the current phone
	 * text. Otherwise it broadcasts the phone under the account action and only finishes; both
	 * paths use the same slide animation.
	 */
	final void  toLogin(String str){
		if(!TextUtils.isEmpty(str)){
			 Intent ii=new Intent("LOGIN_EDIT");
			 sendBroadcast(ii);
			 Intent i=new Intent(Findpassword.this,LoginActivity.class);
			 i.putExtra("tel", edtphone.getText().toString());
			 startActivity(i);
			 Findpassword.this.finish();
			 Findpassword.this.
			 overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			 }else{
					Intent i=new Intent("com.miya.login.account");
					i.putExtra("com.miya.login.account", edtphone.getText().toString());
					sendBroadcast(i);
					Findpassword.this.finish();
					Findpassword.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findps_recode:
			// The timestamp is updated before validation, so a rejected tap still blocks the next
			// second: taps at 5000 and 5800 ms accept only the first.
			if(System.currentTimeMillis()-currentTime>1000){
				currentTime=System.currentTimeMillis();
				if(checkTelInput()){
					getSecuKey();
				}
			}
			break;
		case R.id.findps_ok:
			if(System.currentTimeMillis()-currentTime1>1000){
				currentTime1=System.currentTimeMillis();
				updateps();
			}
			break;
		case R.id.cancel_id:
			if(System.currentTimeMillis()-currentTime2>1000){
				currentTime2=System.currentTimeMillis();
				Findpassword.this.finish();
				Findpassword.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Rejects only a truly empty field before trimming; "  " passes that check, is trimmed to ""
	 * and written back, then goes to PhoneUtil.
	 */
	private boolean checkTelInput() {
		String phone = edtphone.getText().toString();
		if (phone.length() == 0) {
			Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
			return false;
		}
		phone = phone.trim();
		edtphone.setText(phone);
		if (PhoneUtil.isPhoneNumber(phone)) {
			return true;
		}else {
			Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	// 发送验证码
	public void sendcode() {
		// The phone is checked again because this runs from handler after the key fetch, and the
		// field may have changed in the meantime.
		if (checkTelInput()) {
			if (NetworkUtil.isNetworkConnected(getApplicationContext())) {
				try {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The countdown starts before any response arrives, so the button stays locked for
				// 60 s even if the request fails.
				time = new TimeCount(60000, 1000);//构造CountDownTimer对象
				time.start();
				map = new HashMap<String, String>();
				map.put("phone", edtphone.getText().toString());
				String url = ServerConfig.BASE_URL+"front/user/regcodeupdate.htm";
				httpcode(1, url, map);
			} else {
				Toast.makeText(getApplicationContext(), "您的网络未连接",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Checks run in order (phone, send-code label, code, password length), and the first failure
	 * shows its toast and returns false.
	 */
	private boolean checkAllInput() {
		if (checkTelInput()) {
			if (TextUtils.isEmpty(sendcode.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "请获取并输入验证码",
						Toast.LENGTH_SHORT).show();
				return false;
			} else if(edtcode.getText().toString().trim().length()==0){
				Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
				return false;
			}else if(edtpassword.getText().toString().trim().length()<PWD_LENGTH){
				Toast.makeText(getApplicationContext(), "请输入不短于"+PWD_LENGTH+"位的密码", Toast.LENGTH_SHORT).show();
				return false;
			}else{
				return true;
			}
		}
		return false;
	}
	// 忘记密码
	public void updateps() {
		if (checkAllInput()) {
			if (NetworkUtil.isNetworkConnected(getApplicationContext())) {
				try {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				map = new HashMap<String, String>();
				map.put("phone", edtphone.getText().toString());
				map.put("password", edtpassword.getText().toString());
				map.put("code", edtcode.getText().toString());
				String url = ServerConfig.BASE_URL + "front/user/updatepwd.htm";
				httpcode(2, url, map);
			} else {
				Toast.makeText(getApplicationContext(), "您的网络未连接",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Ticks every 1000 ms over 60000 ms; onTick shows whole seconds left, so 59400 ms displays 59,
	 * and onFinish makes the view clickable again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {//计时完毕时触发
			sendcode.setText("重新获取");
			sendcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {//计时过程显示
			sendcode.setClickable(false);
			sendcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The number is copied only when the field gains focus, so edits made without refocusing
		// are not seen by toLogin.
		if(hasFocus){
			String str=edtphone.getText().toString();
			if(!str.equals(tel)){
				tel=str;
			}
		}
	}
	
	/**
	 * The value of i selects the handler code: 1 gives 3001 and 2 gives 3002. Status "2" only
	 * shows the too-simple-password toast and posts nothing, and parse exceptions are swallowed
	 * after the dialog is cancelled.
	 */
	private void httpcode(final int i, final String url,
			final HashMap<String, String> map) {
		HttpUtil.loadRemote(url, new RequestCallback(Findpassword.this, false) {

			@Override
			protected boolean processResult(String content) throws Exception {
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				try {
					StatusBean bean = JsonMapper.fromJsonString(content, StatusBean.class);
					if("2".equals(bean.getStatus())){
						Toast.makeText(getApplicationContext(),"密码太简单啦", Toast.LENGTH_SHORT).show();
						return true;
					}
					Message msg = handler.obtainMessage();
					msg.obj = bean.getStatus();
					if (i == 1) {
						msg.what = 3001;// 验证码请求成功
					} else if (i == 2) {
						msg.what = 3002;// 忘记密码请求成功
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
				}

				return true;
			}

			@Override
			protected void processFailed(boolean cancel) {

			}

			@Override
			protected void initParams(Map<String, Object> params) {
				// Uses the map parameter, which hides the field of the same name, and copies each
				// entry into the request parameters.
				if (map != null) {
					for (String key : map.keySet()) {
						params.put(key, map.get(key));
					}
				}
			}

		}, false);
	}
	
	/**
	 * Runs the key fetch off the main thread. Non-empty JSON goes to handler as message 2, while
	 * empty output or any exception sends 110.
	 */
	class SecThread extends Thread {
		@Override
		public void run() {
			try {
				KeyExchanger ke = new KeyExchanger();
				String secJson = ke.fetchKey(ServerConfig.APPLY_URL);
				if (!TextUtils.isEmpty(secJson)) {
					Message msg = handler.obtainMessage(2);
					msg.obj = secJson;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(110);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(110);
			}
		}
	}
}
