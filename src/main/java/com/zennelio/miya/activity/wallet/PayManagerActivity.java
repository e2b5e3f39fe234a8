/*
 * Payment settings menu with two entries and a back button. Change password opens
 * UpdatePayPwdActivity and forget password opens WriteBankAllInfonsActivity; both pass this
 * class's name as the "targetClassName" extra and use the push animations.
 */
package com.zennelio.miya.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.TransitionAnim;

public class PayManagerActivity extends CommonActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_manager);
		initView();
	}

	private void initView() {
		findViewById(R.id.forget_pwd).setOnClickListener(this);
		findViewById(R.id.chanage_pwd).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.back_textview_id);
		title.setText("支付管理");
		findViewById(R.id.image_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The intent declared in this case is reused by the next case, since all cases share one
		// switch scope.
		case R.id.chanage_pwd:
			Intent intent = new Intent(this, UpdatePayPwdActivity.class);
			intent.putExtra("targetClassName", PayManagerActivity.class.getName());
			startActivity(intent);
			// The transition is passed both to TransitionAnim and to overridePendingTransition, with
			// the same pair of animations.
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.forget_pwd:
			// Carries the same "targetClassName" extra as the change-password path.
			intent =new Intent(this, WriteBankAllInfonsActivity.class);
			intent.putExtra("targetClassName", PayManagerActivity.class.getName());
			startActivity(intent);
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.image_back:
			// back(null) is the only exit from this screen that is handled here.
			back(null);
			break;
		}

	}

}
