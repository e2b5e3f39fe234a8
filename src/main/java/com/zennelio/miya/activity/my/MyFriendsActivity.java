/*
 * Shows a friend list and a group list as two tabs that share one container and switch by hiding
 * and showing fragments. Startup adds the friend fragment under the tag "friends", passing it the
 * "url" extra. A tap on a tab title recolors both headers, creates and adds that tab's fragment
 * the first time, and hides the other one. A "friends_refresh" broadcast asks the group fragment,
 * if it exists, to reload for the current user. The add-friend button is limited to one launch per
 * second.
 */
package com.zennelio.miya.activity.my;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.commbook.AddFriendsActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.pojo.Broadcast;
import com.zennelio.miya.uitls.pojo.ViewInjector;

/**
 * 好友列表与群列表以fragment叠加的方式切换显示
 */
public class MyFriendsActivity extends CommonActivity {

	/**
	 * Both references stay null until the fragment is found by tag or created on first use, so
	 * every use checks for null.
	 */
	private MyFriendsFragment mFriendsFragement = null;
	private MyFriendsGroupFragment mMyFriendsGroupFragment = null;

	/**
	 * Time in milliseconds of the last add-friend launch, used to ignore repeated taps.
	 */
	private long currentTime = 0;

	@ViewInject(R.id.friends_view)
	private View mFriendsView;

	@ViewInject(R.id.friends_text)
	private TextView mFriendsText;

	@ViewInject(R.id.group_view)
	private View mGroupView;

	@ViewInject(R.id.group_friends_text)
	private TextView mGroupText;

	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_friends_layout);
		ViewInjector.inject(this);
		this.initView();
	}

	private void initView() {
		url = getIntent().getStringExtra("url");
		this.setDefaultFragment();
	}

	/**
	 * 初始界面，显示好友列表fragment
	 */
	private void setDefaultFragment() {
		mFriendsView.setBackgroundColor(this.getResources().getColor(
				R.color.title_color));
		// Looking fragments up by tag recovers those the FragmentManager kept when the activity
		// was recreated. Returning early stops a second friend fragment from being stacked on the
		// first.
		mFriendsFragement = (MyFriendsFragment) getFragmentManager()
				.findFragmentByTag("friends");
		mMyFriendsGroupFragment = (MyFriendsGroupFragment) getFragmentManager()
				.findFragmentByTag("group");
		if (mFriendsFragement != null)
			return;
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		mFriendsFragement = new MyFriendsFragment();
		Bundle arg = new Bundle();
		arg.putString("url", url);
		mFriendsFragement.setArguments(arg);
		transaction.add(R.id.conentfragment, mFriendsFragement, "friends");
		transaction.commit();
	}

	@OnClick({ R.id.friends_text, R.id.group_friends_text })
	public void onTitleClick(View v) {
		int titleColor = getResources().getColor(R.color.title_color);
		int black = getResources().getColor(R.color.black);
		int line = getResources().getColor(R.color.white);
		// One transaction per tap, so hiding one tab and showing the other are committed together.
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		switch (v.getId()) {
		case R.id.friends_text:
			mFriendsView.setBackgroundColor(titleColor);
			mFriendsText.setTextColor(titleColor);
			mGroupText.setTextColor(black);
			mGroupView.setBackgroundColor(line);
			if (mFriendsFragement == null) {
				mFriendsFragement = new MyFriendsFragment();
				Bundle arg = new Bundle();
				arg.putString("url", url);
				mFriendsFragement.setArguments(arg);
			}
			if (mMyFriendsGroupFragment != null)
				transaction.hide(mMyFriendsGroupFragment);
			// Added the first time and only shown afterwards, so the same fragment instance is
			// never added twice.
			if (!mFriendsFragement.isAdded())
				transaction.add(R.id.conentfragment, mFriendsFragement, "friends");
			else
				transaction.show(mFriendsFragement);
			break;

		case R.id.group_friends_text:
			mFriendsView.setBackgroundColor(line);
			mFriendsText.setTextColor(black);
			mGroupText.setTextColor(titleColor);
			mGroupView.setBackgroundColor(titleColor);
			if (mMyFriendsGroupFragment == null) {
				mMyFriendsGroupFragment = new MyFriendsGroupFragment();
			}
			if (!mMyFriendsGroupFragment.isAdded())
				transaction
						.add(R.id.conentfragment, mMyFriendsGroupFragment, "group");
			else
				transaction.show(mMyFriendsGroupFragment);
			if (mFriendsFragement != null)
				transaction.hide(mFriendsFragement);
			break;
		}
		transaction.commit();
	}

	/**
	 * 刷新数据
	 */
	@Broadcast("friends_refresh")
	private void onRefresh() {
		ApplicationUtil applicationUtil = (ApplicationUtil) this
				.getApplication();
		String userId = applicationUtil.getConfig().getUsername();
		// The group fragment is only created when its tab is first opened; until then there is
		// nothing to refresh.
		if (mMyFriendsGroupFragment != null)
			mMyFriendsGroupFragment.queryUserInfo(userId);
	}

	@OnClick(R.id.add_friend_btn)
	private void addfriend(View view) {
		// Example: taps at 5000 ms and 5600 ms are 600 ms apart, so the second is ignored. A tap
		// at 6100 ms would launch again.
		if (System.currentTimeMillis() - currentTime > 1000) {
			currentTime = System.currentTimeMillis();
			Intent intent = new Intent(this,
					AddFriendsActivity.class);
			intent.putExtra("targetClassName", MyFriendsActivity.class.getName());
			this.startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	@OnClick(R.id.back_relative)
	private void onBack(View view) {
		back(null);
	}
}
