/*
 * Finishes account setup after login. The screen collects a nickname, an optional password, a
 * pregnancy state and a matching date, and checks them. It then starts a location lookup; the
 * first fix triggers the registration request. The returned user is saved to the local database
 * and to preferences before the app moves on to group recommendations or the main tabs. Data flows
 * ok click → getSettingPwd (fills postmap, starts location) → listener posts 10081 → handler adds
 * area and calls regist → processResult posts 2007 → handler saves and calls startNext, with
 * postmap as the state shared across these stages.
 */
package com.zennelio.miya.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.mrecommend.recgroupActivity;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.bean.VersionResult;
import com.zennelio.miya.chat.InputFilterWatcher;
import com.zennelio.miya.myview.StateMenuPopup;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.DateUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.emoji.EmojiMapper;
import com.zennelio.miya.uitls.httputil.FileTransfer;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.time.DateValidator;
import com.zennelio.miya.uitls.time.TimePickerConfig;
import com.zennelio.miya.uitls.time.WheelPicker;
import com.zennelio.miya.util.AppUtil;

import org.json.JSONObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeetingPwd extends ActionActivity implements View.OnClickListener{
	// 控件申明。
	private EditText setting_nickename, setting_pwd;
	// 按钮事件.
	Button ok;
	/**
	 * Registration parameters, filled in stages by getSettingPwd and handler case 10081, then
	 * merged into the request by regist's initParams; created in initDate, so it is null until
	 * onCreate has run.
	 */
	HashMap<String, String> postmap;

	public UserDBManager userDBManager;
	public TextView title, text_miyaid, data;
	public Dialog dialog;
	// 声明一个图片按钮
	private ImageView setting_expected = null;

	/**
	 * Set from the server reply in handler case 2007; startSocket pushes whatever is here to the
	 * application, so it may still be null when tomain runs.
	 */
	public Users users;// 固定传值对象
	/**
	 * Same pattern formats the text in data and parses picker times, so the two stay
	 * round-trippable.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public LocationClient mLocationClient = null;
	/**
	 * City from the location callback; when null or empty, case 10081 sends a fixed city instead.
	 */
	String area;
	private String userid = null;
	private String userloginType;
	String phone = null;
	// 声明设置密码布局文件
	@ViewInject(R.id.pwd_layout)
	private LinearLayout mPwdlayout = null;
	/**
	 * mState and mStateText are injected from the same view id, so they are one TextView and a
	 * change through either is seen by both.
	 */
	@ViewInject(R.id.state_text)
	private TextView mState = null;
	// 声明一个poppup窗口。
	private StateMenuPopup mUserStatePopup = null;
	@ViewInject(R.id.fr_parent)
	private RelativeLayout mParentLayout = null;
	@ViewInject(R.id.rel_2)
	private RelativeLayout rel_2;
	@ViewInject(R.id.setting_expected_layout)
	LinearLayout mExceptedLayout = null;
	@ViewInject(R.id.data_title)
	TextView mDataTitle = null;
	@ViewInject(R.id.state_text)
	TextView mStateText = null;
	List<String> menuList = null;
	WheelPicker wheelMain;
	private int year;
	private int month;
	private int day;
	private String nickname;
	/**
	 * Each timestamp debounces its own controls to one action per second; currentTime is shared by
	 * onStateSelect and tomain, so a tap on one blocks the other for that second.
	 */
	private long currentTime = 0;// 第一次间隔时间
	private long currentTime1 = 0;
	private long currentTime2 = 0;
	private long currentTime3 = 0;
	private long currentTime4 = 0;

	/**
	 * Builds a fresh popup on every accepted tap and wires it to stateClick, whose position
	 * matches the index in menuList.
	 */
	@OnClick(R.id.rel_2)
	private void onStateSelect(View v) {
		if (System.currentTimeMillis() - currentTime > 1000) {
			currentTime = System.currentTimeMillis();
			mUserStatePopup = new StateMenuPopup(mParentLayout, this);
			mUserStatePopup.setMenuListener(new stateClick(), 0);
			mUserStatePopup.showpop(menuList);
		}
	}

	/**
	 * Injection must run before findView because findView uses mPwdlayout, and the intent extras
	 * must be read first because userloginType decides whether the password row is hidden;
	 * getLocation only prepares the client.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mainlogin_pwd);
		ViewUtils.inject(this);
		userid = getIntent().getStringExtra("userloginId");
		userloginType = getIntent().getStringExtra("userloginType");
		phone = getIntent().getStringExtra("phone");
		getLocation();
		findView();
		initDate();
	}

	@SuppressLint({ "UseValueOf", "HandlerLeak" })
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2007:
				users = (Users) msg.obj;
				if (users != null) {
					getMyApplication().setUser(users);
					String dbName = getMyApplication().getUserDbName();
					if (!TextUtils.isEmpty(dbName)) {
						// If dbName is empty, userDBManager keeps whatever initDate assigned.
						userDBManager = getMyApplication().getDbManager(
								UserDBManager.class, dbName);
					}
					long result = userDBManager.insertUser(users);
					// Only a positive row result continues; otherwise the screen stays with no
					// message.
					if (result > 0) {// 信息保存成功，进入下一页
						
						// Miyaid and password go into the "isfirst" preferences as two separate
						// commits.
						SharedPreferences sp = getSharedPreferences("isfirst",
								0);
						sp.edit().putString("USERNAME", users.getMiyaid())
								.commit();
						sp.edit()
								.putString("PASSWORD", users.getPassword())
								.commit();
						startNext(users);
					}
				} else {
					Toast.makeText(
							getApplicationContext(),
							"您的信息有误！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// 头像上传失败
			case 2100:
				Toast.makeText(getApplicationContext(),
						"头像上传失败~请重新设置~",
						Toast.LENGTH_LONG).show();

				break;
			// Posted by the location listener; because the client repeats every 1500 ms, stopping
			// it here ends further updates.
			case 10081:
				if (area == null || "".equals(area)) {
					postmap.put("area", "北京市");
				} else {
					postmap.put("area", area);
				}
				if (mLocationClient != null) {
					mLocationClient.stop();
				}
				Config config = getMyApplication().getConfig();
				if (!TextUtils.isEmpty(config.getFrom())) {
					postmap.put("fromid", config.getFrom());
				}
				// Disabled until regist's result or failure callback enables it again.
				ok.setClickable(false);

				regist(postmap);
				break;
			}
		}

	};
	/**
	 * The popup position picks the state. Only position 0 sets the state text directly; for 1 and
	 * 2 showView's confirm handler sets it from the chosen date. For example, picking "宝宝已出生" and
	 * then a date that passes isWithinDueRange ends up as "怀孕中".
	 */
	class stateClick  implements StateMenuPopup.MenuClickListener{

		@Override
		public void onMenuClick(int position, int menuId) {
			if (System.currentTimeMillis() - currentTime4 > 1000) {
				currentTime4 = System.currentTimeMillis();
				switch (position) {
				// 设置为备孕中
				case 0:
					mExceptedLayout.setVisibility(View.GONE);
					mStateText.setText(menuList.get(0));
					if (mUserStatePopup != null) {
						mUserStatePopup.hidden();
					}
					break;
				// 选中怀孕中
				case 1:
					mExceptedLayout.setVisibility(View.VISIBLE);
					showView();
					if (mUserStatePopup != null) {
						mUserStatePopup.hidden();
					}
					break;
				// 选中宝宝已出生
				case 2:
					mExceptedLayout.setVisibility(View.VISIBLE);
					showView();
					if (mUserStatePopup != null) {
						mUserStatePopup.hidden();
					}
					break;

				default:
					break;
				}
			}
		}
		
	}

	/**
	 * menuList order is relied on elsewhere: index 0 means no date, 1 means due date, 2 means
	 * birthday.
	 */
	public void initDate() {
		String dbName = getMyApplication().getUserDbName();
		if (!TextUtils.isEmpty(dbName)) {
			userDBManager = getMyApplication().getDbManager(UserDBManager.class,
					dbName);
		}
		postmap = new HashMap<String, String>();
		// 状态菜单
		menuList = new ArrayList<String>();
		menuList.add("备孕中");
		menuList.add("怀孕中");
		menuList.add("宝宝已出生");

	}

	/**
	 * The loading dialog is built here but only shown in getSettingPwd; data starts as today's
	 * date in dateFormat.
	 */
	void findView() {
		dialog = DialogHelper.showCancelableDialog(getApplicationContext(),
				this, true);
		ok = (Button) findViewById(R.id.ok_id);
		setting_expected = (ImageView) findViewById(R.id.data_img);
		text_miyaid = (TextView) findViewById(R.id.text_miyaid);// MIYAID显示
		setting_nickename = (EditText) findViewById(R.id.setting_nicknane_id);
		setting_pwd = (EditText) findViewById(R.id.setting_pwd_id);
		data = (TextView) findViewById(R.id.data);
		data.setText(dateFormat.format(System.currentTimeMillis()));
		InputFilterWatcher.addWatcher(setting_nickename);
		// 第三方登录类型不显示密码布局。
		if ("qq".equals(userloginType)
				|| "weibo".equals(userloginType)
				|| "weixin".equals(userloginType)) {
			mPwdlayout.setVisibility(View.GONE);
		}

		title = (TextView) findViewById(R.id.back_settingpwd_id);
		ok.setOnClickListener(this);
		title.setOnClickListener(this);
		setting_expected.setOnClickListener(this);
		data.setOnClickListener(this);
	}

	// 获取用户昵称和密码。
	@SuppressLint("SimpleDateFormat")
	void getSettingPwd() {
		Config config = getMyApplication().getConfig();
		postmap.put("channel", config.getChannel());
		postmap.put("device", config.getDeviceId());
		nickname = setting_nickename.getText().toString();
		String state = mStateText.getText().toString();
		if (EmojiMapper.containsEmoji(nickname)) {
			Toast.makeText(
					getApplicationContext(),
					"昵称不能包含表情符哦~",
					Toast.LENGTH_LONG).show();
		} else if (nickname.indexOf("米呀") != -1
				|| nickname.toLowerCase().indexOf(
						"miya") != -1) {
			Toast.makeText(
					getApplicationContext(),
					"昵称不能包含“米呀”或“miya”哦~",
					Toast.LENGTH_LONG).show();
		} else if (nickname.length() > 20) {
			Toast.makeText(getApplicationContext(),
					"您的昵称太长啦~",
					Toast.LENGTH_LONG).show();

		} else if (nickname.length() < 2) {
			Toast.makeText(getApplicationContext(),
					"昵称至少两个字~",
					Toast.LENGTH_LONG).show();

		} else if (TextUtils.isEmpty(state)) {

			Toast.makeText(getApplicationContext(),
					"请选择状态",
					Toast.LENGTH_LONG).show();

		} else {
			// The password is only required, and only sent, when its row is visible, which
			// excludes qq, weibo and weixin logins.
			if (mPwdlayout.getVisibility() != View.GONE) {
				if (setting_pwd.getText().toString().length() < 6) {
					Toast.makeText(getApplicationContext(),
							"输入至少六位的密码",
							Toast.LENGTH_LONG).show();
					return;
				}
			}
			try {
				// These states are set only by showView's confirm handler, which creates wheelMain
				// first, so wheelMain exists when either branch runs.
				if (mState.getText().equals(menuList.get(1))) {
					if (!DateUtil.isWithinDueRange(dateFormat.parse(wheelMain
							.getTime()))) {
						Toast.makeText(getApplicationContext(),
								"请您设置正确的预产期", 10).show();
						return;
					}
				} else if (mState.getText().equals(menuList.get(2))) {
					if (!DateUtil.isPast(dateFormat.parse(wheelMain.getTime()))) {
						Toast.makeText(getApplicationContext(),
								"请您设置正确的宝宝生日", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				// 登录注册，如果没有问题显示加载中对话框
				try {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any state but "备孕中" sends the date shown in data as expected.
				if (!mState.getText().equals(menuList.get(0))) {
					postmap.put("expected", data.getText().toString());
				}
				if (mPwdlayout.getVisibility() != View.GONE) {
					postmap.put("password", setting_pwd.getText().toString());
				}
				postmap.put("nickname", nickname);
				if (null != userid) {
					postmap.put("loginId", userid);
				}
				if (null != userloginType) {
					postmap.put("loginType", userloginType);
				}
				// Nothing is sent here; the location callback posts 10081 and the handler then
				// calls regist. Parse errors above are logged and end the attempt.
				mLocationClient.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Skips registration and goes straight to the main tabs, sending the same login broadcasts as
	 * startNext.
	 */
	@OnClick(R.id.sexitem)
	private void tomain(View v) {
		if (System.currentTimeMillis() - currentTime > 1000) {
			currentTime = System.currentTimeMillis();
			startSocket();
			Intent intent = new Intent(SeetingPwd.this, MainTabActivity.class);
			intent.putExtra("targetClassName", SeetingPwd.class.getName());
			intent.putExtra("showTags", true);
			intent.putExtra("regist", "regist");
			intent.putExtra("excepted", data.getText().toString());
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			startActivity(intent);
			sendBroadcast(new Intent("com.miya.login.ok"));
			sendBroadcast(new Intent("weixinlogin"));
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			finish();
		}

	}

	/**
	 * Opens a date picker preset to the date currently shown in data. On confirm, the picked date
	 * rather than the menu choice decides the state and the date label.
	 */
	void showView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.timepicker, null);

		TimePickerConfig timePickerConfig = new TimePickerConfig(this);

		wheelMain = new WheelPicker(view);
		wheelMain.screenHeight = timePickerConfig.getHeight();

		String curTime = DateUtil.formatMessageTime(System.currentTimeMillis());
		Calendar calendar = Calendar.getInstance();

		try {
			if (data.getText().toString() != null) {
				calendar.setTime(dateFormat.parse(data.getText().toString()));
			} else if (DateValidator.isValidDate(curTime, "yyyy-MM-dd")) {
				calendar.setTime(dateFormat.parse(curTime));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based and is passed to setDate unchanged.
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DATE);

		wheelMain.setDate(year, month, day);

		new AlertDialog.Builder(this)
				.setTitle("选择时间")
				.setView(view)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int i) {
								try {
									// isWithinDueRange is tested before isPast, so a date passing
									// both is treated as a due date; a date passing neither resets
									// the state to "备孕中" and hides the date row.
									if (DateUtil.isWithinDueRange(dateFormat
											.parse(wheelMain.getTime()))) {
										mExceptedLayout.setVisibility(View.VISIBLE);
										mDataTitle.setText("预产期");
										mStateText.setText(menuList.get(1));
										data.setText(wheelMain.getTime());
									} else if (DateUtil
											.isPast(dateFormat
													.parse(wheelMain.getTime()))) {
										mExceptedLayout.setVisibility(View.VISIBLE);
										mDataTitle.setText("宝宝生日");
										mStateText.setText(menuList.get(2));
										data.setText(wheelMain.getTime());
									} else {

										mStateText.setText(menuList.get(0));
										mExceptedLayout.setVisibility(View.GONE);
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}

							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int i) {
								
								// stateClick made the date row visible before opening the picker;
								// cancelling hides it again only when the state is still "备孕中".
								if (mStateText.getText().equals(menuList.get(0))) {
									mExceptedLayout.setVisibility(View.GONE);
								}
							}
						}).show();

	}

	/**
	 * commendgroup is a bit mask: bit 1 adds same-expected extras, bit 2 adds same-city extras.
	 * For example 3 adds both, and 0 goes to the main tabs instead.
	 */
	final void startNext(Users users) {
		startSocket();
		Intent intent = null;
		if (users.commendgroup > 0) {
			intent = new Intent(SeetingPwd.this, recgroupActivity.class);
			intent.putExtra("tomain", true);
			if ((users.commendgroup & 2) > 0) {
				intent.putExtra("samecity", users.samecity);
				intent.putExtra("gtype2", users.gtype2);
			}

			if ((users.commendgroup & 1) > 0) {
				intent.putExtra("sameexpected", users.sameexpected);
				intent.putExtra("gtype1", users.gtype1);

			}
			intent.putExtra("miyaid", users.getMiyaid());
			intent.putExtra("excepted", data.getText().toString());
			if (users.sametag != null && users.sametag.size() > 0) {
				intent.putExtra("sametag", users.sametag);
			}
		} else {
			intent = new Intent(SeetingPwd.this, MainTabActivity.class);
			intent.putExtra("showTags", true);
			intent.putExtra("regist", "regist");
			intent.putExtra("excepted", data.getText().toString());
			intent.putExtra("targetClassName", LoginActivity.class.getName());
		}
		sendBroadcast(new Intent("com.miya.login.ok"));
		sendBroadcast(new Intent("weixinlogin"));
		TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		sendBroadcast(new Intent("com.miya.login.ok"));
		SeetingPwd.this.finish();
	}

	@Override
	public void onClick(View v) {
		// Back does not leave the screen; it only shows a reminder, debounced by currentTime1.
		switch (v.getId()) {
		//  完成按钮。
			case R.id.ok_id:
				if (System.currentTimeMillis() - currentTime2 > 1000) {
					currentTime2 = System.currentTimeMillis();
					getSettingPwd();
				}
				break;
			case R.id.data:
			case R.id.data_img:
				if (System.currentTimeMillis() - currentTime3 > 1000) {
					currentTime3 = System.currentTimeMillis();
					showView();
				}
				break;
			// 返回按钮，提示设置预产期。
			case R.id.back_settingpwd_id:
			if (System.currentTimeMillis() - currentTime1 > 1000) {
				currentTime1 = System.currentTimeMillis();
				Toast.makeText(getApplicationContext(), "请您设置预产期", Toast.LENGTH_SHORT)
						.show();
			}
			break;
	}

	}

	/**
	 * Hands the current users object to the application.
	 */
	public void startSocket() {
		((ApplicationUtil) getApplication()).setUser(users);
	}

	/**
	 * @function: 获得地理位置信息。
	 */
	private void getLocation() {
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					area = location.getCity();
					// 通知主线程提交注册
					Message msg = Message.obtain();
					msg.what = 10081;
					handler.sendMessage(msg);
				}
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		// 设置扫描间隔使可以获取地理位置信息
		option.setScanSpan(1500);
		option.setIsNeedAddress(true);
		// 设置定位模式
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocationClient.setLocOption(option);
	}

	/**
	 * 注册提交服务器
	 * @param pamap
	 */
	final void regist(final HashMap<String, String> pamap) {

		// Sends the merged parameters to the registration endpoint; the dialog closes and ok is
		// re-enabled on every reply or failure.
		String url = ServerConfig.BASE_URL + "front/user/save1.htm";

		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(SeetingPwd.this,
				false) {
			@Override
			protected boolean processResult(String result) throws Exception {
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
					ok.setClickable(true);
					JSONObject jo = new JSONObject(result);
					// A "reason" key marks an error reply whose text is shown; if status is also
					// "2", checkUpdate runs.
					if (jo.has("reason")) {
						if (jo.has("status")
								&& "2".equals(jo.getString("status"))) {
							checkUpdate();
						}
						Toast.makeText(getApplicationContext(),
								jo.getString("reason"), Toast.LENGTH_SHORT)
								.show();
					} else {
						// Status 1 parses the user and posts 2007 so saving and navigation happen
						// in the handler; 2 and 0 show toasts, and other values show nothing.
						int status = jo.getInt("status");
						if (1 == status) {
							Gson gson = new Gson();
							Users users = gson.fromJson(jo.getString("user"),
									Users.class);
							Message msg = handler.obtainMessage();
							msg.obj = users;
							msg.what = 2007;
							handler.sendMessage(msg);
						} else if (2 == status) {
							Toast.makeText(getApplication(),
									"密码太简单啦",
									Toast.LENGTH_SHORT).show();
						} else if (0 == status) {
							Toast.makeText(getApplication(),
									"注册失败",
									Toast.LENGTH_SHORT).show();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}

			@Override
			protected void processFailed(boolean needtoast) {
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				ok.setClickable(true);
				if (needtoast)
					toastNoNet();

			}

			@Override
			protected void initParams(Map<String, Object> params) {
				// Fixed params are put first, so keys from pamap overwrite them on clash.
				params.put("joined", true);
				// 排序
				params.put("sort", 1);
				// 电话设置
				if (!TextUtils.isEmpty(phone)) {
					params.put("phone", phone);
				}
				params.put("loginfrompart", true);
				// 注册参数
				params.putAll(pamap);
				// 日志中不输出密码
				Map<String, Object> logParams = new HashMap<String, Object>(params);
				logParams.remove("password");
				Log.i("注册URL", url + logParams.toString());

			}

		}, false);

	}
	/**
	 * Asks the version endpoint with a 3000 ms timeout; failures are ignored, and the upgrade
	 * dialog appears only when the reply says the app is not current and gives a url.
	 */
	final void checkUpdate() {
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/version.htm",
				new HttpUtil.RequestCallback(this, true) {
					@Override
					protected boolean processResult(String result)
							throws Exception {
						VersionResult vr = JsonMapper.fromJsonString(result,
								VersionResult.class);
						if (vr != null && !vr.isNew && vr.url != null) {
							showDialog(vr);
						}
						return true;
					}

					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("type", "2");
						params.put("version", AppUtil.getVersionName(getApplicationContext()));
						params.put("channel", getMyApplication().getConfig()
								.getChannel());
						params.put("app", ApplicationUtil.appPackageName);

					}

					@Override
					protected int getTimeout() {
						return 3000;
					}

					@Override
					protected void processFailed(boolean needtoast) {
					}
				}, false);

	}
	/**
	 * 启动升级
	 * 
	 * @param vr
	 */
	private void showDialog(final VersionResult vr) {
		// Only confirm acts, by downloading the apk from vr.url; dismiss and cancel do nothing.
		BaseDialog dialog = new BaseDialog(this) {
			@Override
			public void setdismiss() {
			}

			@Override
			public void setconfirm() {
				Toast.makeText(getApplicationContext(), "正在为您下载，请稍等",
						Toast.LENGTH_SHORT).show();
				FileTransfer.downloadApk(getApplication(), vr.url,
						"更新" + getResources().getString(R.string.app_name));
			}

			@Override
			public void setcancle() {

			}
		};
		dialog.setTitle("升级提醒");
		if (!TextUtils.isEmpty(vr.change)) {
			dialog.setContent(vr.change);
		} else {
			dialog.setContent("您要下载新版本吗？");
		}
		dialog.settv_cancle("一会再说");
		dialog.settv_confirm("马上升级");
		dialog.showDialog();
	}
}
