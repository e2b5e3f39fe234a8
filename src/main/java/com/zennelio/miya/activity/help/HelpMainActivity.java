/*
 * Hosts the help section: three tabs (post a help request, my requests, recommended questions)
 * share one fragment container, and a badge shows the count of new replies. Each tab's fragment is
 * created on first use and then kept, with switching done by show/hide inside one transaction, so
 * a fragment keeps its views and list state while hidden. The reply count is fetched from the
 * server on every resume and again whenever a "RefreshHelpData" broadcast arrives. The receiver is
 * registered in onCreate and unregistered in onDestroy, so those two calls must stay paired.
 */
package com.zennelio.miya.activity.help;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.SystemUiUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.Map;

import org.json.JSONObject;

public class HelpMainActivity extends CommonActivity {

	@ViewInject(R.id.parent_layout)
	private LinearLayout mParentLayout;
	/**
	 * The same view (create_group) is also looked up as mSendBtn, so both fields change one
	 * button.
	 */
	@ViewInject(R.id.add_help)
	private TextView mAddHelp;// 发求助
	@ViewInject(R.id.my_help)
	private TextView mMyHelp;// 我的求助
	@ViewInject(R.id.help_recommend)
	private TextView mHelpRecommend;// 问题推荐
	@ViewInject(R.id.my_help_layout)
	private RelativeLayout my_help_layout;;
	@ViewInject(R.id.create_group)
	private TextView mSendHelp;// 发送求助
	@ViewInject(R.id.back_textview_id)
	private TextView mBackTitle;// 标题
	/**
	 * These three stay null until their tab is first opened, or until setDefaultFragment finds
	 * them restored by the FragmentManager.
	 */
	private AddSeekHelpFragment mAddSeekHelpFragment;// 发布求助
	private MyHelpListFragment mMyHelpListFragment;// 我的求助
	private HelpRecommendFragment mHelpRecommendFragment;// 问题推荐
	private MyBroadcastReceiver broadcastReceiver;

	private TextView mSendBtn = null;
	private TextView mSearchBtn = null;
	
