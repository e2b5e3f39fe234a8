/*
 * Shows one card of recommended groups from lists passed in its arguments, and lets the user open,
 * join, quit or create groups from it. onCreate reads the lists, the mode flag and the group type,
 * and caches the config, image loader and local user. onCreateView then calls initView for the
 * main list and for each non-empty extra list, rendering up to four rows per container. Each join
 * button gets its own Addclick, which calls the server through addgroup or exitgroup and switches
 * the button between join and quit.
 */
package com.zennelio.miya.activity.mrecommend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.group.CreateGroupValidate;
import com.zennelio.miya.activity.group.MyGroupAtivity;
import com.zennelio.miya.activity.group.OpenQun;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Grouphome;
import com.zennelio.miya.bean.GroupUsers;
import com.zennelio.miya.bean.NamedBean;
import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.util.ToastUtil;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BitmapLoader;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.StringUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Fragment展示相同日期Fragment fragment，默认展示附近、备孕
 */
@SuppressLint("NewApi")
public class SameDategroupFragment extends Fragment {
	LinearLayout plin, plinBaby, babyLayout, recgroupparent_sametag,
			sametag_layout;// 展示日期相同列表的layout
	TextView typename, typenameBaby;
	public View thisview;
	Activity mActivity;
	/**
	 * babyx and sametag are optional and shown only when non-empty, while grouphomes is always
	 * passed to initView, even when null or empty.
	 */
	ArrayList<Grouphome> babyx, grouphomes, sametag;
	TextView username, usercontent, usernum;
	ImageView userpic;
	Button mAddGroup;
	public BitmapUtils bitmapUtils;
	int flag;// 1是附近；2是备孕;
	/**
	 * Maps Calendar.MONTH's zero-based index to a one-based label, so index 0 becomes "1".
	 */
	private static String[] MONTH = new String[] { "1", "2", "3", "4", "5", "6",
			"7", "8", "9", "10", "11", "12" };
	private static String[] SHENGXIAO = new String[] { "鼠", "牛", "虎", "兔", "龙",
			"蛇", "马", "羊", "猴", "鸡", "狗", "猪" };
	private DefaultBitmapLoadCallBack<ImageView> roundCallback;
	Config config;
	/**
	 * True when the account name does not start with the guest prefix 游客; it decides in initView
	 * whether the create-group row is offered.
	 */
	private boolean create;
	private NamedBean gtype;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 Bundle b = getArguments();
		 grouphomes = (ArrayList<Grouphome>) b.getSerializable("grouplist");
		 babyx = (ArrayList<Grouphome>) b.getSerializable("babyx");
		 sametag = (ArrayList<Grouphome>) b.getSerializable("sametag");
		 gtype = (NamedBean) b.getSerializable("gtype");
		 // The flag is stored under the key "safalg"; a missing key yields 0, which matches
		 // neither title branch in onCreateView and leaves the layout's own title text.
		 flag=b.getInt("safalg", 0);
		mActivity = this.getActivity();
		// The shared loader supplies both the bitmap utility and the round callback used for every
		// row's avatar.
		BitmapLoader fm = ((ApplicationUtil) mActivity
				.getApplicationContext()).getFileManager();
		bitmapUtils = fm.getUserBitmapUtils();
		roundCallback = fm.getChatCallback();
		config = ((ApplicationUtil) mActivity
				.getApplicationContext()).getConfig();
		create = !config.getName().startsWith("游客");
	  
