/*
 * Shows a user profile screen, either the signed-in user's own profile (flag "my") or another
 * user's, built from server data. Setup runs in the AsyncActivity order: beforeInitData builds the
 * views, initData creates the API helpers, and afterInitData builds the popups, asks for the
 * relation between the two users and loads the profile. Replies come back either through HttpUtil
 * callbacks or through the shared handler, keyed by msg.what. These replies update the shared
 * fields users, photolist, fasnum, heiornot and focusornot. The string states in heiornot and
 * focusornot decide what the follow and block actions do, and photo edits go out through updataPic
 * and come back as handler messages.
 */
package com.zennelio.miya.activity.my;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mob.tools.util.h;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.adapter.EmojiLoader;
import com.zennelio.miya.activity.AsyncActivity;
import com.zennelio.miya.activity.ChatDetailActivity;
import com.zennelio.miya.activity.SendLastLogin;
import com.zennelio.miya.activity.group.MyGroupAtivity;
import com.zennelio.miya.activity.image.ImagePagerActivity;
import com.zennelio.miya.activity.mama.PersonageStateActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.report.Report;
import com.zennelio.miya.activity.tags.TagsListActivity;
import com.zennelio.miya.activity.tags.TagsShowActivity;
import com.zennelio.miya.api.PictureUploadApi;
import com.zennelio.miya.api.UserApi;
import com.zennelio.miya.api.UserUpdateApi;
import com.zennelio.miya.bean.ChatUserInfo;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.Grade;
import com.zennelio.miya.bean.Relation;
import com.zennelio.miya.bean.Tags;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.myview.DrawableCenterTextView;
import com.zennelio.miya.myview.FlowRadioGroup;
import com.zennelio.miya.sqlite.dbmanger.ChatUserInfoDBManager;
import com.zennelio.miya.sqlite.dbmanger.FriendsDBManager;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.BaseDialog2;
import com.zennelio.miya.uitls.BitmapFileUtil;
import com.zennelio.miya.uitls.CitySelectDialog;
import com.zennelio.miya.uitls.DateUtil;
import com.zennelio.miya.uitls.DensityUtil;
import com.zennelio.miya.uitls.PhotoPickerPopup;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.StringUtil;
import com.zennelio.miya.uitls.SystemUiUtil;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.dialog.Md5Util;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.NetworkUtil;
import com.zennelio.miya.uitls.pojo.Broadcast;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人中心
 *
 */
