/*
 * Takes a phone number for a bank card and enables next only when the trimmed number has exactly
 * 11 characters. Next shows a progress dialog and posts the number to the regcodeupdate endpoint.
 * A status of "1" opens CheckPhoneNumActivity with the number and this class name as
 * "targetClassName". The card-type row opens SelectCardTypeActivity in the same way.
 */
package com.zennelio.miya.activity.wallet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.ServerConfig;

import java.util.Map;

public class WriteBankInfoActivity extends CommonActivity implements
		TextWatcher, View.OnClickListener {
	EditText phone_num;
	TextView next;
	Dialog mDialog;
	String cards_no;

	ImageView about;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_bank_info);
		cards_no = getIntent().getStringExtra("cards_no");
		// The dialog is built once in onCreate and reused for every tap. Each callback dismisses
		// it only if it is showing.
		mDialog = DialogHelper.showCancelableDialog(
				getApplicationContext(), this, true);
		iniview();
	}

	private void iniview() {
		TextView title = (TextView) findViewById(R.id.back_textview_id);
		title.setText("填写银行卡信息");
		findViewById(R.id.image_back).setOnClickListener(this);
		findViewById(R.id.select_cardtype).setOnClickListener(this);
		next = (TextView) findViewById(R.id.next);
		about = (ImageView) findViewById(R.id.about);
		about.setOnClickListener(this);
		next.setOnClickListener(this);
		phone_num = (EditText) findViewById(R.id.phone_num);
		phone_num.addTextChangedListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.image_back:
			back(null);
			break;
		case R.id.select_cardtype:
			Intent intent = new Intent(WriteBankInfoActivity.this,SelectCardTypeActivity.class);
			intent.putExtra("targetClassName", WriteBankInfoActivity.class.getName());
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.next:
			getPhoneCode();
			break;
		}
	}

	/**
	 * Shows the dialog only if it is not already showing, so repeated taps do not stack dialogs.
	 */
	private void getPhoneCode() {
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
		// Only status "1" opens the next screen; another status shows the server's reason.
		HttpUtil.loadRemote(ServerConfig.BASE_URL
				+ "front/user/regcodeupdate.htm", new RequestCallback(
				getApplication(), false) {

				@Override
				protected void processFailed(boolean hasData) {
					// On failure the dialog closes without a message, and the user stays on this
					// screen and can tap next again.
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}

				@Override
				protected boolean processResult(String respone)
						throws Exception {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					StatusBean status = JsonMapper.fromJsonString(respone, StatusBean.class);
					if (!"1".equals(status.getStatus())) {
						toastText(status.getReason());
						return false;
					}
					Intent intent = new Intent(getApplication(),
							CheckPhoneNumActivity.class);
					// The number is read from the field again when the response arrives, so it
					// matches the number sent only if the field was not edited in between.
					intent.putExtra("phone_num", phone_num
							.getText().toString().trim());
					intent.putExtra("targetClassName", WriteBankInfoActivity.class.getName());
					TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
					return false;
				}

				@Override
				protected void initParams(Map<String, Object> pParamsMap) {
					// The trimmed number is sent as "phone". It is the same value that is later
					// passed to CheckPhoneNumActivity if unchanged.
					pParamsMap.put("phone", phone_num.getText().toString().trim());

				}
			}, false);
	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

	}

	/**
	 * Enables next only for exactly 11 trimmed characters. For example, ten digits disable it and
	 * an eleventh enables it. An empty field skips both branches, so the button keeps its last
	 * state.
	 */
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		String num = phone_num.getText().toString().trim();

		if (!TextUtils.isEmpty(num)) {
			if (num.length() == 11) {
				next.setEnabled(true);
			} else {
				next.setEnabled(false);
			}
		}
	}
}
