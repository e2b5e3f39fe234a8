/*
 * Shows the groups a user created and the groups they joined as one list, each section under a
 * header row, for the signed-in user or for another user whose id arrives in the intent. onCreate
 * reads the intent extras, binds the views and asks for the user's level, and each onResume
 * fetches both group lists into the fields read by the adapter. A "groupuserchange" broadcast
 * triggers the same fetch while the screen exists. A tap on a group does one of three things: it
 * confirms and returns a message target when a message was passed in, it opens the group when flag
 * is 0, or it returns the group's name, id and size to the caller when flag is 1. The create
 * button is checked against the user's name and the level fetched by gettitle before group
 * creation is validated.
 */
package com.zennelio.miya.activity.group;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.commbook.PhoneBookActivity;
import com.zennelio.miya.activity.mi.GoodsDetailActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.Grade;
import com.zennelio.miya.bean.GroupUsers;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.util.ToastUtil;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.uitls.LogUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的群组
 * 
 * flag：0 为点击进入群组，1 为将所选群组的名称、id 与人数返回给上一页
 */
public class MyGroupAtivity extends CommonActivity implements
		android.view.View.OnClickListener {
	private ImageView backrel;
	private TextView title, creat;

	ApplicationUtil applicationUtil;
	private ImageLoader imageLoader;
	public Config config;
	private ListView listView;
	MyAdapter adapter;
	private RelativeLayout relerror;
	Dialog dialog;
	/**
	 * Both lists start empty in initData and are replaced whole by each successful mygroups
	 * response; the adapter reads them directly.
	 */
	List<GroupUsers> myCreateGroup;
	List<GroupUsers> myAddGroup;
	private MyBroadcastReceiver broadcastReceiver;

	/**
	 * When the caller passes a message, taps on groups become choices of where to send it,
	 * whatever flag holds.
	 */
	private SendMsg msg;

	/**
	 * initData must run before initView, because initView compares miyaid and builds the progress
	 * dialog that getMygroup shows later in onResume.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mygroup_layout);
		config = ((ApplicationUtil) getApplication()).getConfig();
		imageLoader = ((ApplicationUtil) ApplicationUtil.getApplication()).getImageLoader();
		initData();
		initView();
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new myOnItemClickListener());
		gettitle();
	}

	/**
	 * The lists are fetched on every resume, so changes made on screens opened from here show up
	 * on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getMygroup();
		gettitle();
	}

	/**
	 * Read from the "flag" extra, defaulting to 0; it picks both the item layout and what a tap
	 * does.
	 */
	int flag = 0;
	String miyaid;

	/**
	 * On confirm, the chosen target and the original message go back to the caller as the result
	 * and the screen closes; cancel only dismisses the dialog.
	 */
	private void showrefDialog(final Friends friends, final SendMsg msg) {
		BaseDialog confirmDialog = new BaseDialog(this) {

			@Override
			public void setconfirm() {
				Intent intent = new Intent(MyGroupAtivity.this,
						PhoneBookActivity.class);
				intent.putExtra("friend", friends);
				intent.putExtra("msg", msg);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}

			@Override
			public void setcancle() {
				dismissDialog();
			}

			@Override
			public void setdismiss() {

			}
		};
		confirmDialog.setTitle("消息提示");
		confirmDialog.setContent("确定发送给：" + friends.nickname + "？");
		confirmDialog.showDialog();
	}

	/**
	 * 返回
	 */
	private void myfinish() {
		// Ends the screen with RESULT_OK and an intent that carries no extras.
		Intent intent = new Intent(getApplicationContext(),
				GoodsDetailActivity.class);
		setResult(RESULT_OK, intent);
		this.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	/**
	 * On message what 2100 it hides the progress dialog if it is showing and toasts a load
	 * failure; any other what is ignored.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2100:
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(getApplicationContext(), "数据获取失败",
						Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};

	/*
	 * 初始化插件
	 */
	public void initView() {
		listView = (ListView) findViewById(R.id.qunzu_listView_id);
		title = (TextView) findViewById(R.id.qun_name_id);

		backrel = (ImageView) findViewById(R.id.image_id);
		backrel.setOnClickListener(this);
		creat = (TextView) findViewById(R.id.chuangjian_qunzu_id);
		creat.setOnClickListener(this);
		// One progress dialog is created here and shared by the fetch and its callbacks, which
		// cancel it on success or failure.
		dialog = DialogHelper.showCancelableDialog(getApplicationContext(),
				this, true);
		relerror = (RelativeLayout) findViewById(R.id.listdef);
		relerror.setOnClickListener(this);
		// Viewing your own groups shows the own-groups title and the create button; viewing
		// another user's groups hides the button.
		if (miyaid.equals(config.getUsername())) {
			title.setText("我的社群");
			creat.setVisibility(View.VISIBLE);
		} else {
			title.setText("她的社群");
			creat.setVisibility(View.GONE);
		}
	}

	public void initData() {
		applicationUtil = ((ApplicationUtil) getApplication());
		config = applicationUtil.getConfig();
		flag = getIntent().getIntExtra("flag", 0);
		miyaid = getIntent().getStringExtra("miyaid");
		// Without a "miyaid" extra the screen shows the signed-in user's groups.
		if (miyaid == null) {
			miyaid = config.getUsername();
		}
		myCreateGroup = new ArrayList<GroupUsers>();
		myAddGroup = new ArrayList<GroupUsers>();
		msg = (SendMsg) getIntent().getSerializableExtra("msg");
		broadcastReceiver = new MyBroadcastReceiver();
		// The receiver is registered here and unregistered in onDestroy, so it stays live for the
		// whole life of the activity.
		registerBoradcastReceiver();

	}

	// 从服务器获取我的群组
	public void getMygroup() {
		// Shows the progress dialog only if it is not already up, so a refresh during a load does
		// not stack dialogs.
		if (miyaid != null) {
			try {
				if (!dialog.isShowing()) {
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			getmygroup();
		}

	}

	/**
	 * Separate timestamps let the create button and the error area each ignore a second tap within
	 * 1000 ms without blocking the other.
	 */
	private long currentTime = 0L;
	private long currentTime1 = 0L;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_id:
			myfinish();
			break;
		case R.id.chuangjian_qunzu_id:
			if (System.currentTimeMillis() - currentTime > 1000) {
				currentTime = System.currentTimeMillis();
				// Any name containing the guest marker is refused before the level is checked.
				if (config.getName().indexOf("游客") >= 0) {
					ToastUtil.show(this, MyGroupAtivity.class.getName(), "游客不能建群~");

				} else {
					// chat stays null until the titles response arrives, so a tap before then is
					// refused like a level of zero.
					if (chat == null || chat <= 0) {
						ToastUtil.show(this, MyGroupAtivity.class.getName(),
								"您还不符合建群资格");

					} else {
						CreateGroupValidate createGroup = new CreateGroupValidate(
								this, miyaid);
						createGroup.validate(false, null, null, null,
								MyGroupAtivity.class.getName());

					}
				}
			}
			break;
		case R.id.listdef:
			// Tapping the error area retries the fetch, with the same one-second guard.
			if (System.currentTimeMillis() - currentTime1 > 1000) {
				currentTime1 = System.currentTimeMillis();
				getMygroup();
			}
			break;
		default:
			break;
		}
	}

	// 监听群成员变化
	public void registerBoradcastReceiver() {
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("groupuserchange");
		registerReceiver(broadcastReceiver, myFilter);
	}

	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * 获取我创建的和加入的群组
	 */
	private void getmygroup() {
		// The response is expected to hold two JSON arrays, "myadd" for joined groups and "myc"
		// for created groups.
		final String url = ServerConfig.BASE_URL + "front/group/mygroups.htm";
		RequestCallback request = new RequestCallback(this, false) {

			@Override
			protected boolean processResult(String json) throws Exception {
				LogUtil.log("我的社群--->", json);
				JSONObject jobj = new JSONObject(json);
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Both fields are replaced before notifyDataSetChanged, so the list redraws from
				// the new data in one pass.
				myAddGroup = JsonMapper.listFromJson(jobj.getString("myadd"),
						GroupUsers.class);
				myCreateGroup = JsonMapper.listFromJson(jobj.getString("myc"),
						GroupUsers.class);
				adapter.notifyDataSetChanged();
				return false;
			}

			@Override
			protected void processFailed(boolean isNoNet) {
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				// The server is asked for the groups of miyaid, which may be another user's id
				// rather than the signed-in user's.
				params.put("miyaid", miyaid);
				LogUtil.log("我的社群--->", url + params.toString().trim());
			}
		};

		HttpUtil.loadRemote(url, request, false);
	}

	/**
	 * Level of the signed-in user; null or at most 0 means the user may not create a group.
	 */
	Integer chat;

	// 获取用户等级，用于判断建群资格
	private void gettitle() {
		String url = ServerConfig.BASE_URL + "front/user/titles.htm";
		HttpUtil.loadRemote(url, new RequestCallback(this, true) {
			@SuppressWarnings("unchecked")
			@Override
			protected boolean processResult(String result) throws Exception {

				List<Grade> GradeList = JsonMapper.listFromJson(result,
						Grade.class);
				// Only the first Grade in the returned array is used for the level.
				chat = ((Grade) ((ArrayList<Grade>) GradeList).get(0)).level;
				return true;
			}

			@Override
			protected void processFailed(boolean noNet) {
				if (noNet) {
					super.toastNoNet();
				}
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				// The level is always fetched for the signed-in user, even when the list shows
				// someone else's groups.
				params.put("miyaid", config.getUsername());
			}
		}, false);
	}

	/**
	 * Lays out created groups first, then joined groups, with a header row before each non-empty
	 * section.
	 */
	class MyAdapter extends BaseAdapter {
		private View myview;
		private TextView my_create_add;

		public int getCount() {
			int i = 0;

			// A section with no groups gets no header. With 2 created and 3 joined the count is
			// 2+1+3+1 = 7; with only 3 joined it is 4; with both empty it is 0.
			if (myAddGroup != null) {
				if (myAddGroup.size() > 0 && myCreateGroup.size() > 0) {
					i = myAddGroup.size() + 1 + myCreateGroup.size() + 1;
				} else if (myAddGroup.size() > 0 && myCreateGroup.size() == 0) {
					i = myAddGroup.size() + 1;
				} else if (myAddGroup.size() == 0 && myCreateGroup.size() > 0) {
					i = myCreateGroup.size() + 1;
				}
			}

			return i;
		}

		@Override
		public Object getItem(int position) {
			GroupUsers g = null;
			if (position == 0) {
				// 标题行
			} else {
				// This row is the joined-groups header when created groups exist; with no created
				// groups it is index 0 of the joined list, since the only header is row 0.
				if (position == myCreateGroup.size() + 1) {
					if (myCreateGroup.size() == 0 && myAddGroup.size() > 0) {
						g = myAddGroup.get(position - 1);
					}
				} else {
					if (position <= myCreateGroup.size()) {
						g = myCreateGroup.get(position - 1);
					} else {
						// Skips the created header, the created rows and the joined header: with 2
						// created, row 4 gives 4-1-2-1 = 0, the first joined group.
						if (myCreateGroup.size() > 0 && myAddGroup.size() > 0) {
							position = position - 1;
							position = position - myCreateGroup.size() - 1;
							g = myAddGroup.get(position);
						} else if (myCreateGroup.size() == 0
								&& myAddGroup.size() > 0) {
							g = myAddGroup.get(position - 1);

						}
					}

				}
			}

			return g;

		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			GroupUsers g = new GroupUsers();

			ViewHolder1 viewHolder = null;
			// A fresh header view is inflated on every call and returned for header rows; group
			// rows do not use it.
			myview = View.inflate(getApplicationContext(),
					R.layout.mygroup_title, null);
			my_create_add = (TextView) myview.findViewById(R.id.my_create_add);
			my_create_add.setTextSize(16);
			// Row 0 is headed by the created section, or by the joined section when nothing was
			// created.
			if (position == 0) {
				if (myCreateGroup.size() > 0) {
					my_create_add.setText("创建的群(" + myCreateGroup.size() + ")");
					return myview;
				} else if (myCreateGroup.size() == 0 && myAddGroup.size() > 0) {
					my_create_add.setText("加入的群(" + myAddGroup.size() + ")");
					return myview;
				}
			} else {
				if (position == myCreateGroup.size() + 1) {
					if (myCreateGroup.size() > 0 && myAddGroup.size() > 0) {

						my_create_add.setText("加入的群(" + myAddGroup.size() + ")");
						return myview;
					} else if (myCreateGroup.size() == 0
							&& myAddGroup.size() > 0) {
						g = myAddGroup.get(position - 1);
					}
				} else {
					if (position <= myCreateGroup.size()) {
						g = myCreateGroup.get(position - 1);
					} else {
						if (myCreateGroup.size() > 0 && myAddGroup.size() > 0) {
							position = position - 1;
							position = position - myCreateGroup.size() - 1;
							g = myAddGroup.get(position);
						} else if (myCreateGroup.size() == 0
								&& myAddGroup.size() > 0) {
							g = myAddGroup.get(position - 1);
						}
					}

				}
			}

			// A recycled view is reused only when it is a LinearLayout, and its tag is read as the
			// holder type that flag selects; otherwise the layout for that flag is inflated and
			// gets a new holder.
			if (convertView != null && convertView instanceof LinearLayout) {
				if (flag == 1) {
					viewHolder = (ViewHolder1) convertView.getTag();
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
			} else {
				if (flag == 1) {

					convertView = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.tuijianqun_item, null);
					viewHolder = new ViewHolder1();
					ViewInjector.inject(viewHolder, convertView);
					convertView.setTag(viewHolder);
				} else {

					convertView = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.my_group_item, null);
					holder = new ViewHolder();
					ViewInjector.inject(holder, convertView);
					convertView.setTag(holder);
				}

			}

			// With flag 1 the row also shows the signature, the count as members/total (for
			// example "12/50") and the area, which is hidden when empty.
			if (flag == 1) {

				viewHolder.groupName.setText(g.getGroupname());
				viewHolder.img.setTag(g.getPic());
				viewHolder.content.setText(g.getSignature());
				imageLoader
						.displayImage(
								g.getPic(),
								viewHolder.img,
								ImageLoaderUtils
										.buildRoundedOptions(R.drawable.user_pic,
												false, true));
				viewHolder.num.setText(g.getMembers() + "/"
						+ g.getTotalmembers());
				if (!TextUtils.isEmpty(g.getArea())) {
					viewHolder.area.setVisibility(View.VISIBLE);
					viewHolder.area.setText(g.getArea());
				} else {
					viewHolder.area.setVisibility(View.GONE);
				}

			} else {
				holder.groupName.setText(g.getGroupname());
				holder.img.setTag(g.getPic());

				imageLoader
						.displayImage(
								g.getPic(),
								holder.img,
								ImageLoaderUtils
										.buildRoundedOptions(R.drawable.user_pic,
												false, true));
			}

			return convertView;

		}
	}

	class ViewHolder {

		@ViewInject(R.id.tuijianqunname_id)
		public TextView groupName;

		@ViewInject(R.id.tuijian_user_pic)
		public ImageView img;

	}

	class ViewHolder1 {
		@ViewInject(R.id.tuijian_user_pic)
		public ImageView img;

		@ViewInject(R.id.tuijian_usercontent_id)
		public TextView content;

		@ViewInject(R.id.tuijian_usernum_id)
		public TextView num;

		@ViewInject(R.id.tuijianqunname_id)
		public TextView groupName;

		@ViewInject(R.id.group_city_text)
		public TextView area;
	}

	class myOnItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// getItemAtPosition goes through getItem, so header rows yield null and the g != null
			// check below skips them.
			if (position < adapter.getCount()) {
				GroupUsers g = (GroupUsers) listView
						.getItemAtPosition(position);
				if (g != null) {
					// A pending message takes priority: the group is wrapped as a group-message
					// target with the message text, type and time, and confirmation is asked
					// before returning it.
					if (msg != null) {
						Friends friend = new Friends();
						friend.action = "gmsg";
						friend.groupid = ((GroupUsers) g).getGroupids();
						friend.nickname = ((GroupUsers) g).getGroupname();
						friend.pic = ((GroupUsers) g).getPic();
						friend.msgtext = msg.text;
						friend.msgtype = String.valueOf(msg.type);
						friend.msgtime = String.valueOf(msg.time);
						friend.usermiyaid = config.getUsername();
						friend.flag = "yes";
						showrefDialog(friend, msg);
					} else {
						// flag 0 opens the group screen and passes this class as the target to
						// come back to.
						if (flag == 0) {
							Intent intent = new Intent(
									getApplicationContext(), OpenQun.class);

							intent.putExtra("flag", "qunzu");
							intent.putExtra("Groupsid", g.getGroupids());
							intent.putExtra("targetClassName",
									MyGroupAtivity.class.getName());
							startActivity(intent);
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_left_out);
						} else if (flag == 1) {
							// flag 1 hands the group's name, id and total member count back to the
							// caller and closes this screen.
							Intent intent = new Intent(getApplicationContext(),
									GoodsDetailActivity.class);
							intent.putExtra("groupname", g.getGroupname());
							intent.putExtra("groupid", g.getGroupids());
							intent.putExtra("groupnum", g.getTotalmembers());
							setResult(RESULT_OK, intent);
							finish();
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_right_out);
						}

					}

				}
			}
		}

	}

	// 接受广播
	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the "groupuserchange" action refetches; the refetch does not show the progress
			// dialog.
			if ("groupuserchange".equals(intent.getAction())) {
				getmygroup();
			}

		}
	}

}
