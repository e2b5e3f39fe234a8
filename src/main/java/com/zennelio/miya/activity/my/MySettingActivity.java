/*
 * Builds the "my" screen. It shows the cached user's nickname, signature and avatar from the local
 * user database, plus three values from the server: the gold count, the total number of groups and
 * the title level. onCreate injects the annotated views, takes Config and the ImageLoader from the
 * application, then runs init, which wires the clicks and loads the cached user and group count.
 * onResume fetches gold and title again each time the screen returns. Every click handler shares
 * one 1-second debounce timestamp. A per-day preference decides whether the earn-rice badge shows.
 */
package com.zennelio.miya.activity.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.group.MyGroupAtivity;
import com.zennelio.miya.activity.login.RegPhoneActivity;
import com.zennelio.miya.activity.login.UpdatePhoneActivity;
import com.zennelio.miya.activity.mama.MamaQuanHomeActivity;
import com.zennelio.miya.activity.mi.AddressMangerList;
import com.zennelio.miya.activity.mi.ContactUsActivity;
import com.zennelio.miya.activity.mi.MyMiActivtiy;
import com.zennelio.miya.activity.mi.MyorderFormActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.mi.SignActivity;
import com.zennelio.miya.bean.GroupUsers;
import com.zennelio.miya.bean.Grade;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.Broadcast;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.RedPoint;
import com.zennelio.miya.uitls.pojo.ViewInjector;
import com.zennelio.miya.uitls.time.DateUtil;
import com.zennelio.miya.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的设置
 */
public class MySettingActivity extends CommonActivity implements View.OnClickListener {
	/* 头部控件 */
	public ImageView back = null;
	/* 我的主页 */
	private RelativeLayout myhome;
	/* 我的群组 */
	private RelativeLayout mygroup;
	/* 我的设置 */
	private RelativeLayout mysetting = null;
	/* 我的收藏 */
	@ViewInject(R.id.my_collect_layout)
	private RelativeLayout mycollect = null;
	/** 我的好友按钮 */
	@ViewInject(R.id.my_friend_layout)
	private RelativeLayout my_friend = null;
	
	/*我的米*/
	@ViewInject(R.id.sign_in)
	private TextView misignin = null;
	/** 是否有未读消息的红点 */
	@ViewInject(R.id.sigredpoint_state)
	@RedPoint("sign")
	private View sigredpoint = null;
	/** 填写邀请人 */
	@ViewInject(R.id.inviate_layout)
	private RelativeLayout mInviateLayout = null;
	/**
	 * Shows the gold count that queryUserInfo sets.
	 */
	@ViewInject(R.id.mibi_text)
	TextView mMibiText = null;
	/*我的群组数量*/
	@ViewInject(R.id.group_num)
    TextView mGroupNum=null;
	/** 当前用户 */
	private Users users = null;
	/** 昵称 */
	@ViewInject(R.id.nick_name)
	private TextView mNickName = null;
	/* 称号 */
	@ViewInject(R.id.title_text)
	TextView mTitle = null;
	/** 签名 */
	@ViewInject(R.id.signature)
	private TextView mSignature = null;
	/** 用户头像 */
	@ViewInject(R.id.my_class_icon_imageview)
	private ImageView mUserHeader = null;

	/**
	 * Set in init from the application's user database name; setUserData and onPhoneEdit read the
	 * cached user through it.
	 */
	private UserDBManager mUserDB = null;
	

	private long currentTime = 0;

	/* Application中的用户信息和配置信息 */
	ApplicationUtil applicationUtil;

	/**
	 * The handler replaces it when an "updateuser" broadcast arrives, so later requests use the
	 * fresh username.
	 */
	Config config;

	/**
	 * Taken from the application in onCreate and used for both avatar loads.
	 */
	private ImageLoader imageLoader;

	/**
	 * Registered in init and unregistered in onDestroy.
	 */
	private MyBroadcastReceiver broadcastReceiver;

