/*
 * Wallet home screen. It shows the balance and routes every menu tap through one
 * MyMoneyClickListener. That listener is created in initView, before any data is loaded, so it
 * first gets null customerid and moneynum. onResume calls initdata on every return to the screen;
 * the wallet response updates the balance text and pushes fresh customerid and moneynum into the
 * listener through updateData. onCreate must finish building the listener and mDialog before
 * onResume triggers the request, or the callbacks would dereference null.
 */
package com.zennelio.miya.activity.wallet;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennelio.miya.listener.MyMoneyClickListener;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;

import java.util.Map;

import org.json.JSONObject;

/**
 * 我的钱包
 * 
 */
public class MyMoneyPackegeActivity extends CommonActivity {
	final String TAG = MyMoneyPackegeActivity.class.getName();
	/** 我的红包 */
	TextView redPackege;
	/** 零钱明细 */
	TextView smollMoney;
	/** 我的优惠券 */
	TextView quan;
	/** 我的银行卡 */
	TextView bankcards;
	ImageView image_back;
	/** 充值 */
	TextView recharge_money;
	TextView money;
	ImageView report_id;
	/**
	 * Balance string from the last wallet response; it stays null until the first reply arrives.
	 */
	String moneynum;
	String customerid;
	ApplicationUtil applicationUtil;

	String miyaid;
	Dialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_money_packege);
		// Loading dialog shown by initdata and dismissed by both of its callbacks.
		mDialog = DialogHelper.showCancelableDialog(getApplicationContext(), this, true);
		applicationUtil = (ApplicationUtil) getApplicationContext();
		miyaid = applicationUtil.getConfig().getUsername();
		initView();
	}

	private void initView() {
		bankcards = (TextView) findViewById(R.id.bankcards);
		redPackege = (TextView) findViewById(R.id.my_red_packege);
		smollMoney = (TextView) findViewById(R.id.smoll_money);
		quan = (TextView) findViewById(R.id.quan);
		((TextView) findViewById(R.id.back_textview_id)).setText("我的钱包");
		image_back = (ImageView) findViewById(R.id.image_back);
		recharge_money = (TextView) findViewById(R.id.recharge_money);
		money = (TextView) findViewById(R.id.money);
		report_id = (ImageView) findViewById(R.id.report_id);

		// customerid and moneynum are still null here; updateData replaces them after each
		// successful load.
		myMoneyOnClickListener = new MyMoneyClickListener(this, customerid, moneynum,
				miyaid);

		image_back.setOnClickListener(myMoneyOnClickListener);
		redPackege.setOnClickListener(myMoneyOnClickListener);
		recharge_money.setOnClickListener(myMoneyOnClickListener);
		smollMoney.setOnClickListener(myMoneyOnClickListener);
		bankcards.setOnClickListener(myMoneyOnClickListener);
		quan.setOnClickListener(myMoneyOnClickListener);
		report_id.setOnClickListener(myMoneyOnClickListener);
		
	}

	MyMoneyClickListener myMoneyOnClickListener;

	/**
	 * 网络请求
	 */
	private void initdata() {
		mDialog.show();
		HttpUtil.loadRemote(ServerConfig.BASE_URL+"front/wallet/wallet.htm", new RequestCallback(getApplication(), false) {

			@Override
			protected void processFailed(boolean arg0) {
				if (null != mDialog && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				toastNoNet();
			}

			@Override
			protected boolean processResult(String arg0) throws Exception {
				if (null != mDialog && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				JSONObject o;
				try {
					o = new JSONObject(arg0);
					moneynum = o.optString("moneynum");
					money.setText(moneynum);
					customerid = o.optString("customerid");
					myMoneyOnClickListener.updateData(customerid, moneynum);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String tag = TAG;
				return false;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaid);
			}
		}, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume keeps the balance current after a withdrawal or top-up screen
		// closes.
		initdata();
	}
}