public class Discover_MyHome extends AsyncActivity<Void> implements
		OnClickListener {

	/**
	 * Application object, set in beforeInitData; it supplies the per-user database name, the
	 * database managers, the image loader and the config that holds the signed-in ID.
	 */
	ApplicationUtil applicationUtil;
	/**
	 * Follower count taken from the server, then raised or lowered locally when a follow or
	 * unfollow reply succeeds, so the label changes without a reload.
	 */
	int fasnum;
	/**
	 * Follow toggle; the handler swaps its text and left drawable between the follow and unfollow
	 * looks.
	 */
	DrawableCenterTextView iv_add_focus;
	// 当前选中照片的下标
	public int j;
	/**
	 * Relation and profile API; its replies arrive on handler, where its relative and user fields
	 * are read back.
	 */
	UserApi mMyHomeServrce;
	public RelativeLayout poprel;
	/**
	 * Opens RequestFrendsActivity when clicked.
	 */
	RelativeLayout re_request;
	private TextView tv_guanzhu;
	// 预产期年月

	@ViewInject(R.id.img_layout)
	private LinearLayout mImgLayout;
	private TextView yunzhou = null;
	// 米芽数字号码
	private TextView miyaid = null;
	// 用户昵称
	private TextView nicheng = null;
	// 用户所在地区
	private TextView diqu = null;
	// 注册时间
	private TextView registtime = null;
	// 粉丝
	TextView fans = null;
	// 关注信息
	private TextView friends = null;
	// 当前页参数
	public String flag;
	// 上一页传进来用户的miyaid
	String miyaId;
	// 修改资料按钮
	private Intent intent = null;
	private TextView xiugai = null;
	// 保存当前用户所有信息
	Users users = null;
	// 弹出框
	public Dialog dialog = null;

	public ImageView imgback = null;
	public RelativeLayout buttomlin = null;
	public DrawableCenterTextView chatlin = null;
	public LinearLayout addlin = null;
	private int width = 0;
	/**
	 * Block state as a string: "false" lets the menu block after a confirm, "true" means blocked
	 * so the menu offers unblock, and "notclick" (set while following) shows the block item but
	 * only shows a toast.
	 */
	String heiornot = "false";
	/**
	 * Follow state: "false" sends a follow request at once, "true" asks to confirm an unfollow,
	 * and "notclick" (set while blocked) only shows a toast.
	 */
	String focusornot = "false"; // 发照片弹出框
	/**
	 * Photo-source popup, created in initPopupWindow and shown by the add tiles in the photo grid.
	 */
	public PopupWindow popupWindow = null;
	public Button popupWindow_PicButton = null;
	public Button popupWindow_CameraButton = null;
	public Button popupWindow_CancleButton = null;
	public RelativeLayout password = null;
	/**
	 * Reassigned by initsetpicPopupWindow right after initPopupWindow, so later calls such as
	 * popupWindowShow, openAlbum and startPhotoZoom go through the second instance.
	 */
	PhotoPickerPopup photoUtil = null;
	/**
	 * Avatar popup whose items map to the setpic_ IDs in onClick; created in
	 * initsetpicPopupWindow.
	 */
	private PopupWindow popupWindow1 = null;
	private Button setpicButton = null;
	private Button deleteButton = null;
	private Button cancleButton = null;
	// 修改头像我的界面handler
	private UserUpdateApi mXiuGaiServrce = null;
	// 我的米芽界面验证是否已经打开过相册修改头像
	boolean setpicflag = false;
	@ViewInject(R.id.user_state_id)
	private TextView user_state = null;
	@ViewInject(R.id.ta_group_id)
	TextView ta_group_id = null;
	@ViewInject(R.id.lastLoginTime)
	TextView lastLoginTime = null;
	@ViewInject(R.id.user_area)
	private View area = null;
	@ViewInject(R.id.report_id)
	private ImageView report_id = null;
	/**
	 * Renders emoji in the diary text shown in user_state.
	 */
	public EmojiLoader loader = null;
	@ViewInject(R.id.fans_layout)
	private LinearLayout mFansLayout = null;
	@ViewInject(R.id.user_state)
	private TextView mUserState = null;
	@ViewInject(R.id.baby_excepted)
	private TextView mExcepted = null;
	@ViewInject(R.id.excepted_layout)
	private RelativeLayout mExceptedLayout = null;
	@ViewInject(R.id.excepted)
	private TextView mExceptedTitle = null;
	@ViewInject(R.id.signature_text)
	private TextView mSignatureText = null;
	@ViewInject(R.id.user_pic)
	ImageView mUserPic = null;
	@ViewInject(R.id.grade)
	TextView mGrade = null;
	@ViewInject(R.id.header_pic_count)
	private TextView mHeaderPicCount = null;
	@ViewInject(R.id.header_layout)
	private LinearLayout mHeaderLayout = null;
	/**
	 * Shared loader from the application; draws both grid photos and the avatar.
	 */
	ImageLoader mImageLoader = null;
	/**
	 * Cached nickname and picture per chat user, type 0; re-fetched from the application before
	 * each write in the handler.
	 */
	ChatUserInfoDBManager chatUserInfoDb = null;
	// 标签
	FlowRadioGroup tags_lin = null;
	RelativeLayout tags_layout = null;
	private TextView all_tags = null;
	/**
	 * Options for square grid photos; mRoundOptions is the avatar variant.
	 */
	private DisplayImageOptions mOptions;
	DisplayImageOptions mRoundOptions;

	/**
	 * Runs first in the activity's setup. It sets the layout, reads the "flag" and "miyaId"
	 * extras, injects annotated views and builds the image options. ViewInjector.inject has to
	 * come before initview, because initview uses report_id, ta_group_id and mFansLayout, which
	 * are injected fields and stay null until then.
	 */
	@Override
	protected void beforeInitData(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SystemUiUtil.hitkeyboard(this);
		setContentView(R.layout.dis_setting_myhome);
		applicationUtil = (ApplicationUtil) getApplication();
		String dbName = applicationUtil.getUserDbName();
		chatUserInfoDb = applicationUtil.getDbManager(ChatUserInfoDBManager.class, dbName);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Kept for setlayoutparams, which sizes an image to a quarter of this width.
		width = dm.widthPixels;
		flag = getIntent().getStringExtra("flag");
		miyaId = getIntent().getStringExtra("miyaId");
		loader = new EmojiLoader(this);
		ViewInjector.inject(this);
		mImageLoader = ((ApplicationUtil) ApplicationUtil.getApplication()).getImageLoader();
		
		// The loading, empty-URI and failure images are all user_pic; results are cached in memory
		// and on disk, scaled exactly and decoded as RGB_565.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_pic)
				.showImageForEmptyUri(R.drawable.user_pic)
				.showImageOnFail(R.drawable.user_pic).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Same settings with the round placeholder and a RoundedBitmapDisplayer corner radius of
		// 200 pixels, used for the avatar in mUserPic.
		mRoundOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_pic_round)
				.showImageForEmptyUri(R.drawable.user_pic_round)
				.showImageOnFail(R.drawable.user_pic_round).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(200)).build();
		// 初始化界面
		initview();
		// Two event-reporting calls record a CLICK_USER event on each opening of the screen.
		StatService.onEvent(getApplicationContext(), "CLICK_USER",
				"点击人", 1);
		TCAgent.onEvent(this, "CLICK_USER",
				"点击人");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Runs after initData, so mMyHomeServrce, myMiyaId and userMiyaId are already set. It builds
	 * both popups and asks the server for the relation between myMiyaId and userMiyaId; the answer
	 * comes back as message 10083. It may then send a last-login report and load the profile.
	 */
	@Override
	protected void afterInitData(Void v) {
		initPopupWindow();
		initsetpicPopupWindow();
		// map is a shared field that later actions clear and refill; it is first created here, so
		// onClick actions that call map.clear() depend on this step having run.
		map = new HashMap<String, Object>();
		// 获取是否是黑名单的关系
		map.put("miyaid", myMiyaId);
		map.put("miyaidr", userMiyaId);
		mMyHomeServrce.isInBlackName(map);
		// The report is sent only when SendLastLogin says it is due.
		SendLastLogin sendLastLogin = new SendLastLogin(this, myMiyaId);
		if (sendLastLogin.isSendFlag()) {
			sendLastLogin.sendLastLogin();
		}
		if (users != null && users.getMiyaid().equals(miyaId)) {
			area.setVisibility(View.VISIBLE);
		}

		// With no miyaId extra, the signed-in user's own ID is queried instead.
		String miyaid = miyaId == null ? myMiyaId : miyaId;
		queryUserInfo(miyaid);
	}

	/**
	 * Creates both API helpers on the shared handler and reads the signed-in ID from config. It
	 * returns null because the activity's data type is Void.
	 */
	@Override
	protected Void initData() {
		// 修改信息的handler
		mXiuGaiServrce = new UserUpdateApi(this, handler);
		// Copied from the extra, so it is null when the screen opens without "miyaId".
		userMiyaId = miyaId;
		myMiyaId = applicationUtil.getConfig().getUsername();
		mMyHomeServrce = new UserApi(this, handler);
		return null;
	}

	/**
	 * Bound to the state view by the OnClick annotation. Nothing happens until a profile has
	 * loaded; "self" is true only on the "my" screen.
	 */
	@OnClick(R.id.user_state)
	private void toState(View v) {
		if (users != null) {
			Intent intent = new Intent(getApplicationContext(), PersonageStateActivity.class);
			intent.putExtra("miyaid", users.getMiyaid());
			intent.putExtra("nickname", users.getNickname());
			intent.putExtra("pic", users.getPic());
			intent.putExtra("signature", users == null ? "" : users.getSignature());
			if ("my".equals(flag)) {
				intent.putExtra("self", true);
			} else {
				intent.putExtra("self", false);
			}
			intent.putExtra("excepted", users.getExpected());
			intent.putExtra("targetClassName", Discover_MyHome.class.getName());
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}

	/**
	 * Uninjects before super, pairing with the inject call in beforeInitData.
	 */
	@Override
	protected void onDestroy() {
		ViewInjector.uninject(this);
		super.onDestroy();
	}

	/**
	 * Bound to the "updateuser" broadcast by the annotation. It reloads only when the loaded
	 * profile matches the miyaId extra, and on the "my" screen it passes the change on as
	 * "updateuserinfo".
	 */
	@Broadcast("updateuser")
	private void onUpdateUser() {
		if (null != users && users.getMiyaid().equals(miyaId)) {
			loadData();
			if ("my".equals(flag)) {
				sendBroadcast(new Intent("updateuserinfo"));
			}
		}
	}

	/**
	 * Fetches front/user/info.htm for userId, maps the reply to Users and fills the screen through
	 * setdata. It then refreshes the cached chat name and picture if they changed.
	 */
	private void queryUserInfo(final String userId) {
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/user/info.htm", new HttpUtil.RequestCallback(this, userId) {

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", userId);
				Log.i("个人主页--------->", ServerConfig.BASE_URL + "front/user/info.htm" + params.toString());
			}

			@Override
			protected boolean processResult(String response) throws Exception {
				// users is replaced here, so every later action reads the newest profile.
				users = JsonMapper.fromJsonString(response, Users.class);
				// The fan count is parsed only when the server sent one; a "null" value leaves
				// fasnum as it is.
				if (users.getFans() != null && !"null".equals(users.getFans())) {
					fasnum = Integer.valueOf(users.getFans());
				}
				setdata(users);
				// Only an existing type-0 chat record is rewritten; a user without one is not
				// added here.
				ChatUserInfo friend = chatUserInfoDb.getChatUserInfo(users.getMiyaid(), 0);
				if (friend != null) {
					// Nothing is written when both the nickname and the picture already match.
					if (TextUtils.equals(users.getNickname(), friend.nickName)
							&& TextUtils.equals(users.getPic(), friend.userPic)) {
					} else {
						ChatUserInfo friend1 = new ChatUserInfo();
						friend1.miyaid = users.getMiyaid();
						friend1.nickName = users.getNickname();
						friend1.userPic = users.getPic();
						friend1.type = 0;
						chatUserInfoDb.updateChatUserInfo(friend1, 0);
					}
				}
				return true;
			}

			@Override
			protected void processFailed(boolean isNetworkAvaible) {
				if (isNetworkAvaible) {
					toastNoNet();
				}
			}

			// Returns no cache time for the own profile, and 10 * 60 * 1000 = 600000 ms for anyone
			// else's.
			@Override
			protected Long getCacheTime() {
				return myMiyaId.equals(userId) ? null : 10 * 60 * 1000L;
			}

		}, false);
	}

	// 初始化
	void initview() {
		re_request = (RelativeLayout) findViewById(R.id.re_request);
		re_request.setOnClickListener(this);
		// Progress dialog that updataPic and setPicToView show and that handler cancels when a
		// reply arrives.
		dialog = DialogHelper.showCancelableDialog(getApplicationContext(), this, true);
		chatlin = (DrawableCenterTextView) findViewById(R.id.chat_lin);
		// -------------------------标签 start---------
		tags_layout = (RelativeLayout) findViewById(R.id.tags_layout);
		// -------------------------标签 end-----------
		chatlin.setOnClickListener(this);
		report_id.setOnClickListener(this);
		iv_add_focus = (DrawableCenterTextView) findViewById(R.id.iv_add_focus);
		iv_add_focus.setOnClickListener(this);
		yunzhou = (TextView) findViewById(R.id.user_yunzhouqi_id);
		miyaid = (TextView) findViewById(R.id.user_miyanum_id);
		diqu = (TextView) findViewById(R.id.user_dizhi_id);
		registtime = (TextView) findViewById(R.id.user_time_id);
		nicheng = (TextView) findViewById(R.id.user_nicheng_id);
		fans = (TextView) findViewById(R.id.fans_num);
		friends = (TextView) findViewById(R.id.friends_num);
		xiugai = (TextView) findViewById(R.id.xiugai_id);
		tags_lin = (FlowRadioGroup) findViewById(R.id.tags_lin);
		all_tags = (TextView) findViewById(R.id.all_tags);
		all_tags.setOnClickListener(this);
		xiugai.setOnClickListener(this);
		buttomlin = (RelativeLayout) findViewById(R.id.userinfo_bottom_lin);
		imgback = (ImageView) findViewById(R.id.image_id);
		imgback.setOnClickListener(this);
		ta_group_id.setOnClickListener(this);
		// On the own profile, report and the bottom bar (chat and follow) are hidden and editing
		// is shown. For others the bar, report and all-tags views are shown only when a network is
		// connected; otherwise the layout defaults stay.
		if ("my".equals(flag)) {
			report_id.setVisibility(View.GONE);
			xiugai.setVisibility(View.VISIBLE);
			buttomlin.setVisibility(View.GONE);
			mFansLayout.setOnClickListener(this);
		} else {
			if (NetworkUtil.isNetworkConnected(getApplicationContext())) {
				xiugai.setVisibility(View.GONE);
				buttomlin.setVisibility(View.VISIBLE);
				report_id.setVisibility(View.VISIBLE);
				all_tags.setVisibility(View.VISIBLE);
			}
		}
		// Tags load separately from the profile, so their section can fill in before or after it.
		getSelfTags();
	}

	/**
	 * 获取个人标签
	 */
	private void getSelfTags() {
		// Fetches tags for miyaId, with three outcomes: a non-empty list goes to addTags, an empty
		// list for another user hides the tag section, and an empty list on the own screen leaves
		// only the add chip. A failed request calls addTags(null), which gives the same result as
		// an empty list.
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/user/tags.htm",
				new HttpUtil.RequestCallback(this, false) {
					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", miyaId);
					}

					@Override
					protected boolean processResult(String response)
							throws Exception {
						List<Tags> tagList = JsonMapper.listFromJson(response,
								Tags.class);
						if (tagList != null && tagList.size() > 0) {
							addTags(tagList);
						} else if (!"my".equals(flag)) {
							// 别人没有任何标签 不显示标签列表布局
							tags_layout.setVisibility(View.GONE);
						} else {
							tags_lin.removeAllViews();
							View textview = getTextView("添加标签", 0, 0, null);
							tags_lin.addView(textview);
						}
						return true;
					}

					@Override
					protected void processFailed(boolean isNetworkAvaible) {
						addTags(null);
					}
				}, false);
	}

	/** 标签列表 */
	private List<Tags> tagsList = null;

	/**
	 * 添加标签
	 */
	final void addTags(List<Tags> tagsList) {
		// Kept so the all-tags button and the add chip can pass the list on as an extra.
		this.tagsList = tagsList;
		// Cleared first so repeated loads, such as after resultCode 200, do not stack chips.
		tags_lin.removeAllViews();
		// 如果是自己进入 默认就有添加标签按钮
		if ("my".equals(flag)) {
			all_tags.setVisibility(View.GONE);
			View textview = getTextView("添加标签", 0, 0, null);
			tags_lin.addView(textview);
		}
		// With null or no tags, the own screen keeps just the add chip and another user's screen
		// shows none.
		if (tagsList == null || tagsList.size() <= 0) {
			return;
		}
		if (!"my".equals(flag)) {
			// The label counts all tags even though at most nine chips are drawn.
			all_tags.setText("查看全部标签(" + tagsList.size() + ")");
			all_tags.setVisibility(View.VISIBLE);
		}
		int size = tagsList.size();
		for (int i = 0; i < size; i++) {
			Tags tags = tagsList.get(i);
			View textview = getTextView(tags.tagName, tags.id, 1, tagsList);
			tags_lin.addView(textview);
			// Stops after index 8, so at most nine tag chips are drawn. For example, 12 tags give
			// chips 0 to 8 while the label reads 12; on the own screen the add chip makes ten
			// children.
			if (i == 8) {
				return;
			}
		}
	}

	/**
	 * 获取一个特定格式的标签
	 * 
	 * @param name
	 *            名称
	 * @param id
	 *            id
	 * @param type
	 *            0添加1已存在标签
	 */
	final View getTextView(String name, int id, int type,
			final List<Tags> tagsList) {
		int hpadding30 = h.a(getApplicationContext(), 15);
		int hpadding = h.a(getApplicationContext(), 13);
		int vpadding = h.a(getApplicationContext(), 8);
		// Each chip is inflated fresh, so one call gives one independent view.
		View view = View.inflate(this, R.layout.item_lable_textview, null);
		TextView textview = (TextView) view.findViewById(R.id.tv_item_lable);
		textview.setText(name);
		// 如果是已经添加过的标签 均显示为白色字体
		textview.setTextColor(getResources().getColor(R.color.white));
		textview.setTextSize(15);
		textview.setGravity(Gravity.CENTER);
		textview.setBackgroundResource(R.drawable.icon_lable_center_pre);

		// 设置padding
		textview.setPadding(hpadding, vpadding, hpadding, vpadding);
		// The tag ID is stored as both the view tag and the view ID; the add chip uses 0 for both.
		textview.setTag(id);
		textview.setId(id);
		// Type 0 builds the add chip: wider padding, grey text, a left plus icon and a selector
		// background. A click opens TagsShowActivity with request 1000, passing the tags as "list"
		// only when there are any.
		if (type == 0) {
			// 增加+号按钮添加标签
			textview.setPadding(hpadding30, vpadding, hpadding30, vpadding);
			textview.setTextColor(getResources().getColor(R.color.light_gray20));
			Drawable drawable = getResources().getDrawable(R.drawable.add_bg1);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight()); // 此为左边
			textview.setCompoundDrawables(drawable, null, null, null);
			textview.setBackgroundResource(R.drawable.tags_selector);
			textview.setCompoundDrawablePadding(vpadding);
			textview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Discover_MyHome.this,
							TagsShowActivity.class);
					intent.putExtra("targetClassName",
							Discover_MyHome.class.getName());
					intent.putExtra("miyaid", miyaId);
					intent.putExtra("type", "USER");
					if (tagsList == null || tagsList.size() <= 0) {

					} else {
						intent.putStringArrayListExtra("list",
								(ArrayList) tagsList);
					}
					startActivityForResult(intent, 1000);
				}
			});
		}
		return view;
	}

	/**
	 * Makes the view square at a quarter of the screen width; for example, 1080 px gives 270 by
	 * 270. The view must already hold LinearLayout params or the cast fails.
	 */
	public void setlayoutparams(ImageView imageview) {
		int w = width / 4;
		LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) imageview
				.getLayoutParams();
		mParams.width = w;
		mParams.height = w;
		imageview.setLayoutParams(mParams);
	}

	/**
	 * Writes another user's latest nickname and picture into the friends table of the signed-in
	 * user's database.
	 */
	private void updateNameAndPic(Users u) {
		Friends friends = new Friends();
		friends.miyaid = u.getMiyaid();
		friends.nickname = u.getNickname();
		friends.pic = u.getPic();
		String dbName = applicationUtil.getUserDbName();
		FriendsDBManager db = applicationUtil.getDbManager(FriendsDBManager.class, dbName);
		db.update(friends);
	}

	/**
	 * Fills every profile field from u and is called from both the info callback and message
	 * 10080. A disabled user gets a dialog whose confirm closes the screen, while filling
	 * continues behind it. The profile is stored in the users table when it is the signed-in
	 * user's, otherwise only the name and picture go to friends. photolist is rebuilt, and the
	 * medal load starts at the end.
	 */
	public void setdata(Users u) {
		if (u.disabled) {
			BaseDialog2 dialog2 = new BaseDialog2(this, false) {

				@Override
				public void setconfirm() {
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				}

				@Override
				public void setcancle() {

				}
			};
			dialog2.tv_confirm.setText("确定");
			dialog2.setContent("该用户已被禁用");
			dialog2.showDialog(true);
		}
		if (myMiyaId.equals(u.getMiyaid())) {
			String dbName = applicationUtil.getUserDbName();
			UserDBManager userDb = applicationUtil.getDbManager(UserDBManager.class, dbName);
			userDb.updateUsers(u);
		} else {
			updateNameAndPic(u);
		}
		// A new list on each call, so photo edits always start from the latest profile.
		photolist = new ArrayList<String>();
		if (u != null && u.getPhotos() != null) {
			// Photos come as one comma-separated string. Only entries at positions 0 to 7 that are
			// not "null" are kept, so "a,null,b" yields [a, b]. The trailing comma that the photo
			// updates write adds no empty entry, because split drops trailing empty strings.
			String[] str = u.getPhotos().split(",");
			int len = str.length;
			for (int i = 0; i < len; i++) {
				if (i < 8 && !"null".equals(str[i])) {
					photolist.add(str[i]);
				}
			}
		} else {
			// Hidden when there are no photos, but setimageSelf shows it again on the own profile.
			mHeaderLayout.setVisibility(View.GONE);
		}

		// The grid choice depends on the miyaId extra, not on flag; opening without an extra uses
		// the other-user grid.
		if (miyaId != null && miyaId.equals(myMiyaId)) {
			setimageSelf();
		} else {
			setimage();
		}
		// The literal "null" is the server's no-value marker; a Java null passes this test and is
		// set as empty text.
		if (!"null".equals(u.getFans())) {
			mFansLayout.setVisibility(View.VISIBLE);
			fans.setText(u.getFans());
			friends.setText(u.getFriends());
		} else {
			mFansLayout.setVisibility(View.GONE);
		}
		if (u.getArea() != null && !"null".equals(u.getArea())) {
			diqu.setText(u.getArea());
		} else {
			diqu.setText("暂未填写地区");
		}
		miyaid.setText(u.getMiyaid());
		if (u.getNickname() != null && !"null".equals(u.getNickname())) {
			nicheng.setText(u.getNickname());
		} else {
			nicheng.setText("暂未设置昵称");
		}
		if (u.birth == null) {
			yunzhou.setText("未设置宝宝生日");
		} else {
			yunzhou.setText(u.birth);
		}

		// The registration time is parsed as epoch milliseconds; if parsing or formatting throws,
		// the label keeps its old text.
		if (!"null".equals(u.getRegistrationtime())) {
			try {
				registtime.setText(
						DateUtil.formatDate(Long.valueOf(u.getRegistrationtime())));
			} catch (Exception e) {

			}
		}
		if (u.diary != null) {
			DensityUtil.setEmojiText(applicationUtil, loader, user_state, u.diary);
		}
		// The expected date is shown as yyyy-MM-dd and also drives the state label; an empty value
		// means the preparing state.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		if (!StringUtil.isEmpty(u.getExpected())) {
			Date date = com.zennelio.miya.uitls.time.DateUtil.parseDate(u.getExpected(), false);
			mExcepted.setText(format.format(date));
			setUserState(date);
		} else {
			setUserState(null);
		}

		if (!StringUtil.isEmpty(u.getSignature())) {
			mSignatureText.setText(u.getSignature());
		} else {
			mSignatureText.setText("暂未设置签名");
		}
		// The avatar click opens the pager only when the photo string is non-empty, and it shows a
		// one-item list with just the avatar.
		if (!TextUtils.isEmpty(u.getPic())) {

			mImageLoader.displayImage(u.getPic(), mUserPic, mRoundOptions);
			if (!StringUtil.isEmpty(u.getPhotos())) {
				final ArrayList<String> list = new ArrayList<String>();
				list.add(u.getPic());
				mUserPic.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ImagePagerActivity.show(
								Discover_MyHome.this, null,
								3, list, 0);
					}
				});
			}
		}
		gettitle();
	}

	/**
	 * 获取勋章列表
	 */
	private void gettitle() {
		// Fetches medals for miyaId and shows the level of the first entry as the top level; a
		// failure leaves mGrade untouched.
		HttpUtil.loadRemote(ServerConfig.BASE_URL
				+ "front/user/titles.htm", new HttpUtil.RequestCallback(this, true) {
			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaId);
			}

			@Override
			protected boolean processResult(String response) throws Exception {
				// 勋章
				List<Grade> gradeList = JsonMapper.listFromJson(response, Grade.class);
				// 最高等级
				int topLevel = gradeList.get(0).level;
				mGrade.setVisibility(View.VISIBLE);
				mGrade.setText(String.valueOf(topLevel));
				return true;
			}

			@Override
			protected void processFailed(boolean isNetworkAvaible) {
			}
		}, false);
	}

	// 我的自己的
	final void setimageSelf() {
		// The grid is rebuilt from scratch each call, so calling it after any photolist change
		// redraws it fully.
		mImgLayout.removeAllViews();
		// Each cell is 85 dp square with 5 dp padding on every side.
		final int p85 = DensityUtil.dip2px(getApplicationContext(), 85);
		final int p5 = DensityUtil.dip2px(getApplicationContext(), 5);
		mHeaderLayout.setVisibility(View.VISIBLE);
		if (photolist != null && photolist.size() > 0) {
			int length = photolist.size();
			mHeaderPicCount.setText("(" + length + ")");
			// One extra cell is added after the photos; it has a null URL and becomes the add
			// tile.
			length++;
			for (int i = 0; i < length; i++) {
				String url = null;
				// Only the last index gets a null URL, so only that cell can become the add tile.
				if (length - 1 != i) {

					url = photolist.get(i);
				}
				LinearLayout linearLayout = new LinearLayout(getApplicationContext());
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				ImageView img = new ImageView(getApplicationContext());
				img.setPadding(p5, p5, p5, p5);
				img.setAdjustViewBounds(false);
				img.setScaleType(ScaleType.CENTER_CROP);
				img.setLayoutParams(new LinearLayout.LayoutParams(p85, p85));
				linearLayout.addView(img);
				mImgLayout.addView(linearLayout);
				if (!TextUtils.isEmpty(url)) {
					mImageLoader.displayImage(url, img, mOptions);
					// Copied into a final local so each click opens the pager at its own index.
					final int j = i;
					img.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							ImagePagerActivity.show(
									Discover_MyHome.this, null,
									3,
									photolist, j);
						}
					});
				} else if (i == length - 1) {
					// The add tile is shown below nine cells and hidden at nine or more.
					if (length < 9) {
						// For example, 7 photos make length 8, so the tile shows; 8 photos, the
						// most setdata keeps, make length 9, so it is hidden.
						img.setScaleType(ScaleType.FIT_XY);
						img.setVisibility(View.VISIBLE);
						img.setImageResource(R.drawable.add_img);
						img.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Shows the photo-source popup; its choices return to onClick
								// through the hostpersonpopupwindow_ IDs.
								photoUtil.popupWindowShow(popupWindow);
							}
						});
					} else {
						img.setVisibility(View.GONE);
					}
				}
			}
		} else {
			// With no photos, the grid has a single add tile and the count reads (0).
			mHeaderPicCount.setText("(0)");
			LinearLayout linearLayout = new LinearLayout(getApplicationContext());
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			ImageView iv = new ImageView(getApplicationContext());
			iv.setPadding(p5, p5, p5, p5);
			iv.setScaleType(ScaleType.FIT_XY);
			iv.setLayoutParams(new LinearLayout.LayoutParams(p85, p85));
			linearLayout.addView(iv);
			mImgLayout.addView(linearLayout);
			iv.setImageResource(R.drawable.add_img);
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					photoUtil.popupWindowShow(popupWindow);
				}
			});
		}

	}

	// 他人
	final void setimage() {
		// Other users' grid: no add tile, and with no photos it stays empty and the header stays
		// as setdata left it.
		mImgLayout.removeAllViews();
		if (photolist != null && photolist.size() > 0) {
			mHeaderLayout.setVisibility(View.VISIBLE);
			int size = photolist.size();
			mHeaderPicCount.setText("(" + size + ")");
			int p85 = DensityUtil.dip2px(getApplicationContext(), 85);
			int p5 = DensityUtil.dip2px(getApplicationContext(), 5);
			String url = null;
			for (int i = 0; i < size; i++) {
				url = photolist.get(i);
				LinearLayout linearLayout = new LinearLayout(getApplicationContext());
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				ImageView img = new ImageView(getApplicationContext());
				img.setPadding(p5, p5, p5, p5);
				img.setAdjustViewBounds(false);
				img.setScaleType(ScaleType.CENTER_CROP);
				img.setLayoutParams(new LinearLayout.LayoutParams(p85, p85));
				linearLayout.addView(img);
				mImgLayout.addView(linearLayout);
				// Every cell opens the pager at its own position in photolist.
				mImageLoader.displayImage(url, img, mOptions);
				final int j = i;
				img.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ImagePagerActivity.show(Discover_MyHome.this,
								null, 3,
								photolist, j);
					}
				});
			}

		}
	}

	/**
	 * 设置状态
	 * 
	 * @param date
	 *            - 状态时间
	 */
	private void setUserState(Date date) {

		// Picks one of three states. A date within the due range means pregnant, with a due-date
		// title. A past date means the baby is born, with a birthday title. Any other date, or
		// null, means preparing, with the date row hidden. The range check runs first, so a date
		// that passes both tests counts as pregnant.
		try {
			if (date != null) {

				try {

					if (DateUtil.isWithinDueRange(date)) {

						// 怀孕中
						mUserState.setText(R.string.pregnant);
						mExceptedTitle.setText("预产期");
						mExceptedLayout.setVisibility(View.VISIBLE);
					} else if (DateUtil.isPast(date)) {
						// 已生产
						mUserState.setText(R.string.baby_borns);
						mExceptedTitle.setText("宝宝生日");
						mExceptedLayout.setVisibility(View.VISIBLE);
					} else {
						// 准备怀孕中
						mUserState.setText(R.string.prepare_preg);
						mExceptedLayout.setVisibility(View.GONE);
					}

				} catch (Exception e) {

					e.printStackTrace();

				}
			} else {
				mUserState.setText(R.string.prepare_preg);
				mExceptedLayout.setVisibility(View.GONE);

			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	// 保存当前用户的map。
	HashMap<String, Object> map = null;
	// 我的miyaid
	String myMiyaId;
	// 用户的miyaid
	String userMiyaId;
	/**
	 * Time of the last accepted click, used by onClick to drop repeated taps.
	 */
	private long currentTime = 0;
	// 结果
	String addBlackUser;
	String focusUser;
	String delfocusUsers;
	/**
	 * Holds mMyHomeServrce.relative after message 10083.
	 */
	String isInBlackName;
	/**
	 * One listener for every button and popup item. A click within 1000 ms of the last accepted
	 * one is dropped; taps at 0, 600 and 1100 ms after an accepted tap run only the first and the
	 * last.
	 */
	@Override
	public void onClick(View v) {
		if (System.currentTimeMillis() - currentTime > 1000) {
			currentTime = System.currentTimeMillis();
			switch (v.getId()) {
			case R.id.image_id:
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				break;
			case R.id.all_tags: {
				// 全部标签
				Intent intent = new Intent(this, TagsListActivity.class);
				intent.putExtra("miyaid", miyaId);
				if (tagsList != null && tagsList.size() > 0) {
					intent.putStringArrayListExtra("tagsList",
							(ArrayList) tagsList);
				}
				intent.putExtra("targetClassName", Discover_MyHome.class.getName());
				startActivity(intent);
			}
				break;
			case R.id.report_id:
				// The first item's label depends on heiornot; "false" and "notclick" both show the
				// block label.
				ArrayList<String> temp = new ArrayList<String>();
				if ("false".equals(heiornot) || "notclick".equals(heiornot)) {
					temp.add("拉黑");
				} else {
					temp.add("取消拉黑");
				}
				temp.add("举报");
				// The dialog acts as a two-item list: position 0 is block or unblock, position 1
				// is report.
				CitySelectDialog dialog1 = new CitySelectDialog(this, temp) {

					@Override
					public void setitemclick(int position) {
						Report report;
						switch (position) {
						case 0:
							// 拉黑
							if ("false".equals(heiornot)) {
								// Blocking needs a confirm; the request is answered as message
								// 10084.
								BaseDialog baseDialog2 = new BaseDialog(
										Discover_MyHome.this) {

									@Override
									public void setconfirm() {
										map = new HashMap<String, Object>();
										map.put("miyaid", myMiyaId);
										map.put("miyaidr", userMiyaId);
										mMyHomeServrce.addBlackUser(map);
									}

									@Override
									public void setdismiss() {

									}

									@Override
									public void setcancle() {

									}
								};
								baseDialog2.setTitle("消息提示");
								baseDialog2.setContent("确认拉黑此用户吗?");
								baseDialog2.showDialog();
							} else if ("true".equals(heiornot)) {
								// When already blocked, the first item sends the same delFocusUser
								// request as unfollow; its reply, 10082, sets both states back to
								// "false".
								map = new HashMap<String, Object>();
								map.put("miyaid", myMiyaId);
								map.put("miyaidr", userMiyaId);
								mMyHomeServrce.delFocusUser(map);
							} else {
								Toast.makeText(Discover_MyHome.this, "请取消关注",
										Toast.LENGTH_SHORT).show();
							}
							break;
						case 1:
							// 举报
							report = new Report(Discover_MyHome.this,
									Discover_MyHome.this);
							// Reports userMiyaId with no extra content.
							report.reportUser(myMiyaId, 0, userMiyaId, null, null, null, -1);
							break;

						default:
							break;
						}
					}

				};
				dialog1.showDialog();
				break;
			case R.id.xiugai_id:
				// Opens the edit page with request 100; the profile reloads when any result comes
				// back with resultCode 101.
				intent = new Intent(this, XiuGaiActivity.class);
				intent.putExtra("users", users);
				intent.putExtra("targetClassName", Discover_MyHome.class.getName());
				startActivityForResult(intent, 100);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				break;
			case R.id.chat_lin:
				// toChat needs the loaded profile for the ID, nickname and picture.
				if (users != null) {
					toChat();
				}
				break;
			case R.id.iv_add_focus:
				// Follows at once without a confirm; the reply arrives as message 10081.
				if ("false".equals(focusornot)) {
					try {
						map = new HashMap<String, Object>();
						map.put("miyaid", myMiyaId);
						map.put("miyaidr", userMiyaId);
						if (mMyHomeServrce != null) {
							mMyHomeServrce.focusUser(map);
						}
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("true".equals(focusornot)) {
					// Unfollowing asks first; the reply arrives as message 10082.
					BaseDialog baseDialog = new BaseDialog(this) {

						@Override
						public void setconfirm() {
							map = new HashMap<String, Object>();
							map.put("miyaid", myMiyaId);
							map.put("miyaidr", userMiyaId);
							mMyHomeServrce.delFocusUser(map);

							getMyApplication().initialized = true;
						}

						@Override
						public void setdismiss() {

						}

						@Override
						public void setcancle() {

						}
					};
					baseDialog.setTitle("消息提示");
					baseDialog.setContent("确认要取消关注此用户吗？");
					baseDialog.showDialog();
				} else {
					Toast.makeText(this, "请取消拉黑状态", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case R.id.ta_group_id:
				// Shows userMiyaId's groups; the target class name passed is MySettingActivity's.
				intent = new Intent(this, MyGroupAtivity.class);
				intent.putExtra("targetClassName", MySettingActivity.class.getName());
				intent.putExtra("miyaid", userMiyaId);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;
			case R.id.re_request:
				intent = new Intent(this, RequestFrendsActivity.class);
				intent.putExtra("targetClassName", RequestFrendsActivity.class.getName());
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;
				// 弹出框
			case R.id.hostpersonpopupwindow_picce:
				// 从相册选取图片
				popupWindow.dismiss();
				// These three cases come from the photo-source popup; each closes it before
				// acting.
				photoUtil.openAlbum();
				break;
			case R.id.hostpersonpopupwindow_piccamera:
				// 拍照
				popupWindow.dismiss();
				photoUtil.openCamera();
				break;
			case R.id.hostpersonpopupwindow_cancle:
				popupWindow.dismiss();
				break;
			case R.id.setpic_picce:
				// 设置为头像
				if (j < photolist.size()) {
					// Marks that an avatar was picked on purpose, so later uploads and deletes do
					// not replace it with the first photo.
					setpicflag = true;
					popupWindow1.dismiss();
					// Reuses the shared map, which afterInitData created.
					map.clear();
					map.put("url", photolist.get(j));
					// Kept so the -1 reply can copy it into users.
					user_pic = photolist.get(j);
					map.put("photos", users.getPhotos());
					updataPic(map);
					if (miyaId != null && miyaId.equals(myMiyaId)) {
						setimageSelf();
					} else {
						setimage();
					}
				}
				break;

			case R.id.setpic_delete:
				popupWindow1.dismiss();
				// The removed URL is kept for the -1 reply. For example, [a, b, c] with j = 1
				// sends photos "a,c,".
				removePic = photolist.remove(j);
				StringBuffer photoAll = new StringBuffer();
				int photoLen = photolist.size();
				for (int i = 0; i < photoLen; i++) {
					photoAll.append(photolist.get(i) + ",");
				}
				map.clear();
				// Picks the first remaining photo as the avatar when none is set and none was
				// picked.
				if (setpicflag == false && "null".equals(users.getPic())) {
					if (photolist.size() > 0) {
						map.put("url", photolist.get(0));
					}
				}
				// Overwrites any "url" set just above, so the avatar stays. With an empty list, the
				// photos are sent as the literal string "null", which is the same marker the rest of
				// the class reads as "no value".
				if (photolist.size() > 0) {
					map.put("photos", photoAll.toString());
					map.put("url", users.getPic());
				} else {
					map.put("photos", "null");
					map.put("url", users.getPic());
				}
				// The grid is redrawn right away, before the server replies.
				updataPic(map);
				if (miyaId != null && miyaId.equals(myMiyaId)) {
					setimageSelf();
				} else {
					setimage();
				}
				break;
			case R.id.setpic_cancle:
				popupWindow1.dismiss();
				break;
			default:
				break;
			}
		}
	}

	// 提交修改图片后台数据
	final void updataPic(HashMap<String, Object> map) {
		// Sends the avatar URL and the photo string in map, plus miyaId, through a new
		// UserUpdateApi on the shared handler, showing the progress dialog first. Any exception is
		// printed and the request is dropped.
		mXiuGaiServrce = new UserUpdateApi(this, handler);
		try {
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
			map.put("miyaid", miyaId);
			mXiuGaiServrce.updateDataPic(map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 修改数据
	private void updatapic(HashMap<String, Object> map) {
		// Same steps as updataPic but calls updateData, and adds miyaId outside the try, so a
		// failure while showing the dialog does not stop the request.
		mXiuGaiServrce = new UserUpdateApi(this, handler);
		try {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("miyaid", miyaId);
		mXiuGaiServrce.updateData(map);
	}

	// 初始化弹出框
	public void initPopupWindow() {
		// The activity is passed as both context and click listener; onClick handles this popup's
		// buttons under the hostpersonpopupwindow_ IDs.
		photoUtil = new PhotoPickerPopup(getApplicationContext(), this,
				popupWindow, popupWindow_PicButton, popupWindow_CameraButton,
				popupWindow_CancleButton, poprel, this);
		popupWindow = photoUtil.createHostPersonPopup();
	}

	// 修改头像
	public void initsetpicPopupWindow() {
		// The extra byte argument selects the avatar-popup variant; this call replaces photoUtil,
		// so this instance is the one used afterward.
		photoUtil = new PhotoPickerPopup(getApplicationContext(), this,
				popupWindow1, setpicButton, deleteButton, cancleButton, poprel,
				this, (byte) 0);
		popupWindow1 = photoUtil.createSetPicPopup();
	}

	/**
	 * resultCode 200 reloads the tags and 101 reloads the profile, whatever the request code.
	 * Request codes drive the crop flow: 201 passes the returned URI to startPhotoZoom, 202 crops
	 * temp.jpeg from the image directory, and 203 uploads the cropped bitmap.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 200) {
			getSelfTags();
		}
		switch (requestCode) {
		case 201:
			if (data != null) {
				photoUtil.startPhotoZoom(data.getData());
			}
			break;
		case 202:
			ApplicationUtil app = getMyApplication();
			File temp = new File(app.getFileManager().getImageDir(), "temp.jpeg");
			if (temp.getTotalSpace() > 0) {
				photoUtil.startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		case 203:
			if (data != null)
				setPicToView(data);
			break;
		}
		if (resultCode == 101) {
			String miyaid = miyaId == null ? myMiyaId : miyaId;
			queryUserInfo(miyaid);
		}
	}

	/**
	 * Pending avatar URL, applied to users and then cleared by the -1 reply.
	 */
	String user_pic;
	PictureUploadApi userPicfileService;
	/**
	 * Shared by both grids, the pager clicks and every photo update; rebuilt by setdata.
	 */
	ArrayList<String> photolist;
	/**
	 * Set by the upload reply 3001 and cleared by the -1 reply after the photo string is
	 * rewritten.
	 */
	String addPic;
	/**
	 * Set by the delete action and cleared by the -1 reply.
	 */
	String removePic;

	/**
	 * Takes the bitmap from the "data" extra, caches it in bitmapMap under j and uploads it as
	 * pic.jpg for the loaded user. Reply 3001 later saves that same bitmap to disk.
	 */
	private void setPicToView(Intent picdata) {
		userPicfileService = new PictureUploadApi(handler,
				getApplicationContext());
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo != null) {
				bitmapMap.put(String.valueOf(j), photo);
				try {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("miyaid", users.getMiyaid());
				userPicfileService.uploadPicture(params, photo, "pic.jpg");
			}
		}
	}

	// 进入聊天室
	public void toChat() {
		// Builds a Friends entry with a zero unread count and the "msg" action for the chat
		// screen, then finishes this screen after starting the chat.
		Friends user = new Friends();
		user.miyaid = users.getMiyaid();
		user.count = "0";
		user.nickname = users.getNickname();
		user.flag = "yes";
		user.action = "msg";
		user.pic = users.getPic();
		Intent intent = new Intent(getApplicationContext(),
				ChatDetailActivity.class);
		intent.putExtra("friend", user);
		intent.putExtra("action", "msg");
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		finish();
	}

	// 按下返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so all key presses are consumed here; back finishes with the
		// slide-out animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
		}
		return true;
	}

	/**
	 * Cropped bitmaps keyed by j as a string, kept until reply 3001 writes them to disk.
	 */
	HashMap<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();
	/**
	 * 添加照片
	 */
	class AddImagsOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens the same photo-source popup as the grid's add tile.
			photoUtil.popupWindowShow(popupWindow);
		}
	}

	/**
	 * 正常照片显示
	 */
	class ImageOnClickListener implements View.OnClickListener {
		int position;

		public ImageOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Opens the pager at this listener's position with mode 1, unlike the grid clicks,
			// which pass 3.
			ImagePagerActivity.show(Discover_MyHome.this, null,
					1,
					photolist,
					position);
		}
	}

	/**
	 * 网络返回handler
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every API helper posts here with a result code in msg.what. The Handler is created
			// with the activity on the main thread, so these branches can touch views directly.
			switch (msg.what) {
			// Code -1: an update succeeded. Pending avatar, removal and addition changes are
			// copied into users, which is then saved to the application, broadcast as
			// "updateuserpic", drawn and written to the chat cache.
			case -1:
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(
						Discover_MyHome.this.getApplicationContext(), "修改成功",
						Toast.LENGTH_SHORT).show();
				if (!TextUtils.isEmpty(user_pic)) {
					users.setPic(user_pic);
					user_pic = "";
				}
				// Rebuilds the photo string without removePic or empty entries; for example, [a,
				// c] with removePic b gives "a,c,".
				if (!TextUtils.isEmpty(removePic)) {
					StringBuffer photoAll = new StringBuffer();
					int photoLen = photolist.size();
					for (int i = 0; i < photoLen; i++) {
						if (!TextUtils.isEmpty(photolist.get(i))
								&& !removePic.equals(photolist.get(i))) {
							photoAll.append(photolist.get(i) + ",");
						}
					}
					users.setPhotos(photoAll.toString());
					removePic = "";
				}
				// The new URL was already added to photolist in 3001, so only the string needs
				// rewriting.
				if (!TextUtils.isEmpty(addPic)) {
					addPic = "";
					StringBuffer photoAll = new StringBuffer();
					int photoLen = photolist.size();
					for (int i = 0; i < photoLen; i++) {
						photoAll.append(photolist.get(i) + ",");
					}
					users.setPhotos(photoAll.toString());
				}
				applicationUtil.setUser(users);
				Intent intent = new Intent("updateuserpic");
				intent.putExtra("pic", users.getPic());
				sendBroadcast(intent);
				mImageLoader.displayImage(users.getPic(), mUserPic,
						mRoundOptions);
				// 存入本地数据库
				ChatUserInfo friend = new ChatUserInfo();
				friend.miyaid = users.getMiyaid();
				friend.nickName = users.getNickname();
				friend.userPic = users.getPic();
				friend.type = 0;
				String dbName = applicationUtil.getUserDbName();
				chatUserInfoDb = applicationUtil.getDbManager(ChatUserInfoDBManager.class, dbName);
				// Saves the record when it is missing and updates it otherwise, unlike
				// queryUserInfo, which only updates.
				if (chatUserInfoDb.getChatUserInfo(users.getMiyaid(), 0) == null) {
					chatUserInfoDb.saveChatUserInfo(friend, 0);
				} else {
					chatUserInfoDb.updateChatUserInfo(friend, 0);
				}
				break;
			// Code 10083 carries a Relation. "follower" and "friends" mean following (block
			// "notclick", follow "true"), "blacklist" means blocked (block "true", follow
			// "notclick"), and empty or null clears both to "false". Any other value leaves the
			// states as they were.
			case 10083:
				Relation r = (Relation) msg.obj;
				ta_group_id.setText(r.groupname);
				// The own profile reads "刚刚"; another user with no lastLogin gets the fixed text
				// "一月前".
				lastLoginTime.setText(myMiyaId.equals(miyaId) ? "刚刚" : (r.lastLogin == null ? "一月前" : r.lastLogin));
				if (!myMiyaId.equals(userMiyaId)) {
					isInBlackName = mMyHomeServrce.relative;
					if ("follower".equals(isInBlackName)) {
						// 关注状态
						Drawable drawable = getResources().getDrawable(R.drawable.guanzhu_pic);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight()); // 此为左边
						iv_add_focus.setCompoundDrawables(drawable, null, null,
								null);
						iv_add_focus.setText("取消关注");
						heiornot = "notclick";
						focusornot = "true";
					} else if ("blacklist".equals(isInBlackName)) {
						heiornot = "true";
						focusornot = "notclick";
					} else if ("friends".equals(isInBlackName)) {
						Drawable drawable = getResources().getDrawable(R.drawable.guanzhu_pic);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight()); // 此为左边
						iv_add_focus.setCompoundDrawables(drawable, null, null,
								null);
						iv_add_focus.setText("取消关注");
						heiornot = "notclick";
						focusornot = "true";
					} else if ("".equals(isInBlackName)
							|| isInBlackName == null) {
						heiornot = "false";
						focusornot = "false";
					}
				}
				getMyApplication().initialized = true;
				break;
			// Code 2100 only cancels the dialog and shows a load-error toast.
			case 2100:
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(Discover_MyHome.this.getApplicationContext(),
						"数据加载错误", Toast.LENGTH_SHORT).show();
				break;
			// Code 10080 fills the screen from mMyHomeServrce.user; if the fan count is "null",
			// Integer.valueOf throws after setdata has already run, and the exception is caught.
			case 10080:
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				users = mMyHomeServrce.user;
				if (users != null) {
					try {
						setdata(users);
						fasnum = Integer.valueOf(users.getFans());
						if ("my".equals(flag)) {
							applicationUtil.setUser(users);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// 关注
			case 10081:
				// "1" means success. For example, with fasnum 5 the label becomes "6", because 5 +
				// 1 is added before the "" turns it into text, and fasnum becomes 6.
				focusUser = (String) msg.obj;
				if ("1".equals(focusUser)) {
					Drawable drawable = getResources().getDrawable(R.drawable.guanzhu_pic);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight()); // 此为左边
					iv_add_focus.setCompoundDrawables(drawable, null, null, null);
					iv_add_focus.setText("取消关注");
					focusornot = "true";
					heiornot = "notclick";
					fans.setText(fasnum + 1 + "");
					++fasnum;
					getMyApplication().initialized = true;
					Intent refresh = new Intent("friends_refresh");
					sendBroadcast(refresh);
				} else {
					Toast.makeText(Discover_MyHome.this, "网络正忙",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// 取消关注
			case 10082:
				// The count is lowered only when the screen was in the following state, and never
				// below 0; both states then reset to "false" even when coming from blocked.
				delfocusUsers = (String) msg.obj;
				if ("1".equals(delfocusUsers)) {
					if ("true".equals(focusornot)) {
						Drawable drawable = getResources().getDrawable(R.drawable.guanzhu_quxiao);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight()); // 此为左边
						iv_add_focus.setCompoundDrawables(drawable, null, null,
								null);
						iv_add_focus.setText("关注");
						if (fasnum > 0)
							--fasnum;
						fans.setText(fasnum + "");
					}
					heiornot = "false";
					focusornot = "false";
					getMyApplication().initialized = true;
					Intent refresh = new Intent("friends_refresh");
					sendBroadcast(refresh);
				} else {
					Toast.makeText(Discover_MyHome.this, "网络正忙",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// 拉黑
			case 10084:
				// A successful block switches both states so follow shows only a toast until
				// unblocked.
				addBlackUser = (String) msg.obj;
				if ("1".equals(addBlackUser)) {
					heiornot = "true";
					focusornot = "notclick";
					getMyApplication().initialized = true;
				} else {
					Toast.makeText(Discover_MyHome.this, "网络正忙",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// 修改之后的数据
			case 10055:
				// Code 10055 replaces users with the server's updated profile, then saves,
				// broadcasts and caches it the same way as code -1.
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Users data = (Users) msg.obj;
				users = data;
				applicationUtil.setUser(users);
				Intent picIntent = new Intent("updateuserpic");
				picIntent.putExtra("pic", users.getPic());
				sendBroadcast(picIntent);
				mImageLoader.displayImage(users.getPic(), mUserPic,
						mRoundOptions);
				Toast.makeText(Discover_MyHome.this, "图片修改成功", Toast.LENGTH_SHORT)
						.show();

				// 存入本地数据库
				ChatUserInfo friend1 = new ChatUserInfo();
				friend1.miyaid = users.getMiyaid();
				friend1.nickName = users.getNickname();
				friend1.userPic = users.getPic();
				friend1.type = 0;
				String dbName1 = applicationUtil.getUserDbName();
				chatUserInfoDb = applicationUtil.getDbManager(ChatUserInfoDBManager.class, dbName1);
				if (chatUserInfoDb.getChatUserInfo(users.getMiyaid(), 0) == null) {
					chatUserInfoDb.saveChatUserInfo(friend1, 0);
				} else {
					chatUserInfoDb.updateChatUserInfo(friend1, 0);
				}

				break;
			// Code 3001 is the upload reply with the new URL. The suffix starts at the last "." in
			// the URL, so a URL ending in "x.jpg" is saved as the MD5 hex of the URL plus ".jpg"
			// in the image directory.
			case 3001:
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				String imgUrl = userPicfileService.result;
				String suffix = imgUrl.substring(imgUrl.lastIndexOf("."));
				ApplicationUtil app = Discover_MyHome.this.getMyApplication();
				String fileName = app.getFileManager().getImageDir().getAbsolutePath() + "/"
						+ Md5Util.md5Hex(imgUrl.getBytes()) + suffix;
				try {
					// Uses the bitmap that setPicToView stored under the same j.
					BitmapFileUtil.saveBitmap(bitmapMap.get(String.valueOf(j)),
							fileName);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Recorded so the -1 reply rewrites users' photos from photolist.
				addPic = imgUrl;
				photolist.add(imgUrl);
				// Below nine entries the grid is redrawn here; otherwise it is not redrawn at this
				// point.
				if (photolist.size() < 9) {
					if (miyaId != null && miyaId.equals(myMiyaId)) {
						setimageSelf();
					} else {
						setimage();
					}
				} else {
					int len = photolist.size();
					for (int i = 8; i < len; i++) {
						photolist.remove(i);
					}
				}
				StringBuffer photoAll = new StringBuffer();
				map.clear();
				if (photolist != null) {
					int photoLen = photolist.size();
					for (int i = 0; i < photoLen; i++) {
						photoAll.append(photolist.get(i) + ",");
					}
				}
				// Makes the first photo the avatar when the user has none and none was picked; for
				// example, uploading a first photo with pic "null" sends that photo as both url
				// and photos.
				if (setpicflag == false && "null".equals(users.getPic())
						&& photolist.size() > 0) {
					map.put("url", photolist.get(0));
				} else {
					map.put("url", users.getPic());
				}
				map.put("photos", photoAll.toString());
				updataPic(map);
				break;
			default:
				break;
			}
		}
	};

}