	/**
	 * 通过Broadcast接收数据
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {

		/**
		 * Does no work itself; it only posts a message so the refresh runs in handleMessage.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// The value 1 is matched by the literal case 1 in the handler.
			handler.sendEmptyMessage(MSG_WHAT_UPDATE_USER);

		}
	}
	/**
	 * Must stay equal to the literal case 1 in handleMessage, which does not read this field.
	 */
	private final int MSG_WHAT_UPDATE_USER = 1;
    /**
     * Earn-rice badge. init sets its visibility, toSign hides it, and toStore reads it.
     */
    private View mMyMiIcon=null;
	/**
	 * Opened in init under the "isfirst" name; only the "MY_MI_ICON" key is read or written here.
	 */
	SharedPreferences settingconfig = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters. The annotated fields stay null until ViewInjector.inject runs, and init
		// calls setOnClickListener on several of them, so inject must come first.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dis_mysetting);
		ViewInjector.inject(this);
		applicationUtil = (ApplicationUtil) getApplication();
		// config and imageLoader must be set before init, because setUserData and the badge check
		// use them.
		config = applicationUtil.getConfig();
		imageLoader = ((ApplicationUtil) ApplicationUtil.getApplication()).getImageLoader();

		init();
	}

	/**
	 * 控件初始化
	 */
	private void init() {
		// Must be opened before the badge check at the end of init.
		settingconfig = this.getSharedPreferences("isfirst", MODE_PRIVATE);
		// 我的主页点击区域
		myhome = (RelativeLayout) findViewById(R.id.my_home_layout);
		myhome.setOnClickListener(this);
		// 我的群组点击区域
		mygroup = (RelativeLayout) findViewById(R.id.my_group_layout);
		mygroup.setOnClickListener(this);
		// 我的设置
		mysetting = (RelativeLayout) findViewById(R.id.my_setting_layout);
		mysetting.setOnClickListener(this);

		mMyMiIcon = findViewById(R.id.my_mi_icon);
		back = (ImageView) findViewById(R.id.image_id);
		back.setOnClickListener(this);
		// mycollect, my_friend and mInviateLayout come from @ViewInject, so they are non-null only
		// because onCreate injected them before calling init.
		mycollect.setOnClickListener(this);
		// 我的好友点击事件
		my_friend.setOnClickListener(this);
		mInviateLayout.setOnClickListener(this);
		// 注册广播
		broadcastReceiver = new MyBroadcastReceiver();
		// Relies on broadcastReceiver being created on the line above; a null receiver cannot be
		// registered.
		registerBoradcastReceiver();
		String dbName = getMyApplication().getUserDbName();
		// The database manager must exist before setUserData reads the user from it.
		mUserDB = getMyApplication().getDbManager(UserDBManager.class, dbName);
		setUserData();
		// Loads the group count once here; onGetGroup loads it again when a group change is
		// broadcast.
		getmygroup();
		try {
			// The stored value is the username, "&" and the day in yyyy-MM-dd form. If user abc
			// opened the earn page earlier today, the value equals "abc&" plus today's date and
			// the badge stays hidden. A new day or another username makes the strings differ, so
			// the badge shows again.
			String date = settingconfig.getString("MY_MI_ICON", "");
			String dateNow = new SimpleDateFormat("yyyy-MM-dd").format(DateUtil.toDate(System.currentTimeMillis()));

			if ((config.getUsername() + "&" + dateNow).equals(date)) {
				mMyMiIcon.setVisibility(View.GONE);
			} else {
				mMyMiIcon.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			// If formatting or the preference read throws, the badge keeps the visibility set in
			// the layout.
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {

		super.onResume();
		// Runs on every resume, so gold and title update after returning from screens that may
		// change them; it uses whatever username config holds at that moment.
		queryUserInfo(config.getUsername());
		gettitle();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

	/**
	 * 设置当前用户数据
	 */
	private void setUserData() {
		// If the database has no user, nothing is set and the layout texts stay as they are.
		users = mUserDB.getUser();
		if (users != null) {
			mNickName.setText(users.getNickname());
			// An empty signature and the literal text "null" are both shown as the not-set
			// message.
			if (!TextUtils.isEmpty(users.getSignature()) && !"null".equals(users.getSignature())) {
				mSignature.setText(users.getSignature());
			} else {
				mSignature.setText("暂未设置签名");
			}
			String pic = users.getPic();
			// Falls back to the config picture only when the stored one is null; an empty string
			// is passed to the loader unchanged.
			if (pic == null) {
				pic = config.getPic();
			}
			// user_pic is the placeholder shown while the image loads or if it fails.
			imageLoader.displayImage(pic, mUserHeader, ImageLoaderUtils.buildDisplayOptions(R.drawable.user_pic));
		}
	}

	/**
	 * 更新用户
	 */
	@Broadcast("updateuser")
	private void onUpdateUser() {
		// Refreshes only when a user was already loaded and its id matches the current username;
		// if no user was loaded at startup, this broadcast does nothing.
		if (users != null) {
			if (users.getMiyaid().equals(config.getUsername())) {
				setUserData();
			}
		}
	}

	/**
	 * 更新用户头像
	 * 
	 * @param intent
	 */
	@Broadcast("updateuserpic")
	private void onUpdateUserPic(Intent intent) {
		if (users != null) {
			if (users.getMiyaid().equals(config.getUsername())) {
				// Uses the picture from the broadcast's "pic" extra directly, without reading the
				// database.
				String pic = intent.getStringExtra("pic");
				imageLoader.displayImage(pic, mUserHeader, ImageLoaderUtils.buildDisplayOptions(R.drawable.user_pic));
			}
		}
	}

	/* 查询当前用户米币 */
	private void queryUserInfo(final String miyaId) {
		// Posts miyaid and reads the integer "gold" field from the JSON reply into mMibiText.
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/user/gold.htm", new RequestCallback(this, false) {

			@Override
			protected void processFailed(boolean isLoadConfig) {
				// Shows the no-network toast only when the callback reports true.
				if (isLoadConfig) {
					toastNoNet();
				}
			}

			@Override
			protected boolean processResult(String jsonMsg) throws Exception {
				JSONObject obj = new JSONObject(jsonMsg);
				int gold = obj.getInt("gold");
				mMibiText.setText(String.valueOf(gold));
				return false;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaId);
			}

		}, true);
	}

	// 获取用户群
	private void getmygroup() {
		// The second constructor argument is the request path joined to the current username.
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/group/mygroups.htm",
				new RequestCallback(MySettingActivity.this, "front/group/mygroups.htm"+config.getUsername()) {

					@Override
					protected boolean processResult(String jsonMsg) throws Exception {
						JSONObject jsonTmp = new JSONObject(jsonMsg);
						// Both the "myadd" and "myc" keys must be present; getString throws if
						// either is missing.
						List<GroupUsers> joinGroups = JsonMapper.listFromJson(jsonTmp.getString("myadd"),GroupUsers.class);
						List<GroupUsers> mycreate = JsonMapper.listFromJson(jsonTmp.getString("myc"),GroupUsers.class);
					    // Shows joined plus created groups; for example, 3 joined and 1 created
					    // shows 4.
					    mGroupNum.setText(String.valueOf(joinGroups.size()+mycreate.size()));
					   return true;
					}

					// Failures are ignored, so the count keeps its previous text.
					@Override
					protected void processFailed(boolean isLoadConfig) {

					}

					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", config.getUsername());

					}
				}, false);
	}

	
	/*Getmytitle*/
	private void gettitle() {
		String url = ServerConfig.BASE_URL + "front/user/titles.htm";
		HttpUtil.loadRemote(url, new RequestCallback(this, true) {
			@SuppressWarnings("unchecked")
			@Override
			protected boolean processResult(String jsonMsg) throws Exception {
				// The reply is parsed as a JSON list of Grade objects.
				ArrayList<Grade> grades = (ArrayList<Grade>) JsonMapper.listFromJson(jsonMsg, Grade.class);
				// Only the first entry's level is shown, so this relies on the list having at
				// least one entry.
				int level=(grades.get(0).level);
				mTitle.setText(String.valueOf(level));
				return true;
			}
			
			@Override
			protected void processFailed(boolean isload) {
				if (isload) {
					super.toastNoNet();
				}
			}
			
			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", config.getUsername());
			}
			
		},false);
	}
	/**
	 * 收到的群组更新消息的通知
	 */
	@Broadcast("groupuserchange")
	private void onGetGroup() {
		// Fetches the group count again so the number matches after a membership change.
		getmygroup();
	}

	

	@Override
	public void onClick(View v) {
		// Strict greater-than: clicks at 0 ms and 600 ms keep only the first, while a click at
		// 1200 ms is accepted. A gap of exactly 1000 ms is also dropped.
		if (System.currentTimeMillis() - currentTime > 1000) {
			currentTime = System.currentTimeMillis();

			switch (v.getId()) {
			case R.id.image_id:
				// Delegates to back in CommonActivity with no view.
				back(null);
				break;
			/* 我的主页 */
			case R.id.my_home_layout:
				// Each row sends the same event to both analytics services before navigating.
				StatService.onEvent(getApplicationContext(), "HEADER", "我的-个人头像", 1);
				TCAgent.onEvent(this, "HEADER", "我的-个人头像");
				Intent intent = new Intent(MySettingActivity.this, Discover_MyHome.class);
				// The home screen gets the "my" flag and the current username; every destination
				// also receives this class name as targetClassName.
				intent.putExtra("flag", "my");
				intent.putExtra("miyaId", config.getUsername());
				intent.putExtra("targetClassName", MySettingActivity.class.getName());
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
				break;
			/* 我的群组 */
			case R.id.my_group_layout:
				StatService.onEvent(getApplicationContext(), "MY_GROUP", "我的-我的群组", 1);
				TCAgent.onEvent(this, "MY_GROUP", "我的-我的群组");
				Intent intent1 = new Intent(MySettingActivity.this, MyGroupAtivity.class);
				intent1.putExtra("targetClassName", MySettingActivity.class.getName());
				intent1.putExtra("miyaid", config.getUsername());
				startActivity(intent1);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
				break;
			case R.id.my_friend_layout:
				StatService.onEvent(getApplicationContext(), "MY_FRIENDS", "我的-我的好友", 1);
				// The friends screen receives the follower endpoint and title as extras instead of
				// fixed values.
				String url = ServerConfig.BASE_URL + "front/commbook/myfollower.htm";
				Intent intent5 = new Intent(getApplicationContext(), MyFriendsActivity.class);
				intent5.putExtra("targetClassName", MySettingActivity.class.getName());
				intent5.putExtra("url", url);
				intent5.putExtra("title", "我的好友");
				startActivity(intent5);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;
			/* 填写邀请人 */
			case R.id.inviate_layout:
				StatService.onEvent(getApplicationContext(), "INPUT_INVITE", "我的-填写邀请人", 1);
				TCAgent.onEvent(this, "INPUT_INVITE", "我的-填写邀请人");
				Intent inviateIntent = new Intent(getApplicationContext(), WriteInviteActivity.class);
				inviateIntent.putExtra("targetClassName", MySettingActivity.class.getName());
				startActivity(inviateIntent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;

			/* 我的收藏 */
			case R.id.my_collect_layout:
				StatService.onEvent(getApplicationContext(), "MY_COLLECT", "我的-我的收藏", 1);
				TCAgent.onEvent(this, "MY_COLLECT", "我的-我的收藏");
				Intent collect = new Intent(MySettingActivity.this, MyCollectActivity.class);
				collect.putExtra("targetClassName", MySettingActivity.class.getName());
				startActivity(collect);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
				break;
			/* 系统设置 */
			case R.id.my_setting_layout:
				StatService.onEvent(getApplicationContext(), "SYSTEM_SET", "我的-系统设置", 1);
				TCAgent.onEvent(this, "SYSTEM_SET", "我的-系统设置");
				Intent sysIntent = new Intent(MySettingActivity.this, SystemSetingActivity.class);
				sysIntent.putExtra("targetClassName", MySettingActivity.class.getName());
				startActivity(sysIntent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
				break;

			default:
				break;
			}
		}
	}
	

	/**
	 * 个人手机编辑
	 * 
	 * @param v
	 */
	@OnClick(R.id.phonenum_layout)
	private void onPhoneEdit(View v) {
		if (System.currentTimeMillis() - currentTime > 1000) {
			currentTime = System.currentTimeMillis();
			// Reads the user from the database again instead of using the field, so a phone number
			// saved since the screen opened is seen.
			users = mUserDB.getUser();
			/* 个人信息编辑 */
			if (users != null && !TextUtils.isEmpty(users.getPhone())) {
				Intent reg = new Intent(MySettingActivity.this, UpdatePhoneActivity.class);
				reg.putExtra("user", users);
				reg.putExtra("targetClassName", MySettingActivity.class.getName());
				startActivity(reg);
			} else {
				Intent reg = new Intent(MySettingActivity.this, RegPhoneActivity.class);
				reg.putExtra("user", users);
				reg.putExtra("type", 1);
				reg.putExtra("targetClassName", MySettingActivity.class.getName());
				startActivity(reg);
			}
		}

	}

	/* 我的订单 */
	@OnClick(R.id.myorder_form_layout)
	private void myorderform(View v) {
		if (System.currentTimeMillis() - currentTime > 1000) {
			currentTime = System.currentTimeMillis();
			StatService.onEvent(getApplicationContext(), "MY_ORDER", "我的-我的订单", 1);
			TCAgent.onEvent(this, "MY_ORDER", "我的-我的订单");
			Intent intent = new Intent(MySettingActivity.this, MyorderFormActivity.class);
			intent.putExtra("targetClassName", MySettingActivity.class.getName());
			intent.putExtra("miyaid", config.getUsername());
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}

	}

	/* 地址管理 */
	@OnClick(R.id.address_manger_layout)
	private void address_manger(View v) {
		if (System.currentTimeMillis() - currentTime > 1000) {
			currentTime = System.currentTimeMillis();
			StatService.onEvent(getApplicationContext(), "MY_ADDRESS", "我的-地址管理", 1);
			TCAgent.onEvent(this, "MY_ADDRESS", "我的-地址管理");
			Intent intent = new Intent(MySettingActivity.this, AddressMangerList.class);
			intent.putExtra("targetClassName", MySettingActivity.class.getName());
			intent.putExtra("miyaid", config.getUsername());
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}

	/* 联系我们 */
	@OnClick(R.id.call_us_layout)
	private void call_us(View v) {
		if (System.currentTimeMillis() - currentTime > 1000) {
			currentTime = System.currentTimeMillis();
			StatService.onEvent(getApplicationContext(), "CONNECT_CUSTOM", "我的-联系客服", 1);
			TCAgent.onEvent(this, "CONNECT_CUSTOM", "我的-联系客服");
			Intent intent = new Intent(MySettingActivity.this, ContactUsActivity.class);
			intent.putExtra("targetClassName", MySettingActivity.class.getName());
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}

	/**
	 * 赚米活动
	 * 
	 * @param view
	 */
	@OnClick(R.id.my_mi_layout)
	private void toSign(View view) {
		if (System.currentTimeMillis() - currentTime > 1000) {
			currentTime = System.currentTimeMillis();
			StatService.onEvent(this, "MIBI", "mibi", 1);
			// Guests are detected by a name that starts with "游客"; toStore matches the word
			// anywhere in the name.
			if (config.getName().startsWith("游客")) {
				ToastUtil.show(MySettingActivity.this, MamaQuanHomeActivity.class.getName(), "该项功能不对游客开放,请修改您的信息成为用户来赚米吧！");
			} else {
				// The first visit of the day hides the badge and stores the username&date key that
				// init compares against.
				if (mMyMiIcon.getVisibility() == View.VISIBLE) {
					mMyMiIcon.setVisibility(View.GONE);
					String dateNow = new SimpleDateFormat("yyyy-MM-dd").format(DateUtil.toDate(System.currentTimeMillis()));
					settingconfig.edit().putString("MY_MI_ICON", config.getUsername() + "&" + dateNow).commit();
					// The "sign" reminder is cleared only when the sign red point is already gone
					// too, so the two badges must both be cleared before it is removed.
					if (sigredpoint.getVisibility() == View.GONE) {// 如果红点也消失了的话，则取消小角标消息
						getMyApplication().getRemind().clearParam(getMyApplication(), "sign");
					}
				}
				Intent intent = new Intent(MySettingActivity.this, MyMiActivtiy.class);
				// Opens the earn screen with type 1 for both first and later visits.
				intent.putExtra("type", 1);
				intent.putExtra("targetClassName", MySettingActivity.class.getName());
				TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		}
	}

	/**
	 * 签到
	 * 
	 * @param view
	 */
	@OnClick(R.id.hall_layout)
	private void toStore(View view) {
		if (System.currentTimeMillis() - currentTime > 1000) {
			currentTime = System.currentTimeMillis();
			if (config.getName().indexOf("游客") >= 0) {
				ToastUtil.show(MySettingActivity.this, MamaQuanHomeActivity.class.getName(), "游客不能签到哦~");
			} else {
				Intent intent = new Intent(MySettingActivity.this, SignActivity.class);
				intent.putExtra("targetClassName", MySettingActivity.class.getName());
				// Tells the sign screen whether the earn page was already opened today: true when
				// the badge is hidden.
				if (mMyMiIcon.getVisibility() == View.VISIBLE) {
					intent.putExtra("mymi", false);
				} else {
					intent.putExtra("mymi", true);
				}
				intent.putExtra("miyaid", config.getUsername());
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		}
	}

	/**
	 * 称号详情
	 * 
	 * @param view
	 */
	@OnClick(R.id.title_layout)
	private void titleDetails(View view) {
		if (System.currentTimeMillis() - currentTime > 1000) {
			// Unlike the other handlers, the analytics event is sent before the timestamp update;
			// both still happen only after the debounce check passes.
			StatService.onEvent(this, "MY_MI", "我的-我的米", 1);
			currentTime = System.currentTimeMillis();

			Intent intent = new Intent(MySettingActivity.this, MyTitleActivity.class);
			intent.putExtra("targetClassName", MySettingActivity.class.getName());
			intent.putExtra("miyaid", config.getUsername());
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}

	/*
	 * 注册广播
	 */
	public void registerBoradcastReceiver() {
		// Only "updateuser" is registered here; the receiver does not get the other broadcast
		// names.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("updateuser");
		// 注册广播
		registerReceiver(broadcastReceiver, myIntentFilter);
	}

	/**
	 * Created as an activity field, so it is bound to the looper of the thread that builds the
	 * activity.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Only config and applicationUtil are re-read here; no view is redrawn, so the new
				// values show on the next request or resume.
				applicationUtil = (ApplicationUtil) getApplication();
				config = applicationUtil.getConfig();

				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in init, then releases the injected views before the
		// base class finishes.
		unregisterReceiver(broadcastReceiver);
		ViewInjector.uninject(this);
		super.onDestroy();
	}

}
