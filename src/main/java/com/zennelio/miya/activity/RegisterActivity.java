/*
 * Drives phone registration: it checks a mobile number against a prefix pattern, fetches session
 * keys, asks the server whether the number already has an account, then requests and verifies an
 * SMS code before handing off to password setup. Tapping get-code runs a background key exchange
 * whose result reaches the main-thread handler as message 2. That stores the keys and calls
 * phoneExits with flag 1, which either shows a go-to-login popup for a known number or calls
 * getcode. getcode and yanzhengcode both send through Sendcode, whose replies return as messages
 * 1005 and 1006, and message 110 closes the shared loading dialog.
 */
package com.zennelio.miya.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.SecuBean;
import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.myview.RemindPopup;
import com.zennelio.miya.uitls.KeyExchanger;
import com.zennelio.miya.uitls.PhoneUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.NetworkUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterActivity extends CommonActivity
{
  SharedPreferences settingconfig;
  EditText phonenum ;
  Button registnext;
  private boolean isphone;
  private TextView cancel;
  String getphone2;
  public String phone;
  ImageView mPhoneLayout;
  private EditText getCode;
  TextView yanzhengma;
  public String code;
  Intent intent;
  public Dialog dialog ;
  RemindPopup bbxRemindPupup = null;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Mode 0 is MODE_PRIVATE; the handler writes the SESKEY and ENCKEY values into this file after
    // a successful key exchange.
    this.settingconfig = getSharedPreferences("isfirst", 0);
    setContentView(R.layout.mainregist);
    ViewUtils.inject(this);
    initview();
    initListener();
  }

  public void initview()
  {
  	registnext = (Button)findViewById(R.id.login_but_id);
  	yanzhengma =(TextView)this.findViewById(R.id.regist_hqyzm_id);
  	registnext.setOnClickListener(new MyOnClickListener());
  	yanzhengma.setOnClickListener(new MyOnClickListener());
    this.mPhoneLayout = ((ImageView)findViewById(R.id.image_login));
    this.phonenum = ((EditText)findViewById(R.id.regist_print_phonemun_id));
    this.getCode =  (EditText) this.findViewById(R.id.edit_phone_num_id);
    // Input type 3 is InputType.TYPE_CLASS_PHONE, so both fields bring up a phone-style keypad.
    phonenum.setInputType(3);
    getCode.setInputType(3);
    // The single loading dialog is created here and shown or closed by getcode, yanzhengcode,
    // getSecuKey and the handler.
    this.dialog  = DialogHelper.showCancelableDialog(getApplicationContext(), this, true);
  }
  
	public void setInputMethod(boolean b) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The soft keyboard is shown only when the input method is not already active and hidden
		// only when it is, so repeated calls with the same flag do nothing.
		if (b && !imm.isActive()) { 
			imm.showSoftInput(phonenum, InputMethodManager.SHOW_FORCED);
		} else if (!b && imm.isActive()) {
			imm.hideSoftInputFromWindow(phonenum.getWindowToken(), 0);
		}
	}
  // 手机号码焦点变化时监听
  private void initListener() {
    phonenum.setOnFocusChangeListener(new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Once a popup has been created, this field stays non-null until onDestroy, so focus
			// changes stop triggering lookups after the first known-number popup.
			if( bbxRemindPupup == null ){
				String mphoneNum = phonenum.getText().toString();
				if ( !TextUtils.isEmpty(mphoneNum) ) {
					// The pattern allows an optional leading 0, then a three-digit prefix, then
					// eight digits. For example, 13812345678 matches through 138 plus 12345678,
					// while 15412345678 fails because 154 is in neither 15[0-3] nor 15[5-9].
					if (Pattern.matches("^0{0,1}(13[0-9]|14[567]|15[0-3]|15[5-9]|18[0-9]|17[0678])[0-9]{8}$", mphoneNum)) {
						// Flag 0 means this check only decides whether to show the popup and never
						// requests a code.
						phoneExits(mphoneNum, 0);
					}else
					{
						Toast.makeText(getApplicationContext(), "您的手机号不正确", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	});
  }

	/**
	 * Posts the phone number to the exists endpoint. A true "flag" in the reply closes the loading
	 * dialog, locks the phone field and shows the login popup. Otherwise, a caller that passed
	 * flag 1 continues to getcode.
	 */
	final void phoneExits(final String phone, final int flag) {
		String murl = ServerConfig.BASE_URL + "front/bbx/exists.htm";
		HttpUtil.loadRemote(murl, new HttpUtil.RequestCallback(this, false) {
			@Override
			protected boolean processResult(String message) throws Exception {
				JSONObject obj = new JSONObject(message);
				if (obj.getBoolean("flag")) {
					handler.sendEmptyMessage(110);
					setInputMethod(false);
					phonenum.setEnabled(false);
					bbxRemindPupup = new RemindPopup(RegisterActivity.this);
					SpannableString span = new SpannableString(
							"亲爱的会员，乐乐兔与悦悦为战略合作伙伴，会员已打通，您可以使用手机号及初始密码000000登录，请点击下方去登录按钮，请注意及时修改密码");
					String sss = "亲爱的会员，乐乐兔与悦悦为战略合作伙伴，会员已打通，您可以使用手机号及初始密码000000登录，请点击下方去登录按钮，请注意及时修改密码";
					// The span ends are exclusive, so to + 1 colors the text from the first "手"
					// through the first "号" inclusive.
					int from = sss.indexOf("手");
					int to = sss.indexOf("号");
					span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_gray29)), from, to + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					int from2 = sss.indexOf("初");
					// The second highlight covers the ten characters starting at the first "初".
					int to2 = from2 + 10;
					span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_gray29)), from2, to2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					bbxRemindPupup.setContent(span, phone);
					bbxRemindPupup.showPopup(mPhoneLayout);
					bbxRemindPupup.loginButton.setOnClickListener(new View.OnClickListener() {@Override
						public void onClick(View v) {
							// 点击后跳转到登录页面
							bbxRemindPupup.dismiss();
							Intent mintent = new Intent(RegisterActivity.this, LoginActivity.class);
							// LoginActivity receives the number under "tel" and the true "bbx"
							// extra.
							mintent.putExtra("tel", phone);
							mintent.putExtra("bbx", true);
							startActivity(mintent);
							finish();
							overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						}
					});
				} else {
					if (flag == 1) {
						getcode();
					}
					// 去掉弹出框
					if (bbxRemindPupup != null) {
						bbxRemindPupup.dismiss();
					}
				}
				return true;
			}

			@Override
			protected void processFailed(boolean UI) {
				// Closes the loading dialog when the exists request fails.
				handler.sendEmptyMessage(110);
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("phone", phone);
			}
		}, false);
	}

  @OnClick(R.id.register_back)
  public void backMain(View view)
  {
    finish();
    overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
  }
  
  
  /**
   * Runs on the main thread and is the only place the background thread and the HTTP callbacks
   * touch the UI. It uses message codes 2 (key reply), 110 (close dialog), 1005 (code-send reply)
   * and 1006 (code-check reply).
   */
  public Handler handler = new Handler()
  {
  	public void handleMessage(android.os.Message msg)
  	{
  		switch (msg.what)
  		{
  		case 2:
  			try
  			{
  				String userstring = (String) msg.obj;
  				if (!TextUtils.isEmpty(userstring))
  				{
  					Gson gson = new Gson();
  					SecuBean sb = gson.fromJson(userstring, SecuBean.class);

  					if (sb != null)
  					{
  						// Status 0 stores both keys and continues to the exists check with flag 1.
  						// Status 1 and an unparsable reply only close the dialog, and other
  						// statuses do nothing here.
  						if (sb.status == 0)
  						{
  							SecuBean.Result result = sb.result;
  							if(result != null)
  							{
                    settingconfig.edit().putString("SESKEY", result.seskey).commit();
                    settingconfig.edit().putString("ENCKEY", result.enckey).commit();
  								// getphone2 is the number captured when get-code was tapped, not
  								// the field's current text.
  								phoneExits(getphone2, 1);
                  }
  						} else if (sb.status == 1)
  						{
  							handler.sendEmptyMessage(110);
  						}
  					} else
  					{
  						handler.sendEmptyMessage(110);
  					}
  				}
  			} catch (Exception e)
  			{
  				handler.sendEmptyMessage(110);
  				e.printStackTrace();
  			}
  			break;

  		case 110:
  			if (dialog != null && dialog.isShowing())
  			{
  				dialog.dismiss();
  			}
  			break;
  		case 1005:
  			try
			{
			if (dialog != null && dialog.isShowing()) {
  					dialog.cancel();
  			}
  			} catch (Exception e)
  			{
  				e.printStackTrace();
  			}
  			StatusBean bean;
  				bean = (StatusBean) msg.obj;
  				// Only status "0" is handled. It shows the server reason, stops the 60 s countdown
  				// started in getcode and restores the button text. time is always non-null here
  				// because getcode assigns it before sending.
  				if ("0".equals(bean.getStatus())) {
						Toast.makeText(getApplicationContext(), bean.getReason(),Toast.LENGTH_SHORT).show();
						time.cancel(); //去掉倒计时延迟
						yanzhengma.setText("获取验证码");
						yanzhengma.setClickable(true);
				}
  			break;
  		case 1006:
  			try
  			{
  				if (dialog.isShowing())
  				{
  					dialog.cancel();
  				}
  			} catch (Exception e)
  			{
  				e.printStackTrace();
  			}
  			StatusBean bean1;
	  			bean1 = (StatusBean) msg.obj;
	  			// Status "1" means the code was accepted. It opens SeetingPwd with the phone
	  			// stored by yanzhengcode and this class's name, then closes registration. Any
	  			// other status just shows the reason.
	  			if("1".equals(bean1.getStatus()))
	  			{
	  				intent = new Intent(getApplicationContext(), SeetingPwd.class);
	  				intent.putExtra("phone", phone);
	  				intent.putExtra("targetClassName", RegisterActivity.class.getName());
	  				startActivity(intent);
	  				finish();
	  			}else
	  			{
	  				Toast.makeText(getApplicationContext(), bean1.getReason(),Toast.LENGTH_SHORT).show();
	  			}
  			
  			break;
  		default:
  			break;
  		}
  	}
  }
  ;
  
  
  public class MyOnClickListener implements View.OnClickListener
  {
	/**
	 * Each button has its own timestamp, so a second tap on the same button within 1000 ms is
	 * ignored while taps on the other button still work.
	 */
	private long currentTime = 0;
	private long currentTime1 = 0;

		public void onClick(View v)
  	{
  		switch (v.getId())
  		{
		case R.id.regist_hqyzm_id:
			if (System.currentTimeMillis() - currentTime1 > 1000) {
				currentTime1 = System.currentTimeMillis();
				getphone2 = phonenum.getText().toString();
				isphone = PhoneUtil.isPhoneNumber(getphone2);
				if (getphone2.length() == 0) {
					Toast.makeText(getApplicationContext(), "您的手机号不能为空", Toast.LENGTH_SHORT).show();
					// A break inside the if leaves the whole switch, so no key exchange starts.
					break;
				}
				if (!Pattern.matches("^0{0,1}(13[0-9]|14[567]|15[0-3]|15[5-9]|18[0-9]|17[0678])[0-9]{8}$", getphone2)) {
					Toast.makeText(getApplicationContext(), "您的手机号不正确", Toast.LENGTH_SHORT).show();
					break;
				}
				// Starting the key exchange instead of requesting a code directly forces the key
				// exchange, existence check and code request to run in that order.
				getSecuKey();
			 }
			 break;
  		case R.id.login_but_id:
				if (System.currentTimeMillis() - currentTime > 1000) {
					currentTime = System.currentTimeMillis();
					String phone = phonenum.getText().toString();
					String code = getCode.getText().toString();
					isphone = PhoneUtil.isPhoneNumber(phone);
					if (code.length() == 0 || phone.length() == 0) {
						Toast.makeText(getApplicationContext(), "您的手机号或验证码不能为空", Toast.LENGTH_SHORT).show();
					} else if (!isphone) {
						Toast.makeText(getApplicationContext(), "您的手机号不正确", Toast.LENGTH_SHORT).show();
					} else if (code.length() == 0) {
						Toast.makeText(getApplicationContext(), "您的验证码不能为空", Toast.LENGTH_SHORT).show();
					} else if (phone.length() == 0) {
						Toast.makeText(getApplicationContext(), "您的手机号不能为空", Toast.LENGTH_SHORT).show();
					} else {
						yanzhengcode();
					}
				}
				break;
		case R.id.back_settingpwd_id:
			AlertDialog alert = new AlertDialog.Builder(RegisterActivity.this).create();
			alert.setTitle("还回登陆页面从新登陆");
			alert.setButton("确定", listener);
			alert.setButton2("取消", listener);
			alert.show();	
			break;
			
		default:
			break;
  		}
  	}

  };

  void getcode()
  {
    if (NetworkUtil.isNetworkConnected(getApplicationContext()))
    {
    	try
		{
    	if(!dialog.isShowing())
    	{
    		dialog.show();
    	}
    	}catch (Exception e) {
			e.printStackTrace();
		}
      // A new 60 s timer ticking every second is built for each request, and the handler keeps the
      // reference so a failed send can cancel it.
      time = new TimeCount(60000, 1000);//构造CountDownTimer对象
      time.start();
      phone = this.phonenum.getText().toString();
      map = new HashMap<String, String>();
      map.put("phone", phone);
      String url = ServerConfig.BASE_URL + "front/user/regcode.htm";
      // The next button stays disabled until Sendcode's callback re-enables it on success or
      // failure.
      registnext.setClickable(false);
      Sendcode(1, url,map);
    }
    else
    {
      Toast.makeText(getApplicationContext(), "您的网络未连接", Toast.LENGTH_SHORT).show();
    }
  }

  void yanzhengcode()
  {
    if (NetworkUtil.isNetworkConnected(getApplicationContext())) 
    {
    	try
		{
    	if(!dialog.isShowing())
    	{
    		dialog.show();
    	}
    	}catch (Exception e) {
			e.printStackTrace();
		}
        phone = this.phonenum.getText().toString();
        code = this.getCode.getText().toString();
        map = new HashMap<String, String>();
        map.put("code", code);
        map.put("phone", phone);
        String url = ServerConfig.BASE_URL + "front/user/findcode.htm";
        // Type 2 routes the reply to handler message 1006.
        Sendcode(2, url,map);
    }
    else
    {
      Toast.makeText(getApplicationContext(), "您的网络未连接", Toast.LENGTH_SHORT).show();
    }
  }  
  
  /**
   * Runs the network key fetch off the main thread and reports back only through the handler:
   * message 2 carries a non-empty reply, and 110 is sent on an empty reply or an exception.
   */
  class SecThread extends Thread
  {

  	@Override
  	public void run()
  	{
  		try
			{
				KeyExchanger exchanger = new KeyExchanger();
				String userString = exchanger.fetchKey(ServerConfig.APPLY_URL);
				if (!TextUtils.isEmpty(userString))
				{
					Message msg = handler.obtainMessage(2);
					msg.obj = userString;
					handler.sendMessage(msg);
				} else
				{
					handler.sendEmptyMessage(110);
				}

			} catch (Exception e)
			{
				e.printStackTrace();
				handler.sendEmptyMessage(110);
			}
  	}

  }
  private void getSecuKey()
	{
		// The dialog is shown before the thread starts so the spinner covers the key exchange,
		// existence check and code request.
		if(dialog != null && !dialog.isShowing())
		{
			dialog.show();
		}
  	new SecThread().start();		
	}

	TimeCount time;
	/**
	 * Rebuilt for each request by getcode and yanzhengcode before Sendcode copies it into the
	 * request parameters.
	 */
	HashMap<String, String> map = null;
	/**
	 * type selects the handler message for the parsed StatusBean: 1 goes to 1005 and 2 goes to
	 * 1006. Any other value leaves the message's what at its default.
	 */
	private void Sendcode(final int type,String url,final HashMap<String, String> params)
	{
		
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(this,false) {
			
			@Override
			protected void processFailed(boolean isServerError)
			{
				// Re-enabled on failure too; otherwise a failed request would leave the button
				// stuck. The loading dialog closes as well.
				registnext.setClickable(true);
				handler.sendEmptyMessage(110);
			}
			
			@Override
			protected boolean processResult(String responseMessage) throws Exception
			{
				// Re-enabled before parsing so the button recovers even if the JSON mapping
				// throws.
				registnext.setClickable(true);
					StatusBean bean;
					bean = JsonMapper.fromJsonString(responseMessage, StatusBean.class);
					Message message = handler.obtainMessage();
					if (type == 1)
					{
						message.what = 1005;
					} else if (type == 2)
					{
						message.what = 1006;
					}
					message.obj = bean;
					handler.sendMessage(message);
					return true;
			}
			
			@Override
			protected void initParams(Map<String, Object> map)
			{
				if (params != null)
				{
					for (String key : params.keySet())
					{
						map.put(key, params.get(key));
					}
				}
			}
		}, false);
	}
  
  
  class TimeCount extends CountDownTimer
	{
  	public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

  	@Override
  	public void onFinish()
  	{
  		yanzhengma.setText("重新获取");
			yanzhengma.setClickable(true);
  	}

  	@Override
  	public void onTick(long millisUntilFinished)
  	{
  		yanzhengma.setClickable(false);
  		// The remaining time is shown in whole seconds using integer division, so 45300 ms
  		// displays as 45.
  		yanzhengma.setText(millisUntilFinished / 1000 + "秒后重新获取");
  	}

  }
  
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int whichButton)
		{
		}
	};

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Dismissing the popup here keeps its window from outliving the activity, and nulling it drops
    // the reference.
    if (bbxRemindPupup != null) {
      bbxRemindPupup.dismiss();
      bbxRemindPupup = null;
    }
  }
  
}
