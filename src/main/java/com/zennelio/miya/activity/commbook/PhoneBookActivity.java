/*
 * Shows the user's contact book and, when started with a message to forward, lets the user pick
 * who receives it. On creation it opens the per-user databases, loads recent chat partners from
 * the local friends table and requests the friend list from the server, merging both into one list
 * under header rows. Tapping a contact opens their profile, or, while forwarding, asks for
 * confirmation and either hands the chosen friend back to the chat screen or, for shared content
 * (message type 9), fetches the share body, stores and sends it. Group and fan screens, search and
 * add-friend are launched from here, and their results are routed back through onActivityResult.
 */
package com.zennelio.miya.activity.commbook;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.adapter.FriendsAdapter;
import com.zennelio.miya.activity.ChatDetailActivity;
import com.zennelio.miya.activity.ServiceActivity;
import com.zennelio.miya.activity.group.MyGroupAtivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.Discover_MyHome;
import com.zennelio.miya.activity.my.MyGroupFriendsActivity;
import com.zennelio.miya.bean.DataStructure;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.sqlite.dbmanger.FriendsDBManager;
import com.zennelio.miya.sqlite.dbmanger.MsgDBManager;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 我的通讯录
 * 
 */
public class PhoneBookActivity extends ServiceActivity implements OnClickListener {

	@ViewInject(R.id.header_layout2)
	private RelativeLayout header_layout2;// 我的群组

	@ViewInject(R.id.header_layout3)
	private RelativeLayout header_layout3;// 我的粉丝

	/**
	 * Loading dialog created and shown in initView; showPhoneBook and the share request callbacks
	 * cancel it once their result arrives.
	 */
	public Dialog dialog;
	
	// 搜索界面
	@ViewInject(R.id.search_layout)
	private RelativeLayout mSearchLayout;
	
	@ViewInject(R.id.parent_layout)
	private LinearLayout mParentLayout;
	
	@ViewInject(R.id.top_layout)
	private RelativeLayout mTopLayout;

	/**
	 * Flat list backing the adapter: header rows (miyaid "my"), recent chat partners, then server
	 * friends grouped by key. It is cleared and refilled in place, so the adapter keeps the same
	 * list instance.
	 */
	ArrayList<Friends> allListFriends;// 存储通讯录和跟我聊天的联系人
	private FriendsAdapter myadapter;
	private ListView fl_lv_listfriend;

	/**
	 * Local chat partners left after initData filters out rows with action active, daily or title,
	 * or phone "1".
	 */
	private ArrayList<Friends> mChatFriends = new ArrayList<Friends>();// 跟我聊天的

	private UserDBManager mUserDB;
	public MsgDBManager msgDBManager;// 消息的数据库方法对象
	private FriendsDBManager friendsDBManager;//通讯录的数据库对象
	public ImageView iv_im_addfriend;
	Users users;

	// 1 日记分享 2孕期提醒 3进阶分享 4求助分享
	String objid;
	/**
	 * Message being forwarded, read from the "msg" extra; null means the screen is a plain contact
	 * book, and most branches below switch on that.
	 */
	SendMsg msg;// 转发消息的内容

	private TextView iv_im_cancle;// 取消
	/**
	 * Set to 1 when the group screen is opened and 2 when the fan screen is opened for a type 9
	 * share, so the 7002 result can pick the matching statistics event.
	 */
	int type = 0;
	/**
	 * Refreshed by getNet just before each outgoing message is built.
	 */
	public boolean hasNet = false;// 是否有网络

	public int index1 = Integer.MAX_VALUE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ViewInjector.inject must run before initView, which uses the injected header layouts.
		// The three database managers and users must be set before initData, which reads
		// friendsDBManager and calls loadCommbook with users.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonebook_layout);
		ViewInjector.inject(this);
		initView();
		String curCode = getMyApplication().getUserDbName();

		mUserDB = getMyApplication().getDBManager(UserDBManager.class, curCode);
		users = mUserDB.getUser();

