/*
 * Shows the user's name and avatar from the app Config, and a mi value passed in the mymi intent
 * extra. It opens order, address and contact screens from its rows, and each screen is told to
 * return here through targetClassName. The back button closes it with the reverse slide.
 */
package com.zennelio.miya.activity.mi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BitmapLoader;

public class MyCenterActivity extends CommonActivity{
	private BitmapLoader imageUtils;
	
	@ViewInject(R.id.user_image)
	private ImageView mImage;
	@ViewInject(R.id.username)
	private TextView mname;
	@ViewInject(R.id.my_mi)
	private TextView mmi;
	@ViewInject(R.id.rl_duihuan_)
	private RelativeLayout rl_duihuan_;
	@ViewInject(R.id.rl_myorderform)
	private RelativeLayout rl_myorderform;
	@ViewInject(R.id.rl_address_manger)
	private RelativeLayout rl_address_manger;
	@ViewInject(R.id.rl_call_us)
	private RelativeLayout rl_call_us;
	
	private Intent intent;
	private String myname;
	private String mypic;
	private String miyaid;
	private String mymi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mi_mycenter);
		// xUtils binds the @ViewInject fields and @OnClick methods. It must run after
		// setContentView and before initView touches those fields.
		ViewUtils.inject(this);
		Config config = ((ApplicationUtil) getApplication()).getConfig();
		myname=config.getName();
		mypic=config.getPic();
		miyaid=config.getUsername();
		// If the caller sends no mymi extra, this is null and the value text is left empty.
		mymi = getIntent().getStringExtra("mymi");
		initView();
	}
	
	private void initView(){
		imageUtils = ((ApplicationUtil) getApplication()).getFileManager();
		mname.setText(myname);
		// Loads the avatar from the pic URL through the app's shared bitmap loader, using its chat
		// callback.
		imageUtils.getUserBitmapUtils().display(mImage, mypic, imageUtils.getChatCallback());
		mmi.setText(mymi);
	}
	
	@OnClick(R.id.rl_duihuan_)
	private void duihuan(View v){
	}
	
	@OnClick(R.id.rl_myorderform)
	private void myorderform(View v){
		intent=new Intent(MyCenterActivity.this, MyorderFormActivity.class);
		intent.putExtra("targetClassName", MyCenterActivity.class.getName());
		intent.putExtra("miyaid", miyaid);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	@OnClick(R.id.rl_address_manger)
	private void address_manger(View v){
		intent=new Intent(MyCenterActivity.this, AddressMangerList.class);
		intent.putExtra("targetClassName", MyCenterActivity.class.getName());
		intent.putExtra("miyaid", miyaid);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	@OnClick(R.id.rl_call_us)
	private void call_us(View v){
		intent=new Intent(MyCenterActivity.this, ContactUsActivity.class);
		intent.putExtra("targetClassName", MyCenterActivity.class.getName());
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	@OnClick(R.id.banck)
	private void banck1(View v){
		// The reverse animation pair undoes the push_right_in and push_left_out slide used to open
		// screens.
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
}
