/*
 * Starts the add-bank-card flow: the user types a card number and, once it is long enough, moves
 * on to phone verification. The activity watches its own EditText and enables the next button from
 * the trimmed text length on each change. The next button passes the trimmed number as "cards_no"
 * and this class's name as "targetClassName" to CheckPhoneNumActivity. Both the back arrow and the
 * back key open a confirm dialog instead of closing straight away.
 */
package com.zennelio.miya.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.ExplainDialog;

public class AddBankCardActivity extends CommonActivity implements
		TextWatcher, View.OnClickListener {
	EditText cards_no;
	TextView next;
	BaseDialog myDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank_card);
		initview();
	}

	private void initview() {
		TextView t_title=((TextView)findViewById(R.id.back_textview_id));
		t_title.setText("添加银行卡");
		findViewById(R.id.image_back).setOnClickListener(this);
		findViewById(R.id.discripte).setOnClickListener(this);
		next = (TextView) findViewById(R.id.next);
		next.setOnClickListener(this);
		cards_no = (EditText) findViewById(R.id.cards_no);
		// The listener is added only after next is found, because onTextChanged toggles next.
		cards_no.addTextChangedListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.discripte:
			// The dialog is built with this activity and not kept in a field.
			new ExplainDialog(this);
			break;
		case R.id.next:
			i = new Intent(this, CheckPhoneNumActivity.class);
			i.putExtra("targetClassName", AddBankCardActivity.class.getName());
			// TransitionAnim gets the same animation pair that overridePendingTransition applies
			// just below.
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			i.putExtra("cards_no", cards_no.getText().toString().trim());
			startActivity(i);
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		case R.id.image_back:
			showDialog();
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for every key code marks each key event as handled here; only the back
		// key opens the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog();
		}
		return true;
	}

	private void showDialog() {
		// The cancel slot reads 是 and calls setcancle, which sets a left-in/right-out transition
		// and finishes the activity; the confirm slot reads 否 and only dismisses the dialog.
		myDialog = new BaseDialog(this) {
			@Override
			public void setconfirm() {
				AddBankCardActivity.this.myDialog.dismissDialog();
			}

			@Override
			public void setdismiss() {
			}

			@Override
			public void setcancle() {
				AddBankCardActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_right_out);
				AddBankCardActivity.this.finish();
			}
		};
		myDialog.setContent("是否放弃本次交易?");
		myDialog.settv_cancle("是");
		myDialog.settv_confirm("否");
		myDialog.showDialog();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Reads the field instead of s so the check uses trimmed text: 16 characters enable next,
		// while 15 or a blank field disable it.
		String text = cards_no.getText().toString().trim();
		if (!TextUtils.isEmpty(text)) {
			if (text.length() > 15) {
				next.setEnabled(true);
			} else {
				next.setEnabled(false);
			}
		} else {
			next.setEnabled(false);
		}

	}

}
