/*
 * Edits the signed-in user's profile: nickname, birthday, sex, due date or baby birthday, area,
 * signature, password, avatar and a grid of up to eight photos. onCreate loads the user, either
 * from the Intent extra "users" or from the user database. It then fills the views and wires the
 * pickers, and one shared Handler receives every result from the update, upload and location
 * helpers. The field map carries the request parameters for both the text save (myhmeGetdata) and
 * the picture updates, which clear it first. The index j links a photo cell to the set/delete
 * popup and to the bitmap cached for an upload.
 */
package com.zennelio.miya.activity.my;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.help.HelpMainActivity;
import com.zennelio.miya.activity.image.ImagePagerActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.mrecommend.recgroupActivity;
import com.zennelio.miya.api.PictureUploadApi;
import com.zennelio.miya.api.UserUpdateApi;
import com.zennelio.miya.bean.ChatUserInfo;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.chat.InputFilterWatcher;
import com.zennelio.miya.myview.StateMenuPopup;
import com.zennelio.miya.sqlite.dbmanger.ChatUserInfoDBManager;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BitmapFileUtil;
import com.zennelio.miya.uitls.DateUtil;
import com.zennelio.miya.uitls.DensityUtil;
import com.zennelio.miya.uitls.LocationHelper;
import com.zennelio.miya.uitls.PhotoPickerPopup;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.StringUtil;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.dialog.Md5Util;
import com.zennelio.miya.uitls.httputil.FileTransfer;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.ViewInjector;
import com.zennelio.miya.uitls.time.DateValidator;
import com.zennelio.miya.uitls.time.TimePickerConfig;
import com.zennelio.miya.uitls.time.WheelPicker;
import com.zennelio.miya.util.LocationDialog;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class XiuGaiActivity extends CommonActivity implements View.OnClickListener {

	/**
	 * Static, so every instance shares it; each initData overwrites miyaId with the current user's
	 * id.
	 */
	private static final FileTransfer.UploadOptions upParam = new FileTransfer.UploadOptions(); // 上传参数
	private UserUpdateApi mXiuGaiServrce;
	private EditText xg1;
	TextView xg2;
	private EditText xg3;
	TextView xg4;
	private TextView xg5;
	private EditText xg6;
	@ViewInject(R.id.header_pic_count)private TextView mHeaderPicCount = null;
	@ViewInject(R.id.user_nicheng_id)private TextView nicheng = null;
	@ViewInject(R.id.user_yunzhouqi_id)TextView yunzhou = null;
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	@ViewInject(R.id.user_pic)
	ImageView mUserPic = null;
	private String nickName;
	public StringBuffer buffer;
	private String qianming;
	String yunqi;
	private Button mButton;
	public TextView back;
	public ImageView imgback;
	public UserDBManager mUserDB;
	private int day;
	private int month;
	private int year;
	String addPic;
	String removePic;
	private Button setpicButton;
	private Button deleteButton;
	private Button cancleButton;
	@ViewInject(R.id.myhome_password)
	private EditText password;  
	Date date;
	Date date1 = null;
	ImageLoader mImageLoader = null;
	@ViewInject(R.id.img_layout)
	private LinearLayout mImgLayout = null;

	String birthday;
	LocationHelper locationUitl;
	public PopupWindow popupWindow;
	private PopupWindow popupWindow1;
	public RelativeLayout poprel;
	public Button popupWindow_PicButton;
	public Button popupWindow_CameraButton;
	public Button popupWindow_CancleButton;
	public Dialog dialog;
	String[] keywords;
	HashMap<String, Object> map;
	ArrayList<String> photolist;
	/**
	 * Index of the photo last long-pressed in the grid; the set-avatar and delete actions read it,
	 * and setPicToView uses it as the key into bitmapMap.
	 */
	public int j;
	ApplicationUtil applicationUtil;
	Users users;
	String user_pic;
	PictureUploadApi userPicfileService;
	/**
	 * Ensures the "setState" popup from the Intent is shown only on the first focus gain, not on
	 * every return to the window.
	 */
	boolean flagShow = false;

	/**
	 * 显示地址选择的对话框
	 */
	private LocationDialog showLocationdialog;
	/**
	 * After onCreate this holds the instance made by initsetpicPopupWindow, since that call runs
	 * last and reassigns it; the add-photo popup is still reached because popupWindow is passed in
	 * explicitly.
	 */
	PhotoPickerPopup photoUtil;

	DisplayImageOptions mRoundOptions;
	private DisplayImageOptions mOptions;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xiugai);
		ViewInjector.inject(this);
		mImageLoader = ((ApplicationUtil) ApplicationUtil.getApplication()).getImageLoader();
		mRoundOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_pic_round).showImageForEmptyUri(R.drawable.user_pic_round)
				.showImageOnFail(R.drawable.user_pic_round).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(200)).build();
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_pic).showImageForEmptyUri(R.drawable.user_pic)
				.showImageOnFail(R.drawable.user_pic).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		initData();
		findViews();
		locationUitl.start();
		initPopupWindow();
		showLocationdialog = new LocationDialog(this);
		showLocationdialog.getareas(null);
		initsetpicPopupWindow();

		// A "setExcepted" flag opens the due-date picker right away, seeded with whatever
		// findViews put in xg4.
		String flag = getIntent().getStringExtra("flag");
		if (!TextUtils.isEmpty(flag) && flag.equals("setExcepted"))
			showView(2, xg4.getText().toString(), "选择时间");
		}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !flagShow) {
			String flag = getIntent().getStringExtra("flag");
			if (!TextUtils.isEmpty(flag) && flag.equals("setState")) {
				showState();
				flagShow = true;
			}
		}
	}

	/**
	 * Falls back to the database user only when the Intent carries none. Photos are read from a
	 * comma-separated string, literal "null" entries are skipped, and at most the first eight are
	 * scanned. For example, "a,null,b" gives [a, b].
	 */
	public void initData() {
		dialog = DialogHelper.showTextDialog(getApplicationContext(), this,"正在保存...");
		String dbName = getMyApplication().getUserDbName();
		mUserDB=getMyApplication().getDBManager(
				UserDBManager.class, dbName);
		// getExtras() is null when the Intent has no extras at all, so this guard keeps
		// get("users") from being called on null.
		if (getIntent().getExtras() != null)
			users = (Users) getIntent().getExtras().get("users");
		if (users == null) {
			users = mUserDB.getUser();
		}
		applicationUtil = (ApplicationUtil) getApplication();
		locationUitl = new LocationHelper(getApplicationContext(), handler);
		this.upParam.miyaId = users.getMiyaid();
		map = new HashMap<String, Object>();
		photolist = new ArrayList<String>();
		if (users != null && users.getPhotos() != null) {
			String[] photos = users.getPhotos().split(",");
			for (int i = 0; i < photos.length && i < 8; i++) {
				if (!"null".equals(photos[i]))
					photolist.add(photos[i]);
			}
		}
		targetClassName = getIntent().getStringExtra("targetClassName");
		// Starts the asynchronous blacklist load; keywords stays null until it succeeds, and the
		// checks in myhmeGetdata are skipped while it is null.
		getKeywords();
	}

	String targetClassName;

	@OnClick(R.id.user_state_layout)
	private void onStateSelect(View v) {

		if (System.currentTimeMillis() - currentTime > 1000) {
			currentTime = System.currentTimeMillis();
			showState();
		}
	}

	@ViewInject(R.id.excepted_set_layout)
	RelativeLayout mExceptedLayout = null;

	@ViewInject(R.id.state)
	TextView mState = null;
	private StateMenuPopup mUserStatePopup = null;

	/**
	 * A new popup is built on every call and anchored to mParentLayout; stateClick receives the
	 * chosen index into menuList.
	 */
	private void showState() {
		mUserStatePopup = new StateMenuPopup(mParentLayout, this);
		mUserStatePopup.setMenuListener(new stateClick(), 0);
		mUserStatePopup.showpop(menuList);
	}

	@ViewInject(R.id.fr_parent)private LinearLayout mParentLayout = null;
	@ViewInject(R.id.data_title)TextView mDataTitle = null;
	@ViewInject(R.id.header_layout)
	private LinearLayout mHeaderLayout = null;
	@ViewInject(R.id.grade)private TextView mGrade = null;

	/**
	 * The order is fixed: index 0, 1 and 2 are the three user states, and setUserState, showView,
	 * stateClick and the save validation all compare against these positions.
	 */
	public ArrayList<String> menuList = new ArrayList<String>();

	/**
	 * Fills every field from users, treating empty values and the literal string "null" as unset.
	 * Listeners for the birthday and due-date fields route through onClick.
	 */
	public void findViews() {
		menuList.add("备孕中");
		menuList.add("怀孕中");
		menuList.add("宝宝已出生");
		setimage();
		xg1 = (EditText) findViewById(R.id.myhome_xg1_id);
		xg2 = (TextView) findViewById(R.id.myhome_xg2_id);//生日
		xg3 = (EditText) findViewById(R.id.myhome_xg3_id);//性别
		xg4 = (TextView) findViewById(R.id.myhome_xg4_id);//预产期
		xg5 = (TextView) findViewById(R.id.myhome_xg5_id);//城市
		xg6 = (EditText) findViewById(R.id.myhome_xg6_id);
		InputFilterWatcher.addWatcher(xg1, xg6);
		xg2.setOnClickListener(this);
		xg4.setOnClickListener(this);
		// Read before xg4 is filled below, so this holds the layout's initial text; myhmeGetdata
		// reads xg4 again before saving.
		yunqi = xg4.getText().toString();
		if (!TextUtils.isEmpty(users.getNickname())) {
			if (!"null".equals(users.getNickname())) {
				xg1.setText(users.getNickname());
				nicheng.setText(users.getNickname());
			}
		}
		xg1.setSelection(xg1.getText().toString().length());
		if (!TextUtils.isEmpty(users.getBirthday()) && !"null".equals(users.getBirthday())) {
			Date date = com.zennelio.miya.uitls.time.DateUtil.parseDate(users.getBirthday(), false);
			xg2.setText(dateFormat.format(date));
		} else {
			// With no stored birthday, the default is now minus 7920 days. That is 7920 * 3600 *
			// 24 = 684,288,000 seconds taken from the current time in seconds, and the product
			// still fits in an int.
			xg2.setText(DateUtil.formatDate(System.currentTimeMillis() / 1000 - (7920 * 3600 * 24)));
		}
		birthday = xg2.getText().toString();
		if (!"null".equals(users.getSex()))
			xg3.setText(users.getSex());
		else
			xg3.setText("女");
		// The stored date decides the initial state shown. When there is no date, the state falls
		// to the first menu entry and the date row is hidden.
		if (!StringUtil.isEmpty(users.getExpected())) {
			Date date = com.zennelio.miya.uitls.time.DateUtil.parseDate(users.getExpected(), false);
			xg4.setText(dateFormat.format(date));
			setUserState(date);
		} else {
			setUserState(null);
		}

		if (!TextUtils.isEmpty(users.getArea())) {
			if (!"null".equals(users.getArea())) {
				xg5.setText(users.getArea());
			}
		}
		if (!TextUtils.isEmpty(users.getSignature())) {
			if (!"null".equals(users.getSignature())) {
				xg6.setText(users.getSignature());
			}
		}
		xg6.setSelection(xg6.getText().toString().length());
		mButton = (Button) findViewById(R.id.imagebut_xiugai_id);
		mButton.setOnClickListener(this);
		imgback = (ImageView) findViewById(R.id.image_back_id);
		imgback.setOnClickListener(this);
		// The avatar opens the image pager only when the user also has grid photos; with no avatar
		// URL the view keeps the layout's default image.
		if (!TextUtils.isEmpty(users.getPic())) {
			mImageLoader.displayImage(users.getPic(),mUserPic,
					mRoundOptions);
			if (!StringUtil.isEmpty(users.getPhotos())) {
				final ArrayList<String> list = new ArrayList<String>();
				list.add(users.getPic());
				mUserPic.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ImagePagerActivity.show(XiuGaiActivity.this, null, 3, list, 0);
					}
				});
			}
		} 
		
		 if (users.titles != null) {
			 mGrade.setVisibility(View.VISIBLE);
			 mGrade.setText(users.titles.chat);
		 } else {
			 mGrade.setVisibility(View.GONE);
		 }
		 // Fan and friend counts are shown together; a literal "null" fan value hides the whole
		 // row.
		 if (!"null".equals(users.getFans())) {
			 mFansLayout.setVisibility(View.VISIBLE);
			 fans.setText(users.getFans());
			 friends.setText(users.getFriends());
		 } else {
			 mFansLayout.setVisibility(View.GONE);
		 }
		 if (users.birth == null)
			 yunzhou.setText("未设置宝宝生日");
		 else	yunzhou.setText(users.birth );
		
	}

	@ViewInject(R.id.fans_layout)private LinearLayout mFansLayout = null;
	@ViewInject(R.id.fans_num)private TextView fans = null;
	@ViewInject(R.id.friends_num)private TextView friends = null;

	/**
	 * Rebuilds the photo grid from photolist on every call by clearing mImgLayout first. Each cell
	 * is an 85dp square with 5dp padding. The loop makes one cell per photo plus one trailing cell
	 * that holds the add button. For example, 3 photos give 4 cells with the add button in cell 3.
	 * With 8 photos m is 9, so the trailing cell is hidden and no more can be added.
	 */
	final void setimage() {
		mImgLayout.removeAllViews();
		int size = DensityUtil.dip2px(getApplicationContext(), 85);
		int padding = DensityUtil.dip2px(getApplicationContext(), 5);
		mHeaderLayout.setVisibility(View.VISIBLE);
		if (photolist != null && photolist.size() > 0) {
			int picNum = photolist.size();
			mHeaderPicCount.setText("(" + picNum + ")");
			// one extra slot at the end for the "add" button
			for (int i = 0, m = picNum + 1; i < m; i++) {
				String path = null;
				// Only the trailing cell gets no path, so it skips the image-loading branch and
				// falls through to the add-button setup.
				if ( m - 1 != i)
					path = photolist.get(i);
					LinearLayout imgLayout = new LinearLayout(getApplicationContext());
					imgLayout.setOrientation(LinearLayout.VERTICAL);
					ImageView img = new ImageView(getApplicationContext());
					img.setPadding(padding, padding, padding, padding);	
					img.setAdjustViewBounds(false);
					img.setScaleType(ImageView.ScaleType.CENTER_CROP);
					img.setLayoutParams(new LinearLayout.LayoutParams(size, size));
					imgLayout.addView(img);
					mImgLayout.addView(imgLayout);
				if (!TextUtils.isEmpty(path)) {
					mImageLoader.displayImage(path, img,
							mOptions);
					final int imgIndex = i;
					img.setOnClickListener(new View.OnClickListener() {

																				@Override
																				public void onClick(View v) {
																				ImagePagerActivity.show(XiuGaiActivity.this, null, 3, photolist, imgIndex);
																				}

																			});
					// Long-press is ignored when only one photo remains. Otherwise it records the
					// index in j for the set-as-avatar and delete actions, then hides the
					// keyboard.
					img.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							if (photolist.size() != 1) {
								j = imgIndex;
								photoUtil.showSetPicPopup();
								setInputMethod(false);
							}
							return true;
						}
					});
				} else {
				if (i == m - 1) {
					if (m < 9) {
						img.setScaleType(ImageView.ScaleType.FIT_XY);
						img.setVisibility(View.VISIBLE);
						img.setImageResource(R.drawable.add_img);
						img.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								photoUtil.popupWindowShow(popupWindow);
								setInputMethod(false);
							}
						});
					} else {
						img.setVisibility(View.GONE);
					}
				} 
			}
		} 
	
		} else {
			// With no photos the grid holds only the add button, and the counter shows "(0)".
			mHeaderPicCount.setText("(" + 0+ ")");
			LinearLayout imgLayout = new LinearLayout(getApplicationContext());
			imgLayout.setOrientation(LinearLayout.VERTICAL);
			ImageView img = new ImageView(getApplicationContext());
			img.setPadding(padding, padding, padding, padding);	
			img.setAdjustViewBounds(false);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			imgLayout.addView(img);
			mImgLayout.addView(imgLayout);
			img.setImageResource(R.drawable.add_img);
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					photoUtil.popupWindowShow(popupWindow);
					setInputMethod(false);
				}
			});
		}

	}

	private long currentTime = 0;

	/**
	 * A date within the due range is checked first, so it counts as pregnant even if isPast would
	 * also accept it. A past date means the baby is born, and any other date falls back to the
	 * first state with the date row hidden.
	 */
	private void setUserState(Date date) {
		try {
			if (date != null) {
				try {
					if (DateUtil.isWithinDueRange(date)) {
						mState.setText(R.string.pregnant);
						mDataTitle.setText("预产期：");
						mExceptedLayout.setVisibility(View.VISIBLE);

					} else if (DateUtil.isPast(date)) {
						mState.setText(R.string.baby_borns);
						mDataTitle.setText("宝宝生日：");
						mExceptedLayout.setVisibility(View.VISIBLE);

					} else {
						mState.setText(R.string.prepare_preg);
						mExceptedLayout.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				mState.setText(R.string.prepare_preg);
				mExceptedLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the user id, or "0" when there is no user, with the request. A failure leaves keywords
	 * unchanged. The response must carry a "keywords" field; getString throws when it is missing,
	 * and the exception goes to the callback.
	 */
	private void getKeywords() {
		final String miyaid = (users == null) ? "0" : users.getMiyaid();
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/user/keywords.htm", new HttpUtil.RequestCallback(this, miyaid) {

			@Override
			protected void processFailed(boolean isOnline) {
			}

			@Override
			protected boolean processResult(String text) throws Exception {
				JSONObject json = new JSONObject(text);
				String keys = json.getString("keywords");
				// An empty string gives no keywords, as in FixDecrible.
				keywords = keys.isEmpty() ? new String[0] : keys.split(",");
				return true;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
			}
		}, false);
	}

	@OnClick(R.id.myhome_xg5_id)
	public void location(TextView tv) {
		if (System.currentTimeMillis() - currentTime > 1000) {
			currentTime = System.currentTimeMillis();
			showLocationdialog.selectlocation(tv);
		}
	}


	/**
	 * Validates, then sends the profile text. Each failed rule shows a toast and stops without a
	 * request. The checks run in this order: reserved words, blacklisted keywords, nickname longer
	 * than 7, signature keywords, signature longer than 50, nickname shorter than 2, and then
	 * whether the date fits the state. An empty signature is sent as the string "null".
	 */
	void myhmeGetdata() {

		mXiuGaiServrce = new UserUpdateApi(this,
				handler);
		nickName = xg1.getText().toString();
		// The lowercase comparison makes the Latin reserved word match in any case, for example
		// "MiYa".
		if ((nickName.indexOf("米呀") != -1)
				|| (nickName.toLowerCase().indexOf("miya") != -1)) {
			Toast.makeText(getApplicationContext(), "对不起，昵称不能包含“米呀”或“miya”",
					Toast.LENGTH_LONG).show();
		} else {
			if (keywords != null && keywords.length > 0) {
				for (int i = 0; i < keywords.length; i++) {
					if (nickName.contains(keywords[i])) {
						Toast.makeText(
								getApplicationContext(),
								"对不起，昵称不能包含" + keywords[i],
								Toast.LENGTH_LONG).show();
						return;
					}
				}
			}
			if ((nickName.length()) > 7) {
				Toast.makeText(getApplicationContext(), "对不起，输入昵称过长哦~",
						Toast.LENGTH_LONG).show();
			} else {
				
				yunqi = xg4.getText().toString();
				qianming = xg6.getText().toString();
				if (keywords != null && keywords.length > 0) {
					for (int i = 0; i < keywords.length; i++) {
						if (qianming.contains(keywords[i])) {
							Toast.makeText(
									getApplicationContext(),
									"对不起，签名不能包含" + keywords[i],
									Toast.LENGTH_LONG).show();
							return;
						}
					}
				}
				if ((qianming.length()) > 50) {
					Toast.makeText(getApplicationContext(), "对不起，签名过长哦~",
							Toast.LENGTH_LONG).show();
				} else {
					if (qianming.length() == 0) {
						qianming = "null";
					}

					map.put("nickname", nickName);
					map.put("birthday", birthday);
					
					// By this point nickname and birthday are already in map, so a rejected short
					// nickname leaves them there for the next call.
					if ((nickName.length()) < 2) {
						Toast.makeText(getApplicationContext(),
								"对不起，昵称至少两个字~", Toast.LENGTH_LONG).show();
					} else {
						try {
							// date1 is set only when the due-date picker was confirmed during this
							// session. If the user never touched it, the stored date is not
							// rechecked here.
							if (date1 != null) {
								if (mState.getText().equals(menuList.get(1))) {
									if (!DateUtil.isWithinDueRange(date1)) {
										Toast.makeText(getApplicationContext(),
												"请您设置正确的预产期", 10).show();
										return;
									}
								} else if (mState.getText()
										.equals(menuList.get(2))) {
									if (!DateUtil.isPast(date1)) {
										Toast.makeText(getApplicationContext(),
												"请您设置正确的宝宝生日", Toast.LENGTH_SHORT)
												.show();
										return;
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The date is sent only when the state is pregnant or baby born, not for
						// the first state.
						if (!mState.getText().equals(menuList.get(0))) {
							map.put("expected", yunqi);
						}
						map.put("signature", qianming);
						map.put("miyaid", users.getMiyaid());
						// The password is sent only when the field is non-empty, so leaving it
						// blank keeps the old one.
						if (password.getText() != null
								&& password.getText().toString().length() > 0)
							map.put("password", password.getText().toString());

						
						if (!dialog.isShowing()) {
							dialog.show();
						}
				
						// The area text is always added, since getText().toString() is never null.
						// The location fields come from the location dialog only when it has set
						// them.
						if(xg5.getText().toString() != null){//用户地区
							map.put("area",xg5.getText().toString());
						}
						if(showLocationdialog.location != null){//地区详情
							map.put("location", showLocationdialog.location);
						}
						if(showLocationdialog.longitude != null){//经度
							map.put("lon", showLocationdialog.longitude);
						}
						if(showLocationdialog.latitude != null){//纬度
							map.put("lat", showLocationdialog.latitude);
						}
						
						// The reply comes back through handler, where case 10055 applies the saved
						// user and cases 0, 2 and 2100 report errors.
						mXiuGaiServrce.updateData(map);
					}
				}
			}
		}

	}

	/**
	 * Separate debounce timestamps, one per control handled in onClick, so a fast tap on one
	 * button does not block another.
	 */
	private long currentTime1 = 0;
	private long currentTime2 = 0;
	private long currentTime3 = 0;
	private long currentTime4 = 0;
	private long currentTime5 = 0;
	private long currentTime6 = 0;
	private long currentTime7 = 0;
	private long currentTime8 = 0;
	private long currentTime9 = 0;
	private long currentTime10 = 0;
	/**
	 * Central callback for UserUpdateApi, PictureUploadApi and LocationHelper, all of which are
	 * built with this handler. It runs on the main thread, so it may touch views directly.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Applies the pending picture edits. user_pic becomes the avatar, and the photo string
			// is rebuilt. Each marker is cleared once used so it is applied only once. Result code
			// 101 is set for the caller.
			case -1:

				setResult(101);
				try {
					if (dialog.isShowing())
						dialog.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			
				
				
				if (!TextUtils.isEmpty(user_pic))
				{
					users.setPic(user_pic);
					user_pic = "";
				}
				// Rebuilds the photo string without removePic and without empty entries, using a
				// trailing comma. For example, [a, b, c] with removePic "b" gives "a,c,".
				if (!TextUtils.isEmpty(removePic))
				{
					
					StringBuffer sb = new StringBuffer();
					for (int i = 0, j = photolist.size(); i < j; i++) {
						if (TextUtils.isEmpty(photolist.get(i)))
							continue;
						if (!removePic.equals(photolist.get(i))) 
							sb.append(photolist.get(i) + ",");
					}
					users.setPhotos(sb.toString());
					removePic = "";
				}
				if (!TextUtils.isEmpty(addPic))
				{
					addPic = "";
					StringBuffer sb = new StringBuffer();
					for (int i = 0, j = photolist.size(); i < j; i++) {
						sb.append(photolist.get(i) + ",");
					}
					users.setPhotos(sb.toString());
				}
				// The updated user is pushed to the application, a "updateuserpic" broadcast
				// carries the avatar URL, and the user's own chat-info row (type 0) is inserted or
				// updated.
				applicationUtil.setUser(users);
				Intent intent = new Intent("updateuserpic");
				intent.putExtra("pic", users.getPic());
				sendBroadcast(intent);
					mImageLoader.displayImage(users.getPic(), mUserPic, mRoundOptions);
				ChatUserInfo chatUserInfo = new ChatUserInfo();
				chatUserInfo.miyaid = users.getMiyaid();
				chatUserInfo.nickName = users.getNickname();
				chatUserInfo.userPic = users.getPic();
				chatUserInfo.type = 0;
				String dbName = applicationUtil.getUserDbName();
				ChatUserInfoDBManager chatUDB = applicationUtil
						.getDBManager(ChatUserInfoDBManager.class, dbName);
				if (chatUDB.getChatUserInfo(users.getMiyaid(), 0) == null) {
					chatUDB.saveChatUserInfo(chatUserInfo, 0);
				} else {
					chatUDB.updateChatUserInfo(chatUserInfo, 0);
				}
				
				
				break;
			case 10055:
				try {
					if (dialog.isShowing())
						dialog.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This local users shadows the field; the returned object is what gets stored.
				// XiuGaiActivity.this.users below reaches the field.
				Users users = (Users) msg.obj;
				mUserDB.updateUsers(users);
				SharedPreferences settings = getSharedPreferences("isfirst",0);
				settings.edit().putString("USERNAME", users.getMiyaid()).commit();
				settings.edit().putString("PASSWORD", users.getPassword()).commit();
				applicationUtil.setUser(users);
				Intent intent1 = new Intent("updateuser");
				sendBroadcast(intent1);
				ChatUserInfo chatUserInfo1 = new ChatUserInfo();
				chatUserInfo1.miyaid = users.getMiyaid();
				chatUserInfo1.nickName = users.getNickname();
				chatUserInfo1.userPic = users.getPic();
				chatUserInfo1.type = 0;
				String dbName1 = getMyApplication().getUserDbName();
				ChatUserInfoDBManager chatUDB1 = applicationUtil
						.getDBManager(ChatUserInfoDBManager.class, dbName1);
				if (chatUDB1.getChatUserInfo(XiuGaiActivity.this.users.getMiyaid(), 0) == null) {
					chatUDB1.saveChatUserInfo(chatUserInfo1, 0);
				} else {
					chatUDB1.updateChatUserInfo(chatUserInfo1, 0);
				}
				
				// Opens group recommendations unless the caller was HelpMainActivity. It also
				// needs commendgroup > 0, and either a nickname without the guest prefix or some
				// same-city or same-due-date groups.
				if (!HelpMainActivity.class.getName().equals(targetClassName) 
						&& users.commendgroup > 0 && (!users.getNickname().startsWith("游客") || users.samecity.size() > 0 || users.sameexpected.size() > 0) ) {
					Intent recIntent = new Intent(getApplicationContext(), recgroupActivity.class);
					if (users.babyx != null && users.babyx.size() > 0)
						recIntent.putExtra("babyx", users.babyx);
					// commendgroup is a bit set: 2 adds the same-city groups and 1 adds the
					// same-due-date groups. For example, 3 adds both, and 2 adds only the city
					// groups.
					if ((users.commendgroup & 2) > 0) {
						recIntent.putExtra("samecity", users.samecity);
						recIntent.putExtra("gtype2", users.gtype2);
					}
					if ((users.commendgroup & 1) > 0) {
						recIntent.putExtra("sameexpected", users.sameexpected);
						recIntent.putExtra("gtype1", users.gtype1);
					}

					startActivity(recIntent);
				}
				// okclick is set only by the save button, so a 10055 that comes from a
				// picture-only update keeps the screen open.
				if (okclick) {
				finish();
				TransitionAnim.setAnim(R.anim.push_right_in,
						R.anim.push_left_out);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_right_out);
					Toast.makeText(XiuGaiActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
				}
				break;

			case 0:
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				Toast.makeText(getApplicationContext(), "密码修改失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				Toast.makeText(getApplicationContext(), "密码太简单啦",
						Toast.LENGTH_SHORT).show();
				break;
			case 2100:
				try {
					if (dialog.isShowing())
						dialog.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(getApplicationContext(), "加载数据出错啦~",
						Toast.LENGTH_SHORT).show();
				break;
			// The location fix is read but not used for any field; the client is stopped after the
			// first fix so it stops reporting.
			case 201581:
				BDLocation locs = (BDLocation) msg.obj;
				if (locs != null) {
					"".equals(locs.getCity());
				}

				if (locationUitl.locationClient != null)
					locationUitl.locationClient.stop();
				break;

			// The upload finished and userPicfileService.result holds the new URL. The cropped
			// bitmap cached under key j is written to the image directory. Its file name is the
			// MD5 hex of the URL followed by the URL's extension, for example ".../<md5>.jpg".
			case 3001://上传照片
				try {
					if (dialog.isShowing())
						dialog.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
				String url = userPicfileService.result;
				String format = url.substring(url.lastIndexOf("."));
				String path = getMyApplication().getFileManager().getImageDir()
						.getAbsolutePath()
						+ "/" + Md5Util.md5Hex(url.getBytes()) + format;
				try {
					BitmapFileUtil.saveBitmap(bitmapMap.get(String.valueOf(j)),
							path);
				} catch (IOException e) {
					e.printStackTrace();
				}
					// addPic marks that case -1 must rebuild the photo string from photolist.
					addPic = url;
					photolist.add(url);
				if (photolist.size() < 9)
					setimage();
				else {
					for (int i = 8, j = photolist.size(); i < j; i++) {
						photolist.remove(i);
					}
				}
				// Joins photolist with a trailing comma, for example "a,b,". url is set to the
				// first photo in the list.
				StringBuffer sb = new StringBuffer();
				map.clear();
				if (photolist != null) {
					for (int i = 0; i < photolist.size(); i++) {
						sb.append(photolist.get(i) + ",");
					}
				}
				
				if (setpicflag ||  !"null".equals(XiuGaiActivity.this.users.getPic()) || !(photolist.size() > 0)) {
					map.put("url", photolist.get(0));
				} else {
					map.put("url", photolist.get(0));
				}
					map.put("photos", sb.toString());
							updataPic(map);
				break;
			}
		}

	};
	/**
	 * Holds cropped bitmaps keyed by String.valueOf(j) between upload start (setPicToView) and
	 * completion (case 3001).
	 */
	HashMap<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();
	/**
	 * Works through xg1's window token, so it affects the keyboard for this screen whichever field
	 * has focus.
	 */
	public void setInputMethod(boolean isShow) {
		  InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
		  if (isShow && !imm.isActive()) {
		      imm.showSoftInput(xg1, InputMethodManager.SHOW_FORCED);
		  } else if (!isShow && imm.isActive()) {
		      imm.hideSoftInputFromWindow(xg1.getWindowToken(), 0);
		  }
	}
	/**
	 * Opens a wheel date picker. Type 1 edits the birthday, and type 2 edits the due date or baby
	 * birthday, from which the state is derived. tag is the dialog title. time seeds the wheel
	 * when it is a valid yyyy-MM-dd date; otherwise the wheel starts at today.
	 */
	public void showView(final int type, String  time, String  tag) {
		View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.timepicker, null);
		TimePickerConfig mTimePickerConfig = new TimePickerConfig(this);
		wheelMain = new WheelPicker(timepickerview);
		wheelMain.screenHeight =  mTimePickerConfig.getHeight();
		Calendar c = Calendar.getInstance();
		if (DateValidator.isValidDate(time, "yyyy-MM-dd")) {
			try {
				c.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		// Calendar.MONTH is zero-based, so January is passed to the wheel as 0.
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DATE);
		wheelMain.setDate(year, month, day);
		new AlertDialog.Builder(XiuGaiActivity.this).setTitle(tag)
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// A birthday is accepted only if it lies in the past; otherwise a
							// toast is shown and birthday and xg2 stay unchanged.
							if (1 == type) {
								date = dateFormat.parse(wheelMain.getTime());
								if (!DateUtil.isPast(date)) {

									Toast.makeText(getApplicationContext(), "请您设置正确的出生日期！", Toast.LENGTH_SHORT).show();
								} else {
									birthday = dateFormat.format(date.getTime());
									xg2.setText(birthday);
								}
							} else if (2 == type) {
								date1 = dateFormat.parse(wheelMain.getTime());
								// The chosen date decides the state. A date within the due range
								// means pregnant and a past date means born, and each updates the
								// title, the state label and xg4. Any other date resets to the
								// first state and hides the row without changing yunqi or xg4.
								if (DateUtil.isWithinDueRange(date1)) {
									mExceptedLayout
											.setVisibility(View.VISIBLE);
									mDataTitle.setText("预产期：");
									mState.setText(menuList.get(1));
									yunzhou.setText(menuList.get(1));
									yunqi = dateFormat.format(date1.getTime());
									xg4.setText(yunqi);
								} else if (DateUtil.isPast(date1)) {
									mExceptedLayout
											.setVisibility(View.VISIBLE);
									mDataTitle.setText("宝宝生日：");
									mState.setText(menuList.get(2));
									yunzhou.setText(menuList.get(2));
									yunqi = dateFormat.format(date1.getTime());
									xg4.setText(yunqi);
								} else {
									mState.setText(menuList.get(0));
									yunzhou.setText(menuList.get(0));
									mExceptedLayout
											.setVisibility(View.GONE);
								}
								
							} 
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					// Cancelling hides the date row only when the state is still the first entry,
					// for example after the state menu showed the row and no date was picked.
					public void onClick(DialogInterface arg0, int arg1) {
						if (mState.getText().equals(menuList.get(0)))
						mExceptedLayout.setVisibility(View.GONE);
					}
				}).show();
	}

	WheelPicker wheelMain;
	 /**
	  * Handles the state menu. Index 0 sets the state at once. Indices 1 and 2 both open the
	  * type-2 picker seeded with today, so the final state follows the date picked, not the menu
	  * item tapped.
	  */
	 class stateClick implements StateMenuPopup.MenuClickListener {

			@Override
			public void onMenuClick(int id, int index) {
				switch (id) {
				case 0:
					mExceptedLayout.setVisibility(View.GONE);
					mState.setText(menuList.get(0));
					yunzhou.setText(menuList.get(0));
					if (mUserStatePopup != null)
						mUserStatePopup.hidden();
					break;
				case 1:// pregnant
					mExceptedLayout.setVisibility(View.VISIBLE);
					Date date = com.zennelio.miya.uitls.time.DateUtil.parseDate(String.valueOf(System.currentTimeMillis()), true);
					showView(2, dateFormat.format(date), "选择预产期");
					if (mUserStatePopup != null)
						mUserStatePopup.hidden();
					break;
				case 2:// baby born
					mExceptedLayout.setVisibility(View.VISIBLE);
					Date date2 = com.zennelio.miya.uitls.time.DateUtil.parseDate(String.valueOf(System.currentTimeMillis()), true);
					showView(2, dateFormat.format(date2), "选择宝宝生日");
					if (mUserStatePopup != null)
						mUserStatePopup.hidden();
					break;
				}
			}

		}

	boolean setpicflag = false;
	/**
	 * Set on every debounced save press, even when validation rejects the input; case 10055 checks
	 * it before closing the screen.
	 */
	boolean okclick = false;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myhome_xg2_id:
			if (System.currentTimeMillis() - currentTime1 > 1000) {
				currentTime1 = System.currentTimeMillis();
				showView(1, xg2.getText().toString(), "选择生日");
			}
			break;
		case R.id.imagebut_xiugai_id:
			if (System.currentTimeMillis() - currentTime3 > 1000) {
				currentTime3 = System.currentTimeMillis();
				myhmeGetdata();
				okclick = true;
			}
			break;
		case R.id.hostpersonpopupwindow_picce:

			if (System.currentTimeMillis() - currentTime5 > 1000) {
				currentTime5 = System.currentTimeMillis();
				popupWindow.dismiss();
				photoUtil.openAlbum();
			}
			break;
			
			case R.id.hostpersonpopupwindow_piccamera:
			
			if (System.currentTimeMillis() - currentTime6 > 1000) {
				currentTime6 = System.currentTimeMillis();
				popupWindow.dismiss();
				photoUtil.openCamera();
			}
			break;
		case R.id.hostpersonpopupwindow_cancle:
			if (System.currentTimeMillis() - currentTime7 > 1000) {
				currentTime7 = System.currentTimeMillis();
				popupWindow.dismiss();
			}
			break;
		case R.id.setpic_picce:
			// Makes photo j the avatar. user_pic is held until case -1 confirms the update. The
			// URL is sent together with the user's current photo string, and the grid is redrawn.
			if (System.currentTimeMillis() - currentTime8 > 1000) {
				
				user_pic = photolist.get(j);
				currentTime8 = System.currentTimeMillis();
				if (j < photolist.size()) {
					setpicflag = true;

					popupWindow1.dismiss();
					map.clear();
					
					map.put("url", photolist.get(j));
					map.put("photos", users.getPhotos());
					updataPic(map);
					setimage();
					}
			}
			break;
		case R.id.setpic_delete:
			// Removes photo j and sends the remaining list. When the list becomes empty, photos
			// and pic are both sent as "null". removePic lets case -1 drop the photo from the
			// stored string.
			if (System.currentTimeMillis() - currentTime9 > 1000) {
				currentTime9 = System.currentTimeMillis();
					removePic = photolist.get(j);

					popupWindow1.dismiss();
					if (photolist.size() > j)
						photolist.remove(j);
					StringBuffer sp = new StringBuffer();
					for (int i = 0; i < photolist.size(); i++) {
						sp.append(photolist.get(i) + ",");
					}
					map.clear();
					if(setpicflag|| !"null".equals(users.getPic()) || !(photolist.size() > 0)){
						map.put("url", photolist.get(0));
					} else {
						map.put("url", photolist.get(0));
					}
					if (photolist.size() > 0)
					{
						map.put("photos", sp.toString());
					} else {
					map.put("photos", "null");
					
						map.put("pic", "null");
					}
					updataPic(map);
					setimage();
			}
			break;
		case R.id.setpic_cancle:
			if (System.currentTimeMillis() - currentTime10 > 1000) {
				currentTime10 = System.currentTimeMillis();
				popupWindow1.dismiss();
			}
			break;
		case R.id.image_back_id:
			if (System.currentTimeMillis() - currentTime4 > 1000) {
				currentTime4 = System.currentTimeMillis();
			finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}
			break;
		case R.id.myhome_xg4_id:
			if (System.currentTimeMillis() - currentTime2 > 1000) {
				currentTime2 = System.currentTimeMillis();
				// The date field opens a picker only in the pregnant or born state; in the first
				// state a tap does nothing.
				if(mState.getText().toString().equals(menuList.get(1))){
					showView(2, xg4.getText().toString(),"选择预产期");
				}else if(mState.getText().toString().equals(menuList.get(2))){
					showView(2, xg4.getText().toString(),"选择宝宝生日");
				}
			}
			break;

		}
	}
	 /**
	  * Opens the image pager in mode 1 at the given index of photolist, reading the list at click
	  * time.
	  */
	 class ImageOnClickListener implements View.OnClickListener {
			int index;

			public ImageOnClickListener(int index) {
				this.index = index;
			}

			@Override
			public void onClick(View v) {

				ImagePagerActivity.show(XiuGaiActivity.this, null, 1,
						photolist, index);

			}

		}

	/**
	 * Shows the add-photo popup and hides the keyboard, the same as the add-button listeners built
	 * in setimage.
	 */
	class AddImagsOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			photoUtil.popupWindowShow(popupWindow);
			setInputMethod(false);
		}

	}

	/**
	 * Sends a picture update through updateDataPic with the caller's map plus miyaid. A new
	 * UserUpdateApi is made on each call, bound to handler, and the progress dialog is shown if
	 * not already visible.
	 */
	final void updataPic(HashMap<String, Object> map) {
		mXiuGaiServrce = new UserUpdateApi(this,handler);
		try {
		if (!dialog.isShowing()) {
			dialog.show();
		}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		map.put("miyaid", users.getMiyaid());
		mXiuGaiServrce.updateDataPic(map);
	}
	/**
	 * Same as updataPic, but sends the map through updateData, the text-profile request.
	 */
	private void updatapic(HashMap<String, Object> map) {
		mXiuGaiServrce = new UserUpdateApi(this,
				handler);
		try {
		if (!dialog.isShowing()) {
			dialog.show();
		}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		map.put("miyaid", users.getMiyaid());
		mXiuGaiServrce.updateData(map);
	}
	/**
	 * Builds the set-avatar and delete popup into popupWindow1; it must run after initPopupWindow,
	 * since it replaces photoUtil.
	 */
	public void initsetpicPopupWindow() {
		photoUtil = new PhotoPickerPopup(getApplicationContext(), this, popupWindow1, setpicButton, deleteButton, cancleButton, 
				poprel, this, (byte) 0);
		popupWindow1 = photoUtil.createSetPicPopup();
	}
	/**
	 * Builds the album, camera and cancel popup into popupWindow; its buttons route to this
	 * activity's onClick.
	 */
	public void initPopupWindow() {
		photoUtil = new PhotoPickerPopup(getApplicationContext(), this, popupWindow, popupWindow_PicButton, popupWindow_CameraButton, popupWindow_CancleButton, 
				poprel, this);
		popupWindow = photoUtil.createHostPersonPopup();
	}
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 202:
			File file = new File(applicationUtil.getFileManager().getImageDir(), "temp.jpeg");
			if(file.exists()&&file.getTotalSpace()>0){
				photoUtil.startPhotoZoom(Uri.fromFile(file));
			}
			break;
		// The image goes to startPhotoZoom only if the content resolver can query the returned URI
		// and it has at least one row.
		case 201://本地
			if (data != null) {
				Uri returnUri = data.getData();
				Cursor cursor = getContentResolver().query(returnUri, null, null, null, null);
				if(cursor!=null&&cursor.moveToFirst()){
					photoUtil.startPhotoZoom(data.getData());
				}
			}
			break;
		case 203:
			if (data != null) {
				setPicToView(data);
			}
			break;
		}
	}
	Intent picdata = null;
	/**
	 * Takes the Bitmap from the "data" extra, caches it under the current j, and uploads it as
	 * "pic.jpg" with the user id. Completion arrives as message 3001. With no extras or no bitmap,
	 * nothing is uploaded.
	 */
	private void setPicToView(Intent data) {
		picdata = data;
		userPicfileService = new com.zennelio.miya.api.PictureUploadApi(
				handler, getApplicationContext());
		Bundle extras = data.getExtras();
		if (extras != null) {
			final Bitmap photo = extras.getParcelable("data");

			if (photo != null) {
				bitmapMap.put(String.valueOf(j), photo);
				try {
					if (!dialog.isShowing())
						dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("miyaid", users.getMiyaid());
				userPicfileService.uploadPicture(hashMap, photo, "pic.jpg");

			}
		}
	}
}
