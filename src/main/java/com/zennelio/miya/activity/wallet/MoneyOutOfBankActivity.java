/*
 * Drives a withdrawal of the wallet balance ("零钱") to WeChat. The balance arrives as the
 * "moneynum" extra. Pressing next checks the typed amount against it, then asks the validate
 * endpoint whether a pay password exists, which leads either to password setup or to
 * PayPasswordDialog. A correct password, or a "Success" broadcast, runs authorize on a Wechat
 * platform. That obtains the WeChat user id and passes a MSG_LOGIN message carrying it, with this
 * callback, to i.a. handleMessage's MSG_LOGIN branch stores the id in userid and calls wxout,
 * which posts miyaid, openid and amount; the shared progress dialog mDialog is shown there and
 * dismissed when that request returns or fails.
 */
package com.zennelio.miya.activity.wallet;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.mob.tools.b.i;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.shopping.web.WebViewActivity;
import com.zennelio.miya.bean.shoppingBean.SubmitResult;
import com.zennelio.miya.myview.PayPasswordDialog;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.AmountTextWatcher;
import com.zennelio.miya.uitls.DecimalInputFilter;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.ServerConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 提现
 * 
 */
public class MoneyOutOfBankActivity extends CommonActivity implements Handler.Callback, TextWatcher, View.OnClickListener, PlatformActionListener {

