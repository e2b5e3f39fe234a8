/*
 * Shows a feed of diary posts in a grid with pull-to-refresh. The feed is global, or limited to
 * one group when the launching intent carries "groupids". onCreate runs initData to build the
 * shared post list, its adapter and the header view, then asks the server whether diaries may be
 * deleted and loads the first page through getdetail. getdetail posts to one of two endpoints and
 * passes the response to disposed, which replaces, merges or empties the list according to the
 * pullfalg and clear fields set by the refresh listeners and search. A broadcast receiver and the
 * @Broadcast-tagged methods keep the list and header in step with edits made on other screens,
 * onActivityResult chains the record and camera flows, and handler receives header-background
 * upload results.
 */
package com.zennelio.miya.activity.mama;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.adapter.EmojiLoader;
import com.zennelio.miya.adapter.EmojiPagerAdapter;
import com.zennelio.miya.adapter.MamaQuanAdapter2;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.SendLastLogin;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.api.PictureUploadApi;
import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.myview.HeadBgPopup;
import com.zennelio.miya.myview.PullToRefreshView;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BitmapLoader;
import com.zennelio.miya.uitls.DensityUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.Broadcast;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;
import com.zennelio.miya.util.ToastUtil;
import com.yixia.camera.ui.record.MediaRecorderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * <p/>
 * 妈妈圈主页
 */
