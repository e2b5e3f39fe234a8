/*
 * Shows three treasure-chest entries (daily paper, advanced, reminder) and a red count badge for
 * the daily entry. The data is the current miyaId's friend list from FriendsDBManager, loaded
 * through the AsyncActivity hooks. beforeInitData sets up the views, the id and the receiver.
 * initData loads the list and takes out the "daily" entry, and afterInitData stores the rest,
 * shows the badge and sends the count to the app's remind holder. loadData runs on every onResume
 * and on each "inserteventok" broadcast. The receiver registered in beforeInitData is unregistered
 * in onDestroy.
 */
package com.zennelio.miya.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.MiyaEventActivity;
import com.zennelio.miya.activity.todayview.JinJieView;
import com.zennelio.miya.activity.todayview.KnowledgeView;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.MiyaEvent;
import com.zennelio.miya.sqlite.dbmanger.FriendsDBManager;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TreasureHouseActivity extends AsyncActivity<List<Friends>> {

	private ApplicationUtil applicationUtil;
	private Config config;
	/**
	 * Taken from the Config username, or from the stored user record when getConfig returns null.
	 */
	private String miyaId = null;
	/**
	 * Records whether the previous load returned any entries. afterInitData uses it to retry once
	 * after an unexpected empty result.
	 */
	private boolean hasData;
	/**
	 * Set by initData. A later load without a "daily" entry does not reset it, so the last one
	 * found is kept.
	 */
	private Friends daily = null;// 日刊好友
	private UserDBManager mUserDB = null;
	@ViewInject(R.id.diurnalredpoint)
	private TextView mDiurnalredpoint;
	public List<Friends> friendlist = new ArrayList<Friends>();// 宝箱列表
	public FriendsDBManager friendsDBManager = null;
	public MyBroadcastReceiver broadcastReceiver;
	/**
	 * Time in milliseconds of the last accepted chest click, used by the 1000 ms debounce in
	 * itemClick.
	 */
	private long currentTime = 0L;
	private String startflag;

	@Override
	protected void beforeInitData(Bundle savedInstanceState) {
		tabPage = true;
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.treasure_house_layout);
		// Runs after setContentView so the annotated views such as mDiurnalredpoint exist when
		// they are bound.
		ViewInjector.inject(this);

		applicationUtil = (ApplicationUtil) getApplication();

		config = applicationUtil.getConfig();
		String userDb = getMyApplication().getUserDbName();

		if (config != null) {
			miyaId = config.getUsername();
		} else {
			mUserDB = getMyApplication().getDbManager(UserDBManager.class, userDb);
			miyaId = mUserDB.getUser().getMiyaid();
		}
		// Uses the same per-user database name as the UserDBManager fallback above.
		friendsDBManager = applicationUtil.getDbManager(FriendsDBManager.class, userDb);
		initView();

		broadcastReceiver = new MyBroadcastReceiver();
		registerBoradcastReceiver();
		noAnim = true;
	}

	private void initView() {
		startflag = getIntent().getStringExtra("startflag");
		// This runs in beforeInitData, before initData has set daily, so on a fresh instance the
		// badge is normally left as laid out.
		if (daily != null && !"0".equals(daily.count)) {
			mDiurnalredpoint.setVisibility(View.VISIBLE);
			mDiurnalredpoint.setText(daily.count);
		}

	}

	@Override
	protected void afterInitData(List<Friends> result) {

		// A reload happens when the last load had data and this one is empty. Because hasData is
		// then set to false, a second empty result does not reload again.
		if (hasData && result.size() == 0) {
			loadData();

		}
		int eventCount = 0;
		// friendlist and hasData are replaced together under the activity's lock.
		synchronized (this) {
			friendlist = result;
			hasData = result.size() > 0;
		}
		// For example, a daily count of "3" shows the badge with "3" and sets eventCount to 3. A
		// count of "0" or no daily entry leaves the badge as it was and eventCount at 0. A
		// non-numeric count makes parseInt throw NumberFormatException.
		if (daily != null && !"0".equals(daily.count)) {
			mDiurnalredpoint.setVisibility(View.VISIBLE);
			mDiurnalredpoint.setText(daily.count);
			// 红点
			eventCount=Integer.parseInt(daily.count);
		}
		// The treasure count is stored in the app's remind object before the "remind" broadcast is
		// sent.
		applicationUtil.getRemind().setTreasure(eventCount);
		sendBroadcast(new Intent("remind"));
	}

	@Override
	protected List<Friends> initData() {
		// Only the first friend whose action is "daily" is removed from the returned list. Later
		// ones stay because of the break.
		List<Friends> friends = friendsDBManager.getFriends(miyaId, false);
		Iterator<Friends> i = friends.iterator();
		while (i.hasNext()) {
			Friends friend = i.next();
			if ("daily".equals(friend.action)) {
				daily = friend;
				i.remove();
				break;
			}
		}
		return friends;
	}

	/**
	 * 选择宝箱进入
	 * 
	 * @param v
	 */
	@OnClick({ R.id.today_paper_layout, R.id.kndowlege_layout, R.id.gestation_remind_layout })
	private void itemClick(View v) {
		// Clicks within 1000 ms of the last accepted one are ignored. For example, a click at 5000
		// is accepted, one at 5600 is dropped and one at 6100 is accepted.
		if (System.currentTimeMillis() - currentTime > 1000) {
			currentTime = System.currentTimeMillis();
			Intent intent = null;
			switch (v.getId()) {
			case R.id.today_paper_layout:// 日刊
				intent = new Intent(TreasureHouseActivity.this, MiyaEventActivity.class);
				MiyaEvent miyaEvent = new MiyaEvent();
				miyaEvent.title = "日刊";
				miyaEvent.type = "daily";
				intent.putExtra("miyaEvent", miyaEvent);
				// Opening the daily paper hides the badge at once. When a daily entry exists, its
				// count is also updated in the database, and the next load reflects that.
				mDiurnalredpoint.setVisibility(View.GONE);
				if (daily != null)
					friendsDBManager.updateEventcount(miyaId, daily);
				StatService.onEvent(getApplicationContext(), "DAILY", "daily", 1);
				break;
			// JinJieView and KnowledgeView are started as activities through explicit intents.
			case R.id.kndowlege_layout:// 进阶
				intent = new Intent(TreasureHouseActivity.this, JinJieView.class);
				StatService.onEvent(this, "TODAY_ANSWER", "today_answer", 1);
				break;
			case R.id.gestation_remind_layout:// 提醒
				intent = new Intent(TreasureHouseActivity.this, KnowledgeView.class);
				StatService.onEvent(this, "TODAY_NOTIFY", "today_notify", 1);
				break;
			// The @OnClick list holds only the three chest ids, so this branch, which leaves
			// intent null, is not reached through that binding.
			default:
				break;
			}

			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			startActivity(intent);
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
		}
	}

	public void registerBoradcastReceiver() {
		IntentFilter filter = new IntentFilter();
		// Only "inserteventok" is listened for. Each one makes the receiver call loadData.
		filter.addAction("inserteventok");
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same Back handling as the tab screen. With startflag set, the activity finishes with a
		// reverse slide. Otherwise the key is not consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK && startflag != null) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the list on every return to the screen, then re-reads startflag from the current
		// intent.
		loadData();
		startflag = getIntent().getStringExtra("startflag");
	}

	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadData();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerBoradcastReceiver in beforeInitData. It runs before
		// ViewInjector.uninject and super.onDestroy.
		unregisterReceiver(broadcastReceiver);
		ViewInjector.uninject(this);
		super.onDestroy();
	}
}
