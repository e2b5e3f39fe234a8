/*
 * Lets the user invite people into the group whose id arrives as the "groupid" extra. They can
 * tick recent chat contacts, search an account, or open separate screens for same-week, same-city
 * or friend invitations. onCreate wires the views, loads local friends into a contacts list topped
 * by a header of those shortcut rows, then attaches listeners. A search fills a second list that
 * replaces the contacts list, and each list keeps its own adapter whose selectedIds feed submit.
 * submit posts the chosen ids through StatusApi, and handler receives the reply; on success it
 * broadcasts "groupuserchange" and closes the screen.
 */
package com.zennelio.miya.activity.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.adapter.SelectUserAdapter;
import com.zennelio.miya.api.StatusApi;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.SelectUsers;
import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.sqlite.dbmanger.FriendsDBManager;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.StringUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.Broadcast;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 添加群成员
 */

public class AddGroupUsers extends CommonActivity implements OnClickListener {

	/**
	 * Adapter and rows for the recent chat contacts. They are only built when the filtered friend
	 * list is non-empty, so they stay null otherwise, and the contacts bottom buttons are then
	 * hidden.
	 */
	SelectUserAdapter connectAdapter;
	ArrayList<SelectUsers> connectUsers;
	/**
	 * Adapter over allSelectUsers for search results. disposed refills this same list in place, so
	 * the adapter keeps seeing it.
	 */
	SelectUserAdapter adapter;
	ArrayList<SelectUsers> allSelectUsers;
	Button bt_selectusers;// 搜索或取消
	private ImageView iv_im_addfriend;// 后退按钮
	/**
	 * True while search results are on screen, so the search button acts as cancel. Any text edit
	 * resets it to false.
	 */
	boolean flag = false;
	String miyaid, focusUser, delFocusUser;
	private TextView add_friend_tv_select, mConnectText;
	Dialog dialog;
	/**
	 * Request parameters for submit, created once and cleared on each later submit.
	 */
	private HashMap<String, String> hashMap;
	private ListView list_select;
	private ListView mConnectlistView = null;// 常联系人listView；
	private StatusApi addGroupuserService;
	/**
	 * Local friends left after filtering in initData. Whether it is empty decides if the contacts
	 * list is shown at all, both at start and when a search is cancelled.
	 */
	private ArrayList<Friends> mChatFriends = new ArrayList<Friends>();
	private Button re_selcet, select_ok;// 重新选择,选好了
	private RelativeLayout connect_bottom, select_bottom;
	private String Groupsid;
	private TextView tv_no_users;// 没有用户圈
	LinearLayout ll_addfriend_item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_groupuser_activity);
		ViewInjector.inject(this);
		// initView has to run before initData and initOnclickListener, which use the lists and
		// layouts it looks up.
		initView();
		initData();
		this.initOnclickListener();
		setTextchanged();
	}

	private void initView() {
		// One progress dialog is shared by the account search and the invite request, and each
		// reply path cancels it.
		dialog = DialogHelper.showCancelableDialog(getApplicationContext(),
				this, true);
		// Header holding the three shortcut rows, ll_addfriend_item and the contacts caption. It
		// becomes row 0 of the contacts list, which is why that list's click handler subtracts
		// one.
		View headview = this.getLayoutInflater().inflate(
				R.layout.add_group_user_headview, null);
		bt_selectusers = (Button) this.findViewById(R.id.bt_selectusers);
		iv_im_addfriend = (ImageView) this.findViewById(R.id.iv_im_addfriend);
		add_friend_tv_select = (TextView) this
				.findViewById(R.id.add_friend_tv_select);
		RelativeLayout rl_samebirthday = (RelativeLayout) headview
				.findViewById(R.id.rl_samebirthday);
		RelativeLayout rl_samecity = (RelativeLayout) headview
				.findViewById(R.id.rl_samecity);
		RelativeLayout rl_addconnect_friend = (RelativeLayout) headview
				.findViewById(R.id.rl_addconnect_friend);
		ll_addfriend_item  = (LinearLayout) headview.findViewById(R.id.ll_addfriend_item);
		tv_no_users = (TextView) this.findViewById(R.id.tv_no_users);// 没有用户圈

		list_select = (ListView) findViewById(R.id.list_select);
		mConnectlistView = (ListView) findViewById(R.id.connect_listview);// 常联系人listView；
		select_bottom = (RelativeLayout) findViewById(R.id.select_bottom);
		connect_bottom = (RelativeLayout) findViewById(R.id.connect_bottom);
		re_selcet = (Button) findViewById(R.id.re_select);
		select_ok = (Button) findViewById(R.id.select_ok);
		Button conn_re_selcet = (Button) findViewById(R.id.conn_re_select);
		Button conn_select_ok = (Button) findViewById(R.id.conn_select_ok);

		mConnectText = (TextView) headview.findViewById(R.id.connect_text);

		conn_re_selcet.setOnClickListener(this);
		conn_select_ok.setOnClickListener(this);

		re_selcet.setOnClickListener(this);
		select_ok.setOnClickListener(this);
		bt_selectusers.setOnClickListener(this);
		iv_im_addfriend.setOnClickListener(this);
		rl_samebirthday.setOnClickListener(this);
		rl_samecity.setOnClickListener(this);
		rl_addconnect_friend.setOnClickListener(this);
		// Added here, before initData sets the adapter, because older ListView versions only
		// accept headers before setAdapter.
		mConnectlistView.addHeaderView(headview);

	}

	private void initData() {
		allSelectUsers = new ArrayList<SelectUsers>();
		String uid = getMyApplication().getUserDbName();
		UserDBManager udb = getMyApplication().getDBManager(
				UserDBManager.class, uid);
		miyaid = udb.getUser().getMiyaid();
		adapter = new SelectUserAdapter(this, allSelectUsers, list_select);
		list_select.setAdapter(adapter);
		Groupsid = this.getIntent().getStringExtra("groupid");
		
		friendsDBManager = this.getMyApplication().getDBManager(
				FriendsDBManager.class, uid);

		// Reads the stored friends. The loop below drops entries whose action is active, daily or
		// title, or whose phone is "1", and keeps the rest.
		List<Friends> uList = friendsDBManager.getFriends(miyaid, false);

		Iterator<Friends> iter = uList.iterator();
		while (iter.hasNext()) {
			Friends f = iter.next();
			// iter.remove() called twice for one next() throws IllegalStateException, so only the
			// first matching condition removes a given friend.
			if ("active".equals(f.action))
				iter.remove();
			else if ("daily".equals(f.action))
				iter.remove();
			else if ("title".equals(f.action))
				iter.remove();
			else if ("1".equals(f.phone)) {
				iter.remove();
			}

		}
		mChatFriends = (ArrayList<Friends>) uList;

		if (mChatFriends != null && mChatFriends.size() > 0) {// 如果常联系人不为空；
			connect_bottom.setVisibility(View.VISIBLE);
			mConnectlistView.setVisibility(View.VISIBLE);
			mConnectText.setVisibility(View.VISIBLE);
			connectUsers = new ArrayList<SelectUsers>();
			// Only friends with action "msg" become selectable rows, so the list can be shown yet
			// hold no rows when none of them remain.
			int count = mChatFriends.size();
			for (int i = 0; i < count; i++) {

				Friends f = mChatFriends.get(i);
				if ("msg".equals(f.action)) {// 从聊天过来的好友
					SelectUsers sUser = new SelectUsers();
					sUser.setMiyaid(f.miyaid);
					sUser.setNickname(f.nickname);
					sUser.setPic(f.pic);
					connectUsers.add(sUser);
				}

			}
			connectAdapter = new SelectUserAdapter(this, connectUsers,
					mConnectlistView);

			mConnectlistView.setAdapter(connectAdapter);
			mConnectlistView
					.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							// position 0 is the header view
							if (position > 0
									&& position - 1 < connectUsers.size()) {
								// Toggling keeps the row's check flag and the adapter's
								// selectedIds in step. For example, tapping row 3 flips
								// connectUsers[2] and adds or removes its miyaid.
								if (connectUsers.get(position - 1).isCheckflag()) {
									connectUsers.get(position - 1).setCheckflag(
											false);
									connectAdapter.selectedIds.remove(connectUsers.get(position - 1)
											.getMiyaid());
								} else {
									connectUsers.get(position-1).setCheckflag(true);
									connectAdapter.selectedIds.add(connectUsers.get(position -1 )
											.getMiyaid());
								}
								
								connectAdapter.notifyDataSetChanged();
							}
						}
					});

		} else {

			// With no friends left, the contacts list, its caption and its buttons are hidden.
			connect_bottom.setVisibility(View.GONE);
			mConnectlistView.setVisibility(View.GONE);
			mConnectText.setVisibility(View.GONE);
		}

	}

	/**
	 * 输入文字监听
	 */
	private void setTextchanged() {
		add_friend_tv_select.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit invalidates the shown results, so the next tap on the button searches
				// again instead of cancelling.
				flag = false;
				bt_selectusers.setText("搜索");

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	long currentTime = 0;

	@Override
	public void onClick(View v) {
		// Taps within one second of the last accepted tap are ignored. currentTime is shared with
		// the search-result row clicks, so the two throttle each other.
		if (System.currentTimeMillis() - currentTime > 1000) {
			currentTime = System.currentTimeMillis();
			String url;
			Intent intent;
			switch (v.getId()) {
			case R.id.iv_im_addfriend:// 后退
				Intent intent2 = new Intent();
				// The group id goes out as a broadcast extra before the screen closes.
				intent2.putExtra("Groupsid", Groupsid);
				this.sendBroadcast(intent2);
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);

				break;
			case R.id.bt_selectusers:// 搜索
				// Cancel path: restores the header rows and, when contacts exist, swaps the search
				// results back for the contacts list. Selections in the result adapter are left as
				// they are.
				if (flag) {
					flag = false;
					bt_selectusers.setText("搜索");
					ll_addfriend_item.setVisibility(View.VISIBLE);
					if (mChatFriends != null && mChatFriends.size() > 0) {
						list_select.setVisibility(View.GONE);
						select_bottom.setVisibility(View.GONE);
						mConnectlistView.setVisibility(View.VISIBLE);
						connect_bottom.setVisibility(View.VISIBLE);
						mConnectText.setVisibility(View.VISIBLE);
					}

				} else {
					// flag is set before the input is checked and is reset below when the field is
					// empty, so an empty search leaves the button reading 搜索.
					flag = true;
					String account = add_friend_tv_select.getText().toString();
					if (!"".equals(account) && account != null) {
						bt_selectusers.setText("取消");
						getFriendUsers(false, account);
					} else {
						Toast.makeText(this, "请输入要搜索的内容", 0).show();
						flag = false;
					}
				}
				break;
			case R.id.rl_samebirthday:// 选择同孕周的人
			{

				// Each shortcut row opens another screen with a server url, a title where set, the
				// group id, and this class name as targetClassName.
				url = ServerConfig.BASE_URL + "front/commbook/invitesamedate/";
				intent = new Intent(this, AddSameCityAndWeek.class);
				intent.putExtra("targetClassName",
						AddGroupUsers.class.getName());
				intent.putExtra("url", url);
				intent.putExtra("titlename", "同孕周的人");
				intent.putExtra("groupid", Groupsid);
				startActivity(intent);
				this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);

			}
				break;
			case R.id.rl_samecity:// 选择同城的人

			{

				url = ServerConfig.BASE_URL + "front/group/samecity/";
				intent = new Intent(this, AddSameCityAndWeek.class);
				intent.putExtra("targetClassName",
						AddGroupUsers.class.getName());
				intent.putExtra("url", url);
				intent.putExtra("titlename", "同城的人");
				intent.putExtra("groupid", Groupsid);
				startActivity(intent);
				this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);

			}
				break;
			case R.id.rl_addconnect_friend: {

				url = ServerConfig.BASE_URL
						+ "front/commbook/invitemyfriends.htm";
				intent = new Intent(this, AddMyfriendtogroupActivity.class);
				intent.putExtra("targetClassName",
						AddGroupUsers.class.getName());
				intent.putExtra("url", url);
				intent.putExtra("groupid", Groupsid);
				startActivity(intent);
				this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
				break;
			case R.id.re_select:// 重新选择
				// Clearing only resets this adapter's selection; picks in the contacts list
				// survive.
				adapter.clearSelection();
				adapter.notifyDataSetChanged();
				break;
			case R.id.select_ok:// 选择好了
				// Each confirm button submits only its own list's selectedIds.
				submit(adapter.selectedIds);
				break;
			case R.id.conn_re_select:// 重新选择
				connectAdapter.clearSelection();
				connectAdapter.notifyDataSetChanged();

				break;
			case R.id.conn_select_ok:// 选择好了
				submit(connectAdapter.selectedIds);
				break;
			}

		}
	}

	/**
	 * 确定提交添加群成员
	 * 
	 * @param selectUsers
	 *            要添加的群成员
	 */
	private void submit(ArrayList<String> selectUsers) {
		// Nothing is sent for a null or empty selection; a toast asks the user to pick first.
		if (selectUsers != null && selectUsers.size() > 0) {
			if (hashMap == null) {
				hashMap = new HashMap<String, String>();
			} else {
				hashMap.clear();
			}
			String url = ServerConfig.BASE_URL
					+ "front/commbook/inviteusers.htm";
			addGroupuserService = new StatusApi(getApplicationContext(),
					handler);
			// Joins non-empty ids with commas and trims the trailing one. For example, ["a", "",
			// "b"] gives "a,b," and then "a,b". If every id is empty, users stays "" and the
			// request is still sent.
			StringBuilder sb = new StringBuilder();
			int count = selectUsers.size();
			for (int i = 0; i < count; i++) {
				if(StringUtil.isEmpty(selectUsers.get(i))){
					continue;
				}
				sb.append(selectUsers.get(i) + ",");
			}
			String users = "";
			if (sb.toString().length() > 0) {
				users = sb.substring(0, sb.length() - 1);
			}
			hashMap.put("miyaid", miyaid);
			hashMap.put("groupid", Groupsid);
			hashMap.put("users", users);
			// The reply is delivered to handler, which was passed to StatusApi above.
			addGroupuserService.fetchStatus(url, hashMap);
		} else {
			Toast.makeText(getApplicationContext(), "还未选择哦~", 1).show();
		}

	}

	/**
	 * 按账号搜索用户
	 * 
	 * @param isClick
	 * @param account
	 */
	private void getFriendUsers(final boolean isClick, final String account) {
		final String url = ServerConfig.BASE_URL
				+ "front/commbook/adduser.htm";
		// Showing the dialog is wrapped in try/catch so a failure to show it does not stop the
		// search request.
		try {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// On success, disposed parses the body and swaps the lists. On failure only the dialog
		// closes and a no-network toast appears, leaving flag true and the button reading 取消.
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(this, false) {

			@Override
			protected boolean processResult(String json) throws Exception {
				disposed(json);
				return true;
			}

			@Override
			protected void processFailed(boolean isRefresh) {
				
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				toastNoNet();
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				// The server receives the searcher's miyaid and the typed account.
				params.put("miyaid", miyaid);
				params.put("account", account);// 用户
				Log.i("加好友进群------>", url + params.toString());
			}
		}, isClick);
	}

	/**
	 * 添加监听
	 */
	private void initOnclickListener() {
		list_select.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// Result rows have no header, so i indexes allSelectUsers directly; the bounds
				// check skips any position outside it.
				if (System.currentTimeMillis() - currentTime > 1000) {
					currentTime = System.currentTimeMillis();
					if (i >= 0 && i < allSelectUsers.size()) {
						SelectUsers all = allSelectUsers.get(i);
						if (all.isCheckflag()) {
							allSelectUsers.get(i).setCheckflag(false);
							adapter.selectedIds.remove(allSelectUsers.get(i).getMiyaid());
						} else {
							allSelectUsers.get(i).setCheckflag(true);
							adapter.selectedIds.add(allSelectUsers.get(i).getMiyaid());
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	final void disposed(String data) {
		try {
			if (dialog.isShowing()) {
				dialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ArrayList<SelectUsers> selectUsers = new ArrayList<SelectUsers>();
		try {
			// If parsing throws, selectUsers stays the empty list made above, so the no-result
			// toast shows.
			selectUsers = (ArrayList<SelectUsers>) JsonMapper.listFromJson(
					data, SelectUsers.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only a non-empty result replaces the list contents and hides the contacts list.
		// Otherwise the previous view and any earlier results stay on screen.
		if ((selectUsers != null) && (selectUsers.size() > 0)) {
			allSelectUsers.clear();
			allSelectUsers.addAll(selectUsers);
			adapter.notifyDataSetChanged();
			list_select.setVisibility(View.VISIBLE);
			select_bottom.setVisibility(View.VISIBLE);
			tv_no_users.setVisibility(View.GONE);
			mConnectlistView.setVisibility(View.GONE);
			connect_bottom.setVisibility(View.GONE);
			mConnectText.setVisibility(View.GONE);
		} else {
			Toast.makeText(getApplicationContext(), "未搜索到用户", 0).show();
		}
	}

	/**
	 * 接收到关闭通知关闭界面
	 * 
	 * @param intent
	 */
	@Broadcast(value = "add_friend_success")
	private void addFriendSuccess(Intent intent) {
		// Runs when the "add_friend_success" action named in the annotation arrives, closing this
		// screen.
		this.finish();
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message arg0) {
			super.handleMessage(arg0);
			switch (arg0.what) {
			// 2100 only closes the progress dialog.
			case 2100:
				
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 10018:// 邀请入群结果
			{
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				StatusBean status = (StatusBean) arg0.obj;
				Toast.makeText(getApplicationContext(), status.getReason(),
						Toast.LENGTH_LONG).show();
				// Status "1" counts as success: the search state resets, a "groupuserchange"
				// broadcast goes out and the screen closes. Any other status just shows the
				// reason.
				if ("1".equals(status.getStatus())) {
					flag = false;
					bt_selectusers.setText("搜索");
					ll_addfriend_item.setVisibility(View.VISIBLE);
					Intent intent = new Intent("groupuserchange");
					AddGroupUsers.this.sendBroadcast(intent);
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				}
			}
				break;

			}
		}

	};

	/**
	 * Assigned in initData from the same per-user database name used for the user lookup.
	 */
	private FriendsDBManager friendsDBManager;

	@Override
	protected void onDestroy() {
		// Undoes the bindings made by ViewInjector.inject in onCreate before the activity is torn
		// down.
		ViewInjector.uninject(this);
		super.onDestroy();
	}
}
