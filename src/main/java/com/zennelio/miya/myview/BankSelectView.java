/*
 * A dialog that shows itself as soon as it is built and asks for a card to top up with. Confirming
 * opens AddBankCardActivity and passes the calling activity's class name as targetClassName;
 * cancelling does nothing.
 */
package com.zennelio.miya.myview;

import android.app.Activity;
import android.content.Intent;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.wallet.AddBankCardActivity;
import com.zennelio.miya.uitls.BaseDialog2;

/**
 * 选择银行卡：创建即显示，确认后进入添加银行卡
 * 
 */
public class BankSelectView extends BaseDialog2 {

	private Activity activity;

	public BankSelectView(Activity activity) {
		super(activity);
		this.activity = activity;
		tv_confirm.setText("添加银行卡");
		setContent("请选择用于充值的银行卡");
		showDialog(false);
	}

	@Override
	public void setconfirm() {
		Intent intent = new Intent(activity, AddBankCardActivity.class);
		intent.putExtra("targetClassName", activity.getClass().getName());
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	public void setcancle() {
	}
}
