/*
 * Shows diary search results that the caller passes in the "circleList" and "keyword" extras, and
 * lets the user open an entry, comment on it, refresh the results and page through them. A pull on
 * the header and a scroll to the footer both go through getdetail, and its response reaches
 * disposed, which reads pullfalg to decide whether to replace the list or merge into it. A comment
 * is built in the shared hashMap: setinfosub fills in the target, onClick adds the text, and
 * sendComment posts it and hands the result to the adapter. A receiver registered in initData and
 * unregistered in onDestroy applies edits and deletions made in other screens.
 */
package com.zennelio.miya.activity.mama;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.adapter.EmojiGridAdapter;
import com.zennelio.miya.adapter.EmojiLoader;
import com.zennelio.miya.adapter.EmojiPagerAdapter;
import com.zennelio.miya.adapter.MamaQuanAdapter4;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.chat.EmojiGridClickListener;
import com.zennelio.miya.myview.PullToRefreshView1;
import com.zennelio.miya.util.ToastUtil;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BitmapLoader;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索结果
 */

public class SearchMumCircleResultActivity extends CommonActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, PullToRefreshView1.OnHeaderRefreshListener,
		PullToRefreshView1.OnFooterRefreshListener {
	@ViewInject(R.id.mama_d_list)
	public ListView listView;
	@ViewInject(R.id.image_id)
	private ImageView mBackImag;
	@ViewInject(R.id.mamaquan_subject)
	private TextView mBackTitle;

	public EmojiLoader loader;
	public BitmapLoader utils;

	/**
	 * Backing list for mamaquanAdapter; disposed and the receiver change it in place and then call
	 * notifyDataSetChanged.
	 */
	List<MamaQuanDetail> mamaQuanDetails;
	MamaQuanAdapter4 mamaquanAdapter;
	public BitmapUtils bitmapUtils;
	public String miyaid;
	public String mynickname;
	/**
	 * Written by onScroll and read by onScrollStateChanged to detect that the footer row has
	 * scrolled into view.
	 */
	int firstVisibleItem, lastVisibleIndex;
	public DefaultBitmapLoadCallBack<ImageView> roundCallback;
	public Config config;// 用来获取id
	ApplicationUtil applicationUtil;
	@ViewInject(R.id.mama_emoji_laout)
	LinearLayout emojilayout;
	private EmojiPagerAdapter pageradapter;
	private ViewPager emojiviewpager;
	private ArrayList<View> viewlist;
	private MyBroadcastReceiver broadcastReceiver;
	@ViewInject(R.id.mamaquancomment_editText)
	public EditText mamaquancomment_editText;
	@ViewInject(R.id.mama_sendcomment)
	public TextView sendcomment;// 发送按钮
	@ViewInject(R.id.mama_biaoqing)
	private ImageView biaoqing;// 表情按钮
	public boolean refresh = true;// 是否刷新
	private HashMap<String, Object> hashMap = new HashMap<String, Object>();// 存储发表评论参数的集合
	@ViewInject(R.id.mama_bottom_lin)
	public LinearLayout bottomlin;
	public boolean isDeleteDiary = false; // 日记是否被删除了
	@ViewInject(R.id.mamaquan_refresh_view)
	private PullToRefreshView1 mPullToRefreshView;
	/**
	 * 0 while a header refresh is running and 1 while a page is loading; disposed and
	 * processFailed read it to choose which completion to call.
	 */
	private int pullfalg;
	View footview;
	public InputMethodManager inputManager;
	/** 搜索关键字 */
	public String keyword;
	String groupids;
	public Dialog dialog;
	/**
	 * Time of the last accepted row tap, used to ignore repeat taps within one second.
	 */
	long currentTime = 0L;
	/**
	 * True from the moment the send button is pressed until the comment request succeeds or fails.
	 */
	boolean commending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mamaquan_layout);
		// Injection has to run before initView, which uses the injected views at once; initView in
		// turn sets up applicationUtil, which initData needs.
		ViewInjector.inject(this);
		initView();
		initData();
	}

	private void initView() {
		mBackImag.setVisibility(View.VISIBLE);
		inputManager = (InputMethodManager) (mamaquancomment_editText.getContext())
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		applicationUtil = (ApplicationUtil) this.getApplication();
		utils = ((ApplicationUtil) this.getApplicationContext()).getFileManager();
		bitmapUtils = utils.getUserBitmapUtils();
		roundCallback = utils.getChatCallback();
		loader = new EmojiLoader(this);
		mBackTitle.setText(R.string.search_result);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		footview = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.listviewfootview, null);
		// The footer goes in here, before initData sets the adapter, which is the order older
		// ListView versions require.
		listView.addFooterView(footview);
		listView.setOnScrollListener(this);
		dialog = DialogHelper.showCancelableDialog(getApplicationContext(), this, true);
	}

	@OnClick(R.id.back)
	public void backMain(View v) {
		back(null);

	}

	private void initData() {
		isDeleteDiary = getIntent().getBooleanExtra("isDeleteDiary", false);
		config = applicationUtil.getConfig();
		miyaid = config.getUsername();
		mynickname = config.getName();
		// The first page of results comes from the caller's extra, not from a request; it must be
		// an ArrayList.
		mamaQuanDetails = (ArrayList<MamaQuanDetail>) getIntent().getSerializableExtra(
				"circleList");
		keyword = getIntent().getStringExtra("keyword");
		mamaquanAdapter = new MamaQuanAdapter4(this, getApplicationContext(), mamaQuanDetails);
		listView.setAdapter(mamaquanAdapter);
		setOnClickListener();
		addTextChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

				// Debounce: taps at 0 ms and 600 ms open one detail screen, but a further tap at
				// 1200 ms is more than 1000 ms after the first and is accepted.
				if (System.currentTimeMillis() - currentTime > 1000) {
					currentTime = System.currentTimeMillis();
					// 传递点击条目的实体对象
					if (position != -1 && position < mamaQuanDetails.size()
							&& mamaQuanDetails.get(position) != null) {
						Intent mIntent = new Intent(SearchMumCircleResultActivity.this,
								MumDetailsActivity.class);
						mIntent.putExtra("targetClassName", SearchMumCircleResultActivity.class
								.getName());
						mIntent.putExtra("mamaQuanDetail", mamaQuanDetails.get(position));
						mIntent.putExtra("position", position);
						// Tells the detail screen that it was opened from search results.
						mIntent.putExtra("type", "search");
						TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
						startActivity(mIntent);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}
				}

			}
		});
		broadcastReceiver = new MyBroadcastReceiver();
		registerBoradcastReceiver();
	}

	// 加载表情
	public void initEmojiView() {
		emojiviewpager = (ViewPager) findViewById(R.id.mama_emojiviewpager);
		viewlist = new ArrayList<View>();
		// Builds one GridView page per applicationUtil.density, each with eight columns; the page
		// index i goes to both the adapter and the click listener, so each page handles its own
		// part of the emoji set.
		for (int i = 0; i < applicationUtil.density; i++) {
			GridView gridview = new GridView(SearchMumCircleResultActivity.this);
			gridview.setAdapter(new EmojiGridAdapter(getApplicationContext(), loader, i,
					applicationUtil));
			gridview.setPadding(25, 25, 25, 0);
			gridview.setTag(i);
			gridview.setNumColumns(8);
			gridview.setVerticalSpacing(25);
			gridview.setOnItemClickListener(new EmojiGridClickListener(loader, i, applicationUtil,
					mamaquancomment_editText));
			viewlist.add(gridview);
		}
		pageradapter = new EmojiPagerAdapter(viewlist);
		emojiviewpager.setAdapter(pageradapter);
	}

	/**
	 * 准备发表评论的必要参数
	 * 
	 * @param id
	 */
	public void setinfosub(Integer id, String miyaid, String toId, String toNickname) {
		// Cleared first so that toId and toNickname from an earlier reply target are not kept when
		// this call has no toId.
		hashMap.clear();
		hashMap.put("miyaid", miyaid);
		hashMap.put("id", id);
		if (toId != null) {
			hashMap.put("toId", toId);
			hashMap.put("toNickname", toNickname);
		}

	}

	/**
	 * 查找mamaQuanDetails中这个id对应的日记，没有就返回null
	 * 
	 * @param id
	 */
	public MamaQuanDetail checkStateList(Integer id) {
		// Linear scan over every entry; when ids repeat, the last match wins, and a null id always
		// gives null.
		MamaQuanDetail m = null;
		for (MamaQuanDetail mm : mamaQuanDetails) {
			if (id != null && mm.id == id) {
				m = mm;
			}
		}
		return m;
	}

	/**
	 * 发送评论
	 * 
	 * @param hashMap2
	 */
	public void sendComment(final HashMap<String, Object> hashMap2) {

		final String url = ServerConfig.BASE_URL + "front/diary/comment.htm";
		// The diary entry is looked up before the request, so the callback can attach the new
		// comment to it.
		final MamaQuanDetail m = checkStateList((Integer) hashMap2.get("id"));
		HttpUtil.RequestCallback rc = new HttpUtil.RequestCallback(this, false) {

			@Override
			protected boolean processResult(String entity) throws Exception {
				commending = false;
				Log.i("回复---返回-->", entity);
				ResponseStatus s = JsonMapper.fromJsonString(entity, ResponseStatus.class);
				if (s != null) {
					// Status 0 and 2 show the server's reason as a toast; any other status passes
					// the comment and that status to the adapter.
					int status = Integer.valueOf(s.getStatus());
					switch (status) {
					case 2:
					case 0:
						Toast.makeText(applicationUtil, s.getReason(), Toast.LENGTH_SHORT).show();
						break;
					default:
						mamaquanAdapter.appendComment(hashMap2, m, status);
						break;
					}
				}
				return true;
			}

			@Override
			protected void processFailed(boolean isNetWorkError) {
				commending = false;
				if (isNetWorkError) {
					toastNoNet();
				}
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				// "type" is added before putAll, so a "type" key in hashMap2 would replace this 1.
				params.put("type", 1);
				params.putAll(hashMap2);
				Log.i("回复--url--->", url + params.toString());
			}
		};
		HttpUtil.loadRemote(url, rc, false);
	}

	@OnClick(R.id.mama_writestate)
	private void gotoWriteState(View arg0) {
		// A nickname containing 游客 marks a guest, who gets a toast and is not sent to the write
		// screen.
		if (mynickname.indexOf("游客") >= 0) {
			ToastUtil
					.show(this, MamaQuanHomeActivity.class.getName(), "游客不能发动态哦~");
		} else {
			Intent intent = new Intent(getApplicationContext(), WriteStateActivity.class);
			intent.putExtra("miyaid", miyaid);
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			intent.putExtra("targetClassName", SearchMumCircleResultActivity.class.getName());
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

		}
	}

	private void setOnClickListener() {
		sendcomment.setOnClickListener(this);
		// This listener on the edit text is replaced by addTextChanged, which initData calls after
		// this method.
		mamaquancomment_editText.setOnClickListener(this);
		biaoqing.setOnClickListener(this);
		frparent((ListView) listView);
	}

	private void frparent(View v) {
		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the list closes the comment bar and hides the keyboard.
				if (bottomlin.getVisibility() == View.VISIBLE) {
					bottomlin.setVisibility(View.GONE);
				}
				if (emojilayout.getVisibility() == View.VISIBLE) {
					bottomlin.setVisibility(View.GONE);
				}
				inputManager.hideSoftInputFromWindow(mamaquancomment_editText.getWindowToken(), 0);
				// Returns false so the list still gets the touch for scrolling and row taps.
				return false;
			}
		});

	}

	/**
	 * 显示和隐藏软件盘
	 * 
	 * @param ifOpen
	 */
	public void setInputMethod(boolean ifOpen) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Opens the keyboard only when the input method is not already active, and closes it only
		// when it is.
		if (ifOpen && !imm.isActive()) {
			imm.showSoftInput(mamaquancomment_editText, InputMethodManager.SHOW_FORCED);

		} else if (!ifOpen && imm.isActive()) {
			imm.hideSoftInputFromWindow(mamaquancomment_editText.getWindowToken(), 0);
		}
	}

	// 当editeText点击的时候，让input下面的表情隐藏
	private void addTextChanged() {

		mamaquancomment_editText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Hides the emoji panel only while the window's soft input state is unspecified.
				if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
					emojilayout.setVisibility(View.GONE);
				}
			}
		});
		// The watcher below reacts to each text change, which enables or disables the send button.
		loader.addEmojiWatcher(mamaquancomment_editText, new FaceWatcherImpl(), true);

	}

	/*
	 * 监听EditText中文字的输入状态，根据长度确定按钮的颜色是否有效
	 */
	private class FaceWatcherImpl implements EmojiLoader.FaceWatcher {

		@Override
		public void afterTextChanged(String text) {
			// Empty text disables the send button, and text of 1 to 999 characters enables it.
			if (text.length() == 0) {
				sendcomment.setBackgroundResource(R.drawable.fasong_no);
				sendcomment.setClickable(false);
			} else if (text.length() > 0 && text.length() < 1000) {
				sendcomment.setClickable(true);
				sendcomment.setBackgroundResource(R.drawable.fasong);
			} else if (text.length() >= 200) {
				Toast.makeText(applicationUtil, "对不起，您输入的内容过长", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 获取搜索结果的日记列表，lastId不为空时加载更多
	 */
	private void getdetail(boolean b, final String lastId, PullToRefreshView1 pullToRefreshView) {
		// Uses group1.htm when groupids is set and list1.htm otherwise; the same parameters go to
		// both.
		String url = null;
		if (groupids == null) {
			url = ServerConfig.BASE_URL + "front/diary/list1.htm";
		} else {
			url = ServerConfig.BASE_URL + "front/diary/group1.htm";
		}
		final String url2 = url;
		HttpUtil.RequestCallback rc = new HttpUtil.RequestCallback(this, false) {
			@Override
			protected boolean processResult(String entity) throws Exception {
				disposed(entity);
				return true;
			}

			@Override
			protected void processFailed(boolean isNetWorkError) {
				if (pullfalg == 0) {
					mPullToRefreshView.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
				} else {
					mPullToRefreshView.onFooterRefreshComplete();
				}
				if (isNetWorkError) {
					toastNoNet();
				}
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				// Cleared first so that only the parameters for this query are sent: miyaid, plus
				// groupids, lastId and keyword when they are present.
				params.clear();
				params.put("miyaid", miyaid);
				if (groupids != null) {
					params.put("groupids", groupids);
				}
				if (lastId != null) {
					params.put("lastId", lastId);
				}
				if (keyword != null) {
					params.put("keyword", keyword);
				}
				Log.i("==搜索=>", url2 + params.toString());
			}
		};
		HttpUtil.loadRemote(url, rc, b);

	}

	/**
	 * Parses a page of entries; any parse or update exception is printed and the list stays as it
	 * was.
	 */
	final void disposed(String entity) {
		try {
			ArrayList<MamaQuanDetail> mamaQuanDetailtemp = (ArrayList<MamaQuanDetail>) JsonMapper
					.listFromJson(entity, MamaQuanDetail.class);

			// On a refresh an empty result keeps the old list and shows "无数据".
			if (pullfalg == 0) {
				if (mamaQuanDetailtemp != null && mamaQuanDetailtemp.size() > 0) {
					mamaQuanDetails.clear();
					mamaQuanDetails.addAll(mamaQuanDetailtemp);
					Log.i("list11===", mamaQuanDetails.size() + "");
					mamaquanAdapter.notifyDataSetChanged();
					mPullToRefreshView.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
				} else {
					Toast.makeText(getApplicationContext(), "无数据", Toast.LENGTH_SHORT).show();
					mPullToRefreshView.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
				}
			} else {
				// A loaded page is merged into the existing list by matching "id" rather than
				// appended blindly.
				JsonMapper.mergeInto(mamaQuanDetails, mamaQuanDetailtemp, "id", false);
				mamaquanAdapter.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete();
			}
			// Fewer than 10 entries marks the last page. With 7, the footer is removed, so
			// lastVisibleIndex can reach only getCount minus 1 and onScrollStateChanged stops
			// asking for more.
			if (mamaQuanDetailtemp == null || mamaQuanDetailtemp.size() < 10) {
				listView.removeFooterView(footview);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册广播接收器
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// Three actions are registered, but onReceive acts only on mum_update2.
		myIntentFilter.addAction("updatestateok");// 自定义action,增加日志日记的广播action

		myIntentFilter.addAction("deletestateok");// 删除日志日记广播action
		myIntentFilter.addAction("mum_update2");// 更新列表
		// 注册广播
		registerReceiver(broadcastReceiver, myIntentFilter);

	}

	// 广播接收者
	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				/** 更新动态后的全局广播 */
				if ("mum_update2".equals(intent.getAction())) {
					MamaQuanDetail m = (MamaQuanDetail) intent.getSerializableExtra("mamaQuanDetail");
					// The position defaults to 0, and an out-of-range position throws inside the
					// try and is only printed.
					int position = intent.getIntExtra("position", 0);
					String action = intent.getStringExtra("action");
					if ("delete".equals(action)) {
						// The entry is changed only if the entry at that position still has the
						// same id, which guards against a list that has shifted since the sender
						// read it.
						if (mamaQuanDetails.get(position) != null
								&& mamaQuanDetails.get(position).id == m.id) {
							mamaQuanDetails.remove(position);
						}
					} else {
						if (mamaQuanDetails.get(position) != null
								&& mamaQuanDetails.get(position).id == m.id) {
							mamaQuanDetails.set(position, m);
						}
					}
					mamaquanAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in initData; without it the receiver would outlive the
		// activity.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		ViewInjector.uninject(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mama_sendcomment:
			commending = true;
			// The content is added to the target that setinfosub prepared in hashMap, and the same
			// map object is handed to sendComment.
			hashMap.put("content", mamaquancomment_editText.getText().toString().trim());
			sendComment(hashMap);
			bottomlin.setVisibility(View.GONE);
			emojilayout.setVisibility(View.GONE);
			// The box is cleared at once, without waiting for the request to finish.
			mamaquancomment_editText.setText("");
			inputManager.hideSoftInputFromWindow(mamaquancomment_editText.getWindowToken(), 0);// 发送完成后隐藏软键盘
			break;
		case R.id.mama_biaoqing:
			// The emoji pages are rebuilt on every tap of the emoji button, then the panel is
			// toggled and the keyboard hidden.
			initEmojiView();
			if (emojilayout.getVisibility() == View.GONE) {
				emojilayout.setVisibility(View.VISIBLE);
			} else {
				emojilayout.setVisibility(View.GONE);
			}
			setInputMethod(false);
			break;

		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView1 view) {
		// Ends the footer pull at once; loading more is driven by scrolling to the footer instead.
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView1 view) {
		// A null lastId requests the first page again.
		getdetail(true, null, view);
		pullfalg = 0;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// If the adapter reports 10 rows, the footer sits at position 10, so a list that stops
		// with the footer visible gives lastVisibleIndex 10 and matches.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == mamaquanAdapter.getCount()) {
			String lastId = null;
			if (mamaQuanDetails.size() > 0) {
				pullfalg = 1;
				// The id of the last entry shown is the paging cursor for the next request.
				lastId = String.valueOf(mamaQuanDetails.get(mamaQuanDetails.size() - 1).id);
				getdetail(false, lastId, null);
			} else {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem_, int visibleItemCount,
			int totalItemCount) {
		firstVisibleItem = firstVisibleItem_;
		// For example, first 5 with 6 rows visible gives 10.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

}
