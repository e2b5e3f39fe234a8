/*
 * Routes taps on the wallet screen's entries. The back image calls activity.back, each other known
 * id builds an Intent for its screen, and unknown ids do nothing. customerid and moneynum are held
 * so the small-change screen gets the values last given to the constructor or to updateData.
 */
package com.zennelio.miya.listener;

import android.content.Intent;
import android.view.View;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.coupon.MyCouponActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.redpacket.RedRecordActivity;
import com.zennelio.miya.activity.shopping.shopping.web.WebViewActivity;
import com.zennelio.miya.activity.wallet.MyCardsActivity;
import com.zennelio.miya.activity.wallet.MyMoneyPackegeActivity;
import com.zennelio.miya.activity.wallet.PutMoneyActivity;
import com.zennelio.miya.activity.wallet.SmollMoneyActivity;

/**
 * 我的钱包各入口
 */
public class MyMoneyClickListener implements View.OnClickListener {

	private CommonActivity activity;
	private String customerid;
	private String moneynum;

	public MyMoneyClickListener(CommonActivity activity, String customerid, String moneynum,
			String miyaid) {
		this.activity = activity;
		this.customerid = customerid;
		this.moneynum = moneynum;
	}

	/**
	 * 钱包数据加载后更新
	 */
	public void updateData(String customerid, String moneynum) {
		this.customerid = customerid;
		this.moneynum = moneynum;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.image_back:
			activity.back(v);
			// Returns rather than breaking, so going back never starts an activity or sets a
			// transition.
			return;
		case R.id.my_red_packege:
			intent = new Intent(activity, RedRecordActivity.class);
			break;
		case R.id.smoll_money:
			intent = new Intent(activity, SmollMoneyActivity.class);
			// These are whatever values were last passed to the constructor or to updateData.
			intent.putExtra("moneynum", moneynum);
			intent.putExtra("customerid", customerid);
			break;
		case R.id.quan:
			intent = new Intent(activity, MyCouponActivity.class);
			break;
		case R.id.bankcards:
			intent = new Intent(activity, MyCardsActivity.class);
			break;
		case R.id.recharge_money:
			intent = new Intent(activity, PutMoneyActivity.class);
			break;
		case R.id.report_id:
			intent = new Intent(activity, WebViewActivity.class);
			// Opens the web screen on a fixed page with a fixed title.
			intent.putExtra("url", "http://web.example/sui/withdraw.html");
			intent.putExtra("title", "常见问题");
			break;
		default:
			return;
		}
		// Added to every intent built above, so each target screen receives the class name of
		// MyMoneyPackegeActivity.
		intent.putExtra("targetClassName", MyMoneyPackegeActivity.class.getName());
		activity.startActivity(intent);
		// Called right after startActivity, so this pair of animations replaces the default
		// transition for the screen just started.
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