	/**
	 * Badge for unread replies; shown only when the server count is non-zero.
	 */
	TextView help_count = null;// 消息数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before ViewInjector.inject, and injection before
		// setDefaultFragment, which writes to the injected mBackTitle.
		super.onCreate(savedInstanceState);
		SystemUiUtil.hitkeyboard(this);
		setContentView(R.layout.help_main_layout);
		ViewInjector.inject(this);
		mSendBtn = (TextView) this.findViewById(R.id.create_group);
		mSearchBtn = (TextView) this.findViewById(R.id.title_right1);
		help_count = (TextView) this.findViewById(R.id.help_count);
		setDefaultFragment();
		// The receiver is created before registration; registerBoradcastReceiver reads this field
		// and would register null otherwise.
		broadcastReceiver = new MyBroadcastReceiver();
	    registerBoradcastReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so the badge updates after the user returns from another screen.
		getnewHelpReplyNum();//获取最新求助回复消息数量
	}
	/**
	 * 获取最新帮助的回复数
	 */
	public void getnewHelpReplyNum(){
		// Sends the user's miyaid and expects JSON with an integer "num"; e.g. {"num":3} shows the
		// badge with "3", {"num":0} hides it.
		String url = ServerConfig.BASE_URL + "front/user/newHelpReplyNum.htm";
		
		HttpUtil.loadRemote(url,
				new HttpUtil.RequestCallback(this , false) {
					
					@Override
					protected void processFailed(boolean isNetOk) {
						toastNoNet();
					}
					@Override
					protected boolean processResult(String result)
							throws Exception {
						
						try {
							JSONObject json = new JSONObject(result);
							int count = json.getInt("num");
							if(count != 0){
								help_count.setVisibility(View.VISIBLE);
								help_count.setText(count+"");
							}else {
								help_count.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							// A malformed reply or missing "num" lands here and leaves the badge
							// as it was.
							e.printStackTrace();
						}
						return false;
					}
					
					
					@Override
					protected void initParams(Map<String, Object> p) {
						p.put("miyaid", getMyApplication().getConfig().getUsername());
						
					}

				}, true);
	}
	
	/**
	 * 设置默认Fragment
	 */
	@SuppressLint("NewApi")
	private void setDefaultFragment() {
		mBackTitle.setText("发求助");
		// After a restart the FragmentManager may have restored fragments, so they are looked up
		// by tag first; adding new ones would stack duplicates in the container.
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		mAddSeekHelpFragment = (AddSeekHelpFragment) fm.findFragmentByTag("add_help");
		mMyHelpListFragment = (MyHelpListFragment) fm.findFragmentByTag("my_help");
		mHelpRecommendFragment = (HelpRecommendFragment) fm.findFragmentByTag("help_recommend");
		// Restored fragments from other tabs are hidden so the post tab opens alone.
		if (mMyHelpListFragment != null) {
			transaction.hide(mMyHelpListFragment);
		}
		if (mHelpRecommendFragment != null) {
			transaction.hide(mHelpRecommendFragment);
		}
		if (mAddSeekHelpFragment == null) {
			mAddSeekHelpFragment = new AddSeekHelpFragment();
			// The tag "add_help" is given here; the other tabs get their tags in onClickMenu.
			transaction.add(R.id.conentfragment, mAddSeekHelpFragment, "add_help");
		} else {
			transaction.show(mAddSeekHelpFragment);
		}
		transaction.commit();
	}
	@OnClick({R.id.my_help_layout,R.id.add_help,R.id.help_recommend})
	private void onClickMenu(View v) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Each branch sets the title and tab style, shows or adds its own fragment and hides the
		// other two; one commit at the end applies it all.
		switch (v.getId()) {
		case R.id.add_help:
			long current_time = System.currentTimeMillis();
			long untils = Long.valueOf(current_time) - Long.valueOf(0);
			if (untils > 1 * 1000) {
				current_time = System.currentTimeMillis();
				mBackTitle.setText("发求助");
				setMenuStyle(0);
				if (mAddSeekHelpFragment == null) {
					mAddSeekHelpFragment = new AddSeekHelpFragment();
				}
				if (mMyHelpListFragment != null) {
					transaction.hide(mMyHelpListFragment);
				}
				if (mHelpRecommendFragment != null) {
					transaction.hide(mHelpRecommendFragment);
				}
				// isAdded keeps a fragment from being added twice, which would throw.
				if (!mAddSeekHelpFragment.isAdded()) {
					transaction.add(R.id.conentfragment, mAddSeekHelpFragment);
				} else {
					transaction.show(mAddSeekHelpFragment);
				}
				// The post tab shows the send button and hides the search button; the recommend
				// branch does the reverse.
				mSendBtn.setVisibility(View.VISIBLE);
				mSearchBtn.setVisibility(View.GONE);
			} else {
				return;
			}
			break;

		case R.id.my_help_layout:
			current_time = System.currentTimeMillis();
			untils = Long.valueOf(current_time) - Long.valueOf(0);
			if (untils > 1 * 1000) {
				mBackTitle.setText("我的求助");
				StatService.onEvent(getApplicationContext(), "MY_HELP", "求助-我的求助", 1);
				TCAgent.onEvent(getApplicationContext(), "MY_HELP", "求助-我的求助");
				current_time = System.currentTimeMillis();
				setMenuStyle(1);
				if (mMyHelpListFragment == null) {
					mMyHelpListFragment = new MyHelpListFragment();
				}
				if (!mMyHelpListFragment.isAdded()) {
					// Tagged so setDefaultFragment can find and hide it after the activity is
					// recreated.
					transaction.add(R.id.conentfragment, mMyHelpListFragment, "my_help");
				} else {
					transaction.show(mMyHelpListFragment);
				}
				if (mAddSeekHelpFragment != null) {
					transaction.hide(mAddSeekHelpFragment);
				}
				if (mHelpRecommendFragment != null) {
					transaction.hide(mHelpRecommendFragment);
				}
			} else {
				return;
			}
			break;

		case R.id.help_recommend:
			current_time = System.currentTimeMillis();
			untils = Long.valueOf(current_time) - Long.valueOf(0);
			if (untils > 1 * 1000) {
				mBackTitle.setText("问题推荐");
				StatService.onEvent(getApplicationContext(), "HELP_RECOMMEND", "求助-问题推荐", 1);
				current_time = System.currentTimeMillis();
				setMenuStyle(2);
				if (mHelpRecommendFragment == null) {
					mHelpRecommendFragment = new HelpRecommendFragment();
				}
				if (!mHelpRecommendFragment.isAdded()) {
					transaction.add(R.id.conentfragment, mHelpRecommendFragment, "help_recommend");
				} else {
					transaction.show(mHelpRecommendFragment);
				}
				if (mMyHelpListFragment != null) {
					transaction.hide(mMyHelpListFragment);
				}
				if (mAddSeekHelpFragment != null) {
					transaction.hide(mAddSeekHelpFragment);
				}
				 // HelpRecommendFragment.initView also sets these two buttons, but only when its
				 // view is first built, so they are set again here on later visits.
				 mSendBtn.setVisibility(View.GONE);
				 mSearchBtn.setVisibility(View.VISIBLE);
			} else {
				return;
			}
			break;
		}
		transaction.commit();
	}
	/*
	 * 设置菜单样式
	 */
	private void setMenuStyle(int id) {
		// The selected tab gets black4 and the other two get black3; an id other than 0, 1 or 2
		// changes nothing.
		int black = getResources().getColor(R.color.black3);
		int backgroud_selected = getResources().getColor(R.color.black4);
		switch (id) {
		case 0:
			mAddHelp.setBackgroundColor(backgroud_selected);
			my_help_layout.setBackgroundColor(black);
			mHelpRecommend.setBackgroundColor(black);
			mSendHelp.setText("发送");
			mSendHelp.setVisibility(View.VISIBLE);
			break;

		case 1:
			my_help_layout.setBackgroundColor(backgroud_selected);
			mAddHelp.setBackgroundColor(black);
			mHelpRecommend.setBackgroundColor(black);
			// mSendHelp is the same create_group button as mSendBtn, so the "my help" tab hides it
			// here.
			mSendHelp.setVisibility(View.GONE);
			break;
		case 2:
			mHelpRecommend.setBackgroundColor(backgroud_selected);
			my_help_layout.setBackgroundColor(black);
			mAddHelp.setBackgroundColor(black);
			mSendHelp.setText("搜索");
			mSendHelp.setVisibility(View.VISIBLE);
			break;
		}

	}
	@OnClick(R.id.back_id)
	public void backMain(View v) {
		back(null);
	}

	@Override
	protected void onDestroy() {
		ViewInjector.uninject(this);
		// Pairs with registerReceiver in onCreate; leaving it out would leak this activity through
		// the receiver.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A null action would throw on equals; the catch below swallows that.
			String action = intent.getAction();
			try {
				if(action.equals("RefreshHelpData")){
					//更新最新回复数
					getnewHelpReplyNum();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void registerBoradcastReceiver(){
		// Only the "RefreshHelpData" action reaches the receiver.
		IntentFilter myIntentFilter = new IntentFilter();  
	    myIntentFilter.addAction("RefreshHelpData");
	    //注册广播        
	    registerReceiver(broadcastReceiver, myIntentFilter);
	}
}
