/*
 * Registers a new account by phone, or binds a phone to an existing account when a "user" extra is
 * given, in two server steps. Tapping the code button validates the number, starts a 60-second
 * countdown and posts the phone to regcode.htm. The submit button validates phone, code and
 * password and posts them to regphone.htm. Sendcode runs both requests and hands the parsed
 * StatusBean to handler as message 1005 or 1006, which dismisses the progress dialog and acts on
 * the status, while the submit button stays disabled until a reply, failure or no-network path
 * re-enables it.
 */
package com.zennelio.miya.activity.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.LoginActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.PhoneUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.NetworkUtil;
import com.zennelio.miya.uitls.pojo.Broadcast;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description: 手机注册 login
 */
public class RegPhoneActivity extends CommonActivity {

	private EditText phonenum;
	private EditText getCode;
	Button registnext;
	TextView yanzhengma;
	/**
	 * Countdown for the code button; it is created anew on each code request and cancelled by the
	 * handler when the server reports status "0".
	 */
	TimeCount time;
	Intent intent;
	public String phone;// 手机号
	public String code;// 验证码
	public Dialog dialog;
	private boolean isphone;// 手机号验证
	/**
	 * Set only when a "user" extra is present; its presence is what adds "miyaid" to the submit
	 * request.
	 */
	private String miyaid = null;
	@ViewInject(R.id.image_back)
	private ImageView mBack = null;
	@ViewInject(R.id.phone_login)
	private TextView mPhoneLogin = null;

	@ViewInject(R.id.password_edit)
	private EditText mPwdEdit = null;
	/**
	 * Read from the "type" extra and defaults to 0. After a successful submit, 0 sends the user on
	 * to LoginActivity, and any other value stores the returned user locally and closes the
	 * screen.
	 */
	int type = 0;
	private Users user = null;
	UserDBManager mUserDB = null;

