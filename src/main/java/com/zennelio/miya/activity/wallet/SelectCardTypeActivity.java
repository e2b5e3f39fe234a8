/*
 * Shows a list of the two strings in CARD_TYPES, one per row, under a fixed title. Tapping any row
 * and tapping the back image both call back(null), so either one leaves the screen the same way.
 */
package com.zennelio.miya.activity.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;

/**
 * Lists the bank card types; picking one returns to the bank card form.
 */
public class SelectCardTypeActivity extends CommonActivity implements View.OnClickListener {
	/**
	 * Rows appear in this order, so list position 0 is the first string and position 1 is the
	 * second.
	 */
	private static final String[] CARD_TYPES = { "储蓄卡", "信用卡" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_card_type);
		TextView title = (TextView) findViewById(R.id.back_textview_id);
		title.setText("选择卡类型");
		findViewById(R.id.image_back).setOnClickListener(this);
		ListView list = (ListView) findViewById(R.id.listview);
		// simple_list_item_1 gives each row one TextView, filled with the matching string from
		// CARD_TYPES.
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, CARD_TYPES));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				back(null);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// onCreate registers this listener only on the back image, so this is the only id handled;
		// any other id falls through and does nothing.
		case R.id.image_back:
			back(null);
			break;
		}
	}
}
