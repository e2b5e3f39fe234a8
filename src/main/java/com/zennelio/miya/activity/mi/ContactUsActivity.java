/*
 * Shows a contact screen. The back arrow closes it with a slide animation, one entry opens a
 * direct chat with a fixed helper account, and several entries open fixed group pages. The group
 * entries differ only in the group id they pass to toGroupInfo.
 */
package com.zennelio.miya.activity.mi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.ChatDetailActivity;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.group.OpenQun;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.ServerConfig;

public class ContactUsActivity extends CommonActivity{
	@ViewInject(R.id.jiantou) private ImageView back;
	@ViewInject(R.id.contact_miya) private TextView contactmiya;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactus);
		// Must run after setContentView so the @ViewInject fields and @OnClick handlers bind to
		// the inflated layout. back is null before this call.
		ViewUtils.inject(this);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
	}
	@OnClick(R.id.contact_miya)
	public void toChat (View view){
		// Builds a Friends record for the fixed helper account and hands it to ChatDetailActivity,
		// along with this class name under targetClassName.
		Friends friend=new Friends();
		friend.miyaid="0001";
		friend.count="0";
		friend.nickname="米呀助手";
		friend.flag="yes";
		friend.action="msg";
		friend.pic=ServerConfig.BASE_URL+"Tpl/Public/source/userpic/729900403903/1407223772.jpg";
		Intent intent=new Intent(ContactUsActivity.this.getApplicationContext(),ChatDetailActivity.class);
		intent.putExtra("targetClassName",ContactUsActivity.class.getName());
		intent.putExtra("friend",friend);
		intent.putExtra("action","msg");
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		// This screen finishes after starting the chat, unlike the group entries, which leave it
		// on the back stack.
		this.finish();
	}
	@OnClick(R.id.four_five)
	public void toChatTech(View view){
		toGroupInfo("372395787680");
	}
	@OnClick(R.id.device_maintenance)
	public void toHelp(View view){
		toGroupInfo("4859373517");
	}
	
	@OnClick(R.id.group_theme)
	public void groupTheme(View view){
		toGroupInfo("4521710041");
	}
	@OnClick(R.id.goods_cooperation)
	public void toGoods(View view){
		toGroupInfo("2171272943");		
	}
   
   @OnClick(R.id.work_applications)
	public void toWork(View view){
		toGroupInfo("1974987930");		
	}
	
	/**
	 * Group pages open with flag "qunzu" and the given id under Groupsid. The slide animation is
	 * registered through TransitionAnim before startActivity, not through
	 * overridePendingTransition.
	 */
	private void toGroupInfo(String groupId){
		Intent intent=new Intent(ContactUsActivity.this.getApplicationContext(),OpenQun.class);
		intent.putExtra("flag", "qunzu");
		intent.putExtra("Groupsid",groupId);
		intent.putExtra("targetClassName",ContactUsActivity.class.getName());
		TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
		startActivity(intent);
	}
}
