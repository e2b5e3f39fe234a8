/*
 * Shows the miyaid passed in after registration, and on button press opens MainTabActivity with
 * that miyaid, the excepted extra and the showTags and regist flags, then closes itself.
 */
package com.zennelio.miya.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;

public class RegistFinishActivity extends CommonActivity {
	
	private TextView text_miyaid;
	private Button go_to;
	String excepted = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_finish_layout);
		initView();
		initData();
	}

	private void initView() {
		text_miyaid = (TextView) findViewById(R.id.text_miyaid);
		go_to = (Button) findViewById(R.id.go_to);
	}

	private void initData() {
		// Declared final so the click listener below can capture it.
		final String miyaid = getIntent().getStringExtra("miyaid");
		excepted = getIntent().getStringExtra("excepted");
		text_miyaid.setText(miyaid);
		go_to.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegistFinishActivity.this, MainTabActivity.class);
				intent.putExtra("showTags", true);
				intent.putExtra("regist", "regist");
				intent.putExtra("excepted", excepted);
				intent.putExtra("miyaid", miyaid);
                startActivity(intent);
                // Finishing first keeps this screen off the back stack, and the slide animation
                // then applies to the switch.
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
	}
	
}
