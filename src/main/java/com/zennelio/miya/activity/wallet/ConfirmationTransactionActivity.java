/*
 * Shows the amount to pay from the "money" extra and leads on to WriteBankInfoActivity. The
 * tokenId, smsid and smscode extras are read into fields, but the pay button starts the next
 * screen with only this class's name as "targetClassName". The pay button is enabled only when
 * money is non-empty and parses to a value above zero.
 */
package com.zennelio.miya.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.TransitionAnim;

public class ConfirmationTransactionActivity extends CommonActivity implements
		View.OnClickListener {

	ImageView image_back;
	TextView money_num;
	String tokenId,money,smsid,smscode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmation_transaction);
		money=getIntent().getStringExtra("money");
		tokenId=getIntent().getStringExtra("tokenId");
		smsid=getIntent().getStringExtra("smsid");
		smscode=getIntent().getStringExtra("smscode");
		initView();
	}

	private void initView() {
		TextView t_title=((TextView)findViewById(R.id.back_textview_id));
		t_title.setText("确认交易");
		image_back = (ImageView) findViewById(R.id.image_back);
		money_num = (TextView) findViewById(R.id.money_num);
		if(!TextUtils.isEmpty(money)){
			// Parsing to a double reformats the amount, e.g. "12" is shown as ￥12.0.
			money_num.setText("￥" + Double.parseDouble(money));
		}
		image_back.setOnClickListener(this);
		TextView go_pay = (TextView) findViewById(R.id.rigth_now_pay);
		go_pay.setOnClickListener(this);
		if(!TextUtils.isEmpty(money)){
			// "0" or "-5" disable the button, "0.01" enables it; text that is not a number throws
			// NumberFormatException here and at the parse above.
			if(Double.valueOf(money) >0 ){
				go_pay.setEnabled(true);
			}else{
				go_pay.setEnabled(false);
			}
		}else{
			go_pay.setEnabled(false);
		}
		
	}


	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.image_back:
			back(null);
			break;

		case R.id.rigth_now_pay:
			i = new Intent(ConfirmationTransactionActivity.this,WriteBankInfoActivity.class);
			i.putExtra("targetClassName", ConfirmationTransactionActivity.class.getName());
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			startActivity(i);
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;

		}
	}

}
