/*
 * Shows the shop personal-center screen: a profile header read from the local user database,
 * counters fetched from the server (gold, group count, title level and per-status order badges), a
 * shortcut grid and buttons that open other screens. onCreate binds views, then loads config,
 * adapter, database and profile, then attaches listeners, and onResume re-sends the four server
 * requests on every return to the screen. The broadcast-annotated methods refresh the group count
 * or profile when ViewInjector delivers those events, between the inject and uninject calls. The
 * click throttle and the loaded user are shared across handlers.
 */
package com.zennelio.miya.activity.shopping.personcenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.group.MyGroupAtivity;
import com.zennelio.miya.activity.mi.ContactUsActivity;
import com.zennelio.miya.activity.mi.MiStoreActivity;
import com.zennelio.miya.activity.mi.MyMiActivtiy;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.mi.SignActivity;
import com.zennelio.miya.activity.my.Discover_MyHome;
import com.zennelio.miya.activity.my.MyTitleActivity;
import com.zennelio.miya.activity.my.PullNewPersonActivity;
import com.zennelio.miya.activity.my.SystemSetingActivity;
import com.zennelio.miya.activity.redpacket.RedRecordDetaileActivity;
import com.zennelio.miya.activity.shopping.orderapply.OrdersApplyListActivity;
import com.zennelio.miya.activity.shopping.shopping.MyAllOrderActivity;
import com.zennelio.miya.activity.shopping.shopping.ShoppingCarActivity;
import com.zennelio.miya.adapter.PersonCenterAdapter;
import com.zennelio.miya.bean.GroupUsers;
import com.zennelio.miya.bean.Grade;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.bean.shoppingBean.StatusCount;
import com.zennelio.miya.bean.shoppingBean.StatusCountInfo;
import com.zennelio.miya.myview.CustGridView;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.util.ToastUtil;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.Broadcast;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;
import com.zennelio.miya.uitls.time.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.google.gson.Gson;