		String userDbName = ((ApplicationUtil) mActivity.getApplicationContext()).getUserDbName();
		// The local user is read once here and later chooses the flag-2 title; when it is null
		// that title is left unchanged.
		users = ((ApplicationUtil) mActivity.getApplicationContext()).getDbManager(UserDBManager.class, userDbName).getUser();
	  
	}
	private Users users = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisview = inflater
				.inflate(R.layout.recgroupfragment, container, false);
		plin = (LinearLayout) thisview.findViewById(R.id.recgroupparent);
		typename = (TextView) thisview.findViewById(R.id.typename);
		plinBaby = (LinearLayout) thisview.findViewById(R.id.recgroupparent_baby);
		recgroupparent_sametag = (LinearLayout) thisview
				.findViewById(R.id.recgroupparent_sametag);
		babyLayout = (LinearLayout) thisview.findViewById(R.id.baby_layout);
		sametag_layout = (LinearLayout) thisview
				.findViewById(R.id.sametag_layout);
		typenameBaby = (TextView) thisview.findViewById(R.id.typename_baby);

		// Rendered unconditionally, so an empty or null main list still gets the create-group
		// prompt from initView for non-guest users.
		initView(grouphomes, plin);// 展示日期相同的
		if (babyx != null && babyx.size() > 0) {
			initView(babyx, plinBaby);
			babyLayout.setVisibility(View.VISIBLE);
		} else {
			babyLayout.setVisibility(View.GONE);
		}
		if (sametag != null && sametag.size() > 0) {
			initView(sametag, recgroupparent_sametag);// 展示相同标签
			sametag_layout.setVisibility(View.VISIBLE);
		} else {
			sametag_layout.setVisibility(View.GONE);
		}
		
		// For flag 2 the title depends on whether the user has an expected date saved: present
		// gives the baby-birthday title, absent the pregnancy-preparation title.
		if (flag == 1) {
			typename.setText("附近的社群");
		} else if(flag == 2&&users != null){
			if (!StringUtil.isEmpty(users.getExpected())) {
				typename.setText("和宝宝生日相近社群");
			}
			else{
				typename.setText("备孕社群");
				
			}
		}
		return thisview;
	}

	/**
	 * Inflates one row per group into parent, stopping after the fourth, and wires each row to
	 * open the group and its button to join or quit. The row widget fields are overwritten on
	 * every pass, so only each row's own Addclick and listeners keep references to it. The create
	 * and more rows that follow are appended to plin, not to parent.
	 */
	public void initView(ArrayList<Grouphome> list, LinearLayout parent) {
		int length = 0;
		if (list != null)
			length = list.size();
		for (int i = 0; i < length; i++) {
			if (i > 3) {//最多显示4个
				break;
			}
			View ll = LinearLayout.inflate(getActivity(),
					R.layout.tuijianqun_item, null);
			username = (TextView) ll.findViewById(R.id.tuijianqunname_id);
			usercontent = (TextView) ll
					.findViewById(R.id.tuijian_usercontent_id);
			usernum = (TextView) ll.findViewById(R.id.tuijian_usernum_id);
			mAddGroup = (Button) ll.findViewById(R.id.add_group);
			userpic = (ImageView) ll.findViewById(R.id.tuijian_user_pic);

			Grouphome gp = list.get(i);
			username.setText(gp.getGroupname());
			bitmapUtils.display(userpic, gp.getPic(), roundCallback);
			usercontent.setText(gp.getSignature());
			mAddGroup.setVisibility(View.VISIBLE);
			mAddGroup.setTextColor(Color.RED);
			// The Addclick captures this row's group and button so later clicks and server replies
			// update the right row; setJoined paints the starting state from inGroup.
			Addclick addclick = new Addclick(gp, mAddGroup);
			addclick.setJoined(gp.inGroup);
			mAddGroup.setOnClickListener(addclick);
			usernum.setText(gp.getMembers() + "/" + gp.getTotalmembers());
			ll.setOnClickListener(new opengroupclick(gp.getGroupids()));
			parent.addView(ll);
		}

		// With zero or one group and a non-guest user a create-group row is added; only the zero
		// case shows the no-data text, whose wording comes from flag (1 for location, otherwise
		// baby birthday).
		if (length < 2 && create) {
			View ll = LinearLayout.inflate(getActivity(),
					R.layout.tuijian_no, null);
			plin.addView(ll);
			if (length == 0) {
				TextView tempTv = (TextView) ll.findViewById(R.id.no_data);
				tempTv.setText(flag == 1 ? "暂无更多你所在地域的社群": "暂无更多与你宝宝生日相近的社群");
				tempTv.setVisibility(View.VISIBLE);
			}
			ll.setOnClickListener(new Createclick());
		}

		// Four or more entries adds a link to the full list, e.g. six entries show four rows plus
		// this link.
		if (length > 3) {
			View ll = LinearLayout.inflate(getActivity(),
					R.layout.tuijian_no, null);
			TextView content = (TextView) ll.findViewById(R.id.content_id);
			ll.setOnClickListener(new Moreclick());
			content.setText("查看更多");
			content.setTextColor(getResources().getColor(R.color.black));
			plin.addView(ll);
		}

	}

	/**
	 * Opens the full list screen with the endpoint for the current flag; a flag other than 1 or 2
	 * passes a null url.
	 */
	class Moreclick implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mActivity
					.getApplicationContext(), MoregroupActivity.class);
			String url = null;

			if (SameDategroupFragment.this.flag == 1) {
				url = ServerConfig.BASE_URL
						+ "front/user/samecitygroups.htm";
			} else if (SameDategroupFragment.this.flag == 2) {
				url = ServerConfig.BASE_URL
						+ "front/user/sameexpectedgroups.htm";
			}

			intent.putExtra("url", url);
			intent.putExtra("targetClassName", recgroupActivity.class.getName());
			startActivity(intent);
			mActivity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		}
	}

	class Createclick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Rejects names containing 游客 anywhere, showing a toast instead of starting group
			// creation.
			if (SameDategroupFragment.this.config.getName().indexOf("游客") >= 0) {
				ToastUtil.show(SameDategroupFragment.this.mActivity, recgroupActivity.class.getName(), "游客不能建群~");
				return;
			}
			// Only flag 2 passes a default name derived from the expected date; flag 1 passes
			// null. The group type comes from the fragment arguments.
			new CreateGroupValidate(mActivity, SameDategroupFragment.this.config.getUsername()).validate(true,
					(flag == 2) ? getGroupDefaultName() : null, gtype, null,
					recgroupActivity.class.getName());
		}
	}

	/**
	 * Opens the group detail screen for one group id, with "qunzu" as the flag extra.
	 */
	class opengroupclick implements OnClickListener {
		String Groupsid;

		public opengroupclick(String Groupsid) {
			this.Groupsid = Groupsid;
		}

		@Override
		public void onClick(View arg0) {
			// 打开群组详情
			Intent intent = new Intent(mActivity
					.getApplicationContext(), OpenQun.class);
			intent.putExtra("flag", "qunzu");
			intent.putExtra("Groupsid", Groupsid);// 群组詳情
			intent
					.putExtra("targetClassName", MyGroupAtivity.class.getName());
			startActivity(intent);
			mActivity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);

		}
	}

	/**
	 * Controller for one row's join/quit button. add is true while the button means quit and false
	 * while it means join; setJoined sets it and onClick reads it to choose exitgroup or addgroup.
	 */
	class Addclick implements OnClickListener {

		Grouphome grouphome;
		Button mAddGroup;
		boolean add;

		public Addclick(Grouphome grouphome, Button mAddGroup) {
			this.grouphome = grouphome;
			this.mAddGroup = mAddGroup;
		}

		/**
		 * Receives the outcome of exitgroup: on success the row reverts to join and the stored
		 * membership is removed via OpenQun.afterQuit; otherwise a toast reports the error and the
		 * button keeps its state.
		 */
		public void onQuit(boolean quit) {
			if (quit) {
				setJoined(-1);
				OpenQun.afterQuit(
						(ApplicationUtil) mActivity.getApplication(),
						grouphome.getGroupids(), config.getUsername());
			} else {
				Toast.makeText(mActivity, "退出社群出错", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Codes 1 and 2 both show quit in green, and 2 also sets add; any other value, including
		 * -1 after quitting, shows join in red and clears add. Case 1 leaves add untouched because
		 * onClick stops such rows before add is read.
		 */
		public void setJoined(int joined) {
			switch (joined) {
			case 1:
				mAddGroup.setTextColor(Color.rgb(130, 206, 22));
				mAddGroup.setText("退出");
				break;
			case 2:
				add = true;
				mAddGroup.setTextColor(Color.rgb(130, 206, 22));
				mAddGroup.setText("退出");
				break;
			default:
				add = false;
				mAddGroup.setTextColor(Color.RED);
				mAddGroup.setText("加入");
				break;
			}
		}

		public void onClick(View arg0) {
			// inGroup 1 marks a group the user created, which cannot be left, so the click ends
			// here with a toast.
			if (grouphome.inGroup == 1) {
				Toast.makeText(mActivity, "不能退出自己创建的社群",
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (add) {
				exitgroup(grouphome.getGroupids(), this);
			} else {
				addgroup(grouphome.getGroupids(), handler);
			}
		}

		/**
		 * Created while initView builds the row, so it is bound to that thread's Looper and the
		 * join reply is handled there. Status "1" marks the row joined and records membership via
		 * OpenQun.afterAdd; "2" shows the reason through ToastUtil; any other status shows it in a
		 * plain toast; a null bean is ignored.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					StatusBean bean = (StatusBean) msg.obj;
					if (bean != null) {
						if ("1".equals(bean.getStatus())) {
							setJoined(2);

							GroupUsers user = new GroupUsers();
							user.setGroupids(grouphome.getGroupids());
							user.setGroupname(grouphome.getGroupname());
							user.setPic(grouphome.getPic());

							OpenQun.afterAdd(
									(ApplicationUtil) mActivity
											.getApplication(), user, config
											.getUsername());
						} else if ("2".equals(bean.getStatus())) {
							ToastUtil.show(mActivity,
									recgroupActivity.class.getName(), bean
											.getReason());
						} else {
							Toast.makeText(mActivity, bean.getReason(),
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
			}

		};
	}

	/**
	 * 默认的群名
	 */
	private String getGroupDefaultName() {
		// Builds a name like <year>年<month>月宝宝群 from the expected date stored as epoch seconds;
		// returns an empty string when there is no user or no date.
		String userDb = ((ApplicationUtil) getActivity().getApplication())
				.getUserDbName();
		Users user = ((ApplicationUtil) getActivity().getApplication())
				.getDbManager(UserDBManager.class, userDb).getUser();
		String temp = "";
		if (user != null && !StringUtil.isEmpty(user.getExpected())) {
			Calendar cb = Calendar.getInstance();
			// Seconds become milliseconds through a long multiplier, so the product cannot
			// overflow int; a non-numeric value throws NumberFormatException, which is not caught
			// here.
			cb.setTimeInMillis(Integer.parseInt(user.getExpected()) * 1000l);
			int year = cb.get(Calendar.YEAR);
			int month = cb.get(Calendar.MONTH);
			String suffix = "";
			// A date still in the future names a due-date group (预产), a past date a baby group
			// (宝宝).
			if (cb.getTime().after(new Date())) {
				suffix = "月预产群";
			} else {
				suffix = "月宝宝群";
			}
			// Example: Calendar.MONTH 2 selects MONTH[2], "3"; year % 100 keeps the last two
			// digits and drops a leading zero, so a remainder of 5 prints as "5".
			temp = "" + year % 100 + "年" + MONTH[month] + suffix;
		}
		return temp;
	}

	/**
	 * 将（年 减去 2008 然后 %12 ）获得对应的属相
	 */
	private String getShengXiao(int year) {
		int index = Math.abs(year - 2008) % 12;
		return SHENGXIAO[index];
	}

	/*
	 * 加入群组
	 */
	private void addgroup(String groupid, final Handler handler) {
		// Posts miyaid and groupid to the join endpoint; the parsed StatusBean, possibly null, is
		// forwarded to the row's handler with what 0 instead of being handled here.
		String url = ServerConfig.BASE_URL + "front/group/add.htm";
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(getActivity(),
				false) {
			@Override
			protected boolean processResult(String newResult) throws Exception {
				StatusBean bean = JsonMapper.fromJsonString(newResult,
						StatusBean.class);

				Message message = handler.obtainMessage();
				message.obj = bean;
				message.what = 0;
				handler.sendMessage(message);
				return true;
			}

			@Override
			protected void processFailed(boolean isException) {
				// isException separates a network failure, shown with the shared no-network toast,
				// from any other failure.
				if (isException) {
					super.toastNoNet();
				} else {
					Toast.makeText(mActivity, "加入社群出错", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				// Cleared first so only these two keys are sent.
				params.clear();
				params.put("miyaid", config.getUsername());
				params.put("groupid", groupid);
				Log.i("加入群--->", url + params.toString());
			}
		}, false);
	}
	
	/**
	 * Posts to the quit endpoint and passes the result straight to the row's onQuit, where only
	 * status "1" counts as success.
	 */
	private void exitgroup(String groupid,final Addclick click) {
		String url = ServerConfig.BASE_URL + "front/group/quit.htm";
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(mActivity, false) {
			@Override
			protected boolean processResult(String newResult) throws Exception {
				StatusBean bean = JsonMapper.fromJsonString(newResult,StatusBean.class);
				click.onQuit("1".equals(bean.getStatus()));
				return true;
			}

			@Override
			protected void processFailed(boolean isException) {
				if (isException) {
					super.toastNoNet();
				} else {
					Toast.makeText(mActivity, "退出社群出错", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("groupid", groupid);
				params.put("miyaid", config.getUsername());
			}
		}, false);
	}
}
