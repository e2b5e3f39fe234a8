/*
 * Confirmation screen shown after a top-up. It sets the title and looks up the amount, type and
 * card-number views; "next" opens MyMoneyPackegeActivity with the push animations, and the back
 * button calls back(null).
 */
package com.zennelio.miya.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.TransitionAnim;

public class PutMoneySucessActivity extends CommonActivity implements
		View.OnClickListener {

	TextView money_num, type, cards_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_put_money_sucess);
		initview();

	}

	private void initview() {
		TextView title = (TextView) findViewById(R.id.back_textview_id);
		title.setText("充值成功");

		money_num = (TextView) findViewById(R.id.money_num);
		type = (TextView) findViewById(R.id.type);
		cards_num = (TextView) findViewById(R.id.cards_num);

		findViewById(R.id.image_back).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			back(null);
			break;
		case R.id.next:
			// Unlike the other wallet screens, this intent carries no "targetClassName" extra.
			Intent intent = new Intent(this, MyMoneyPackegeActivity.class);
			// The transition is set both in TransitionAnim and through overridePendingTransition, with
			// the same animations.
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		}
	}

}
