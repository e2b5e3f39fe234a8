/*
 * Shows the conversation list screen: a header with sign-in, help, knowledge and banner areas,
 * then one row per conversation read from the per-user friends table. initData reads and filters
 * the rows, and afterInitData applies them to the list, the empty-state layout, the unread total
 * and the daily badge, then asks for the banner ads. Long-pressing a row opens a popup to pin or
 * delete it. Deleting clears the stored messages and cached photos, and a background thread
 * removes the local voice and image files. A registered receiver reloads the list on profile
 * updates and drives the connection bar inside the banner from socket_state broadcasts.
 */
package com.zennelio.miya.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.adapter.EmojiLoader;
import com.zennelio.miya.activity.chat.ChatHeadView;
import com.zennelio.miya.activity.group.OpenQun;
import com.zennelio.miya.activity.help.HelpMainActivity;
import com.zennelio.miya.activity.homepage.GradeActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.mi.SignActivity;
import com.zennelio.miya.activity.my.Discover_MyHome;
import com.zennelio.miya.activity.todayview.KnowledgeView;
import com.zennelio.miya.bean.DataMsgClick;
import com.zennelio.miya.bean.DataStructure;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.MiyaEvent;
import com.zennelio.miya.bean.RemindInfo;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.util.AppUtil;
import com.zennelio.miya.myview.ConfirmDialog;
import com.zennelio.miya.sqlite.dbmanger.FriendsDBManager;
import com.zennelio.miya.sqlite.dbmanger.MsgDBManager;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.DateUtil;
import com.zennelio.miya.uitls.DensityUtil;
import com.zennelio.miya.uitls.FileUtils;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.emoji.EmojiMapper;
import com.zennelio.miya.uitls.httputil.BaseAjaxCallBack;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.Broadcast;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.RedPoint;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The generic type is the row list that initData returns and afterInitData takes.
 */
public class ChatActivity extends AsyncActivity<List<Friends>> {
	Config config;
	/**
	 * Rows shown below the header. List position p maps to friendlist index p - 1 because the
	 * header takes position 0. afterInitData replaces the whole list, and the pin action reorders
	 * it in place.
	 */
	List<Friends> friendlist = new ArrayList<Friends>();
	FriendsDBManager friendsDBManager = null;
	private ListView listView = null;
	MyAdapter adapter = null;
	private UserDBManager mUserDB = null;
	Users users = null;
	private MyBroadcastReceiver broadcastReceiver = null;

	private DisplayImageOptions mRoundOptions;

	private EmojiLoader imageLoader = null;
	ApplicationUtil applicationUtil = null;
	private RelativeLayout defLayout = null;
	PopupWindow popupWindow = null;
	MsgDBManager msgDBManager = null;
	private View headview = null;
	RelativeLayout adrel;
	private ImageView remind_red;
	private ImageView jinjie_red;
	TextView help_count;
	ArrayList<MiyaEvent> miyaAds;
	/**
	 * Passed as the index argument of the message queries in getmsgListstart. It starts at
	 * Integer.MAX_VALUE and this class never changes it.
	 */
	public int index1 = Integer.MAX_VALUE;
	/**
	 * friendlist index of the row last long-pressed, read by the delete action.
	 */
	int index;
	/**
	 * Debounce timestamp shared by headOnClick and imgOnClickListener, so a header click also
	 * blocks an avatar click for the next 1000 ms, and the reverse.
	 */
	long currentTime = 0;
	private ImageLoader mImageLoader = null;
	private RelativeLayout sign_in = null;
	private LinearLayout beauty_layout = null;

	@ViewInject(R.id.sigredpoint_state)
	@RedPoint("sign")
	private View sigredpoint = null;

	private SharedPreferences settingconfig = null;
	private TextView mDiaryRedpoint;
	/**
	 * Whether the previous load returned any rows. afterInitData reads the old value before
	 * overwriting it.
	 */
	private boolean hasData;
	/**
	 * Set on the first loadAdData call, so the banner request runs at most once per activity
	 * instance even though afterInitData runs after every load.
	 */
	private boolean loadad = false;
	/**
	 * Stays null until an ad reply holds at least one event. Until then the receiver ignores
	 * socket_state.
	 */
	ChatHeadView chatHeadView = null;
	private String startflag;
	/**
	 * The row whose action is daily. It is kept out of the list and shown as the knowledge badge
	 * instead.
	 */
	private Friends daily = null;

