/*
 * Confirms a completed payment by showing the paid total from the "totalprice" extra and offering
 * three buttons. "See order" opens MyShopOrderDetaleActivity for the "orderid" extra and keeps
 * this screen open. The back-to-group button sends a "paysuccess" broadcast, and the done button
 * opens MyAllOrderActivity. Both of those then slide out and finish this screen.
 */
package com.zennelio.miya.activity.shopping.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;

public class OrderPaySuccessActivity extends CommonActivity implements View.OnClickListener{

	private TextView create_group;
	
	private TextView back_textview_id;
	
	private ImageView image_back;
	
	private Button see_order;
	
	private Button back_group;
	
	private TextView total_price =null;
	
	private String orderid =null;
	private String groupid=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_pay_success_layout);
		initView();
		initListener();
		initData();
	}



	private void initData() {
		// A missing extra falls back to 0, which shows "￥0.0". A price of 12.5 shows "￥12.5".
		double price=getIntent().getDoubleExtra("totalprice",0);
		
		total_price.setText("￥"+price);
		orderid=getIntent().getStringExtra("orderid");
		groupid=getIntent().getStringExtra("groupid");
	}



	private void initView() {
		image_back=(ImageView) findViewById(R.id.image_back);
		create_group =(TextView) findViewById(R.id.create_group);
		total_price=(TextView) findViewById(R.id.total_price);
		back_textview_id =(TextView) findViewById(R.id.back_textview_id);
		see_order =(Button) findViewById(R.id.see_order);
		back_group =(Button) findViewById(R.id.back_group);
		
		image_back.setVisibility(View.GONE);
		back_textview_id.setText("订单支付完成");
		create_group.setText("完成");
	}
	
	private void initListener() {
		create_group.setOnClickListener(this);
		see_order.setOnClickListener(this);
		back_group.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			break;
		case R.id.see_order:
			Intent seeOrder_intent =new Intent(getApplicationContext(), MyShopOrderDetaleActivity.class);
			seeOrder_intent.putExtra("orderid", orderid);
			startActivity(seeOrder_intent);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			// Returning here skips the shared finish, so this screen stays open behind the order
			// detail.
			return;
		case R.id.back_group:
			Intent refush_intent_group = new Intent("paysuccess");
			sendBroadcast(refush_intent_group);
			break;
		case R.id.create_group:
			// No extras are passed, so the list opens unfiltered with the all-orders title.
			Intent refush_intent = new Intent(this,MyAllOrderActivity.class);
			startActivity(refush_intent);
			break;
		default:
			return;
		}
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		finish();
	}

}
