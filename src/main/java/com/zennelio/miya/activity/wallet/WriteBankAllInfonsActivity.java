/*
 * Collects the card holder's name, ID number and phone for a bank card. The bank-name row opens
 * MyCardsActivity and passes this class name as "targetClassName". Tapping next runs the
 * empty-field checks, which toast a message for the first missing value.
 */
package com.zennelio.miya.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.TransitionAnim;

public class WriteBankAllInfonsActivity extends CommonActivity implements View.OnClickListener{
	/**
	 * bank_name opens the card list, next runs checkdata, and user_xieyi is wired to onClick.
	 */
	TextView bank_name,next,user_xieyi;
	EditText username,cards_num,phone_num;
	ImageView name_about;
	CheckBox check;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_bank_all_infons);
		initview();
	}
	private void initview(){
		TextView title = (TextView) findViewById(R.id.back_textview_id);
		title.setText("填写银行卡信息");
		findViewById(R.id.image_back).setOnClickListener(this);
		bank_name = (TextView) findViewById(R.id.bank_name);
		username = (EditText) findViewById(R.id.username);
		name_about = (ImageView) findViewById(R.id.name_about);
		cards_num = (EditText) findViewById(R.id.cards_num);
		phone_num = (EditText) findViewById(R.id.phone_num);
	    // phone_name, user_xieyi and name_about are sent to onClick, but none of their ids has a
	    // case there, so a tap on any of them reaches default and does nothing.
	    findViewById(R.id.phone_name).setOnClickListener(this);
		check = (CheckBox) findViewById(R.id.check);
		user_xieyi = (TextView) findViewById(R.id.user_xieyi);
		next = (TextView) findViewById(R.id.next);
		next.setOnClickListener(this);
		user_xieyi.setOnClickListener(this);
		bank_name.setOnClickListener(this);
		name_about.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bank_name:
			Intent intent = new Intent(WriteBankAllInfonsActivity.this,MyCardsActivity.class);
			intent.putExtra("targetClassName", WriteBankAllInfonsActivity.class.getName());
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.image_back:
			back(null);
			break;
		case R.id.next:
			// Control falls through to default, which only breaks.
			checkdata();
		default:
			break;
		}
	}
	/**
	 * Checks the name, then the ID number, then the phone, and stops at the first empty one, so at
	 * most one toast appears. Trimming makes a field of only spaces count as empty.
	 */
	private void checkdata(){
		if (TextUtils.isEmpty(username.getText().toString().trim())) {
			toastText("用户名不能为空");
		}else if (TextUtils.isEmpty(cards_num.getText().toString().trim())) {
			toastText("证件号码不能为空");
		}else if (TextUtils.isEmpty(phone_num.getText().toString().trim())) {
			toastText("电话号码不能为空");
		}
	}
}