	TextView bank_name;
	LinearLayout banklayout;
	BaseDialog myDialog;
	EditText money_et;
	/** 全部 */
	TextView select_all ;
	TextView my_money;
	TextView next;
	ImageView report_id;
	/**
	 * Balance text taken from the launching intent; it may be null, and then the balance line and
	 * every client-side amount check are skipped.
	 */
	String moneynum;
	private MyBroadcastReceiver broadcastReceiver;
	/**
	 * Length of the amount text last handled by onTextChanged, reset to 0 when the field is empty.
	 */
	int length = 0;
	Dialog mDialog;
	/**
	 * Logged-in username, sent as miyaid to both the validate and the withdraw endpoints.
	 */
	String miyaid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_of_bank_money);
		moneynum = getIntent().getStringExtra("moneynum");
		initView();
	}
	private void initView() {
		// Created here but not shown yet; handleMessage shows it on MSG_LOGIN and both wxout
		// callbacks dismiss it.
		mDialog = DialogHelper.showCancelableDialog(getApplicationContext(), this, true);
		ApplicationUtil applicationUtil = (ApplicationUtil) getApplicationContext();
		miyaid = applicationUtil.getConfig().getUsername();
		
		((TextView) findViewById(R.id.back_textview_id)).setText("提现");
		findViewById(R.id.image_back).setOnClickListener(this);
		bank_name = (TextView) findViewById(R.id.bank_name);
		banklayout = (LinearLayout) findViewById(R.id.banklayout);
		report_id = (ImageView) findViewById(R.id.report_id);
		report_id.setImageResource(R.drawable.icon_tixian_);
		money_et = (EditText) findViewById(R.id.money_et);
		select_all = (TextView) findViewById(R.id.select_all);
		my_money = (TextView) findViewById(R.id.my_money);
		if(!TextUtils.isEmpty(moneynum)){
			my_money.setText("当前零钱余额￥"+moneynum);
		}
		next = (TextView) findViewById(R.id.next);
		next.setOnClickListener(this);
		select_all.setOnClickListener(this);
		banklayout.setOnClickListener(this);
		InputFilter filters[] = { new DecimalInputFilter() };
		money_et.setFilters(filters);
		money_et.addTextChangedListener(new AmountTextWatcher(next, money_et));
		report_id.setOnClickListener(this);
		broadcastReceiver= new MyBroadcastReceiver();
		// The receiver stays registered until onDestroy unregisters it.
		registerBoradcastReceiver();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			back(null);
			break;
		case R.id.banklayout:
			Intent aboutIntent = new Intent(this, MyCardsActivity.class);
			aboutIntent.putExtra("targetClassName", MoneyOutOfBankActivity.class.getName());
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			startActivity(aboutIntent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.next:
			String moneys = money_et.getText().toString().trim();
			// The checks run only when a balance was passed. With a balance of 250, entering 300
			// fails the first test, 80 fails the second, and 150 goes on to isSetPws; since both
			// comparisons are strict, an amount equal to the balance or exactly 100 passes.
			if(!TextUtils.isEmpty(moneynum)){
				if (Double.parseDouble(moneynum)<Double.parseDouble(moneys)) {
					toastText("提现金额不能大于零钱余额");
					break;
				}
				if(Double.parseDouble(moneys) < 100){
					toastText("提现金额需大于100元");
					break;
				}
			}
			isSetPws();
			break;
		case R.id.select_all:
			if(!TextUtils.isEmpty(moneynum)){
				money_et.setText(moneynum);
				// Puts the cursor after the filled-in balance.
				money_et.setSelection(money_et.getText().toString().trim().length());
			}
			break;
		case R.id.report_id:
			// Opens the withdrawal FAQ page ("常见问题") in WebViewActivity.
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("targetClassName", MyMoneyPackegeActivity.class.getName());
			intent.putExtra("url", "http://web.example/sui/withdraw.html");
			intent.putExtra("title", "常见问题");
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	private void isSetPws() {
		// Asks the server whether the user has a pay password; nothing further happens until it
		// answers, and a network failure only shows the no-network toast.
		String url = ServerConfig.BASE_URL+"front/wallet/validate.htm";
		HttpUtil.loadRemote(url, new RequestCallback(this, false) {

			@Override
			protected void processFailed(boolean isCacheData) {
				toastNoNet();
			}

			@Override
			protected boolean processResult(String result) throws Exception {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					// Statuses other than 1, 2 and 3, and responses that fail to parse, do
					// nothing.
					switch (obj.optInt("status")) {
					case 1://未设置支付密码，进入设置支付密码
						Intent aboutIntent = new Intent(MoneyOutOfBankActivity.this, SettingPayPwdActivity.class);
						aboutIntent.putExtra("setPwd", true);
						// The balance is forwarded so the password-setup screen receives the same
						// moneynum extra.
						aboutIntent.putExtra("moneynum", moneynum);
						aboutIntent.putExtra("targetClassName", MoneyOutOfBankActivity.class.getName());
						TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
						startActivity(aboutIntent);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						break;
					case 2:
					case 3://送入支付密码对话款
						// Success goes straight to WeChat authorization and failure opens the
						// wrong-password dialog; the amount handed over is the field text at the
						// moment the status arrives.
						PayPasswordDialog payDialog=new PayPasswordDialog(MoneyOutOfBankActivity.this ,new PayPasswordDialog.OnPayListener() {
							@Override
							public void paySucess() {
								authorize(new Wechat(MoneyOutOfBankActivity.this));
							}
							
							@Override
							public void payFail() {
								showDialog();
							}
						});
						payDialog.setMoney(money_et.getText().toString().trim());
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return false;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaid);
			}
		}, false);
	}
	/**
	 * 注册广播接收器
	 */
	public void registerBoradcastReceiver() {
		// Only "Success" broadcasts from senders holding this package's WALLET permission reach
		// the receiver, which then starts WeChat authorization just as a correct password does.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Success");
		registerReceiver(broadcastReceiver, intentFilter, getPackageName() + ".permission.WALLET", null);
	}
	/**
	 * 支付失败dialog
	 */
	final void showDialog() {
		// The confirm button, labelled "取消", only dismisses; the "忘记密码" button would open
		// ForgetPwdActivity, but it is hidden right after the dialog is shown.
		myDialog = new BaseDialog(MoneyOutOfBankActivity.this) {

			@Override
			public void setdismiss() {
			}

			@Override
			public void setconfirm() {
				myDialog.dismissDialog();
			}

			@Override
			public void setcancle() {
				Intent aboutIntent = new Intent(MoneyOutOfBankActivity.this, ForgetPwdActivity.class);
				aboutIntent.putExtra("targetClassName", MoneyOutOfBankActivity.class.getName());
				TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
				startActivity(aboutIntent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		};
		myDialog.setContent("支付密码错误请重试");
		myDialog.settv_cancle("忘记密码");
		myDialog.settv_confirm("取消");
		myDialog.showDialog();
		myDialog.tv_cancle.setVisibility(View.GONE);
	}
	// 复写start
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Normalizes the amount with spaces removed: a leading "." gets a "0", and leading zeros
		// of the integer part are dropped by Integer.parseInt, so "007.5" becomes "7.5" and "012"
		// becomes "12". Work happens only when the length differs from the last handled length, so
		// text of an unchanged length is not processed again.
		String content = money_et.getText().toString().replace(" ", "");
		if (!TextUtils.isEmpty(content)) {
			if (length != content.length()) {
				length = content.length();

				if (content.startsWith(".")) {
					content = "0" + content;
				}
				if (content.contains(".")) {
					String leftNum = content.split("\\.")[0];

					if (!TextUtils.isEmpty(leftNum)) {
						
						content = Integer.parseInt(leftNum)+content.substring(content.indexOf("."));
						money_et.setText(content);
						money_et.setSelection(content.length());
					}
				} else {
					int number = Integer.parseInt(content);
					money_et.setText(String.valueOf(number));
					money_et.setSelection(money_et.getText().toString().trim().length());
				}
				try {
					// next is enabled only for a parseable value above zero; "0.0" or text that
					// fails to parse disables it.
					if(Double.parseDouble(money_et.getText().toString().trim()) > 0){
						next.setEnabled(true);
					}else{
						next.setEnabled(false);
					}
				} catch (Exception e) {
					next.setEnabled(false);
				}
			}
		} else {
			length = 0;
			next.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	// 提交提现请求
	private void wxout() {
		// This request uses MALL_URL, while the password check uses BASE_URL.
		String url = ServerConfig.MALL_URL + "front/wallet/withdraw";
		HttpUtil.loadRemote(url, new RequestCallback(getApplicationContext(), false) {
			@Override
			protected void processFailed(boolean arg0) {
				try {
					// The progress dialog is closed first, so it closes whatever the outcome.
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				toastNoNet();
			}

			@Override
			protected boolean processResult(String arg0) throws Exception {
				try {
					if (null != mDialog && mDialog.isShowing()) {
						mDialog.dismiss();
					}

					Gson gson = new Gson();
					SubmitResult submitResult = gson.fromJson(arg0, SubmitResult.class);
					if (submitResult != null) {
						// Status 0 counts as success: the server's reason is shown and the screen
						// closes with the reverse slide. Status 1 shows the reason and stays open,
						// and any other status changes nothing.
						if (submitResult.status == 0) {
							toastText(submitResult.result.reason);
							finish();
							MoneyOutOfBankActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
						} else if (1 == submitResult.status) {
							toastText(submitResult.result.reason);
						} 
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				try {
					JSONObject _param = new JSONObject();
					_param.put("miyaid", miyaid);
					// openid is the WeChat user id stored by handleMessage's MSG_LOGIN branch just
					// before this request; amount is the field text at the time the request is
					// built.
					_param.put("openid", userid);
					_param.put("amount", money_et.getText().toString().trim());
					params.put("param", _param.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, false);
	}
	
	
	// 处理 MOB 返回
	private static final int MSG_USERID_FOUND = 1;
	/**
	 * Of these codes, only MSG_LOGIN leads to real work in handleMessage; the others only toast or
	 * log.
	 */
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	String userid =null ;
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_USERID_FOUND:
			{
				String text = String.valueOf(msg.obj);
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
				Toast.makeText(MoneyOutOfBankActivity.this, "用户信息已存在", Toast.LENGTH_SHORT).show();
			}
			break;
		case MSG_LOGIN:
			try {
				// Shown before the request so it covers the wait; wxout's callbacks dismiss it.
				mDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			userid = String.valueOf(msg.obj);
			wxout();
			break;
		case MSG_AUTH_CANCEL:
			{
				Toast.makeText(MoneyOutOfBankActivity.this, "取消", Toast.LENGTH_SHORT).show();
				System.out.println("-------MSG_AUTH_CANCEL--------");
			}
			break;
		case MSG_AUTH_ERROR:
			{
				Toast.makeText(MoneyOutOfBankActivity.this, "报错", Toast.LENGTH_SHORT).show();
				System.out.println("-------MSG_AUTH_ERROR--------");
			}
			break;
		case MSG_AUTH_COMPLETE:
			{
				System.out.println("--------MSG_AUTH_COMPLETE-------");
			}
			break;
		}
		return false;
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Only the user-info action reaches login and so the withdrawal; any other action only
		// shows toasts.
		if (action == Platform.ACTION_USER_INFOR) {
			i.a(MSG_AUTH_COMPLETE, this);
			login(platform.getName(), platform.getDb().getUserId(), res);
			Toast.makeText(getApplicationContext(), platform.getDb().getUserName(), Toast.LENGTH_SHORT).show();
			Toast.makeText(getApplicationContext(), platform.getDb().getUserId(), Toast.LENGTH_SHORT).show();
		}
		
		Toast.makeText(getApplicationContext(), platform.getDb().getUserName(), Toast.LENGTH_SHORT).show();
		Toast.makeText(getApplicationContext(), platform.getDb().getUserId(), Toast.LENGTH_SHORT).show();
		platform.getDb().getUserName();
		platform.getDb().getUserId();
	}
	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		// Any authorization error shows a plain "error" toast, and the withdrawal does not go
		// ahead.
		toastText("error");
	}
	@Override
	public void onCancel(Platform arg0, int arg1) {
	}
	final void authorize(Platform plat) {
		plat.removeAccount(true);
		// When the platform reports valid and holds a non-empty user id, the MSG_LOGIN path runs
		// directly. Otherwise this activity becomes the listener and showUser(null) asks for the
		// user, with the result arriving in onComplete, onError or onCancel.
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				Message msg = new Message();
				msg.what = MSG_LOGIN;
				msg.obj = userId;
				i.a(msg, this);
				login(plat.getName(), userId, null);
				return;
			}
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		plat.showUser(null);
	}
	
	private void login(String plat, String userId, HashMap<String, Object> userInfo) {
		// Builds a MSG_LOGIN message whose obj is userId and passes it to i.a with this callback;
		// plat and userInfo are not read.
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = userId;
		i.a(msg, this);
	}
	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles the "Success" broadcast the same way as a correct pay password.
			authorize(new Wechat(MoneyOutOfBankActivity.this));

		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration done in initView.
		unregisterReceiver(broadcastReceiver);
	}
}
