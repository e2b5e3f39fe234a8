/*
 * Shows the wallet's small-change balance and sends every button on the screen to one shared
 * WalletClickListener. onCreate fills the balance and customer id from the launching intent, so
 * values appear at once. Each onResume then asks the wallet endpoint for fresh values and
 * overwrites both fields. The listener is built once with the intent values, so later refreshes
 * change the displayed amount but not the strings the listener already holds.
 */
package com.zennelio.miya.activity.wallet;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennelio.miya.listener.WalletClickListener;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.ServerConfig;

import java.util.Map;

import org.json.JSONObject;

/**
 * desc:零钱
 */
public class SmollMoneyActivity extends CommonActivity {

	ImageView image_back;// 返回
	TextView smollMoneyDetaile;// 明细

	TextView money_num;// 金额
	final String TAG = SmollMoneyActivity.class.getName();// log打印标志
	/**
	 * Balance text. It starts as the "moneynum" intent extra and is replaced by each refresh
	 * response.
	 */
	String moneynum;
	String customerid;
	/**
	 * Logged-in user name from the application config, sent to the server as "miyaid".
	 */
	String miyaid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smoll_money);
		moneynum = getIntent().getStringExtra("moneynum");
		customerid = getIntent().getStringExtra("customerid");
		initWedget();
	}

	private void initWedget() {
		ApplicationUtil applicationUtil = (ApplicationUtil) getApplicationContext();
		// Must be set here in onCreate, before onResume calls initdata, because initParams reads
		// it.
		miyaid = applicationUtil.getConfig().getUsername();

		TextView title = (TextView) findViewById(R.id.back_textview_id);
		title.setText("零钱");

		image_back = (ImageView) findViewById(R.id.image_back);
		smollMoneyDetaile = (TextView) findViewById(R.id.create_group);
		smollMoneyDetaile.setText("零钱明细");
		TextView somePro = (TextView) findViewById(R.id.some_problem);
		TextView intto_money = (TextView) findViewById(R.id.intto_money);
		TextView get_money = (TextView) findViewById(R.id.get_money);
		money_num = (TextView) findViewById(R.id.money_num);
		money_num.setText(moneynum);
		String username = ((ApplicationUtil) getApplicationContext()).getConfig()
				.getUsername();
		WalletClickListener l = new WalletClickListener(this, moneynum,
				customerid, username);
		image_back.setOnClickListener(l);
		smollMoneyDetaile.setOnClickListener(l);
		somePro.setOnClickListener(l);
		intto_money.setOnClickListener(l);
		get_money.setOnClickListener(l);

		// The withdraw button is changed only in two cases. For example, "12.50" parses to 12.5,
		// which is greater than 0, so the button is enabled. "0" leaves the button in its layout
		// state. An empty or null value disables it.
		if (!TextUtils.isEmpty(moneynum)) {
			if (Double.parseDouble(moneynum) > 0)
				get_money.setEnabled(true);
		} else {
			get_money.setEnabled(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initdata();
	}

	/**
	 * Runs on every onResume, so returning to this screen from another one reloads the balance.
	 */
	private void initdata() {
		HttpUtil.loadRemote(ServerConfig.BASE_URL
				+ "front/wallet/wallet.htm", new RequestCallback(
				getApplication(), false) {

				@Override
				protected void processFailed(boolean hasData) {
					toastNoNet();
				}

				@Override
				protected boolean processResult(String respone)
						throws Exception {
					try {
						JSONObject jsonObject = new JSONObject(respone);
						// optString returns "" for a missing key, so a response without "moneynum"
						// blanks the shown balance instead of throwing.
						moneynum = jsonObject.optString("moneynum");
						money_num.setText(moneynum);
						customerid = jsonObject.optString("customerid");
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}

				@Override
				protected void initParams(Map<String, Object> pParamsMap) {
					pParamsMap.put("miyaid", miyaid);
				}
			}, false);
	}

}
