/*
 * Shows the result of creating a group, using the GroupUsers passed as the groupUsers extra, and
 * offers follow-up actions. onCreate reads the extra, inflates the layout, binds the views in
 * findView and fills them in setData. The click listener opens AddGroupUsers to invite friends,
 * opens OpenQun to complete the group's details, or finishes the screen.
 */
package com.zennelio.miya.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.AddGroupUsers;
import com.zennelio.miya.bean.GroupUsers;

/**
 * 创建群成功
 * 
 */
public class CreateSuccess extends CommonActivity {
	public GroupUsers groupUsers;
	TextView num;// 群号
	TextView nickname;// 群名字
	TextView jieshao;// 简介
	TextView leixing;// 类型
	RelativeLayout yaoqing;// 邀请
	RelativeLayout perfectZiliao;// 群信息
	private Button btnok;// 完成
	ImageView back;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, so this call has
		// to stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setData dereferences groupUsers, so the launching intent must carry this extra.
		groupUsers = (GroupUsers) getIntent().getSerializableExtra("groupUsers");
		setContentView(R.layout.cjcg_success);
		findView();
		setData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化组件
	 */
	public void findView() {
		this.num = (TextView) findViewById(R.id.num);
		this.nickname = (TextView) findViewById(R.id.group_xg1_id);
		this.leixing = (TextView) findViewById(R.id.group_xg2_id);
		this.jieshao = (TextView) findViewById(R.id.group_xg3_id);
		this.back = (ImageView) findViewById(R.id.image_id);
		this.back.setOnClickListener(new MyOnClickListener());
		this.yaoqing = (RelativeLayout) findViewById(R.id.invite_goodfriend_id);
		this.yaoqing.setOnClickListener(new MyOnClickListener());
		this.perfectZiliao = (RelativeLayout) findViewById(R.id.prfact_ziliao_id);
		this.perfectZiliao.setOnClickListener(new MyOnClickListener());

		this.btnok = (Button) findViewById(R.id.create_ok_id);
		this.btnok.setOnClickListener(new MyOnClickListener());
	}

	/**
	 * 设置Data
	 */
	public void setData() {
		nickname.setText(groupUsers.getGroupname());
		jieshao.setText(groupUsers.getSignature());
		leixing.setText(groupUsers.getGtypename());
		// The group id is shown as the group number and is also the value passed to the invite and
		// detail screens.
		num.setText(groupUsers.getGroupids());
	}

	public class MyOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			/**
			 * 邀请好友
			 */
			case R.id.invite_goodfriend_id:
				intent = new Intent(getApplicationContext(), AddGroupUsers.class);
				// The two follow-up screens take the same group id under different extra names:
				// groupid here and Groupsid for OpenQun.
				intent.putExtra("groupid", groupUsers.getGroupids());
				intent.putExtra("targetClassName", CreateSuccess.class.getName());
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;
			/**
			 * 完善资料
			 */
			case R.id.prfact_ziliao_id:
				intent = new Intent(getApplicationContext(), OpenQun.class);
				intent.putExtra("targetClassName", CreateSuccess.class.getName());
				intent.putExtra("Groupsid", groupUsers.getGroupids());
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;
			/**
			 * 点击完成
			 */
			case R.id.create_ok_id:
				finish();
				// Finishing uses the left-in/right-out pair, the reverse of the right-in/left-out
				// pair used for forward navigation.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				break;
			}
		}
	}
}
