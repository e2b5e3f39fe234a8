/*
 * Shows a dialog on construction with an amount label and a password field, and watches the field.
 * At exactly six characters it posts the password with the user's id to the wallet check. On a
 * reply the dialog closes, and the listener hears paySucess when status is "1" and payFail
 * otherwise. On a network failure the dialog stays open, shows the no-network toast and clears the
 * field for another try. Cancel only dismisses and calls nothing.
 */
package com.zennelio.miya.myview;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * 输入支付密码：输满6位后交服务器校验，通过回调paySucess，否则payFail
 * 
 */
public class PayPasswordDialog implements TextWatcher, View.OnClickListener {

	private Activity activity;

	private Dialog dialog;

	private TextView moneyText;

	private EditText passwordEdit;

	private OnPayListener listener;

	public PayPasswordDialog(Activity activity, OnPayListener listener) {
		this.activity = activity;
		this.listener = listener;
		dialog = new Dialog(activity, R.style.myDialog);
		dialog.setContentView(R.layout.pay_password_dialog);
		moneyText = (TextView) dialog.findViewById(R.id.pay_money);
		passwordEdit = (EditText) dialog.findViewById(R.id.pay_password);
		passwordEdit.addTextChangedListener(this);
		dialog.findViewById(R.id.pay_cancel).setOnClickListener(this);
		dialog.show();
	}

	public void setMoney(String money) {
		moneyText.setText("￥" + money);
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only the exact length of six sends a request; the clear after a network failure brings
		// the length back to 0, so typing six again sends a fresh one.
		if (s.length() == 6) {
			checkPassword(s.toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	private void checkPassword(final String pwd) {
		final String miyaid = ((ApplicationUtil) activity.getApplication()).getConfig().getUsername();
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/wallet/checkpwd.htm", new HttpUtil.RequestCallback(activity, false) {

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaid);
				params.put("pwd", pwd);
			}

			@Override
			protected boolean processResult(String result) throws Exception {
				dialog.dismiss();
				// optString returns an empty string when status is missing, which counts as a
				// failure.
				if ("1".equals(new JSONObject(result).optString("status"))) {
					listener.paySucess();
				} else {
					listener.payFail();
				}
				return false;
			}

			@Override
			protected void processFailed(boolean isOffline) {
				toastNoNet();
				passwordEdit.setText("");
			}
		}, false);
	}

	public interface OnPayListener {
		void paySucess();

		void payFail();
	}
}