	@Override
	protected void beforeInitData(Bundle savedInstanceState) {

		tabPage = true;
		// The layout must be set before injection and initView, because both look up its views.
		setContentView(R.layout.chatrecord);
		ViewInjector.inject(this);
		applicationUtil = (ApplicationUtil) getApplication();
		config = applicationUtil.getConfig();
		initView();
		String userdbname = applicationUtil.getUserDbName();
		// Without a user database name, the three managers and users stay null.
		if (!TextUtils.isEmpty(userdbname)) {
			friendsDBManager = applicationUtil.getDbManager(FriendsDBManager.class, userdbname);
			mUserDB = getMyApplication().getDbManager(UserDBManager.class, userdbname);
			msgDBManager = getMyApplication().getDbManager(MsgDBManager.class, userdbname);
			users = mUserDB.getUser();
		}
		// initView has already added the header before this adapter is set, the order older
		// ListView versions require for addHeaderView.
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new mylistviewOnItemClickListener());
		listView.setOnItemLongClickListener(new myOnItemLongClickListener());
		imageLoader = new EmojiLoader(this);
		broadcastReceiver = new MyBroadcastReceiver();
		// Matched by unregisterReceiver in onDestroy.
		registerBoradcastReceiver();
		noAnim = true;
		
		mImageLoader = ((ApplicationUtil) ApplicationUtil.getApplication()).getImageLoader();
		// Avatar options: user_pic while loading, for an empty URI and on failure; cached in
		// memory and on disk; RGB_565; corners rounded by 10.
		mRoundOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_pic).showImageForEmptyUri(R.drawable.user_pic)
				.showImageOnFail(R.drawable.user_pic).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(10)).build();
		
		gettitle();
	}

	/**
	 * 个人中心前几名的title
	 */
	private void gettitle() {
		String loadurl = ServerConfig.BASE_URL + "front/user/userlevel.htm";
		HttpUtil.loadRemote(loadurl, new BaseAjaxCallBack<String>(this, loadurl) {

			@Override
			protected void onSuccess(String json) {
			}
		}, false);
	}

	/**
	 * Inflates the list header and wires its click areas. It runs from beforeInitData before the
	 * adapter is attached.
	 */
	public void initView() {
		// The same preferences file that onResume opens as setting. Here it holds the per-day
		// red-point keys.
		settingconfig = getSharedPreferences("isfirst", 0);
		beauty_layout = (LinearLayout) findViewById(R.id.beauty_layout);
		listView = (ListView) findViewById(R.id.record_listview);
		defLayout = (RelativeLayout) findViewById(R.id.listdef);
		// The popup is built here, before the long-click listener that shows it is registered.
		initPopupWindow();
		headview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.chat_headview, null);
		// Binds annotated fields that live inside the header view rather than the activity layout.
		ViewInjector.inject(this, headview);
		sign_in = (RelativeLayout) headview.findViewById(R.id.sign_layout);
		adrel = (RelativeLayout) headview.findViewById(R.id.ad_rel);
		jinjie_red = (ImageView) headview.findViewById(R.id.jinjie_red);
		help_count = (TextView) headview.findViewById(R.id.help_count);
		RelativeLayout layout = (RelativeLayout) headview.findViewById(R.id.help_layout);
		RelativeLayout diary_layout = (RelativeLayout) headview.findViewById(R.id.diary_layout);
		RelativeLayout jinjie = (RelativeLayout) headview.findViewById(R.id.jinjie_layout);
		mDiaryRedpoint = (TextView) headview.findViewById(R.id.diaryreddpoint);
		
		layout.setOnClickListener(new headOnClick());
		diary_layout.setOnClickListener(new headOnClick());
		jinjie.setOnClickListener(new headOnClick());

		sign_in.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatActivity.this, SignActivity.class);
				intent.putExtra("miyaid", config.getUsername());
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
		beauty_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bbxEncryption();
			}
		});

		listView.addHeaderView(headview);
	}

	/**
	 * Fetches the number of new help replies on each resume and shows it on help_count. A reply of
	 * num 3 shows 3, zero or less hides the badge, and a missing num key leaves the badge as it
	 * was.
	 */
	private void getnewHelpReplyNum() {
		String helpurl = ServerConfig.BASE_URL + "front/user/newHelpReplyNum.htm";
		HttpUtil.loadRemote(helpurl, new BaseAjaxCallBack<String>(this, false) {

			@SuppressWarnings("deprecation")
			@Override
			protected void onSuccess(String json) {
				Integer num = JsonMapper.<String, Integer, Integer>mapFromJsonString(json, String.class, Integer.class).get("num");
				if (num != null) {
					if (num > 0) {
						help_count.setVisibility(View.VISIBLE);
						help_count.setText(num + "");
					} else {
						help_count.setVisibility(View.GONE);
					}
				}
			}
		}, true);
	}

	/** 用来请求bannel广告的数据 */
	private void loadAdData(String tag) {
		// Guarded by loadad, so later calls from afterInitData send nothing.
		if (!loadad) {
			loadad = true;
			String lodurl = ServerConfig.BASE_URL + "front/user/notifies.htm";
			HttpUtil.loadRemote(lodurl, new BeaytyCheck(this, tag + lodurl, tag) {

				@Override
				protected void onSuccess(boolean html, String json) {
					// A null reply or an empty array leaves chatHeadView null, so the connection
					// bar stays inactive.
					if (json != null) {
						// The reply is a JSON array, which JsonMapper.fromJsonString cannot read.
						MiyaEvent[] events = new Gson().fromJson(json, MiyaEvent[].class);
						if (events != null) {
							miyaAds = new ArrayList<MiyaEvent>(Arrays.asList(events));
							// The banner needs at least one ad; it holds the connection bar that
							// socket_state drives.
							if (!miyaAds.isEmpty()) {
								chatHeadView = new ChatHeadView(ChatActivity.this, ChatActivity.this, adrel, miyaAds);
								chatHeadView.initviewpager();
							}
						}
					}
					// The superclass handler runs after the banner is built, on every reply
					// including null.
					super.onSuccess(html, json);
				}
			}, false);
		}
	}

	/**
	 * Returns the installed versionName, or an empty string when the package lookup fails.
	 */
	final String getVersionName() {
		PackageManager packageManager = getPackageManager();
		String versionName = "";
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 头部布局点击事件处理
	 */
	class headOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (System.currentTimeMillis() - currentTime > 1000) {
				currentTime = System.currentTimeMillis();
				Intent intent = null;
				switch (v.getId()) {
				case R.id.diary_layout:
					// 我的知识
					intent = new Intent(getApplicationContext(), KonwledgeActivity.class);
					mDiaryRedpoint.setVisibility(View.INVISIBLE);
					if (daily != null) {
						friendsDBManager.updateEventcount(config.getUsername(), daily);
					}
					StatService.onEvent(getApplicationContext(), "DAILY", "daily", 1);
					break;
				case R.id.help_layout:
					intent = new Intent(ChatActivity.this, HelpMainActivity.class);
					StatService.onEvent(getApplicationContext(), "HELP", "求助", 1);
					break;
				case R.id.jinjie_layout:
					// Hides the red point and stores username, &jinjie and today's yyyy-MM-dd
					// date. For user u the stored value is u&jinjie followed by that date.
					if (jinjie_red.getVisibility() == View.VISIBLE) {
						jinjie_red.setVisibility(View.GONE);
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						String dateString = formatter.format(com.zennelio.miya.uitls.time.DateUtil.toDate(System.currentTimeMillis()));
						settingconfig.edit().putString("jinjie_red", config.getUsername() + "&jinjie" + dateString)
								.commit();
					}
					intent = new Intent(getApplicationContext(), KonwledgeActivity.class);
					StatService.onEvent(getApplicationContext(), "TODAY_ANSWER", "today_answer", 1);
					break;
				case R.id.remind_layout:
					// Same per-day scheme as the jinjie area, with the remind_red key and an
					// &remind marker.
					if (remind_red.getVisibility() == View.VISIBLE) {
						remind_red.setVisibility(View.GONE);
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						String dateString = formatter.format(com.zennelio.miya.uitls.time.DateUtil.toDate(System.currentTimeMillis()));
						settingconfig.edit().putString("remind_red", config.getUsername() + "&remind" + dateString)
								.commit();
					}
					intent = new Intent(getApplicationContext(), KnowledgeView.class);
					StatService.onEvent(getApplicationContext(), "TODAY_NOTIFY", "today_notify", 1);
					break;
				}
				((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE))
						.cancel(83812111);
				TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		}
	}

	private TextView topView;
	private TextView removeView;

	@Override
	protected List<Friends> initData() {
		String userName = null;
		if (!TextUtils.isEmpty(getMyApplication().getConfig().getUsername())) {
			userName = getMyApplication().getConfig().getUsername();
		} else if (users != null) {
			userName = users.getMiyaid();
		}
		List<Friends> data = friendsDBManager.getFriends(userName, false);
		// An iterator is used so rows can be removed during the walk; removing from data inside a
		// for-each loop would throw ConcurrentModificationException.
		Iterator<Friends> it = data.iterator();
		while (it.hasNext()) {
			Friends friend = it.next();
			if ("active".equals(friend.action))
				it.remove();
			// If several daily rows exist, daily keeps the last one seen and all of them are
			// removed.
			if ("daily".equals(friend.action)) {
				daily = friend;
				it.remove();
			}
		}
		return data;
	}

	@Override
	protected void afterInitData(List<Friends> data) {
		// hasData still holds the previous load's result here, so a list that goes from some rows
		// to none triggers one more load.
		if (hasData && data.size() == 0)
			loadData();
		int timeCount = 0;
		// The list swap and the hasData update happen together under the activity's lock.
		synchronized (this) {
			this.friendlist = data;
			hasData = data.size() > 0;
		}
		if (friendlist != null) {
			if (friendlist.size() > 0) {
				defLayout.setVisibility(View.GONE);
			} else {
				defLayout.setVisibility(View.VISIBLE);
			}
			// Each count string is parsed and summed. Counts 2, 0 and 5 give 7, which becomes the
			// chat remind total announced by the remind broadcast.
			for (int i = 0, size = friendlist.size(); i < size; i++)
				timeCount += Integer.valueOf(friendlist.get(i).count);
			applicationUtil.getRemind().setChat(timeCount);
			sendBroadcast(new Intent("remind"));
			adapter.notifyDataSetChanged();
		}

		// This only ever shows the daily badge; the diary header click is what hides it.
		if (daily != null && !"0".equals(daily.count)) {
			mDiaryRedpoint.setVisibility(View.VISIBLE);
			mDiaryRedpoint.setText(daily.count);
		}

		loadAdData("ad");
	}

	/**
	 * Fetches a modulus and public exponent and stores them in a new map under the keys modles and
	 * pubexponets. The old PRIVATE_MAP is cleared first, then PRIVATE_MAP and SAVE_PRIVATE both
	 * point to the same new map.
	 */
	private void bbxEncryption() {
		String encryptionurl = ServerConfig.BASE_URL + "front/bbx/encryption.htm";
		HttpUtil.loadRemote(encryptionurl, new BaseAjaxCallBack<String>(this, false) {

			@Override
			protected void onSuccess(String json) {
				if (json != null) {
					DataCC dataCCs = JsonMapper.fromJsonString(json, DataCC.class);
					if (dataCCs != null) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("modles", dataCCs.modulus);
						map.put("pubexponets", dataCCs.pubexponent);
						if (GlobalContants.PRIVATE_MAP != null) {
							GlobalContants.PRIVATE_MAP.clear();
						}
						GlobalContants.PRIVATE_MAP = map;
						GlobalContants.SAVE_PRIVATE = map;
					}
				}
				super.onSuccess(json);
			}
		}, true);

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the list and the help badge each time the screen returns.
		loadData();
		getnewHelpReplyNum();
		startflag = getIntent().getStringExtra("startflag");
		int infotype = getIntent().getIntExtra("type", 0);
		// Only intents with type 1 can show the tip, and only while the stored remind_guest
		// differs from the current version code. After cancel on version 12, remind_guest is 12
		// and the tip is skipped until the version changes.
		if(1 == infotype){
			versionCode = AppUtil.getVersionCode(getApplicationContext());
			setting = getSharedPreferences("isfirst", 0);
			int remind = setting.getInt("remind_guest", 0);
			if(remind != versionCode){
				getRemindInfo();
			}
			
		}
	}
	/**
	 * Read in onResume and written by the tip dialog's cancel action, together with setting.
	 */
	int versionCode = 0;
	SharedPreferences setting = null;
	private void getRemindInfo() {
		String loadurl = ServerConfig.BASE_URL + "front/user/operationtip.htm";
		HttpUtil.loadRemote(loadurl,new BaseAjaxCallBack<String>(this,false) {
			
			@Override
			protected void onSuccess(String json) {
				// An empty reply shows no dialog.
				if(!TextUtils.isEmpty(json)){
					showRemindInfo(json);
				}
				super.onSuccess(json);
			}
		},false);
	}
	/**
	 * Only the cancel action stores the version. Confirming dismisses the tip but lets it appear
	 * again on a later type 1 resume. button1 labels cancel and button0 labels confirm.
	 */
	final void showRemindInfo(String json) {
		RemindInfo remindInfo = JsonMapper.fromJsonString(json,RemindInfo.class);
		ConfirmDialog confirmDialog = new ConfirmDialog(ChatActivity.this) {
			@Override
			public void setcancle() {
				SharedPreferences.Editor edit = setting.edit();
				edit.putInt("remind_guest", versionCode);
				edit.commit();
				edit.clear();
				dismissDialog();
			}
			@Override
			public void setconfirm() {
				dismissDialog();
			}
		};
		confirmDialog.setContent(remindInfo.content);
		confirmDialog.setTitle(remindInfo.title);
		confirmDialog.settv_cancle(remindInfo.button1);
		confirmDialog.settv_confirm(remindInfo.button0);
		confirmDialog.showDialog();
	}
	@Broadcast("share_msg")
	private void onShareMsg(Intent intent) {
		String action = intent.getStringExtra("action");
		Friends friend = (Friends) intent.getSerializableExtra("friend");
		List<SendMsg> msgList = getmsgListstart(action, index1, friend);
		updataFriends(action, msgList, friend);
		loadData();
	}

	/**
	 * Position 0 is the header, so rows start at 1 and map to friendlist index position - 1.
	 * Clicks within 1000 ms of the last row click are ignored, using this listener's own timestamp
	 * rather than the shared one.
	 */
	class mylistviewOnItemClickListener implements OnItemClickListener {
		long currentTime = 0;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(position>0){
				if(System.currentTimeMillis()-currentTime<=1000){
					return;
				}
				currentTime = System.currentTimeMillis();
				Intent intent = null;
				Friends friend = friendlist.get(position - 1);
				if ("msg".equals(friend.action)) {
					intent = new Intent(ChatActivity.this, ChatDetailActivity.class);
					intent.putExtra("action", "msg");
					intent.putExtra("friend", friend);
				} else if ("gmsg".equals(friend.action)) {
					intent = new Intent(ChatActivity.this, ChatDetailActivity.class);
					intent.putExtra("action", "gmsg");
					intent.putExtra("friend", friend);
				} else if ("title".equals(friend.action)) {
					// A title row opens the grade page, cancels the notification and updates its
					// event count. The user name comes from the config only when users is null.
					intent = new Intent(ChatActivity.this, GradeActivity.class);
					((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE))
							.cancel(83812111);

					String userName;
					if (users == null) {
						userName = getMyApplication().getConfig().getUsername();
					} else {
						userName = users.getMiyaid();
					}
					friendsDBManager.updateEventcount(userName, friend);
				}
				// Rows with other actions build no intent and open nothing.
				if (intent != null) {
					TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
		}
	}

	class myOnItemLongClickListener implements OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (position > 0 && position <= friendlist.size()) {
				selected = friendlist.get(position - 1);
				index = position - 1;
				topView.setText("yes".equals(selected.flag) ? "取消置顶" : "置顶");
				if (!popupWindow.isShowing()) {
					// Offset half the row width to the right and raised by the row height, so the
					// popup sits over the pressed row.
					popupWindow.showAsDropDown(view, view.getWidth() / 2, -view.getHeight());
				}
			}
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	}

	Friends selected;

	private void initTop(View view) {
		topView = (TextView) view.findViewById(R.id.poputop);
		topView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Any other row already pinned ("yes") gets a timestamp flag, so after this click
				// at most the selected row stays pinned.
				for (Friends friends : friendlist) {
					if ("yes".equals(friends.flag) && friends != selected) {
						friends.flag = System.currentTimeMillis() + "";
					}
				}
				if (selected != null) {
					// Pinned turns into none and any other value turns into yes. A newly pinned
					// row moves to index 0: with rows A, B, C and C selected, the order becomes C,
					// A, B. An unpinned row gets the current time in milliseconds instead of none.
					// Either result is written through updateTop.
					selected.flag = "yes".equals(selected.flag) ? "none" : "yes";

					if ("yes".equals(selected.flag)) {

						friendlist.remove(selected);

						adapter.notifyDataSetChanged();
						friendlist.add(0, selected);
						adapter.notifyDataSetChanged();

					} else {
						selected.flag = System.currentTimeMillis() + "";
					}
					friendsDBManager.updateTop(users.getMiyaid(), selected);
				}
				popupWindow.dismiss();
			}
		});
	}

	private void initPopupWindow() {
		// Built once from initView. The transparent background together with outside touch lets a
		// tap outside the popup dismiss it.
		View contentView = LinearLayout.inflate(getApplicationContext(), R.layout.deltepopuwindow, null);
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		initTop(contentView);
		removeView = (TextView) contentView.findViewById(R.id.popudelete);
		removeView.setText("删 除");
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
		removeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();

				// Checks that index still falls inside the current list before the dialog is
				// shown.
				if (friendlist.size() >= index + 1) {
					// Copied into finals so the dialog acts on the row pressed now, even if
					// another long press changes index and selected before confirm.
					final int position = index;
					final Friends friend = selected;
					ConfirmDialog cdialog = new ConfirmDialog(ChatActivity.this) {
						public void setcancle() {
						}

						public void setconfirm() {
							friendlist.remove(position);
							// Messages are read before they are deleted so DeleteFileThread still
							// gets their file paths.
							List<SendMsg> msgList = getmsgListstart(friend.action, index1, friend);
							// A msg row clears one-to-one messages and both photo caches for its
							// miyaid. Any other action is treated as a group and cleared by
							// groupid.
							if ("msg".equals(friend.action)) {
								msgDBManager.delAllmsg(users.getMiyaid(), friend.miyaid, "msg");
								getMyApplication().getFileAttachInfoMgr().deleCache(friend.miyaid, FileAttachInfo.MIYAPHOTO);
								getMyApplication().getFileAttachInfoMgr().deleCache(friend.miyaid, FileAttachInfo.HEADPHOTO);
							} else {
								msgDBManager.delAllmsg(users.getMiyaid(), friend.groupid, "gmsg");
								getMyApplication().getFileAttachInfoMgr().deleCache(friend.groupid, FileAttachInfo.GROUPPHOTO);
							}
							new DeleteFileThread(msgList).start();
							friendsDBManager.delete(friend.pkId);
							adapter.notifyDataSetChanged();
							loadData();
						}
					};
					cdialog.setTitle("确定要删除这条会话吗?");
					// Only msg and gmsg rows get a body text; other rows show the title alone.
					if ("msg".equals(friend.action)) {
						cdialog.setContent("清空该用户聊天记录后，删除该会话？");
					} else if ("gmsg".equals(friend.action)) {
						cdialog.setContent("清空该群聊天记录后，删除该会话?");
					}
					cdialog.showDialog();
				}
			}
		});
	}

	/**
	 * Deletes the local files of the given messages off the UI thread. A null or empty list does
	 * nothing, and a failure on one file is printed and the loop goes on.
	 */
	class DeleteFileThread extends Thread {
		List<SendMsg> msgList;

		public DeleteFileThread(List<SendMsg> msgList) {
			this.msgList = msgList;
		}

		@Override
		public void run() {
			if (msgList != null && msgList.size() > 0) {
				for (int i = 0, size = msgList.size(); i < size; i++) {
					SendMsg msg = msgList.get(i);
					String path = "";
					// Type 3 sent by the current user: text holds a local path, deleted if it
					// exists.
					if (3 == msg.type && users.getMiyaid().equals(msg.fromid)) {
						try {
							File file = new File(msg.text);
							if (file.exists())
								FileUtils.delete(file);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (2 != msg.type) {
						continue;
					} else {
						path = msg.text;
						// For voice from another user only the name after the last slash is kept
						// and looked up in the miya/chat/voice storage folder, so text a/b/v1
						// becomes that folder plus /v1. Own voice messages use text as the path.
						if (!users.getMiyaid().equals(msg.fromid)) {
							String fileName = msg.text.substring(msg.text.lastIndexOf('/') + 1, msg.text.length());
							File file = getMyApplication().getStorageFile("miya/chat/voice");
							path = file.getAbsolutePath() + "/" + fileName;
						}
						try {
							File file = new File(path);
							if (file.exists())
								FileUtils.delete(file);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * msg selects one-to-one messages by the friend's miyaid. Any other action, gmsg included,
	 * selects group messages by groupid. Both query as the config user name.
	 */
	public List<SendMsg> getmsgListstart(String action, int index, Friends friend) {
		List<SendMsg> msgList = null;
		if ("msg".equals(action)) {
			msgList = msgDBManager.getlLmsgList(config.getUsername(), friend.miyaid, index);
		} else {
			msgList = msgDBManager.getlgmsgList(config.getUsername(), friend.groupid, index);
		}
		return msgList;
	}

	/**
	 * Updates the friend or group row from the last element of msgList. An empty list changes
	 * nothing; msgList must not be null because size is called on it.
	 */
	private void updataFriends(String action, List<SendMsg> msgList, Friends friend) {
		if ("msg".equals(action)) {
			if (msgList.size() > 0) {
				friendsDBManager.updateFriendslist(users.getMiyaid(), msgList.get(msgList.size() - 1), friend);
			}
		} else {
			if (msgList.size() > 0) {
				friendsDBManager.updategrouplist(users.getMiyaid(), msgList.get(msgList.size() - 1), friend);
			}
		}
	}

	/**
	 * updateuserinfook and socket_state are the only actions this receiver gets.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("updateuserinfook");
		myIntentFilter.addAction("socket_state");
		registerReceiver(broadcastReceiver, myIntentFilter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (startflag != null) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			return true;
		}
		return false;
	}

	class MyBroadcastReceiver extends BroadcastReceiver {

		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("updateuserinfook".equals(action)) {
				loadData();
			}
			if (chatHeadView == null) {
				return;
			}
			if ("socket_state".equals(action)) {
				// State 0 shows the bar with a running animation and a connecting message. 1 hides
				// the bar. 2 shows a failure message that can be tapped to reload. -1 or any other
				// value changes nothing.
				int connectState = intent.getIntExtra("state", -1);
				switch (connectState) {
				case 0:
					chatHeadView.top_layout.setVisibility(View.VISIBLE);
					chatHeadView.mAnimImage.setVisibility(View.VISIBLE);
					if (!chatHeadView.animation.isRunning()) {
						chatHeadView.animation.start();
					}
					chatHeadView.titleText.setVisibility(View.VISIBLE);
					chatHeadView.titleText.setText("连接中...");
					chatHeadView.top_layout.setOnClickListener(null);
					break;
				case 1:
					if (chatHeadView.animation.isRunning()) {
						chatHeadView.animation.stop();
					}
					chatHeadView.mAnimImage.setVisibility(View.GONE);
					chatHeadView.titleText.setVisibility(View.GONE);
					chatHeadView.top_layout.setVisibility(View.GONE);
					chatHeadView.top_layout.setOnClickListener(null);
					break;
				case 2:
					if (chatHeadView.animation.isRunning()) {
						chatHeadView.animation.stop();
					}
					chatHeadView.top_layout.setVisibility(View.VISIBLE);
					chatHeadView.mAnimImage.setVisibility(View.GONE);
					chatHeadView.titleText.setVisibility(View.VISIBLE);
					chatHeadView.titleText.setText("网络请求失败,请检查您的网络设置");
					chatHeadView.top_layout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							loadData();
							chatHeadView.top_layout.setOnClickListener(null);// 避免短时间内多次点击刷新服务器，屏蔽监听器
						}
					});
					break;
				}
			}
		}
	}

	/**
	 * Rows with an action other than msg or gmsg are notices: the icon comes from
	 * images/icon/<action>.png and groupid is the text. Chat rows get a preview chosen by msgtype
	 * and a send icon chosen by sendfalg.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return friendlist == null ? 0 : friendlist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return friendlist.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup paremt) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.chatrecord_item, null);
				holder.username = (TextView) convertView.findViewById(R.id.record_nickname);
				holder.pic = (ImageView) convertView.findViewById(R.id.record_pic);
				holder.msg = (TextView) convertView.findViewById(R.id.record_msg);
				holder.msgtime = (TextView) convertView.findViewById(R.id.time);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				holder.sendflag = (ImageView) convertView.findViewById(R.id.sendflag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Friends friend = (Friends) friendlist.get(position);
			// A fresh listener is made on every bind, so a reused view's avatar acts on the row
			// now at this position.
			holder.pic.setOnClickListener(new imgOnClickListener(friend));
			if (friend != null && (friend.action != null) && !friend.action.equals("msg")
					&& !friend.action.equals("gmsg")) {
				// For action title the icon URL is BASE_URL followed by images/icon/title.png.
				String imgurl = ServerConfig.BASE_URL + "images/icon/" + friend.action + ".png";
				mImageLoader.displayImage(imgurl, holder.pic, mRoundOptions);
				holder.username.setText(friend.nickname);
				holder.msg.setText(friend.groupid);
			} else {
				String msg = "";
				if (friend.msgtext != null) {
					msg = EmojiMapper.replaceEmojis(friend.msgtext);
				}
				holder.username.setText(friend.nickname);
				if (!TextUtils.isEmpty(friend.msgtype)) {
					// msgtype 1 is emoji text, 2 a voice label, 3 an image label, 4 a report
					// label, 9 shared content and 10 click data.
					switch (Integer.parseInt(friend.msgtype)) {
					case 1:
						// The last argument is null when the row has no unread messages. Otherwise
						// it is the user's nickname, or empty when users is null.
						DensityUtil.setMessageText(imageLoader, holder.msg, msg, applicationUtil, "0".equals(friend.count) ? null
								: (users == null ? "" : users.getNickname()));
						break;
					case 2:
						holder.msg.setText("[语音]");
						break;
					case 3:// 有源图片
						holder.msg.setText("[图片]");
						break;
					case 10:
						DataMsgClick clickData = JsonMapper.fromJsonString(friend.msgtext, DataMsgClick.class);
						if (clickData == null) {
							break;
						}
						holder.msg.setText(clickData.msgContent);
						switch (clickData.type) {
						case 1:// 现金红包
							holder.msg.setText(clickData.msgContent);
							break;
						case 10:// 有人购买标签
							holder.msg.setText(clickData.payer + "已购买了" + clickData.msgContent);
							break;
						case 11:// 有人领取红包
							// Type 11 appends to the content set above when mySelfContent is
							// present or the packet is the user's own. When another user took it,
							// the text is replaced instead.
							if (!TextUtils.isEmpty(clickData.mySelfContent)) {
								holder.msg.append(clickData.mySelfContent + "红包");
							} else {
								if (clickData.miyaid.equals(config.getUsername())) {
									holder.msg.append("你领取了自己发的红包");
								} else {
									holder.msg.setText(clickData.nickname + "领取了你的红包");
								}
							}
							break;
						default:
							holder.msg.setText(clickData.msgContent);
							break;
						}
						break;
					case 4:
						holder.msg.setText("[用户举报消息]");
						break;
					case 9:
						DataStructure shareData = JsonMapper.fromJsonString(friend.msgtext, DataStructure.class);
						if (shareData == null) {
							break;
						}
						boolean flag = "0".equals(friend.count);
						// Type 21 shows the label plus content and skips the title and content
						// handling below.
						if (shareData.type == 21) {
							holder.msg.setText("[米娅红包]" + shareData.content);
							break;
						}
						if (!TextUtils.isEmpty(shareData.title)) {
							// Escaped backslash-n sequences become real newlines and runs of two
							// or more collapse to one. A title a, two escaped newlines, b
							// therefore shows as a and b on two lines.
							String text = EmojiMapper.replaceEmojis(shareData.title.replace("\\n", "\n").replaceAll("[\n]{2,}", "\n"));
							DensityUtil.setMessageText(imageLoader, holder.msg, text, applicationUtil, flag ? null
									: (users == null ? "" : users.getNickname()));
						} else if (!TextUtils.isEmpty(shareData.content)) {
							String text = EmojiMapper.replaceEmojis(shareData.content.replace("\\n", "\n").replaceAll("[\n]{2,}", "\n"));
							DensityUtil.setMessageText(imageLoader, holder.msg, text, applicationUtil, flag ? null
									: (users == null ? "" : users.getNickname()));
						}
						break;
					}
				}
				if (!TextUtils.isEmpty(friend.sendfalg)) {
					// sendfalg 1 shows the sending icon and 3 the error icon. 2, 4, other values
					// and an empty flag hide it.
					switch (Integer.parseInt(friend.sendfalg)) {
					case 1:
						holder.sendflag.setBackgroundResource(R.drawable.sending);
						holder.sendflag.setVisibility(View.VISIBLE);
						break;
					case 2:
						holder.sendflag.setVisibility(View.GONE);
						break;
					case 3:
						holder.sendflag.setBackgroundResource(R.drawable.senderror);
						holder.sendflag.setVisibility(View.VISIBLE);
						break;
					case 4:
						holder.sendflag.setVisibility(View.GONE);
						break;
					default:
						holder.sendflag.setVisibility(View.GONE);
						break;
					}
				} else {
					holder.sendflag.setVisibility(View.GONE);
				}
				mImageLoader.displayImage(friend.pic, holder.pic, mRoundOptions);
			}
			// Badge size follows digit count: 5 uses num_bg, 12 uses num_bgbig, and any count of
			// three or more digits, such as 150, shows 99+. Count 0 hides the badge but keeps its
			// space. A malformed count or time is printed, and the row keeps what was bound so
			// far.
			try {
				holder.count.setText(friend.count);
				if ("0".equals(friend.count)) {
					holder.count.setVisibility(View.INVISIBLE);
				} else {
					int count_length = friend.count.length();
					if (count_length < 2) {
						holder.count.setVisibility(View.VISIBLE);
						holder.count.setBackgroundResource(R.drawable.num_bg);
					} else if (count_length < 3) {
						holder.count.setVisibility(View.VISIBLE);
						holder.count.setBackgroundResource(R.drawable.num_bgbig);
					} else if (count_length >= 3) {
						holder.count.setVisibility(View.VISIBLE);
						holder.count.setText("99+");
						holder.count.setBackgroundResource(R.drawable.num_bgbig);
					}
				}
				if (friend.msgtime != null) {
					// msgtime is parsed as a long and formatted by DateUtil.formatMessageTime.
					long a = Long.valueOf(friend.msgtime);
					String msgtime = DateUtil.formatMessageTime(a);
					holder.msgtime.setText(msgtime);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	/**
	 * Avatar click opens the user profile for msg rows or the group page for gmsg rows; other rows
	 * open nothing. It shares currentTime with headOnClick for the 1000 ms guard.
	 */
	class imgOnClickListener implements OnClickListener {
		Friends friends;

		public imgOnClickListener(Friends friend) {
			friends = friend;
		}

		@Override
		public void onClick(View v) {
			if((System.currentTimeMillis()-currentTime>1000)){
				currentTime = System.currentTimeMillis();
			}else{
				return;
			}
			if ("msg".equals(friends.action)) {
				Intent intent = new Intent(getApplicationContext(), Discover_MyHome.class);
				intent.putExtra("flag", "other");
				intent.putExtra("miyaId", friends.miyaid);
				TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
				startActivity(intent);
			} else if ("gmsg".equals(friends.action)) {
				Intent intent = new Intent(getApplicationContext(), OpenQun.class);
				intent.putExtra("flag", "qunzu");
				intent.putExtra("Groupsid", friends.groupid);
				TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
				startActivity(intent);
			}
		}
	}

	/**
	 * Caches a row's views in the convertView tag, so getView looks them up only on first
	 * inflation.
	 */
	class ViewHolder {
		TextView username;
		TextView count;
		TextView msg;
		TextView msgtime;
		ImageView pic;
		ImageView sendflag;
	}
}