		friendsDBManager = getMyApplication().getDBManager(FriendsDBManager.class, curCode);

		msgDBManager = getMyApplication().getDBManager(MsgDBManager.class, curCode);// 消息数据库方法对象

		initService();

		initData();

		afterInitData();
	}

	/**
	 * 根据是否转发消息切换添加好友和取消按钮
	 * 
	 */
	protected void afterInitData() {
		// Switches the header button to match the mode: a cancel button while forwarding, the
		// add-friend button otherwise.
		onWindowFocusChanged(false);
		if (msg != null) {
			iv_im_addfriend.setVisibility(View.GONE);
			iv_im_cancle.setVisibility(View.VISIBLE);
		} else {
			iv_im_addfriend.setVisibility(View.VISIBLE);
			iv_im_cancle.setVisibility(View.GONE);
		}
	}
	
	@OnClick({R.id.cancel_bt})
	private void onSearch(View v)
	{
		// Does nothing while the list is empty, so the search screen always receives at least one
		// row.
		if(allListFriends!=null&&allListFriends.size()>0){
			TranslateAnimation sd;
		
			// The top bar's height is kept in y before the bar is hidden; the parent layout then
			// starts y pixels lower and slides to 0, so the list moves up into the freed space
			// instead of jumping.
			y = mTopLayout.getHeight();
			mTopLayout.setVisibility(View.GONE);
			sd = new TranslateAnimation(0, 0, y, 0);
			sd.setDuration(300);
			sd.setFillAfter(true);
			sd.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Search is started only after the slide finishes; it gets the full merged
					// list and the forwarded message, and its result returns under request code
					// 1100.
					Intent intent = new Intent(PhoneBookActivity.this,
							SearchFriendsActivity.class);
					intent.putExtra("friendsList", allListFriends);
					intent.putExtra("targetClassName", PhoneBookActivity.class.getName());
					intent.putExtra("msg", msg);
					startActivityForResult(intent, 1100);
					TransitionAnim.setAnim(
							R.anim.search_animation_in,
							R.anim.search_animation_out);
					
				}
			});
			mParentLayout.startAnimation(sd);
		}
	
	}
	/**
	 * 初始化数据
	 */
	private Void initData() {
		allListFriends = new ArrayList<Friends>();
		// The "msg" and "objid" extras must be read before loadCommbook, because later callbacks
		// use them to choose forwarding behaviour and statistics events.
		msg = (SendMsg) getIntent().getSerializableExtra("msg");
		objid = getIntent().getStringExtra("objid");
		try {
			// Falls back to the configured username as the owner id when no user row exists.
			String userId = (null == users) ? getMyApplication().getConfig().getUsername() : users.getMiyaid();

			List<Friends> friends = friendsDBManager.getFriends(userId, false);
			Iterator<Friends> it = friends.iterator();
			while (it.hasNext()) {
				Friends f = it.next();
				if ("active".equals(f.action)) {
					it.remove();
				}
				else if ("daily".equals(f.action)) {
					it.remove();
				}
				else if ("title".equals(f.action)) {
					it.remove();
				}

				else if ("1".equals(f.phone)) {
					it.remove();
				}
			}
			// Recent chats are stored before the remote request, so showPhoneBook can put them at
			// the top once the server replies.
			mChatFriends = (ArrayList<Friends>) friends;

			loadCommbook();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 1.通讯录联系人
	 * 
	 * @return
	 * @throws Exception
	 */
	final boolean showPhoneBook(Map<String, ?> map) throws Exception {
		// Rebuilds the list from scratch on every reply, so reloads from onResume do not duplicate
		// rows.
		allListFriends.clear();
		if (mChatFriends != null && mChatFriends.size() > 0) {
			Friends steps = new Friends();
			steps.miyaid = "my";// 标注是最近聊天
			steps.nickname = "最近聊天";
			allListFriends.add(steps);
			allListFriends.addAll(mChatFriends);
		}

		// Adds the single "我的好友" header only if at least one server group has members; the loop
		// stops at the first non-empty group.
		for (String key : map.keySet()) {
			if (((List<?>) map.get(key)).size() <= 0) {
				continue;
			}
			Friends steps = new Friends();
			steps.miyaid = "my";
			steps.nickname = "我的好友";
			allListFriends.add(steps);
			break;
		}
		// 按key排序
		Map<String, List<Friends>> treeMap = new TreeMap<>((Map<String, List<Friends>>) map);
		
		for (String key : treeMap.keySet()) {
			// 分组中有联系人才添加到通讯录
			
			List<Friends> value = treeMap.get(key);
			if (value.size() <= 0) {
				continue;
			}

			for (Friends friends : value) {
				allListFriends.add(friends);
			}
		}
		/**
		 * 设置列表中的数据
		 */
		if (allListFriends != null && (allListFriends.size() > 0 || myadapter != null)) {
			// The item listener and adapter are attached once; later calls only call
			// notifyDataSetChanged on the shared list.
			if (myadapter == null) {
				// 第一次显示
				fl_lv_listfriend.setOnItemClickListener(new myItemClickListener());
				myadapter = new FriendsAdapter(PhoneBookActivity.this, allListFriends, fl_lv_listfriend);
				fl_lv_listfriend.setAdapter(myadapter);
			}
			myadapter.notifyDataSetChanged();
		}
		try {
			// Closing the loading dialog is wrapped in a try so a dialog whose window is gone does
			// not stop the method from returning true.
			if (dialog.isShowing()) {
				dialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;

	}

	/**
	 * 加载通讯录
	 * 
	 */
	private void loadCommbook() {

		// Posts the owner's miyaid to the friends endpoint; the reply is parsed into a map from
		// group key to Friends and passed to showPhoneBook on success. Without a network a toast
		// is shown and the list keeps its local rows.
		RequestCallback callback = new RequestCallback(PhoneBookActivity.this, users.getMiyaid()) {


			@Override
			protected void processFailed(boolean noNet) {
				if (noNet) {
					toastNoNet();
				}
			}
			@Override
			protected boolean processResult(String content) throws Exception {
				return processTask(content);
			}

			@Override
			protected Object toObject(String result) {
				return JsonMapper.mapFromJsonString(result, String.class, Friends.class);
			}
			
			@Override
			protected void processObject(Object object) throws Exception {
				showPhoneBook((Map<String, ?>) object);
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", users.getMiyaid());

				Log.i("我的好友 通讯录--------->", ServerConfig.BASE_URL + "front/commbook/myfriends.htm" + params.toString());
			}
		};
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/commbook/myfriends.htm", callback, false);
	}

	// 提示是否确认转发
	private void showrefDialog(final Friends friends) {
		// Confirmation dialog for forwarding; only the confirm button acts, calling toTransmit
		// with the tapped friend.
		BaseDialog dialog = new BaseDialog(this) {

			@Override
			public void setdismiss() {

			}

			@Override
			public void setconfirm() {
				toTransmit(friends);

			}

			@Override
			public void setcancle() {
				this.dismissDialog();

			}
		};

		dialog.setTitle("消息提示");
		dialog.setContent("确定发送给：" + friends.nickname + "？");

		dialog.showDialog();
	}
	

	/**
	 * 通讯录 首页面 列表点击事件
	 * 
	 */
	class myItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows whose miyaid is "my" are headers and ignore taps; rows with an empty miyaid are
			// treated as contacts.
			if (TextUtils.isEmpty(allListFriends.get(position).miyaid) || !allListFriends.get(position).miyaid.equals("my")) {
				// While forwarding, a tap asks for confirmation instead of opening the contact's
				// profile.
				if (msg != null) {
					if (position < allListFriends.size()) {
						Friends friends = allListFriends.get(position);
						showrefDialog(friends);
					}

				} else {
					if (position < allListFriends.size()) {
						// Outside forwarding, opens the contact's home page with their id and the
						// "other" flag.
						Intent intent = new Intent(PhoneBookActivity.this,
								Discover_MyHome.class);
						TransitionAnim.setAnim(R.anim.push_right_in,
								R.anim.push_left_out);
						intent.putExtra("miyaId",
								allListFriends.get(position).miyaid);// 用户id
						intent.putExtra("flag", "other");
						startActivity(intent);
					}
				}
			}
		}

	}

	private void initView() {
		iv_im_cancle = (TextView) findViewById(R.id.iv_im_cancle);// 取消按钮
		fl_lv_listfriend = (ListView) findViewById(R.id.fl_lv_listfriend);// 联系人列表
		iv_im_addfriend = (ImageView) findViewById(R.id.iv_im_addfriend);// 添加好友按钮
		iv_im_addfriend.setOnClickListener(this);

		header_layout2.setOnClickListener(this);
		header_layout3.setOnClickListener(this);
		iv_im_cancle.setOnClickListener(this);
		// 显示加载对话框
		dialog = DialogHelper.showCancelableDialog(getApplicationContext(), this, true);
		try {
			if (!dialog.isShowing())
				dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 添加联系人
	 * 
	 * @param v
	 *            点击方法
	 */
	@SuppressWarnings("unused")
	public void addContact(View v) {
		// Starts the add-friend screen without the targetClassName extra that the header button's
		// path in onClick adds.
		Intent intent = new Intent(this, AddFriendsActivity.class);
		TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
		startActivity(intent);
	}

	@Override
	public void back(View v) {
		// While forwarding, 返回 hands back to the chat screen as the back key does.
		if (msg != null) {
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
		} else {
			super.back(v);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While forwarding, Back returns RESULT_OK with no friend extra, so the caller gets a
		// result but no recipient. Outside forwarding it returns false; any other key returns
		// true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (msg != null) {
				Intent intent2 = new Intent(PhoneBookActivity.this, ChatDetailActivity.class);
				setResult(RESULT_OK, intent2);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				return true;
			}
			return false;

		}
		return true;
	}

	@Override
	public void onClick(View v) {
		final Intent intent;
		switch (v.getId()) {
		case R.id.iv_im_addfriend:// 添加联系人
			intent = new Intent(this, AddFriendsActivity.class);
			intent.putExtra("targetClassName", PhoneBookActivity.class.getName());
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			startActivity(intent);
			break;
		case R.id.iv_im_cancle:// 转发聊天时取消
			// Cancelling a forward returns RESULT_OK with only targetClassName, telling the chat
			// screen no recipient was picked.
			Intent intent1 = new Intent(PhoneBookActivity.this, ChatDetailActivity.class);
			intent1.putExtra("targetClassName", PhoneBookActivity.class.getName());
			setResult(RESULT_OK, intent1);
			
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			
			break;

		case R.id.header_layout2:
			intent = new Intent(PhoneBookActivity.this, MyGroupAtivity.class);
			intent.putExtra("targetClassName", PhoneBookActivity.class.getName());
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);

			// While forwarding, the group screen is started for a result: 7002 for type 9 shared
			// content, which this screen sends itself, and 7001 otherwise, where the picked group
			// is passed back to the chat screen.
			if (msg != null) {
				intent.putExtra("msg", msg);
				if (9 == msg.type) {
					type = 1;
					startActivityForResult(intent, 7002);
				} else {
					
					startActivityForResult(intent, 7001);
				}
			} else {

				startActivity(intent);
			}
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.header_layout3:

			// The fan list reuses the generic group-friends screen, configured by URL, title and
			// the fans flag; the request codes follow the same 7001/7002 split as groups.
			String paramContent = "front/commbook/fans.htm";
			String url = ServerConfig.BASE_URL + paramContent;
			intent = new Intent(getApplicationContext(), MyGroupFriendsActivity.class);
			intent.putExtra("targetClassName", PhoneBookActivity.class.getName());
			intent.putExtra("url", url);
			intent.putExtra("title", "我的粉丝");

			intent.putExtra("fans", true);
			if (msg != null) {// 发私信和转发
				intent.putExtra("msg", msg);
				if (9 == msg.type) {
					type = 2;
					startActivityForResult(intent, 7002);
				} else {
					startActivityForResult(intent, 7001);
				}
			} else {
				startActivity(intent);
			}
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);

			break;

		default:
			break;

		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloads only when another screen set the application-wide commbookChanged flag; the flag
		// is cleared first so each change triggers one reload.
		if (getMyApplication().commbookChanged) {
			getMyApplication().commbookChanged = false;
			loadCommbook();
		}

	}
	float y;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		switch (requestCode) {
		case 1100://搜索通讯录返回
			
			// A non-null result carries the contact chosen in search; it and the message are
			// passed back to the chat screen and this screen closes.
			if(null != data){
				// 传送到聊天界面 
				Friends sphn = (Friends) data.getSerializableExtra("friend");
				
				if(null != sphn){
					
					SendMsg msg = (SendMsg) data.getSerializableExtra("msg");
					
					Intent intent = new Intent(PhoneBookActivity.this, ChatDetailActivity.class);
					intent.putExtra("friend", sphn);
					intent.putExtra("msg", msg);

					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				}
				
			} else{
				
				// 搜索取消，恢复顶部布局
				mTopLayout.setVisibility(View.VISIBLE);

				int height = mTopLayout.getHeight();
				TranslateAnimation sd = new TranslateAnimation(0, 0, -height, 0);
				sd.setDuration(300);
				sd.setFillAfter(true);
				mParentLayout.startAnimation(sd);				
			}
			break;

		case 7001:// 点击 转发条目 发起聊天

			// Relays the friend and message picked on the group or fan screen to this screen's
			// caller unchanged.
			if (data != null) {

				Friends sphn = (Friends) data.getSerializableExtra("friend");


				SendMsg msg = (SendMsg) data.getSerializableExtra("msg");

				Intent intent = new Intent(PhoneBookActivity.this, ChatDetailActivity.class);

				intent.putExtra("friend", sphn);
				intent.putExtra("msg", msg);

				setResult(RESULT_OK, intent); 

				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

			}

			break;
		case 7002:// 点击 分享内容的转发条目 发送消息

			if (data != null) {
				// objid "1" is a diary share, whose event also depends on type (1 group, 2 fans);
				// "2", "3" and "4" each log one event.
				if (!TextUtils.isEmpty(objid) && "1".equals(objid)) {
					switch (type) {
					case 1:
						StatService.onEvent(getApplicationContext(), "DIARY_SHARE_GROUP", "日刊转发给群组", 1);

						break;
					case 2:
						StatService.onEvent(getApplicationContext(), "DIARY_SHARE_FANS", "日刊转发粉丝", 1);

						break;
					case 3:
						StatService.onEvent(getApplicationContext(), "DIARY_SHARE_CHAT", "日刊最近聊天", 1);

						break;
					default:
						break;
					}
					
				} else if (!TextUtils.isEmpty(objid) && "2".equals(objid)) {
					StatService.onEvent(getApplicationContext(), "REMIND_SHARE", "孕期提醒转发", 1);

				} else if (!TextUtils.isEmpty(objid) && "3".equals(objid)) {
					StatService.onEvent(getApplicationContext(), "STEP_SHARE", "进阶转发", 1);

				} else if (!TextUtils.isEmpty(objid) && "4".equals(objid)) {
					StatService.onEvent(getApplicationContext(), "HELP_SHARE", "求助转发", 1);
				}
				Friends sphn = (Friends) data.getSerializableExtra("friend");

				SendMsg msg = (SendMsg) data.getSerializableExtra("msg");
				// Type 9 shares picked from groups or fans are sent here rather than by the chat
				// screen, then this screen closes.
				sendMsg(sphn, msg);

				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * 转发信息
	 * 
	 * @param friends
	 */
	final void toTransmit(Friends friends) {
		// Shared content (type 9) holds a JSON description in msg.text; the full body must be
		// fetched first, so the loading dialog is reopened and sendshare finishes the job.
		if (9 == msg.type) {
			try {
				if (!dialog.isShowing()) {
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 请求分享内容后再发送
			sendshare(friends, msg.text);

		} else {
			// Contacts with no action are treated as private chats ("msg"); the friend is stamped
			// with the message text, type, time and owner id before being passed back to the chat
			// screen to send.
			if (TextUtils.isEmpty(friends.action)) {
				friends.action = "msg";
			}
			friends.msgtext = msg.text;
			friends.msgtype = String.valueOf(msg.type);
			friends.msgtime = String.valueOf(msg.time);

			friends.usermiyaid = users.getMiyaid();

			friends.flag = "yes";
			if (!TextUtils.isEmpty(friends.action)) {
				if ("gmsg".equals(friends.action)) {

				}
			}
			Intent intent = new Intent(PhoneBookActivity.this, ChatDetailActivity.class);
			intent.putExtra("friend", friends);
			intent.putExtra("msg", msg);

			setResult(RESULT_OK, intent); 

			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

			Toast.makeText(getApplicationContext(), "转发成功", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 请求分享内容并转发
	 * 
	 * @param friends
	 * @param textJson
	 * 
	 */
	public void sendshare(final Friends friends, final String textJson) {
		// msg.text is decoded into a DataStructure and its url, content, pic, title and type are
		// posted with the owner's miyaid. A non-empty reply replaces msg.text and is sent to the
		// friend; an empty reply closes the screen with a failure toast. The dialog is cancelled
		// on success and on failure.
		String url = ServerConfig.BASE_URL + "front/imagetext/newjosnstr.htm";

		HttpUtil.loadRemote(url, new RequestCallback(getApplicationContext(), false) {

			@Override
			protected boolean processResult(String content) throws Exception {

				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(content)) {
					// The server's reply overwrites the JSON description in the shared msg field,
					// so the stored and sent text is the fetched body.
					msg.text = content;
					
					if (TextUtils.isEmpty(friends.action)) {
						friends.action = "msg";
					}else{
						friends.action = friends.action;
					}
					friends.msgtext = msg.text;
					friends.msgtype = String.valueOf(msg.type);
					friends.msgtime = String.valueOf(msg.time);

					friends.usermiyaid = users.getMiyaid();

					friends.flag ="yes"; 
					if (!TextUtils.isEmpty(friends.action)) {
						if ("gmsg".equals(friends.action)){
								friends.groupid = friends.groupid;
								friends.nickname = friends.nickname;
								friends.pic = friends.pic;
						}
					}
					
					if (9 == msg.type) {
						sendMsg(friends, msg);

					}

					finish();
					// Each objid value logs its own statistics event; for diary shares this path
					// always logs the recent-chat event.
					if (!TextUtils.isEmpty(objid) && "1".equals(objid)) {// 日记分享
						StatService.onEvent(getApplicationContext(), "DIARY_SHARE_CHAT", "日刊最近聊天", 1);
					} else if (!TextUtils.isEmpty(objid) && "2".equals(objid)) {// 孕期提醒
						StatService.onEvent(getApplicationContext(), "REMIND_SHARE", "孕期提醒转发", 1);
					} else if (!TextUtils.isEmpty(objid) && "3".equals(objid)) {// 进阶分享
						StatService.onEvent(getApplicationContext(), "STEP_SHARE", "进阶转发", 1);
					} else if (!TextUtils.isEmpty(objid) && "4".equals(objid)) {// 求助分享
						StatService.onEvent(getApplicationContext(), "HELP_SHARE", "求助转发", 1);
					}

					overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
					Toast.makeText(getApplicationContext(), "转发成功", Toast.LENGTH_SHORT).show();

				} else {
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
					Toast.makeText(getApplicationContext(), "转发失败", Toast.LENGTH_SHORT).show();
				}
				return true;
			}

			@Override
			protected void processFailed(boolean noNet) {
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (noNet) {
					toastNoNet();
				}
			}

			@Override
			protected void initParams(Map<String, Object> params) {

				DataStructure ds = JsonMapper.fromJsonString(textJson, DataStructure.class);

				if (null != ds) {
					params.put("miyaid", users.getMiyaid());
					params.put("url", ds.url);
					params.put("content", ds.content);
					params.put("pic", ds.pic);
					params.put("title", ds.title);
					params.put("type", ds.type);
				}
			}
		}, false);
	}

	/**
	 * 向 friends 发送转发消息 msg
	 */
	final void sendMsg(Friends friends, SendMsg msg) {

		// A null friend sends nothing. Otherwise a new outgoing message is built from the friend's
		// action and msg.text and handed to sendtextmsg.
		if (friends != null) {

			String action = friends.action;
			String content = msg.text;
			int type = msg.type;

			/* 发送消息 */

			SendMsg msg1 = getSendmsg(friends, content, type, action);
			sendtextmsg(msg1, friends);

		}

	}

	/**
	 * 发送文本信息
	 * 
	 * @param msg1
	 * @param friends
	 */
	public void sendtextmsg(SendMsg msg1, Friends friends) {
		// A message that already has an id is not inserted again; a new one is sent only if the
		// insert returns a positive row id. After sending, the recipient is recorded as a
		// conversation and a "share_msg" broadcast tells other screens.
		if (msg1.id != null || msgDBManager.insertmsg(msg1).intValue() > 0) { // 添加数据到数据库

			getMessageService().send(msg1);// 发送数据

			insertfriend(friends);
			Intent intent = new Intent("share_msg");
			intent.putExtra("action", msg1.action);
			intent.putExtra("friend", friends);
			sendBroadcast(intent);// 广播分享消息已发送
		}

	}

	/**
	 * 添加对话联系人
	 */
	private void insertfriend(Friends friends) {

		// Action "msg" marks a private contact; any other action, such as "gmsg", is recorded as a
		// group by passing true.
		if (!TextUtils.isEmpty(friends.action) && "msg".equals(friends.action)) {
			friendsDBManager.checkUserOrGroup(friends, users.getMiyaid(), false);

		} else {
			friendsDBManager.checkUserOrGroup(friends, users.getMiyaid(), true);
		}

	}

	/**
	 * 这里 返回要发送的消息对象
	 * 
	 * @param content
	 *            消息内容
	 * @param action
	 *            消息动作类型
	 * @return
	 */
	private SendMsg getSendmsg(Friends to, String content, int type, String action) {
		getNet();
		SendMsg sendmsg = new SendMsg();// 发送消息的实体类
		// sendflag is "2" when a network is up and "3" when offline, as read by getNet just above.
		sendmsg.sendflag = hasNet ? "2" : "3";
		sendmsg.action = action;
		sendmsg.fromid = users.getMiyaid();
		sendmsg.text = content;

		// Outgoing messages from this screen are always marked type 9, the shared-content type
		// checked in toTransmit and onClick.
		sendmsg.type = 9;
		sendmsg.userid = users.getMiyaid();
		sendmsg.time = System.currentTimeMillis();
		// Private messages address the friend's miyaid in toid and sid; any other action addresses
		// the group id in toid and gid.
		if (action.equals("msg")) {// 私信
			sendmsg.toid = to.miyaid;
			sendmsg.sid = to.miyaid;
		} else {// 群组消息
			sendmsg.toid = to.groupid;
			sendmsg.gid = to.groupid;
		}

		return sendmsg;
	}

	/**
	 * 获取网络连接
	 */
	private void getNet() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean wifiConnected = wifi != null && wifi.isConnected();

		NetworkInfo mobile = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// hasNet is true if the mobile network is connected, otherwise it follows the Wi-Fi state;
		// with both absent it is false.
		hasNet = (mobile != null && mobile.isConnected()) ? true : wifiConnected;
	}

	@Override
	protected void onDestroy() {
		// Views are uninjected before the superclass tears the activity down.
		ViewInjector.uninject(this);
		super.onDestroy();
	}
	
	
}
