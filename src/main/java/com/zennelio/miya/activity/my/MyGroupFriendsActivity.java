/*
 * Shows the signed-in user's friends, fetched from the URL passed in the intent, as one grouped
 * list with a letter index bar beside it. beforeInitData reads the intent extras and the local
 * user, and afterInitData starts the request. showPhoneBook then flattens the reply into
 * allListFriends and records in selector where each group's header row sits. Touching the index
 * bar uses selector to scroll the list. Tapping a friend either opens their home page or, when a
 * message came with the intent, confirms in a dialog and returns that friend to the caller as the
 * activity result.
 */
package com.zennelio.miya.activity.my;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.AsyncActivity;
import com.zennelio.miya.activity.commbook.PhoneBookActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.adapter.FriendsAdapter2;
import com.zennelio.miya.api.UserApi;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MyGroupFriendsActivity extends AsyncActivity<Void> {

	@ViewInject(R.id.top_layout)
	private RelativeLayout mTopLayout;
	@ViewInject(R.id.web_title_id)
	private TextView title;
	@ViewInject(R.id.iv_im_addfriend)
	private ImageView addfriend;

	ListView fl_lv_listfriend;
	private String url;
	private UserDBManager mUserDB;
	FriendsAdapter2 myadapter;
	ArrayList<Friends> allListFriends;
	/**
	 * Maps each group key to the index of its header row in allListFriends; stays null until the
	 * first reply, which is why the touch handler checks it.
	 */
	HashMap<String, Integer> selector;
	/**
	 * Pixels per index letter, set once in onWindowFocusChanged.
	 */
	int height;
	TextView tv_show;
	LinearLayout ll_right_layout;
	/**
	 * Becomes true once the index bar has been built.
	 */
	private boolean flag = false;
	UserApi mMyHomeServrce;
	/**
	 * The two symbols before the letters only scroll the list if the reply uses them as group
	 * keys.
	 */
	String[] indexStr = { "\u2191", "\u2606", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z" };
	/**
	 * Message handed in by the caller; when it is non-null, a tapped row picks a recipient instead
	 * of opening a profile.
	 */
	SendMsg msg;
	private boolean fans;
	Users users;

	@Override
	protected void beforeInitData(Bundle paramBundle) {
		setContentView(R.layout.myfan_layout);
		ViewUtils.inject(this);
		initView();
		// users must be loaded here, before loadCommbook, because both the cache key and the
		// request parameter use its miyaid.
		String loginUid = getMyApplication().getUserDbName();
		mUserDB = getMyApplication().getDBManager(UserDBManager.class, loginUid);
		users = mUserDB.getUser();
		url = getIntent().getStringExtra("url");
		String name = getIntent().getStringExtra("title");
		fans = getIntent().getBooleanExtra("fans", false);
		msg = (SendMsg) getIntent().getSerializableExtra("msg");
		title.setText(name);
	}

	@Override
	protected void afterInitData(Void paramT) {
		loadCommbook(url);
		// Called directly so the index bar is built without waiting for the system's own focus
		// event.
		onWindowFocusChanged(false);
	}

	@Override
	protected Void initData() {
		// The list is created once and only cleared and refilled later, so the adapter keeps
		// holding the same instance.
		allListFriends = new ArrayList<Friends>();
		return null;
	}

	/**
	 * Given to UserApi in showPhoneBook, so follow and unfollow replies come back here on the main
	 * thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// follow result
			case 10081:
				focusUser = (String) msg.obj;
				if ("1".equals(focusUser)) {
					// A reply of "1" marks success. The row updated is the adapter's
					// clickedPosition, and the application's commbookChanged flag is set.
					allListFriends.get(myadapter.clickedPosition).friend = true;
					myadapter.notifyDataSetChanged();
					getMyApplication().commbookChanged = true;
				} else {
					Toast.makeText(getApplicationContext(), "\u7f51\u7edc\u8bbf\u95ee\u8f83\u6162", 0).show();
				}
				break;

			// unfollow result
			case 10082:
				delFocusUser = (String) msg.obj;
				if ("1".equals(delFocusUser)) {
					allListFriends.get(myadapter.clickedPosition).friend = false;
					myadapter.notifyDataSetChanged();
					getMyApplication().commbookChanged = true;
				} else {
					Toast.makeText(getApplicationContext(), "\u7f51\u7edc\u8bbf\u95ee\u8f83\u6162", 0).show();
				}
				break;

			default:
				break;
			}

		};
	};
	String focusUser;
	String delFocusUser;

	@OnClick(R.id.btn_back)
	private void back1(View view) {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	// Flattens the grouped friends into one list: a header entry per key, followed by its friends
	final boolean showPhoneBook(String result) throws Exception {
		// Expects a JSON object whose keys each map to an array of friends.
		Map<String, List<Friends>> listMap = JsonMapper.mapFromJsonString(
				result, String.class, Friends.class);

		// TreeMap orders the groups by natural String order, whatever order the reply used.
		Map<String, List<Friends>> treemap = new TreeMap<String, List<Friends>>(
				listMap);
		allListFriends.clear();
		selector = new HashMap<String, Integer>();
		Friends talkhead = null;
		// i is the flat index of the next row. With keys A (2 friends) and B (1 friend), the rows
		// are A, f, f, B, f, so selector gets A→0 and B→3.
		int i = 0;
		for (String s : treemap.keySet()) {
			selector.put(s, i);
			i++;
			talkhead = new Friends();
			talkhead.flag = "yes";
			talkhead.nickname = s;
			allListFriends.add(talkhead);
			for (Friends m : treemap.get(s)) {
				allListFriends.add(m);
				i++;
			}
		}

		// The adapter, UserApi and click listener are created only on the first reply; later
		// replies just refill the list and notify.
		if (myadapter == null) {
			mMyHomeServrce = new UserApi(MyGroupFriendsActivity.this, handler);
			fl_lv_listfriend.setOnItemClickListener(new myItemClickListener());
			myadapter = new FriendsAdapter2(1, MyGroupFriendsActivity.this,
					allListFriends, fl_lv_listfriend, mMyHomeServrce, fans);
			fl_lv_listfriend.setAdapter(myadapter);
		}
		myadapter.notifyDataSetChanged();
		return true;
	}

	private void loadCommbook(String url) {
		// The cache key joins the URL with the user's miyaid, so different users do not share a
		// cached reply.
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(
				MyGroupFriendsActivity.this, url + users.getMiyaid()) {

			@Override
			protected void processFailed(boolean cache) {

				onLoadFailed();
			}

			@Override
			protected boolean processResult(String result) throws Exception {
				return showPhoneBook(result);
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", users.getMiyaid());
			}
		}, false);
	}

	class myItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Position 0 is always the first group header, so it is skipped; the upper bound
			// ignores positions beyond the current list.
			if (position > 0 && position < allListFriends.size()) {
				if (msg != null) {
					sendMsg(allListFriends.get(position));
				} else {
					Intent intent = new Intent(MyGroupFriendsActivity.this,
							Discover_MyHome.class);
					intent.putExtra("targetClassName",
							MyGroupFriendsActivity.class.getName());
					intent.putExtra("miyaId", allListFriends.get(position).miyaid);
					intent.putExtra("flag", "other");
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				}
			}

		}

	}

	private void sendMsg(Friends friend) {
		// A fresh Friends object carries the recipient plus the message fields, with type and time
		// converted to strings.
		Friends fr = new Friends();
		fr.action = "msg";
		fr.miyaid = friend.miyaid;
		fr.nickname = friend.nickname;
		fr.pic = friend.pic;
		fr.msgtext = msg.text;
		fr.msgtype = String.valueOf(msg.type);
		fr.msgtime = String.valueOf(msg.time);
		fr.usermiyaid = users.getMiyaid();
		showrefDialog(fr);
	}

	private void showrefDialog(final Friends fr) {
		BaseDialog dialog = new BaseDialog(this) {

			@Override
			public void setconfirm() {
				Intent intent = new Intent(MyGroupFriendsActivity.this,
						PhoneBookActivity.class);
				intent.putExtra("friend", fr);
				intent.putExtra("msg", msg);
				// The result intent carries both the chosen friend and the original message;
				// confirming also closes this screen.
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}

			@Override
			public void setdismiss() {

			}

			// Cancel only closes the dialog, leaving the user on the list.
			@Override
			public void setcancle() {
				dismissDialog();
			}
		};
		dialog.setTitle("\u6d88\u606f\u63d0\u793a");
		dialog.setContent("\u786e\u5b9a\u53d1\u9001\u7ed9\uff1a" + fr.nickname + "\uff1f");
		dialog.showDialog();
	}

	private void initView() {
		ll_right_layout = (LinearLayout) findViewById(R.id.ll_right_layout);
		// The bar starts transparent, and the touch handler recolors it on press and release.
		ll_right_layout.setBackgroundColor(Color.parseColor("#00ffffff"));
		fl_lv_listfriend = (ListView) findViewById(R.id.fl_lv_listfriend);
		tv_show = (TextView) findViewById(R.id.tv_show);
		// The letter bubble stays hidden until a letter is touched.
		tv_show.setVisibility(View.GONE);
		mTopLayout.setVisibility(View.VISIBLE);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!flag) {
			// A call before the column's first layout (the background task can end that early) finds
			// it unmeasured, so the letters wait for that layout.
			if (ll_right_layout.getMeasuredHeight() == 0) {
				ll_right_layout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (ll_right_layout.getMeasuredHeight() > 0) {
							ll_right_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							onWindowFocusChanged(false);
						}
					}
				});
				return;
			}
			// Runs only once, guarded by flag, because afterInitData calls this directly and the
			// system calls it again on focus changes. Each of the 28 index letters gets an equal
			// share of the bar's measured height, e.g. 560 px / 28 = 20 px per letter.
			height = ll_right_layout.getMeasuredHeight() / indexStr.length;
			getIndexView();
			flag = true;
		}
	}

	// Builds the alphabet index bar; touching a letter jumps the list to its group
	private void getIndexView() {
		// Every letter shares these parameters: width wraps the text and height is the computed
		// per-letter share.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, height);
		for (int i = 0; i < indexStr.length; i++) {
			final TextView tv = new TextView(this);
			tv.setLayoutParams(params);
			tv.setText(indexStr[i]);
			tv.setPadding(10, 0, 10, 0);
			ll_right_layout.addView(tv);
		}
		ll_right_layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float y = event.getY();
				// The touch y is divided by the per-letter height, e.g. y = 45 with height 20
				// gives index 2, which is "A".
				int index = (int) (y / height);
				if (index > -1 && index < indexStr.length) {
					String key = indexStr[index];
					if (selector != null && selector.containsKey(key)) {
						int pos = selector.get(key);
						// Header views occupy the first list positions, so their count is added to
						// the row index from selector.
						if (fl_lv_listfriend.getHeaderViewsCount() > 0) {
							fl_lv_listfriend.setSelectionFromTop(pos
									+ fl_lv_listfriend.getHeaderViewsCount(), 0);
						} else {
							fl_lv_listfriend.setSelectionFromTop(pos, 0);
						}
						tv_show.setVisibility(View.VISIBLE);
						tv_show.setText(indexStr[index]);
					}
				}
				// On press the bar darkens; on release it turns light gray and the bubble hides.
				// Returning true keeps move events coming, so dragging keeps scrolling.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ll_right_layout.setBackgroundColor(Color
							.parseColor("#606060"));
					break;
				case MotionEvent.ACTION_UP:
					ll_right_layout.setBackgroundColor(Color
							.parseColor("#f3f3f3"));
					tv_show.setVisibility(View.GONE);
					break;

				default:
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void back(View view) {
		super.back(view);
	}
}