	String loginId = null;
	String loginType = null;
	@ViewInject(R.id.login_id)
	private TextView login_id = null;
	HashMap<String, String> map = null;

	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_phone);
		ViewInjector.inject(this);
		initView();
	}

	private void initView(){
		String userDb = this.getMyApplication().getUserDbName();
		mUserDB = getMyApplication().getDbManager(UserDBManager.class, userDb);

		user = (Users)getIntent().getSerializableExtra("user");
		type = getIntent().getIntExtra("type", 0);
		if(user != null){
			miyaid = user.getMiyaid();
			login_id.setText("绑定手机");
		}else{
			login_id.setText("注册");
		}

		loginId = getIntent().getStringExtra("loginId");
		loginType = getIntent().getStringExtra("loginType");

		registnext = (Button) findViewById(R.id.login_but_id);
		yanzhengma = (TextView) findViewById(R.id.regist_hqyzm_id);
		registnext.setOnClickListener(new MyOnClickListener());
		yanzhengma.setOnClickListener(new MyOnClickListener());

		phonenum = (EditText) findViewById(R.id.regist_print_phonemun_id);// 获取到手机号码
		getCode = (EditText) findViewById(R.id.edit_phone_num_id);// 获取验证码
		phonenum.setInputType(InputType.TYPE_CLASS_PHONE);
		getCode.setInputType(InputType.TYPE_CLASS_PHONE);

		// One cancelable progress dialog is built here and reused: it is shown before each request
		// and cancelled by the handler when a reply arrives.
		dialog = DialogHelper.showCancelableDialog(getApplicationContext(), this, true);
	}

	/*
	 * 获取验证码
	 */
	void getcode() {
		if (NetworkUtil.isNetworkConnected(getApplicationContext())) {

			try{
				if(!dialog.isShowing()){
					dialog.show();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// The countdown starts before the request is sent, so the code button is locked from
			// the first tick while the server answers; a "0" reply stops it early.
			time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
			time.start();// 开始计时
			phone = phonenum.getText().toString();// 获取EditView中输入的手机号
			map = new HashMap<String, String>();
			map.put("phone", phone);
			Sendcode(1, ServerConfig.BASE_URL+"front/user/regcode.htm", map);
		} else {
			Toast.makeText(getApplicationContext(), "您的网络未连接", 0).show();
		}

	}

	/*
	 * 验证验证码
	 */
	void yanzhengcode() {
		if (NetworkUtil.isNetworkConnected(getApplicationContext())){
			try{
				if(!dialog.isShowing()){
					dialog.show();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// 网络连接
			phone = phonenum.getText().toString();
			code = getCode.getText().toString();
			map = new HashMap<String,String>();
			Config config=this.getMyApplication().getConfig();

			map.put("code", code);
			map.put("phone", phone);
			//只有绑定手机号时要传miyaid
			if(!TextUtils.isEmpty(miyaid)){
				map.put("miyaid",miyaid);
			}
			// Channel, password and device id are always sent; loginid and logintype are sent only
			// when the screen was opened with them.
			map.put("channel", config.getChannel());
			map.put("passwd", mPwdEdit.getText().toString());
			if(!TextUtils.isEmpty(loginId)){
				map.put("loginid", loginId);
			}
			if(!TextUtils.isEmpty(loginType)){
				map.put("logintype", loginType);
			}

			map.put("device", this.getMyApplication().getConfig().getDeviceId());
			Sendcode(2, ServerConfig.BASE_URL + "front/user/regphone.htm", map);

		} else {
			// 网络没链接
			Toast.makeText(getApplicationContext(), "您的网络未连接", 0).show();
			// No request is made on this path, so the submit button, disabled by the click
			// listener before calling here, has to be re-enabled directly.
			registnext.setClickable(true);
		}
	}

	@Broadcast(value="weixinlogin")
	private void onSuccess(){
		finish();
	}
	/**
	 * flag selects the reply path. 1 (code request) posts only the status string as message 1005,
	 * and 2 (submit) posts the whole StatusBean as 1006 and re-enables the submit button. Results
	 * reach the UI only through handler.
	 */
	private void Sendcode(final int flag, String url, final HashMap<String, String> params) {
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(this,false){
			@Override
			protected boolean processResult(String resutl) throws Exception {
				StatusBean status = JsonMapper.fromJsonString(resutl, StatusBean.class);
				Message message = handler.obtainMessage();
				if(flag == 1){
					message.what = 1005;
					message.obj = status.getStatus();
					handler.sendMessage(message);
				}else if(flag == 2){
					message.what = 1006;
					message.obj = status;
					handler.sendMessage(message);
					registnext.setClickable(true);
				}
				return true;
			}

			@Override
			protected void processFailed(boolean hasNoNet) {
				if(hasNoNet){
					toastNoNet();
				}
				// A failed request of either kind re-enables the submit button, so a network error
				// does not leave it disabled.
				registnext.setClickable(true);
			}

			@Override
			protected void initParams(Map<String, Object> params0) {
				if(params!=null){
					for(String key : params.keySet()){
						params0.put(key, params.get(key));
					}
				}
			}
		}, false);
	}

	@OnClick(R.id.image_back)
	public void backMain(View view){
		back(null);
	}

	/**
	 * Built with the no-argument constructor while the activity is constructed, so messages are
	 * handled on that thread's looper, where views may be updated.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1005:
					try{
						if(dialog!=null){
							if(dialog.isShowing()){
								dialog.cancel();
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					// Only status "0" counts as failure: the countdown is cancelled and the button
					// restored so the user can retry at once. Any other status leaves the
					// countdown running.
					if ("0".equals((String)msg.obj)) {
						Toast.makeText(getApplicationContext(), "获取失败！检查手机号是否正确，或者该手机号已经注册过", 0).show();
						time.cancel();
						yanzhengma.setText("获取验证码");
						yanzhengma.setClickable(true);
					}
					break;

				case 1006:
					try{
						if(dialog.isShowing()){
							dialog.cancel();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					StatusBean status = (StatusBean)msg.obj;
					// Success is status "1"; any other value just shows the server's reason and
					// leaves the form as it is.
					if("1".equals(status.getStatus())){

						//百度统计
						StatService.onEvent(getApplicationContext(), "UPDATE_PHONE", "我的-手机号绑定和改绑", 1);
						//TalkingData统计
						TCAgent.onEvent(getApplicationContext(), "UPDATE_PHONE", "我的-手机号绑定和改绑");

						if(type == 0){
							Toast.makeText(getApplicationContext(), status.getReason(), 0).show();
							// The "LOGIN_EDIT" broadcast reaches the screens that finish on it,
							// before LoginActivity opens with the new phone prefilled as "tel".
							sendBroadcast(new Intent("LOGIN_EDIT"));
							intent = new Intent(getApplicationContext(), LoginActivity.class);
							intent.putExtra("tel", phone);
							intent.putExtra("loginId", loginId);
							intent.putExtra("loginType",loginType);
							intent.putExtra("targetClassName", RegPhoneActivity.class.getName());
							TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
							startActivity(intent);
							RegPhoneActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
							RegPhoneActivity.this.finish();
						}else{
							// This local user is the one returned by the server, not the intent's
							// user; it replaces the stored row and the application's current user.
							Users user = status.user;
							mUserDB.updateUsers(user);
							((ApplicationUtil)getApplication()).setUser(user);

							// Saves miyaid and password under "USERNAME" and "PASSWORD" in the
							// "isfirst" preferences, each with its own synchronous commit.
							SharedPreferences sharedPreferences = getSharedPreferences("isfirst",0);
							sharedPreferences.edit().putString("USERNAME",user.getMiyaid()).commit();
							sharedPreferences.edit().putString("PASSWORD", user.getPassword()).commit();

							Toast.makeText(getApplicationContext(), status.getReason(), 0).show();
							finish();
							RegPhoneActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						}

					}else{
						Toast.makeText(getApplicationContext(), status.getReason(), 0).show();
					}
					break;

			}
		}
	};
	@Override
	protected void onDestroy() {
		ViewInjector.uninject(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is KeyEvent.KEYCODE_BACK and is routed through back(null) like the back image;
		// returning true consumes every key, not just back.
		if(keyCode==4){
			back(null);
		}
		return true;
	}

	/*
	 * 监听按钮
	 */
	public class MyOnClickListener implements View.OnClickListener {
		//点击登陆的时间
		private long currentTime = 0;
		//获取验证码
		private long currentTime1 = 0;
		/**
		 * Each button gets its own listener instance, so the two timestamps are independent per
		 * button; a tap counts only if more than 1000 ms have passed since that button's last
		 * accepted tap.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

				case R.id.regist_hqyzm_id:// 获取验证码监听
					if(System.currentTimeMillis()-currentTime1>1*1000){
						currentTime1=System.currentTimeMillis();
						String phone = phonenum.getText().toString();
						isphone = PhoneUtil.isPhoneNumber(phone);
						// The code button checks for an empty field and then this pattern. It
						// accepts an optional leading 0 and 11 digits starting with one of the
						// listed prefixes, e.g. "13812345678" matches while "16612345678" does
						// not.
						if (phone.length() == 0) {
							Toast.makeText(getApplicationContext(), "您的手机号不能为空", 0).show();
							return;
						} else {// 判断手机号是否合法
							String str0 = "^0{0,1}(13[0-9]|14[567]|15[0-3]|15[5-9]|18[0-9]|17[0678])[0-9]{8}$";
							Pattern p1 = Pattern.compile(str0);
							Matcher m1 = p1.matcher(phone);
							if (!m1.matches()) {
								Toast.makeText(getApplicationContext(), "您的手机号不正确", 0).show();
								return;
							}
						}
						getcode();

					}
					break;
				case R.id.login_but_id:// 提交手机号、验证码和密码
					if(System.currentTimeMillis()-currentTime>1*1000){
						currentTime=System.currentTimeMillis();
						String phone = phonenum.getText().toString();

						String code = getCode.getText().toString();
						isphone = PhoneUtil.isPhoneNumber(phone);
						// Checks run in this order and stop at the first failure: empty phone or
						// code, phone rejected by PhoneUtil, empty password, password under 6
						// characters. For example, password "abc12" (5 characters) stops at the
						// length check.
						if (code.length() == 0 || phone.length() == 0) {
							Toast.makeText(getApplicationContext(), "您的手机号或验证码不能为空", 0).show();
						} else if (!isphone) {
							Toast.makeText(getApplicationContext(), "您的手机号不正确", 0).show();
						} else if (code.length() == 0) {
							Toast.makeText(getApplicationContext(), "您的验证码不能为空", 0).show();
						} else if (phone.length() == 0) {
							Toast.makeText(getApplicationContext(), "您的手机号不能为空", 0).show();
						} else if(mPwdEdit.getText().length() == 0){
							Toast.makeText(getApplicationContext(), "您的密码不能为空", 0).show();
						}else if(mPwdEdit.getText().length() < 6){
							Toast.makeText(getApplicationContext(), "您的密码不能小于6位", 0).show();
						}
						else {
							// Disabled before sending so repeated taps cannot submit twice; it is
							// re-enabled on reply, on request failure or when there is no network.
							registnext.setClickable(false);
							yanzhengcode();
						}
					}

					break;

			}
		}
	}

	/*
	 * TimeCount类
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			yanzhengma.setText("重新获取");
			yanzhengma.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			yanzhengma.setClickable(false);
			// Shows whole seconds left, truncated: 59,500 ms remaining displays 59. Each tick also
			// keeps the button unclickable until onFinish restores it.
			yanzhengma.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}

	}

}
