/*
 * Shows the forgotten-payment-password screen, whose only way forward is the add-new-card flow in
 * WriteBankAllInfonsActivity. The add button starts that flow with this class's name as
 * "targetClassName", setting the push-right-in/push-left-out animation on TransitionAnim and
 * applying it right away. The back arrow calls back(null).
 */
package com.zennelio.miya.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.TransitionAnim;

public class ForgetPwdActivity extends CommonActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		init();
	}

	private void init() {
		findViewById(R.id.add_new_cards).setOnClickListener(this);
		TextView t_title=((TextView)findViewById(R.id.back_textview_id));
		t_title.setText("忘记支付密码");
		findViewById(R.id.image_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.add_new_cards:
			i = new Intent(this, WriteBankAllInfonsActivity.class);// 忘记支付密码 走新添加银行卡流程
			i.putExtra("targetClassName", ForgetPwdActivity.class.getName());
			// The same animation pair is handed to TransitionAnim and applied just below with
			// overridePendingTransition.
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			startActivity(i);
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);

			break;

		case R.id.image_back:
			back(null);
			break;
		}
	}
}
