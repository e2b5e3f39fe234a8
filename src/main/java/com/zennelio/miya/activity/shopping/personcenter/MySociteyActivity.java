/*
 * Shows a social-hub screen whose four tappable rows open the user's groups, friends and personal
 * page, or close the screen. onCreate reads the current user from the per-user database, then
 * finds the views, attaches this activity as the shared click listener and reads the app Config.
 * All click handling goes through one switch on the view id. Every forward navigation slides in
 * from the right, and the back button finishes the screen with the reverse slide.
 */
package com.zennelio.miya.activity.shopping.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.group.MyGroupAtivity;
import com.zennelio.miya.activity.mama.PersonageStateActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.MyFriendsActivity;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;

/**
 * 我的社交圈
 */
public class MySociteyActivity extends CommonActivity implements View.OnClickListener {

	private RelativeLayout my_group_layout = null; // 我的群组
	private RelativeLayout my_friends_layout = null; // 我的好友
	private RelativeLayout input_invite_layout = null; // 邀请码录入
	
	private TextView back_textview_id = null; // 头部标题
	private ImageView image_back = null; // 后退
	private Users users = null; // 用户对象
	private UserDBManager mUserDB = null;
	private Config config;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_society_layout);
		// The database name comes from the application object, and mUserDB is assigned only when
		// that name is non-empty.
		String dbName = ((ApplicationUtil)getApplicationContext()).getUserDbName();
		if (!TextUtils.isEmpty(dbName)) {
			mUserDB = getMyApplication().getDbManager(UserDBManager.class, dbName);
		}
		// The user is read once here, so the personal-page branch of onClick passes the profile as
		// it was when the screen was created.
		users = mUserDB.getUser();
		// initView must run before initListener, because the listeners attach to the views it
		// finds; initData supplies the config that the group branch reads.
		initView();
		initListener();
		initData();
		
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		my_group_layout = (RelativeLayout) findViewById(R.id.my_group_layout);
		my_friends_layout = (RelativeLayout) findViewById(R.id.my_friends_layout);
		input_invite_layout = (RelativeLayout) findViewById(R.id.input_invite_layout);
		
		back_textview_id = (TextView) findViewById(R.id.back_textview_id);
		image_back = (ImageView) findViewById(R.id.image_back);
		// The title is set in code on the header TextView rather than taken from the layout.
		back_textview_id.setText("我的社交圈");
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		my_group_layout.setOnClickListener(this);
		my_friends_layout.setOnClickListener(this);
		input_invite_layout.setOnClickListener(this);
		image_back.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		config = ((ApplicationUtil)getApplication()).getConfig();
	}

	@Override
	public void onClick(View v) {

		// The group and personal-page branches share this intent; the friends branch builds its
		// own.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.my_group_layout: // 我的群组
			// Records a Baidu statistics event with a count of 1 before navigating.
			StatService.onEvent(getApplicationContext(), "MY_GROUP", "我的-我的群组", 1);
			intent.setClass(MySociteyActivity.this, MyGroupAtivity.class);
			// Passes this activity's class name under targetClassName, along with the Config
			// username as miyaid.
			intent.putExtra("targetClassName", MySociteyActivity.class.getName());
			intent.putExtra("miyaid", config.getUsername());
			startActivity(intent);
			MySociteyActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			TransitionAnim.setAnim(R.anim.push_right_in,R.anim.push_left_out);
			break;
		case R.id.my_friends_layout: // 我的好友
			StatService.onEvent(getApplicationContext(), "MY_FRIENDS", "我的-我的好友", 1);
			// The friends list is a server page built from ServerConfig.BASE_URL and handed to
			// MyFriendsActivity together with a title.
			String mfriendurl = ServerConfig.BASE_URL + "front/commbook/myfollower.htm";
			Intent mfriendintent = new Intent(getApplicationContext(), MyFriendsActivity.class);
			mfriendintent.putExtra("targetClassName", MySociteyActivity.class.getName());
			mfriendintent.putExtra("url", mfriendurl);
			mfriendintent.putExtra("title", "我的好友");
			startActivity(mfriendintent);
			MySociteyActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.input_invite_layout:
			intent.setClass(MySociteyActivity.this, PersonageStateActivity.class);
			// Sends the stored profile fields with self set to true; the getExpected value travels
			// under the key "excepted".
			intent.putExtra("miyaid", users.getMiyaid());
			intent.putExtra("nickname", users.getNickname());
			intent.putExtra("pic", users.getPic());
			intent.putExtra("self", true);
			intent.putExtra("excepted", users.getExpected());
			intent.putExtra("signature", users.getSignature());
			startActivity(intent);
			MySociteyActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;

		case R.id.image_back:
			// Finishes the screen, then plays the left-in/right-out animation, the reverse of the
			// forward navigation.
			MySociteyActivity.this.finish();
			MySociteyActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		}

	}

}
