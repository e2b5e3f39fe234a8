/*
 * Routes taps on the wallet balance page. The back button goes through the host activity's back
 * method, and four other views each open a screen. Every opened screen gets a targetClassName
 * extra naming SmollMoneyActivity and starts with the same slide-in animation. The withdrawal
 * screen also receives the balance string given to the constructor, unchanged.
 */
package com.zennelio.miya.listener;

import android.content.Intent;
import android.view.View;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.shopping.web.WebViewActivity;
import com.zennelio.miya.activity.wallet.MoneyOutOfBankActivity;
import com.zennelio.miya.activity.wallet.MySmollMoneyDetaileActivity;
import com.zennelio.miya.activity.wallet.PutMoneyActivity;
import com.zennelio.miya.activity.wallet.SmollMoneyActivity;

/**
 * 零钱页各入口：明细、转入、提现、常见问题
 */
public class WalletClickListener implements View.OnClickListener {

	private CommonActivity activity;
	private String moneynum;

	public WalletClickListener(CommonActivity activity, String moneynum, String customerid,
			String miyaid) {
		this.activity = activity;
		this.moneynum = moneynum;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Ids not listed here fall to default and return before anything is started, so only the
		// four entries below build an intent.
		switch (v.getId()) {
		case R.id.image_back:
			activity.back(v);
			return;
		case R.id.create_group:
			intent = new Intent(activity, MySmollMoneyDetaileActivity.class);
			break;
		case R.id.intto_money:
			intent = new Intent(activity, PutMoneyActivity.class);
			break;
		case R.id.get_money:
			intent = new Intent(activity, MoneyOutOfBankActivity.class);
			intent.putExtra("moneynum", moneynum);
			break;
		case R.id.some_problem:
			intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("url", "http://web.example/sui/withdraw.html");
			intent.putExtra("title", "常见问题");
			break;
		default:
			return;
		}
		// Reached only by cases that break out of the switch, so intent is always assigned here.
		intent.putExtra("targetClassName", SmollMoneyActivity.class.getName());
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
