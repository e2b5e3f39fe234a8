/*
 * Loads a friend or fan list from the URL in the fragment arguments, flattens the server's JSON
 * map of section key to friends into one list with a header row per section, and shows it through
 * FriendsAdapter2. After the first result it builds a touchable letter column on the right that
 * scrolls the list to a section. Tapping a row opens that person's home page, or, when a message
 * was passed in, asks to confirm sending it and hands the choice back to the calling activity. The
 * Handler given to UserApi takes results with what codes 10081 and 10082 and sets the friend flag
 * of the adapter's clicked row. onCreateView must inject views and read the arguments before
 * initData starts the request, because showPhoneBook uses all of them.
 */
package com.zennelio.miya.activity.my;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.adapter.FriendsAdapter2;
import com.zennelio.miya.activity.commbook.AddFriendsActivity;
import com.zennelio.miya.activity.commbook.PhoneBookActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.api.UserApi;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MyFriendsFragment extends Fragment {

	@ViewInject(R.id.iv_im_addfriend)
	private ImageView addfriend;
	@ViewInject(R.id.top_layout)
	private RelativeLayout mTopLayout;
	private UserDBManager mUserDB;
	/**
	 * Set once the letter column is built, so later calls to onWindowFocusChanged don't add a
	 * second set of letters.
	 */
	private boolean flag = false;
	private String url;
	private boolean fans;
	SendMsg msg;
	// 用来获取分类后的列表右侧的字母表
	String[] indexStr = { "↑", "☆", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z" };

	private View mFriendsView = null;
	ListView fl_lv_listfriend;
	/**
	 * Pixel height of one letter row; a touch's y divided by it gives the letter index.
	 */
	int height;
	// 字母表父布局
	LinearLayout ll_right_layout;

	TextView tv_show;

	/**
	 * Time of the last accepted tap, shared by the add-friend button and list clicks, so a tap
	 * within 1000 ms of either is ignored.
	 */
	private long currentTime = 0;
	Activity mActivity;
	/**
	 * Section key to the position of its header row in allListFriends; null until the first
	 * showPhoneBook, which the touch handler checks.
	 */
	HashMap<String, Integer> selector;
	FriendsAdapter2 myadapter;
	UserApi mMyHomeServrce;
	Users users;
	String focusUser; String delFocusUser;
	/**
	 * Header rows and friends in display order; the adapter holds this list, so it is cleared and
	 * refilled in place rather than replaced.
	 */
	ArrayList<Friends> allListFriends;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFriendsView = inflater.inflate(R.layout.myfan_layout, container,
				false);
		// Injection has to come first: initView hides mTopLayout, which only injection sets.
		ViewInjector.inject(this, mFriendsView);
		initView();
		String dbNames = ((ApplicationUtil) mActivity.getApplication())
				.getUserDbName();
		mUserDB = ((ApplicationUtil) mActivity.getApplication()).getDbManager(
				UserDBManager.class, dbNames);
		users = mUserDB.getUser();
		url = getArguments().getString("url");
		// A fans list has no add-friend button.
		fans = getArguments().getBoolean("fans", false);
		msg = (SendMsg) getArguments().getSerializable("msg");
		if (fans) {
			addfriend.setVisibility(View.GONE);
		}
		initData();
		return mFriendsView;
	}

	private void initData() {
		// The list must exist before the request, because showPhoneBook clears it.
		allListFriends = new ArrayList<Friends>();
		loadCommbook(url);
	}

	@OnClick(R.id.iv_im_addfriend)
	private void addfriend(View v) {
		if (System.currentTimeMillis() - currentTime > 1 * 1000) {
			currentTime = System.currentTimeMillis();
			Intent i = new Intent(mActivity, AddFriendsActivity.class);
			i.putExtra("targetClassName", MyFriendsActivity.class.getName());
			startActivity(i);
			mActivity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		}
	}
	@OnClick(R.id.left)
	private void back1(View v) {
		mActivity.finish();
		mActivity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_right_out);
	}
	/**
	 * The TreeMap sorts section keys in String order and counter tracks each row's index. Example:
	 * keys B with one friend and A with two give A header at 0, friends at 1 and 2, B header at 3,
	 * its friend at 4, so selector is {A=0, B=3}. Parse errors propagate to the request callback.
	 */
	final boolean showPhoneBook(final String json) throws Exception {
		Map<String, List<Friends>> map = JsonMapper.mapFromJsonString(json,
				String.class, Friends.class);
		final Map<String, List<Friends>> map1 = new TreeMap<String, List<Friends>>(
				map);
		allListFriends.clear();
		int counter = 0;
		selector = new HashMap<String, Integer>();
		for (String key : map1.keySet()) {
			selector.put(key, counter);
			counter++;
			Friends friends1 = new Friends();
			// A header row is a Friends with flag "yes" and the section key as its nickname.
			friends1.flag = "yes";
			friends1.nickname = key;
			allListFriends.add(friends1);
			List<Friends> list = map1.get(key);
			for (Friends b : list) {
				allListFriends.add(b);
				counter++;
			}
		}
		// The adapter, UserApi and click listener are made on the first result only; later results
		// just refresh the shared list.
		if (myadapter == null) {
			mMyHomeServrce = new UserApi(mActivity, handler);
			fl_lv_listfriend.setOnItemClickListener(new myItemClickListener());
			myadapter = new FriendsAdapter2(1, mActivity, allListFriends,
					fl_lv_listfriend, mMyHomeServrce, fans);
			fl_lv_listfriend.setAdapter(myadapter);
		}
		// After the refresh, the call below builds the letter column, which runs only on the first
		// call.
		myadapter.notifyDataSetChanged();
		// 测量右侧列表中字母视图的高度

		onWindowFocusChanged(false);
		return true;
	}

	private void loadCommbook(final String url) {
		// The callback toasts only on network errors; other failures leave the list as it was.
		HttpUtil.loadRemote(url, new RequestCallback(mActivity, users.getMiyaid()) {
			@Override
			protected void processFailed(boolean networkError) {
				if (networkError) {
					toastNoNet();
				}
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

	/**
	 * 初始化界面
	 */
	private void initView() {
		ll_right_layout = (LinearLayout) mFriendsView
				.findViewById(R.id.ll_right_layout);
		// The column stays transparent until touched.
		ll_right_layout.setBackgroundColor(Color.parseColor("#00ffffff"));
		fl_lv_listfriend = (ListView) mFriendsView
				.findViewById(R.id.fl_lv_listfriend);
		tv_show = (TextView) mFriendsView.findViewById(R.id.tv_show);
		tv_show.setVisibility(View.GONE);
		mTopLayout.setVisibility(View.GONE);
	}

	// 首次调用时按右侧布局高度生成字母索引
	public void onWindowFocusChanged(boolean hasFocus) {
		// Before the column's first layout its height is 0, so building waits for a layout pass
		// with a real height.
		if (!flag) {
			// A call before the column's first layout (a cached list can come that early) finds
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
			// The height is split evenly, so each letter gets measured height / 28.
			height = ll_right_layout.getMeasuredHeight() / indexStr.length;
			// For example, a measured height of 560 gives 20 px per letter.
			getIndexView();
			flag = true;
		}
	}

	private void getIndexView() {
		// One LayoutParams is shared by all the letter views, each height px tall.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				height);
		for (int i = 0; i < indexStr.length; i++) {
			final TextView tv = new TextView(mActivity);
			tv.setLayoutParams(params);
			tv.setText(indexStr[i]);
			tv.setPadding(10, 0, 10, 0);
			ll_right_layout.addView(tv);
		}

		ll_right_layout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float y = event.getY();// 获得触摸点的y坐标
				// With height 20, a touch at y 65 gives index 3, the letter "B". Moving keeps
				// re-evaluating, so dragging along the column keeps scrolling the list.
				int index = (int) (y / height);
				if (index >= 0 && index < indexStr.length) {
					String key = indexStr[index];
					// Only keys the server returned jump; letters with no section do nothing.
					if (selector != null && selector.containsKey(key)) {
						int pos = selector.get(key);
						// List header views sit before the data rows, so their count is added to
						// the section position.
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
				// Dark background while pressed; on release the light background returns and the
				// letter bubble hides.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 触摸屏幕
					ll_right_layout.setBackgroundColor(Color
							.parseColor("#606060"));
					break;
				case MotionEvent.ACTION_UP:// 离开屏幕
					ll_right_layout.setBackgroundColor(Color
							.parseColor("#f3f3f3"));
					tv_show.setVisibility(View.GONE);
					break;
				}
				// Consuming every event keeps the move and up events coming to this listener.
				return true;
			}
		});
	}

	class myItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (System.currentTimeMillis() - currentTime > 1 * 1000) {
				currentTime = System.currentTimeMillis();
				// Position 0 is skipped; when the list has rows it is always the first section's
				// header.
				if (position > 0 && position < allListFriends.size()) {
					// A message in the arguments puts the screen in picker mode: the tap picks a
					// recipient instead of opening a profile.
					if (msg != null) {
						sendMsg(allListFriends.get(position));
					} else {
						Intent i = new Intent(mActivity, Discover_MyHome.class);
						i.putExtra("targetClassName",
								MyFriendsFragment.class.getName());
						i.putExtra("miyaId", allListFriends.get(position).miyaid);
						i.putExtra("flag", "other");
						startActivity(i);
						mActivity.overridePendingTransition(
								R.anim.push_right_in, R.anim.push_left_out);
					}
				}
			}
		}
	}

	/**
	 * Builds a new Friends with action "msg", the chosen friend's id, name and picture, the
	 * message's text, type and time as strings, and the current user's id as sender.
	 */
	private void sendMsg(Friends friends) {
		Friends friend = new Friends();
		friend.action = "msg";
		friend.miyaid = friends.miyaid;
		friend.nickname = friends.nickname;
		friend.pic = friends.pic;
		friend.msgtext = msg.text;
		friend.msgtype = String.valueOf(msg.type);
		friend.msgtime = String.valueOf(msg.time);
		friend.usermiyaid = users.getMiyaid();
		showrefDialog(friend);
	}

	private void showrefDialog(final Friends friends) {
		BaseDialog dialog = new BaseDialog(mActivity) {

			@Override
			public void setconfirm() {
				// Confirm returns the friend and the message to the calling activity with
				// RESULT_OK and closes it.
				Intent d = new Intent(mActivity, PhoneBookActivity.class);
				d.putExtra("friend", friends);
				d.putExtra("msg", msg);
				mActivity.setResult(mActivity.RESULT_OK, d);
				mActivity.finish();
				mActivity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}

			@Override
			public void setdismiss() {
			}

			@Override
			public void setcancle() {
				dismissDialog();
			}
		};
		dialog.setTitle("消息提示");
		dialog.setContent("确定发送给：" + friends.nickname + "？");
		dialog.showDialog();
	}
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10081:
				focusUser = (String) msg.obj;
				// A result of "1" marks the adapter's clicked row as a friend and sets the
				// application's initialized flag; any other result shows a slow-network toast.
				if ("1".equals(focusUser)) {
					allListFriends.get(
							myadapter.clickedPosition).friend= true;
					myadapter.notifyDataSetChanged();
					ApplicationUtil application = (ApplicationUtil) mActivity
							.getApplication();
					application.initialized = true;

				} else {
					Toast.makeText(mActivity.getApplicationContext(), "网络访问较慢",
							0).show();
				}
				break;
			case 10082:
				delFocusUser = (String) msg.obj;
				// Same as above, but a result of "1" clears the friend flag.
				if ("1".equals(delFocusUser)) {
					allListFriends.get(
							myadapter.clickedPosition).friend = false;
					myadapter.notifyDataSetChanged();
					ApplicationUtil application = (ApplicationUtil) mActivity
							.getApplication();
					application.initialized = true;
				} else {
					Toast.makeText(mActivity.getApplicationContext(), "网络访问较慢",
							0).show();
				}
				break;
			default:
				break;
			}

		};
	};
}