public class ShopPersonCenterActivity extends CommonActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * The methods shown never read this tag.
	 */
	final String TAG = "ShopPersonCenterActivity";
	CustGridView mgridView;
	TextView sign_in;
	TextView wait_pay_count;
	TextView wait_goods_count;
	TextView wait_comment_count;
	TextView repair_order_count;
	private RelativeLayout wait_pay_layout;
	private RelativeLayout wait_goods_layout;
	private RelativeLayout wait_comment_layout;

	private RelativeLayout wait_repair_layout;

	RelativeLayout mi_layout;

	RelativeLayout chat_layout;
	RelativeLayout goroup_num_layout;
	TextView my_group_num;
	ImageView mpersonPhotoack;
	TextView person_name;
	TextView signature;
	ScrollView scroll;
	RelativeLayout header_layout;

	TextView chat;
	TextView person_edite;
	TextView person_num_mi;

	private ApplicationUtil applicationUtil;
	private ImageLoader imageLoader;
	Config config;
	private Users users = null;
	/**
	 * Read from the launching intent on each onResume; when non-null, onKeyDown finishes the
	 * screen itself.
	 */
	private String startflag;
	/**
	 * Badge on the "my mi" row; its visibility also decides the "mymi" extra passed to
	 * SignActivity.
	 */
	private View mMyMiIcon = null;
	/**
	 * Preferences file "isfirst", opened in initView because initData reads it right after.
	 */
	private SharedPreferences settingconfig = null;
	/**
	 * Stays null when the application reports no user database name, and setUserData then shows
	 * nothing.
	 */
	private UserDBManager mUserDB = null;

	/**
	 * The call order matters: initData uses views and the preferences bound in initView, and the
	 * listeners need the bound views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_person_center);
		ViewInjector.inject(this);
		initView();
		initData();
		initLisener();
	}

	private void initView() {
		settingconfig = getSharedPreferences("isfirst", 0);
		mMyMiIcon = findViewById(R.id.my_mi_icon);
		mgridView = (CustGridView) findViewById(R.id.mgridView);
		sign_in = (TextView) findViewById(R.id.sign_in);
		wait_pay_count = (TextView) findViewById(R.id.wait_pay_count);
		wait_goods_count = (TextView) findViewById(R.id.wait_goods_count);
		wait_comment_count = (TextView) findViewById(R.id.wait_comment_count);
		repair_order_count = (TextView) findViewById(R.id.repair_order_count);
		wait_pay_layout = (RelativeLayout) findViewById(R.id.wait_pay_layout);
		wait_goods_layout = (RelativeLayout) findViewById(R.id.wait_goods_layout);
		wait_comment_layout = (RelativeLayout) findViewById(R.id.wait_comment_layout);
		wait_repair_layout = (RelativeLayout) findViewById(R.id.wait_repair_layout);
		mi_layout = (RelativeLayout) findViewById(R.id.mi_layout);
		chat_layout = (RelativeLayout) findViewById(R.id.chat_layout);
		goroup_num_layout = (RelativeLayout) findViewById(R.id.goroup_num_layout);
		header_layout = (RelativeLayout) findViewById(R.id.header_layout);
		// Alpha 170 of 255 leaves the black header about two-thirds opaque.
		header_layout.setBackgroundColor(getResources().getColor(R.color.black));
		header_layout.getBackground().setAlpha(170);
		my_group_num = (TextView) findViewById(R.id.my_group_num);
		mpersonPhotoack = (ImageView) findViewById(R.id.person_photo);
		person_name = (TextView) findViewById(R.id.person_name);
		signature = (TextView) findViewById(R.id.signature);
		scroll = (ScrollView) findViewById(R.id.scroll);

		chat = (TextView) findViewById(R.id.chat);
		person_edite = (TextView) findViewById(R.id.person_edite);
		person_num_mi = (TextView) findViewById(R.id.person_num_mi);

		mgridView.setSrollable(false);
		// Gives the first order-status row the initial focus.
		wait_pay_layout.setFocusable(true);
		wait_pay_layout.setFocusableInTouchMode(true);
		wait_pay_layout.requestFocus();
	}

	/**
	 * config is set in initData during onCreate, so it is ready before any of these requests read
	 * the username.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getmygroup();
		startflag = getIntent().getStringExtra("startflag");
		queryUserInfo(config.getUsername());
		gettitle();
		getOrderStateCout();
	}

	/**
	 * Sends the id as "miyaid" and shows the integer "gold" field of the JSON reply; a missing
	 * field makes getInt throw out of processResult.
	 */
	private void queryUserInfo(final String miyaId) {
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/user/gold.htm",
				new HttpUtil.RequestCallback(this, false) {
					@Override
					protected void processFailed(boolean isNetworkError) {
						// Only network errors are reported; other failures leave the old value on
						// screen.
						if (isNetworkError) {
							toastNoNet();
						}
					}

					@Override
					protected boolean processResult(String result)
							throws Exception {
						JSONObject json = new JSONObject(result);
						int gold = json.getInt("gold");
						person_num_mi.setText(String.valueOf(gold));
						return false;
					}

					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", miyaId);
					}
				}, true);
	}

	/**
	 * Group count is the sum of the "myc" and "myadd" list sizes, e.g. 2 plus 3 shows "5".
	 * Failures are ignored, so the last count stays.
	 */
	private void getmygroup() {
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/group/mygroups.htm",
				new HttpUtil.RequestCallback(this, "front/group/mygroups.htm"
						+ config.getUsername()) {
					@Override
					protected boolean processResult(String result)
							throws Exception {
						JSONObject json = new JSONObject(result);
						List<GroupUsers> myadd = JsonMapper.listFromJson(json
								.getString("myadd"), GroupUsers.class);
						List<GroupUsers> myc = JsonMapper.listFromJson(json
								.getString("myc"), GroupUsers.class);

						my_group_num.setText(String.valueOf(myc.size()
								+ myadd.size()));
						return true;
					}

					@Override
					protected void processFailed(boolean isNetworkError) {
					}

					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", config.getUsername());
					}
				}, false);
	}

	/**
	 * Shows the level of the first Grade in the returned array; an empty array makes get(0) throw
	 * out of processResult.
	 */
	private void gettitle() {
		HttpUtil
				.loadRemote(ServerConfig.BASE_URL + "front/user/titles.htm",
						new HttpUtil.RequestCallback(this, true) {
							@Override
							protected boolean processResult(String result)
									throws Exception {
								ArrayList<Grade> grades = (ArrayList<Grade>) JsonMapper
										.listFromJson(result, Grade.class);
								int level = grades.get(0).level;
								chat.setText(String.valueOf(level));
								return true;
							}

							@Override
							protected void processFailed(
									boolean isNetworkError) {
								if (isNetworkError) {
									super.toastNoNet();
								}
							}

							@Override
							protected void initParams(Map<String, Object> params) {
								params.put("miyaid", config.getUsername());
							}
						}, false);
	}

	/**
	 * Runs once in onCreate, so the badge check below is not repeated on onResume.
	 */
	private void initData() {
		applicationUtil = (ApplicationUtil) getApplication();
		config = applicationUtil.getConfig();
		imageLoader = ((ApplicationUtil) ApplicationUtil.getApplication())
				.getImageLoader();
		PersonCenterAdapter shopingadapter = new PersonCenterAdapter(this);
		mgridView.setAdapter(shopingadapter);
		// 定位到顶部
		if (scroll != null)
			new Handler().post(new Runnable() {
				public void run() {
					scroll.scrollTo(0, 0);
				}
			});
		// 数据库
		String dbName = applicationUtil.getUserDbName();
		if (!TextUtils.isEmpty(dbName)) {
			mUserDB = getMyApplication().getDbManager(
					UserDBManager.class, dbName);
		}

		// The badge stays hidden only if the stored value is exactly the current username, an
		// ampersand and today's date as yyyy-MM-dd; another user or another day shows it again.
		// Any exception is printed and leaves the layout's default visibility.
		try {
			String statu = settingconfig.getString("MY_MI_ICON", "");
			String minCurrentTime = new SimpleDateFormat("yyyy-MM-dd")
					.format(DateUtil.toDate(System.currentTimeMillis()));
			if ((config.getUsername() + "&" + minCurrentTime).equals(statu)) {
				mMyMiIcon.setVisibility(View.GONE);
			} else {
				mMyMiIcon.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		setUserData();
	}

	/**
	 * Reads per-status order counts and sets the four badges. A zero count hides its badge, a
	 * nonzero one shows the number, and labels other than the four known ones are skipped.
	 */
	private void getOrderStateCout() {
		HttpUtil.loadRemote(ServerConfig.MALL_URL
				+ "front/orders/statuscount",
				new HttpUtil.RequestCallback(this, false) {

					@Override
					protected boolean processResult(String result)
							throws Exception {
						StatusCount scount = new Gson().fromJson(result,
								StatusCount.class);
						// A reply whose status is not 0 changes no badges, so earlier counts stay
						// visible.
						if (scount != null && scount.status == 0) {
							// 设置各个状态的订单数
							ArrayList<StatusCountInfo> statuscount = scount.result.statuscount;
							if (statuscount != null && statuscount.size() > 0) {
								int size = statuscount.size();
								for (int i = 0; i < size; i++) {
									StatusCountInfo countInfo = statuscount
											.get(i);
									if (countInfo.status.equals("待付款")) {
										if (countInfo.count != 0) {
											wait_pay_count
													.setVisibility(View.VISIBLE);
											wait_pay_count
													.setText(String
															.valueOf(countInfo.count));
										} else {
											wait_pay_count
													.setVisibility(View.GONE);
										}

									} else if (countInfo.status.equals("待收货")) {
										if (countInfo.count != 0) {
											wait_goods_count
													.setVisibility(View.VISIBLE);
											wait_goods_count
													.setText(String
															.valueOf(countInfo.count));
										} else {
											wait_goods_count
													.setVisibility(View.GONE);
										}

									} else if (countInfo.status.equals("待评价")) {
										if (countInfo.count != 0) {
											wait_comment_count
													.setVisibility(View.VISIBLE);
											wait_comment_count
													.setText(String
															.valueOf(countInfo.count));
										} else {
											wait_comment_count
													.setVisibility(View.GONE);
										}

									} else if (countInfo.status.equals("返修退换")) {
										if (countInfo.count != 0) {
											repair_order_count
													.setVisibility(View.VISIBLE);
											repair_order_count
													.setText(String
															.valueOf(countInfo.count));
										} else {
											repair_order_count
													.setVisibility(View.GONE);
										}

									}
								}
							} else {
								wait_pay_count.setVisibility(View.GONE);
								wait_goods_count.setVisibility(View.GONE);
								wait_comment_count.setVisibility(View.GONE);
								repair_order_count.setVisibility(View.GONE);
							}
						}
						return false;
					}

					@Override
					protected void processFailed(boolean isNetworkError) {

					}

					@Override
					protected void initParams(Map<String, Object> params) {
						// The id is wrapped in a JSON object sent as the single "param" value,
						// e.g. param={"miyaid":"<username>"}; if building it fails the error is
						// printed and no param is sent.
						try {
							JSONObject result = new JSONObject();
							result.put("miyaid", config.getUsername());
							params.put("param", result.toString());
							params.toString();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, true);
	}

	/**
	 * Re-fetches the group count whenever the "groupuserchange" broadcast arrives.
	 */
	@Broadcast(value = "groupuserchange")
	private void onGetGroup() {
		getmygroup();
	}

	/**
	 * Assigns users inside the condition, so the field stays at its previous value when the
	 * database is absent or returns no user.
	 */
	private void setUserData() {
		if (mUserDB != null && (users = mUserDB.getUser()) != null) {
			person_name.setText(users.getNickname());
			// An empty signature or the literal text "null" both fall back to the placeholder
			// text.
			if (!TextUtils.isEmpty(users.getSignature())
					&& !"null".equals(users.getSignature()))
				signature.setText(users.getSignature());
			else
				signature.setText("暂未设置签名");
			// Uses the picture from config only when the stored user has no picture.
			String nickpic = users.getPic() == null ? config.getPic() : users
					.getPic();
			imageLoader.displayImage(nickpic, mpersonPhotoack,
					ImageLoaderUtils.buildUserPicOptions(true, true));
		}
	}

	/**
	 * Skipped until setUserData has loaded a user whose id matches the current username.
	 */
	@Broadcast(value = "updateuser")
	private void onUpdateUser() {
		if (users != null && users.getMiyaid().equals(config.getUsername()))
			setUserData();
	}

	/**
	 * Shows the "pic" extra straight from the broadcast intent; the database copy and users are
	 * not re-read.
	 */
	@Broadcast(value = "updateuserpic")
	private void onUpdateUserPic(Intent intent) {
		if (users != null && users.getMiyaid().equals(config.getUsername())) {
			String pic = intent.getStringExtra("pic");
			imageLoader.displayImage(pic, mpersonPhotoack,
					ImageLoaderUtils.buildUserPicOptions(true, true));
		}
	}

	private void initLisener() {
		MyOnclik myOnclik = new MyOnclik();
		mgridView.setOnItemClickListener(this);
		sign_in.setOnClickListener(myOnclik);
		person_edite.setOnClickListener(myOnclik);
		my_group_num.setOnClickListener(myOnclik);
		chat.setOnClickListener(myOnclik);
		mi_layout.setOnClickListener(myOnclik);
		chat_layout.setOnClickListener(myOnclik);
		goroup_num_layout.setOnClickListener(myOnclik);
		wait_pay_layout.setOnClickListener(myOnclik);
		wait_goods_layout.setOnClickListener(myOnclik);
		wait_comment_layout.setOnClickListener(myOnclik);
		wait_repair_layout.setOnClickListener(myOnclik);
	}

	/**
	 * Five of these buttons share currentTime: a tap less than 1000 ms after the last accepted tap
	 * on any of them is dropped, e.g. accepted at 5000 and tapped at 5800 gives 800, which is
	 * ignored. The four order rows have no such check.
	 */
	class MyOnclik implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sign_in:
				if (System.currentTimeMillis() - currentTime > 1000) {
					currentTime = System.currentTimeMillis();
					// The label is matched anywhere in the name here, while the mi_layout case
					// matches only its start.
					if (config.getName().indexOf("游客") >= 0) {
						ToastUtil.show(ShopPersonCenterActivity.this,
								ShopPersonCenterActivity.class.getName(),
								"游客不能签到哦~");
					} else {
						Intent mIntent = new Intent(
								ShopPersonCenterActivity.this,
								SignActivity.class);
						// Passes true when the badge is hidden, i.e. the "my mi" row was already
						// opened today by this user.
						if (mMyMiIcon.getVisibility() == View.VISIBLE) {
							mIntent.putExtra("mymi", false);
						} else {
							mIntent.putExtra("mymi", true);
						}
						mIntent.putExtra("miyaid", config.getUsername());
						startActivity(mIntent);
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_left_out);
					}
				}

				break;
			// The three order-status rows open MyAllOrderActivity with the status label as "type",
			// the same labels the badge loop matches.
			case R.id.wait_pay_layout:
				Intent wait_pay_intent = new Intent(getApplicationContext(),
						MyAllOrderActivity.class);
				wait_pay_intent.putExtra("type", "待付款");
				startActivity(wait_pay_intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				TransitionAnim
						.setAnim(R.anim.push_right_in, R.anim.push_left_out);
				break;
			case R.id.wait_goods_layout:
				Intent wait_goods_intent = new Intent(getApplicationContext(),
						MyAllOrderActivity.class);
				wait_goods_intent.putExtra("type", "待收货");
				startActivity(wait_goods_intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				TransitionAnim
						.setAnim(R.anim.push_right_in, R.anim.push_left_out);
				break;
			case R.id.wait_comment_layout:
				Intent wait_comemnt_intent = new Intent(
						getApplicationContext(), MyAllOrderActivity.class);
				wait_comemnt_intent.putExtra("type", "待评价");
				startActivity(wait_comemnt_intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				TransitionAnim
						.setAnim(R.anim.push_right_in, R.anim.push_left_out);
				break;
			// Return and repair requests open a separate list, keyed by the user id rather than a
			// status label.
			case R.id.wait_repair_layout:
				Intent wait_repair_intent = new Intent(getApplicationContext(),
						OrdersApplyListActivity.class);
				wait_repair_intent.putExtra("miyaid", config.getUsername());
				startActivity(wait_repair_intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				TransitionAnim
						.setAnim(R.anim.push_right_in, R.anim.push_left_out);
				break;
			case R.id.chat_layout:
				if (System.currentTimeMillis() - currentTime > 1000) {
					StatService.onEvent(ShopPersonCenterActivity.this,
							"MY_MI", "我的-我的米", 1);
					TCAgent.onEvent(getApplicationContext(), "MY_MI", "我的-我的米");
					currentTime = System.currentTimeMillis();
					Intent intent2 = new Intent(ShopPersonCenterActivity.this,
							MyTitleActivity.class);
					intent2.putExtra("targetClassName",
							ShopPersonCenterActivity.class.getName());
					intent2.putExtra("miyaid", config.getUsername());
					startActivity(intent2);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				}
				break;
			case R.id.mi_layout:
				if (System.currentTimeMillis() - currentTime > 1000) {
					currentTime = System.currentTimeMillis();
					StatService.onEvent(ShopPersonCenterActivity.this, "MIBI",
							"mibi", 1);
					TCAgent.onEvent(getApplicationContext(), "MIBI", "mibi");
					if (config.getName().startsWith("游客")) {
						ToastUtil.show(ShopPersonCenterActivity.this,
								ShopPersonCenterActivity.class.getName(),
								"该项功能不对游客开放,请修改您的信息成为用户来赚米吧！");
					} else {
						// Hiding the badge and storing the username-and-date marker keeps it
						// hidden in initData for the rest of the day.
						if (mMyMiIcon.getVisibility() == View.VISIBLE) {
							mMyMiIcon.setVisibility(View.GONE);
							String minCurrentTime = new SimpleDateFormat(
									"yyyy-MM-dd").format(DateUtil
									.toDate(System.currentTimeMillis()));
							settingconfig.edit().putString("MY_MI_ICON",
									config.getUsername() + "&" + minCurrentTime)
									.commit();
						}
						Intent mIntent = new Intent();
						mIntent.setClass(ShopPersonCenterActivity.this,
								MyMiActivtiy.class);
						mIntent.putExtra("type", 1);
						mIntent.putExtra("targetClassName",
								ShopPersonCenterActivity.class.getName());
						TransitionAnim.setAnim(R.anim.push_right_in,
								R.anim.push_left_out);
						ShopPersonCenterActivity.this.startActivity(mIntent);
						ShopPersonCenterActivity.this.overridePendingTransition(
								R.anim.push_right_in, R.anim.push_left_out);
					}
				}
				break;
			case R.id.person_edite:
				if (System.currentTimeMillis() - currentTime > 1000) {
					currentTime = System.currentTimeMillis();
					StatService.onEvent(getApplicationContext(), "HEADER",
							"我的-个人头像", 1);
					TCAgent.onEvent(getApplicationContext(), "HEADER",
							"我的-个人头像");
					Intent edite_intent = new Intent(
							ShopPersonCenterActivity.this, Discover_MyHome.class);
					edite_intent.putExtra("flag", "my");
					edite_intent.putExtra("miyaId", config.getUsername());
					startActivity(edite_intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
					TransitionAnim.setAnim(R.anim.push_right_in,
							R.anim.push_left_out);
				}
				break;
			case R.id.goroup_num_layout:
				if (System.currentTimeMillis() - currentTime > 1000) {
					currentTime = System.currentTimeMillis();
					StatService.onEvent(getApplicationContext(), "MY_GROUP",
							"我的-我的群组", 1);
					TCAgent.onEvent(getApplicationContext(), "MY_GROUP",
							"我的-我的群组");
					Intent group_intent = new Intent(
							ShopPersonCenterActivity.this, MyGroupAtivity.class);
					group_intent.putExtra("targetClassName",
							ShopPersonCenterActivity.class.getName());
					group_intent.putExtra("miyaid", config.getUsername());
					startActivity(group_intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
					TransitionAnim.setAnim(R.anim.push_right_in,
							R.anim.push_left_out);
				}
				break;
			}
		}
	}

	/**
	 * Positions 0, 1, 3 and 4 set a class on the empty intent; the others replace it with a new
	 * one.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		switch (position) {
		case 0:
			intent.setClass(this, RedRecordDetaileActivity.class);
			break;
		case 1:
			intent.setClass(this, MySociteyActivity.class);
			break;
		case 2:
			intent = new Intent(this, PullNewPersonActivity.class);
			intent.putExtra("targetClassName",
					PullNewPersonActivity.class.getName());
			// Needs users to have been loaded by setUserData.
			intent.putExtra("miyaid", users.getMiyaid());
			break;
		case 3:// 购物车
			intent.setClass(this, ShoppingCarActivity.class);
			break;
		case 4:// 我的订单
			intent.setClass(this, MyAllOrderActivity.class);
			intent.putExtra("targetClassName",
					MyAllOrderActivity.class.getName());
			break;
		case 5:
			StatService.onEvent(this, "MALL", "mall", 1);
			TCAgent.onEvent(this, "MALL", "mall");

			intent = new Intent(this, MiStoreActivity.class);
			intent.putExtra("miyaid", config.getUsername());
			break;
		case 6:
			StatService.onEvent(getApplicationContext(), "MY_COLLECT",
					"我的-我的收藏", 1);
			TCAgent.onEvent(this, "MY_COLLECT", "我的-我的收藏");
			intent = new Intent(this, MyShopingCollectActivity.class);
			break;
		case 7:
			StatService.onEvent(getApplicationContext(), "CONNECT_CUSTOM",
					"我的-联系客服", 1);
			TCAgent.onEvent(this, "CONNECT_CUSTOM",
					"我的-联系客服");

			intent = new Intent(this, ContactUsActivity.class);
			break;
		case 8:
			StatService.onEvent(getApplicationContext(), "SYSTEM_SET",
					"我的-系统设置", 1);
			TCAgent.onEvent(this, "SYSTEM_SET", "我的-系统设置");

			intent = new Intent(this, SystemSetingActivity.class);
			break;
		}
		// Each position ends here with the same push-in animation.
		TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewInjector.uninject(this);
	}

	/**
	 * Time in milliseconds of the last accepted throttled tap; 0 lets the first tap pass.
	 */
	private long currentTime = 0;

	/**
	 * When launched with "startflag", any key finishes the screen with the reverse slide and is
	 * consumed. Otherwise it returns false without calling super, so the activity's default key
	 * handling, Back included, does not run from here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (startflag != null) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			return true;
		}
		return false;
	}

}