public class MamaQuanHomeActivity extends CommonActivity implements OnClickListener, OnScrollListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Created and registered in initData, unregistered in onDestroy.
	 */
	private MyBroadcastReceiver broadcastReceiver;
	ApplicationUtil applicationUtil;
	/**
	 * Current user's id, taken from the config username; sent as "miyaid" with requests, part of
	 * cache keys, and reloaded when an "updateuser" broadcast arrives.
	 */
	public  String miyaid;
	/**
	 * Checked by gotoWriteState for the guest marker that blocks posting.
	 */
	public String mynickname;
	public BitmapUtils bitmapUtils;
	public EmojiLoader loader;
	/**
	 * Post list handed to the adapter in initData; the code follows its changes with
	 * notifyDataSetChanged so the grid redraws.
	 */
	ArrayList<MamaQuanDetail> mamaQuanDetails;
	public Dialog dialog;
	@ViewInject(R.id.mamaquan_refresh_view)
	private PullToRefreshView mPullToRefreshView;
	@ViewInject(R.id.mama_d_list)
	public GridView listView;
	MamaQuanAdapter2 mamaquanAdapter;
	public HeadBgPopup mMumHeadBgPopup;
	@ViewInject(R.id.image_id)
	private ImageView back;
	@ViewInject(R.id.mama_sendcomment)
	public TextView sendcomment;
	@ViewInject(R.id.mamaquancomment_editText)
	public EditText mamaquancomment_editText;
	@ViewInject(R.id.mama_biaoqing)
	private ImageView biaoqing;
	@ViewInject(R.id.mama_emoji_laout)
	LinearLayout emojilayout;
	private EmojiPagerAdapter pageradapter;
	private ArrayList<View> viewlist;
	
	private HashMap<String, Object> hashMap = new HashMap<String, Object>();

	/**
	 * Header width in pixels, computed once in onCreate.
	 */
	public int width = 0;

	/**
	 * Feed filter sent as the "type" parameter; when it is null, videotype takes its place in the
	 * cache key.
	 */
	public Integer type = 1;
	/**
	 * Built at the end of initData; onCreate uses it right after that call, so initData must run
	 * first.
	 */
	public HeadViewHome headView = null;

	public boolean refresh = true;
	@ViewInject(R.id.mama_bottom_lin)
	public LinearLayout bottomlin;
	private Users users = null;
	private UserDBManager mUserDB = null;
	public PopupWindow popupWindow;
	public Button popupWindow_PicButton;
	public Button popupWindow_CancleButton;
	/**
	 * Filled from the server by getIsDeleteDiary; forwarded to the detail screen as "true"/"false"
	 * text and to the search screen as a boolean.
	 */
	public boolean isDeleteDiary = false;
	@ViewInject(R.id.fr_parent)
	private LinearLayout fr_parent;
	@ViewInject(R.id.tile_rel)
	private RelativeLayout mTopLayout;
	/**
	 * Injected from the same view id as fr_parent; this reference is the one the search slide
	 * animations move.
	 */
	@ViewInject(R.id.fr_parent)
	private LinearLayout mParentLayout;
	/**
	 * When true, disposed replaces the list with the response and a failed load empties it; search
	 * sets it to true and both refresh listeners set it to false.
	 */
	public boolean clear;
	public Config config;
	public InputMethodManager inputManager;
	/**
	 * Time of the last accepted tap, shared by grid item clicks and gotoWriteState, so a tap on
	 * either one blocks the other for one second.
	 */
	long currentTime = 0;
	private boolean commending = false;
	/**
	 * Group id read from the intent in initData; null means the global feed, which changes the
	 * endpoint, the visible buttons and back-key handling.
	 */
	String groupids;

	// 搜索界面
	private TextView mSearch;
	float y;
	/**
	 * Search text added as the "keyword" parameter only when it is non-null.
	 */
	public  String keyword;
	private PopupWindow mTitleMenuPopupWindow;
	View  footview;
	int lastVisibleIndex;
	private  View newMessages;
	/**
	 * Sent as "videotype" when non-null, and used in the cache key when type is null.
	 */
	public Integer videotype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mamaquan_home_layout);
		ViewInjector.inject(this);
		// Restores the camera photo name so that request 202 can still find the photo if the
		// activity was recreated during capture.
		if (savedInstanceState != null) {
			fileName = savedInstanceState.getString("fileName");
		}
		// Compute the header width in pixels. Example: 720 px wide at density 2 gives 360.5 dp,
		// which is truncated to 360, halved to 180 and increased by 50 to 230; that result is
		// then converted from dip to pixels.
		int dip = 50;
		final float scale = getApplicationContext().getResources().getDisplayMetrics().widthPixels
				/ DensityUtil.getDensity(getApplicationContext()) + 0.5f;
		final int w = (int) scale / 2 + dip;

		width = DensityUtil.dip2px(getApplicationContext(), w);

		// Keyboard service reused by frparent and search to hide the soft keyboard for the comment
		// box.
		inputManager = (InputMethodManager) mamaquancomment_editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Must come before initView, which attaches the adapter created here, and before headView
		// is used just below.
		initData();// 数据初始化
		String userDbName = getMyApplication().getUserDbName();
		mUserDB = getMyApplication().getDbManager(UserDBManager.class, userDbName);
		// May be null when no local user is stored; later code substitutes empty strings or skips
		// work in that case.
		users = mUserDB.getUser();
		String pic = users == null ? "" : users.getPic();
		String expected = users == null ? "" : users.getExpected();
		headView.initheadview(pic, expected);
		initView();
		setOnClickListener();
		addTextChanged();
		initPopupWindow();

		// When present, the back key finishes this screen, as it does inside a group.
		startflag = getIntent().getStringExtra("startflag");

		/** <=====妈妈圈不在群ID情况下==隐藏搜索按钮===> */
		if (groupids == null) {
			// Global feed: search and the news row are shown and the back arrow is hidden; a group
			// feed does the reverse.
			mSearch.setVisibility(View.VISIBLE);
			back.setVisibility(View.GONE);
			headView.newslin.setVisibility(View.VISIBLE);
		} else {
			mSearch.setVisibility(View.GONE);
			back.setVisibility(View.VISIBLE);
			headView.newslin.setVisibility(View.GONE);
		}
	    // Both requests run without cache; the first page is loaded with a null lastId, which
	    // selects the "_f" cache suffix.
	    getIsDeleteDiary();
		getdetail(false,null, null);
	}

	@Broadcast("updateuser")
	private void onUpdateUser() {
		// Reloads the stored user and updates the header only when that user is the one this
		// screen was opened for.
		users = mUserDB.getUser();
		if (users != null) {
			if (users.getMiyaid().equals(miyaid)) {
				headView.updateExcepted(users.getPic(), users.getExpected(), users.getNickname());
			}
		}
	}

	public void initView() {
		mSearch = (TextView) findViewById(R.id.search_text);
		newMessages=findViewById(R.id.view_new_messages);
		mSearch.setOnClickListener(this);
		// Loading dialog shared by getdetail, search, the receiver and the upload flow.
		dialog = DialogHelper.showCancelableDialog(getApplicationContext(), this, true);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Seeds the "last updated" label with the current local time.
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		listView.setAdapter(mamaquanAdapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
				// Ignores taps within 1000 ms of the last accepted one; for example, taps at 5000
				// ms and 5400 ms open the detail screen only once.
				if (System.currentTimeMillis() - currentTime > 1000) {
					currentTime = System.currentTimeMillis();
					// A position equal to the list size has no backing post, so nothing opens for
					// it.
					boolean flag = pos == mamaQuanDetails.size();
					if (!flag && mamaQuanDetails.get(pos) != null) {
						Intent mamaintent = new Intent(MamaQuanHomeActivity.this, MumDetailsActivity.class);
						mamaintent.putExtra("targetClassName", MamaQuanHomeActivity.class.getName());
						mamaintent.putExtra("mamaQuanDetail", mamaQuanDetails.get(pos));
						mamaintent.putExtra("position", pos);
						mamaintent.putExtra("type", "mum");
						// The flag travels as text, so the detail screen receives "true" or
						// "false".
						if (isDeleteDiary) {
							mamaintent.putExtra("isDeleteDiary", "true");
						} else if (!isDeleteDiary) {
							mamaintent.putExtra("isDeleteDiary", "false");
						}
						TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
						startActivity(mamaintent);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the header on every return to this screen.
		headView.initData();
		// Starts the stay-duration analytics event; onPause ends it under the same key.
		StatService.onEventStart(getApplicationContext(), "MAMA_DURATION", "妈妈圈停留时间");
		if (applicationUtil != null && newMessages != null) {
			// The new-messages marker shows only when the reminder count for diaries is above
			// zero.
			Integer diary = applicationUtil.getRemind().getDiary();
			if (diary != null && !TextUtils.isEmpty(String.valueOf(diary))) {
				if (diary > 0) {
					newMessages.setVisibility(View.VISIBLE);
				} else {
					newMessages.setVisibility(View.GONE);
				}
			} else {
				newMessages.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onEventEnd(getApplicationContext(), "MAMA_DURATION", "妈妈圈停留时间");
	}

	/**
	 * 数据初始化
	 */
	public void initData() {
		// Order matters here: config supplies miyaid and the nickname, the list must exist before
		// the adapter takes it, and groupids must be read before headView is built.
		applicationUtil = (ApplicationUtil) this.getApplication();
		mamaQuanDetails = new ArrayList<MamaQuanDetail>();
		config = applicationUtil.getConfig();
		miyaid = config.getUsername();
		mynickname = config.getName();
		loader = new EmojiLoader(this);
		// Bitmap helper and round-image callback, exposed for other classes to use.
		utils = ((ApplicationUtil) this.getApplicationContext()).getFileManager();
		bitmapUtils = utils.getUserBitmapUtils();
		roundCallback = utils.getChatCallback();
		mamaquanAdapter = new MamaQuanAdapter2(MamaQuanHomeActivity.this, getApplicationContext(), mamaQuanDetails);
		broadcastReceiver = new MyBroadcastReceiver(); // 注册一个广播
		// Registers for the five actions listed in registerBoradcastReceiver.
		this.registerBoradcastReceiver();
		groupids = getIntent().getStringExtra("groupids");
		headView = new HeadViewHome(this.getApplicationContext(), this, this);// 数据初始化后添加头布局
	}

	private void addTextChanged() {
		// Runs after setOnClickListener in onCreate, so this listener replaces the activity's own
		// click listener on the comment box, because a view keeps only one.
		mamaquancomment_editText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An input mode of 0 is the unspecified state; in that state a tap on the box
				// closes the emoji panel.
				if (getWindow().getAttributes().softInputMode == 0) {
					emojilayout.setVisibility(View.GONE);
				}
			}
		});
		// FaceWatcherImpl enables or disables the send button as the text length changes.
		loader.addEmojiWatcher(mamaquancomment_editText, new FaceWatcherImpl(), true);
	}
    @OnClick(R.id.group_3)
    private void gotoWriteState(View view){
		// Shares the one-second throttle with grid item clicks.
		if (System.currentTimeMillis() - currentTime > 1000) {
			currentTime = System.currentTimeMillis();
			// A nickname containing the guest marker gets a toast instead of the posting menu.
			if (mynickname.indexOf("游客") >= 0) {
				ToastUtil.show(MamaQuanHomeActivity.this, MamaQuanHomeActivity.class.getName(), "游客不能发动态哦~");
				return;
			} else {
              showPopu();
			}
		}
    }
    
   /**
    * 展示popuwindow
    */
	private void showPopu() {
		// Builds a new popup menu on each call, from the layout's three rows ll1 to ll3.
		View view = View.inflate(this, R.layout.mum_hone_popu, null);
		mTitleMenuPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 是否获得焦点，true代表响应点击事件
		mTitleMenuPopupWindow.setFocusable(true);
		mTitleMenuPopupWindow.setOutsideTouchable(true);
		mTitleMenuPopupWindow.setWidth(DensityUtil.dip2px(getApplicationContext(), 130));
		mTitleMenuPopupWindow.setWidth(DensityUtil.dip2px(getApplicationContext(), 130));
		// The last width call decides the result, so the popup is 150 dp wide.
		mTitleMenuPopupWindow.setWidth(DensityUtil.dip2px(getApplicationContext(), 150));
		mTitleMenuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		TextView newsnum = (TextView) view.findViewById(R.id.tv_myself_sum);
		LinearLayout ll1 = (LinearLayout) view.findViewById(R.id.ll1);
		LinearLayout ll2 = (LinearLayout) view.findViewById(R.id.ll2);
		LinearLayout ll3 = (LinearLayout) view.findViewById(R.id.ll3);
		// The count badge shows the diary reminder number only when it is above zero, and stays
		// invisible otherwise so the row keeps its layout.
		Integer diary = applicationUtil.getRemind().getDiary();
		if (diary != null && !TextUtils.isEmpty(String.valueOf(diary))) {
			if (diary > 0) {
				newsnum.setVisibility(View.VISIBLE);
				newsnum.setText(String.valueOf(diary));
			} else {
				newsnum.setVisibility(View.INVISIBLE);
			}
		} else {
			newsnum.setVisibility(View.INVISIBLE);
		}
		// Row taps go to onClick, which closes the popup for ll1 and ll2.
		ll1.setOnClickListener(this);
		ll2.setOnClickListener(this);
		ll3.setOnClickListener(this);
		// Drops the popup below the share button, offset 2 px downward.
		mTitleMenuPopupWindow.showAsDropDown(findViewById(R.id.mamaquan_share), 0, 2);
	}
	
	@Broadcast("updateuserpic")
	private void onPicChanged(Context context, Intent intent) {
		// Expects the broadcast to carry a "pic" extra with the new avatar.
		Bundle bundle = intent.getExtras();
		String pic = bundle.getString("pic");
		headView.updatePic(pic);
	}

	private void setOnClickListener() {
		sendcomment.setOnClickListener(this);
		mamaquancomment_editText.setOnClickListener(this);
		biaoqing.setOnClickListener(this);
		// Touches on the grid hide the bottom input bar and the keyboard.
		frparent(listView);
	}
	
	/**
	 * 查询是否可删除日记
	 */
	private void getIsDeleteDiary() {
		// Result is cached under the endpoint plus the user id.
		String action = ServerConfig.BASE_URL + "front/user/finddeldiray.htm";
		HttpUtil.loadRemote(action, new RequestCallback(this, action + miyaid) {
			@Override
			protected boolean processResult(String jsonObject) throws Exception {
				// Only exact "true" or "false" responses change the flag; anything else leaves it
				// as it was, false at first.
				if ("true".equals(jsonObject)) {
					isDeleteDiary = true;
				} else if ("false".equals(jsonObject)) {
					isDeleteDiary = false;
				}
				return true;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaid);
			}

			// On failure the flag keeps its current value.
			@Override
			protected void processFailed(boolean isCache) {
			}
		}, false);
	}

	/**
	 * 妈妈圈数据初始化
	 *
	 * @param isCache 是否需要加载缓存
	 */
	public void getdetail(final boolean isCache, final String id, PullToRefreshView mPullToRefreshView) {
		String action = null;
		String temp = null;
		// The global feed uses list2.htm, a group feed uses group1.htm; in both, a first page
		// (null id) uses "_f" in place of a lastId.
		if (groupids == null) {
			action = ServerConfig.BASE_URL + "front/diary/list2.htm";
			if (id == null) {
				temp = "_f";
			} else {
				temp = id;
			}
		} else {
			action = ServerConfig.BASE_URL + "front/diary/group1.htm";
			if (id == null) {
				temp = "_f";
			} else {
				temp = id;
			}
		}
		String cacheKey;
		// Example: endpoint E, user "u1", first page and type 1 give the cache key E + "u1_f1";
		// with type null and videotype 2 it becomes E + "u1_f2".
		if (type != null) {
			cacheKey = action + miyaid + temp + type;
		} else {
			cacheKey = action + miyaid + temp + videotype;
		}
		final String finalAction = action;
		HttpUtil.loadRemote(action, new RequestCallback(this, cacheKey) {
			@Override
			protected boolean processResult(String response) throws Exception {
				try {
					// Closing the dialog is wrapped so that an exception there is logged and
					// parsing still runs.
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				disposed(response);
				return true;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				// Rebuilds the parameters from the current fields on each request; null filters
				// are left out rather than sent empty.
				params.clear();
				params.put("miyaid", miyaid);
				if (groupids != null) {
					params.put("groupids", groupids);
				}
				if (id != null) {
					params.put("lastId", id);
				}
				if (keyword != null) {
					params.put("keyword", keyword);
				}
				if (type != null) {
					params.put("type", type);
				}

				if (videotype != null) {
					params.put("videotype", videotype);
				}
				Log.i("==读日记=>", finalAction + params.toString());
			}

			@Override
			protected void processFailed(boolean isCache) {
				try {
					if (dialog != null) {
						if (dialog.isShowing()) {
							try {
								dialog.cancel();
							} catch (Exception e) {
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// When the callback reports a cache-backed request, the user is told there is no
				// network.
				if (isCache) {
					toastNoNet();
				}
				// A failed search empties the grid instead of leaving stale results.
				if (clear) {
					mamaQuanDetails.clear();
					mamaquanAdapter.notifyDataSetChanged();
				}
				// A null id means a first-page or header load, so the header indicator is
				// completed; otherwise the footer indicator is.
				if (id == null) {
					MamaQuanHomeActivity.this.mPullToRefreshView.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
				} else {
					MamaQuanHomeActivity.this.mPullToRefreshView.onFooterRefreshComplete();
				}
			}
		}, isCache);
	}

	final void disposed(String response) {
		try {
			ArrayList<MamaQuanDetail> list = (ArrayList<MamaQuanDetail>) JsonMapper.listFromJson(response,
					MamaQuanDetail.class);
			// pullfalg 0 covers the initial load and header refresh: a non-empty page replaces the
			// whole list.
			if (pullfalg == 0) {
				if (list != null && list.size() > 0) {
					mamaQuanDetails.clear();
					mamaQuanDetails.addAll(list);
					mamaquanAdapter.notifyDataSetChanged();
					mPullToRefreshView.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
				} else {
					// An empty first page keeps the old posts unless a search asked for clearing,
					// then shows a "no data" toast.
					if (clear) {
						mamaQuanDetails.clear();
						mamaquanAdapter.notifyDataSetChanged();
					}
					if (list != null && list.size() > 0) {
						listView.setSelection(0);
					}
					mPullToRefreshView.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
					Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
				}
			} else {
				// After a footer refresh has set pullfalg to 1, a later search still comes here,
				// because search does not reset pullfalg; with clear set, the page replaces the
				// list and the grid scrolls back to the top.
				if (clear) {
					mamaQuanDetails.clear();
					mamaQuanDetails.addAll(list);
					mamaquanAdapter.notifyDataSetChanged();
					if (list != null && list.size() > 0) {
						listView.smoothScrollToPosition(0);
					}
					mPullToRefreshView.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
				} else {
					// Footer pages are merged into the existing list using the "id" property.
					JsonMapper.mergeInto(mamaQuanDetails, list, "id", false);
					mamaquanAdapter.notifyDataSetChanged();
					mPullToRefreshView.onFooterRefreshComplete();
				}
			}
		} catch (Exception e) {
			// Parse and update errors are only logged.
			e.printStackTrace();
		}
	}

	/**
	 * 监听用户滑动、点击空白区域将表情布局隐藏
	 */
	private void frparent(View view) {
		// 设置监听隐藏键盘
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the bottom input bar on any touch of the grid; returning false lets the
				// grid still scroll and handle clicks.
				if (bottomlin.getVisibility() == View.VISIBLE) {
					bottomlin.setVisibility(View.GONE);
				}
				if (emojilayout.getVisibility() == View.VISIBLE) {
					bottomlin.setVisibility(View.GONE);
				}
				// 隐藏键盘
				inputManager.hideSoftInputFromWindow(mamaquancomment_editText.getWindowToken(), 0);
				return false;
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// These two ids belong to the header-background popup built in initPopupWindow.
		case R.id.hostpersonpopupwindow_cancle:
			popupWindow.dismiss();
			break;
		case R.id.hostpersonpopupwindow_picce:
			popupWindow.dismiss();
			mMumHeadBgPopup.startUpdateHeadBg();
			break;
		case R.id.search_text:
			// Search: the title bar is hidden and the parent slides from its former offset to 0
			// over 300 ms; when the slide ends, the search screen opens for request 100, whose
			// result restores the bar.
			y = mTopLayout.getHeight();
			mTopLayout.setVisibility(View.GONE);
			TranslateAnimation animation = new TranslateAnimation(0, 0, y, 0);
			animation.setDuration(300);// 设置动画持续时间
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Intent mIntent = new Intent(MamaQuanHomeActivity.this, SearchMumCircleActivity.class);
					mIntent.putExtra("groupids", groupids);
					mIntent.putExtra("miyaid", miyaid);
					mIntent.putExtra("isDeleteDiary", isDeleteDiary);
					MamaQuanHomeActivity.this.startActivityForResult(mIntent, 100);
					TransitionAnim.setAnim(R.anim.search_animation_in, R.anim.search_animation_out);
				}
			});
			mParentLayout.startAnimation(animation);
			break;
		// Toggles the emoji panel and always hides the keyboard.
		case R.id.mama_biaoqing:
			if (emojilayout.getVisibility() == View.GONE) {
				emojilayout.setVisibility(View.VISIBLE);
			} else {
				emojilayout.setVisibility(View.GONE);
			}
			setInputMethod(false);
			break;
		case R.id.group_3:
			// Has its own one-second throttle, separate from currentTime.
			if (System.currentTimeMillis() - currentTime3 > 1000) {
				currentTime3 = System.currentTimeMillis();
				search();
			}
			break;
		// Opens the video recorder for request 101 and passes time along.
		case R.id.ll1:
			Intent intent = new Intent(getApplicationContext(), MediaRecorderActivity.class);
			intent.putExtra("time", time);
			startActivityForResult(intent, 101);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			mTitleMenuPopupWindow.dismiss();
			break;
		case R.id.ll2:
			mTitleMenuPopupWindow.dismiss();
			headView.jupToMyself();
			break;
		// Records the tap in two analytics services, then opens the user's own page using config
		// values, or an empty due date when no local user exists.
		case R.id.ll3:
			TCAgent.onEvent(getApplicationContext(), "MAMA_SELF", "妈妈圈点击个人图像");
			StatService.onEvent(getApplicationContext(), "MAMA_SELF", "妈妈圈点击个人图像", 1);
			Intent myself_intent = new Intent(getApplicationContext(), PersonageStateActivity.class);
			myself_intent.putExtra("miyaid", applicationUtil.getConfig().getUsername());
			myself_intent.putExtra("nickname", applicationUtil.getConfig().getName());
			myself_intent.putExtra("pic", applicationUtil.getConfig().getPic());
			myself_intent.putExtra("self", true);
			myself_intent.putExtra("excepted", users == null ? "" : users.getExpected());
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			startActivity(myself_intent);
			break;
		default:
			break;
		}
	}

	/**
	 * currentTime3 is the search throttle timestamp used by onClick.
	 */
	private long currentTime2 = 0, currentTime3 = 0;
	private String startflag;

	private void search() {
		// Setting clear makes disposed replace the list, or a failed request empty it, instead of
		// keeping old posts.
		clear = true;
		try {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
		}
		inputManager.hideSoftInputFromWindow(mamaquancomment_editText.getWindowToken(), 0);
		getdetail(false,null, null);
	}

	/**
	 * 设置输入法显示隐藏
	 *
	 * @param show true为显示
	 */
	public void setInputMethod(boolean show) {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only acts when the manager's active state disagrees with the request: it shows when
		// inactive and hides when active.
		if (show && !imm.isActive()) {
			imm.showSoftInput(mamaquancomment_editText, InputMethodManager.SHOW_FORCED);
		} else if (!show && imm.isActive()) {
			imm.hideSoftInputFromWindow(mamaquancomment_editText.getWindowToken(), 0);
		}
	}

	/**
	 * 动态验证是否在缓存集合中
	 *
	 * @param id 日记ID
	 * @return 对应的日记
	 */
	public MamaQuanDetail checkStateList(Integer id) {
		// Linear scan of the loaded posts; when several share the id the last one wins, and a null
		// id returns null.
		MamaQuanDetail result = null;
		for (MamaQuanDetail detail : mamaQuanDetails) {
			if (id != null && detail.id == id) {
				result = detail;
			}
		}
		return result;
	}

	public void registerBoradcastReceiver() {
		// "updateuser" is handled here and also by onUpdateUser.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("updatestateok");
		myIntentFilter.addAction("atmestateok");
		myIntentFilter.addAction("deletestateok");
		myIntentFilter.addAction("updateuser");
		myIntentFilter.addAction("mum_update");
		// 注册广播
		registerReceiver(broadcastReceiver, myIntentFilter);
	}

	// 定义一个广播
	class MyBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Each action is handled independently; any exception, such as a position outside the
		 * list, is caught and logged so the receiver never throws.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if ("mum_update".equals(action)) {
					MamaQuanDetail mamaQuanDetail = (MamaQuanDetail) intent.getSerializableExtra("mamaQuanDetail");
					// The post is replaced or removed only if the entry at the given position
					// (default 0) still has the same id, so a list that has reloaded since is left
					// alone.
					int position = intent.getIntExtra("position", 0);
					String actionType = intent.getStringExtra("action");
					if ("delete".equals(actionType)) {
						if (mamaQuanDetails.get(position) != null) {
							if (mamaQuanDetails.get(position).id == mamaQuanDetail.id) {
								mamaQuanDetails.remove(position);
							}
						}
					} else {
						if (mamaQuanDetails.get(position) != null) {
							if (mamaQuanDetails.get(position).id == mamaQuanDetail.id) {
								mamaQuanDetails.set(position, mamaQuanDetail);
							}
						}
					}
					mamaquanAdapter.notifyDataSetChanged();
				}
				if ("updatestateok".equals(action)) {// 分享新内容到妈妈圈
					// Reloads the first page only while the user is near the top (first visible
					// index below 10), so someone reading further down keeps their place.
					if (firstVisibleItem < 10) {
						try {
							if (!dialog.isShowing()) {
								dialog.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						getdetail(true, null, null);
					}
				}
				if ("atmestateok".equals(action)) {// 提到我的
					// Shows the mention count in the header; a missing extra shows -1.
					int mum = intent.getIntExtra("diary", -1);
					headView.newsText.setVisibility(View.GONE);
					headView.newspic.setVisibility(View.VISIBLE);
					headView.newsnum.setVisibility(View.VISIBLE);
					headView.newsnum.setText(String.valueOf(mum));
					headView.setnewsInfo();
				}
				if ("deletestateok".equals(action)) {// 删除妈妈贴
					MamaQuanDetail detail = (MamaQuanDetail) intent.getSerializableExtra("state");
					// Removes the post matching the broadcast one by equality.
					mamaQuanDetails.remove(detail);
				}
				if ("updateuser".equals(action)) {// 更新用户
					// Re-reads identity from config so later requests and the guest check use the
					// new user.
					applicationUtil = (ApplicationUtil) MamaQuanHomeActivity.this.getApplication();
					config = applicationUtil.getConfig();
					miyaid = config.getUsername();
					mynickname = config.getName();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 点击返回键退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes the header-background popup on any key.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		if (groupids != null) {
			// Key code 4 is the back key; it finishes this screen only inside a group or when
			// startflag was given.
			if (4 == keyCode) {
				MamaQuanHomeActivity.this.finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		}
		if (startflag != null) {
			if (4 == keyCode) {
				MamaQuanHomeActivity.this.finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		}
		return false;
	}

	@OnClick(R.id.image_id)
	private void backp(View view) {
		// Finishes with the reverse slide animation.
		MamaQuanHomeActivity.this.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in initData before views are released.
		unregisterReceiver(broadcastReceiver);
		ViewInjector.uninject(this);
		super.onDestroy();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Loads the page after the last shown post: if the last id is 57, lastId "57" is sent;
		// with an empty list the footer is only marked complete.
		clear = false;
		if (mamaQuanDetails.size() > 0) {
			pullfalg = 1;
			getdetail(false, String.valueOf(mamaQuanDetails.get(mamaQuanDetails.size() - 1).id),
					null);
			// Skipped when no local user exists, as in onHeaderRefresh.
			SendLastLogin send = users == null ? null : new SendLastLogin(this, users.getMiyaid());
			if (send != null && send.isSendFlag()) {
				send.sendLastLogin();
			}
		} else {
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		clear = false;
		// Uses cached data if present and resets pullfalg so disposed takes the replace path.
		getdetail(true, null, view);
		pullfalg = 0;
		SendLastLogin send = users == null ? null : new SendLastLogin(this, users.getMiyaid());
		if (send != null && send.isSendFlag()) {
			send.sendLastLogin();
		}
	}

	/**
	 * 0 for the initial load and header refresh, 1 after a footer refresh; read by disposed.
	 */
	private int pullfalg;

	private class FaceWatcherImpl implements EmojiLoader.FaceWatcher {
		@Override
		public void afterTextChanged(String faceStr) {
			// An empty comment disables and greys the send button; a length of 1 to 999 enables
			// it.
			if (faceStr.length() == 0) {
				sendcomment.setBackgroundResource(R.drawable.fasong_no);
				sendcomment.setClickable(false);
			} else if (faceStr.length() > 0 && faceStr.length() < 1000) {
				sendcomment.setClickable(true);
				sendcomment.setBackgroundResource(R.drawable.fasong);
			} else if (faceStr.length() >= 40) {
				Toast.makeText(applicationUtil, "对不起，您输入的内容过长", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	int firstVisibleItem;

	@Override
	public void onScroll(AbsListView view, int firstIndex, int visibleItemCount, int totalItemCount) {
		// Tracked so the "updatestateok" handler can tell whether the user is near the top.
		this.firstVisibleItem = firstIndex;
		this.lastVisibleIndex = firstIndex + visibleItemCount;
	}

	/**
	 * Both are set in initData from the application's file manager.
	 */
	public BitmapLoader utils;
	public DefaultBitmapLoadCallBack<ImageView> roundCallback;
	/**
	 * Passed to the recorder as the "time" extra.
	 */
	public String time;
	
	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 is the search screen returning: the title bar reappears and slides in from
		// above its own height.
		switch (requestCode) {
		case 100:
			mTopLayout.setVisibility(View.VISIBLE);
			int z = mTopLayout.getHeight();
			TranslateAnimation animation = new TranslateAnimation(0, 0, -z, 0);
			animation.setDuration(300);// 设置动画持续时间
			animation.setFillAfter(true);
			mParentLayout.startAnimation(animation);
			super.onActivityResult(requestCode, resultCode, data);
			break;
		// Request 202 is the camera capture started below; the photo saved under fileName in the
		// image folder goes to SendPhotoActivity.
		case 202:
			Intent intent = new Intent(this, SendPhotoActivity.class);
			File f = new File(applicationUtil.getFileManager().getImageDir(), fileName);
			if (f.getTotalSpace() > 0) {
				intent.putExtra("path", f.getPath());
				startActivity(intent);
			}
			break;
		}
		// Result codes are checked apart from request codes: -4 reopens the recorder, and -3
		// starts a camera capture.
		switch (resultCode) {
		case -4:
			Intent intent1 = new Intent(this, MediaRecorderActivity.class);
			intent1.putExtra("time", time);
			startActivityForResult(intent1, 101);
			break;
		case -3:
			File file = Environment.getExternalStorageDirectory();
			// The camera needs writable external storage; otherwise a toast reports the missing
			// card.
			if (file != null && file.exists() && file.canWrite()) {
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				ApplicationUtil myapp=(ApplicationUtil) getApplication();	
				// The photo is named by the current milliseconds, as in <millis>.jpeg, and saved
				// in onSaveInstanceState so request 202 can locate it.
				fileName = System.currentTimeMillis() + ".jpeg";
			    File file1 = new File(myapp.getFileManager().getImageDir(), fileName);
				Uri uri = Uri.fromFile(file1);
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				try {
					startActivityForResult(intentFromCapture, 202);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "无相机程序或相机被其它程序占用", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "SD卡不存在", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	

	public void initPopupWindow() {
		// The popup built by HeadBgPopup is kept in popupWindow, which onClick and onKeyDown
		// dismiss.
		mMumHeadBgPopup = new HeadBgPopup(
				getApplicationContext(), this,
				popupWindow, popupWindow_PicButton,
				popupWindow_CancleButton, this);
		popupWindow = mMumHeadBgPopup.createPopupWindow();
	}
    /**
     * Name of the pending camera photo; kept across recreation through the saved state.
     */
    String fileName=null;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("fileName", fileName);
	}
	/**
	 * Receives the upload result from PictureUploadApi, created in setPicToView with this handler.
	 */
	public Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success closes the dialog and stores the returned picture under "mama_bg" in the app
			// config.
			case 3001:// 上传成功
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				String pic = (String) msg.obj;
				applicationUtil.getAppConfig().setValue("mama_bg", pic);
				Toast.makeText(getApplicationContext(), "成功", Toast.LENGTH_SHORT).show();
				break;
			// Failure closes the dialog and reverts the header background.
			case 2100:// 上传失败
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				headView.updateBackground();
				Toast.makeText(getApplicationContext(), "上传图片失败", Toast.LENGTH_SHORT).show();
				Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * A null bitmap does nothing; otherwise the header shows the photo at once, then uploads it as
	 * "pic.jpg" with the user id.
	 */
	private void setPicToView(Bitmap photo) {
		PictureUploadApi upload = new PictureUploadApi(handler,
				getApplicationContext());
		if (photo != null) {
			try {
				if (!dialog.isShowing()) {
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			headView.bgImage.setImageBitmap(photo);
			HashMap<String, String> parames = new HashMap<String, String>();
			parames.put("miyaid", miyaid);
			upload.uploadPicture(parames, photo, "pic.jpg");
		}
	}


	@Broadcast("mum_head_bg")
	private void onUpdateBg(Intent data) {
		// Ignores a missing intent; the new background comes from the "bitmap" extra.
		if (data == null)
			return;
		Bitmap bitmap = data.getParcelableExtra("bitmap");
		setPicToView(bitmap);
	}
}
