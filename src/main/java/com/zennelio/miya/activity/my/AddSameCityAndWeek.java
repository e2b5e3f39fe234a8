/*
 * Shows a paged list of users loaded from the URL in the "url" extra and lets the user check some
 * of them to invite into the group in the "groupid" extra. getdata requests page index, and
 * disposed merges the parsed SelectUsers into findAllUsers, updates the empty view and advances
 * index. The list's load-more callback calls getdata again with the last row's miyaid. Row taps
 * toggle checkflag and the adapter's selectedIds; the confirm button posts those ids through
 * StatusApi, and handler closes the screen on status "1".
 */
package com.zennelio.miya.activity.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennelio.miya.adapter.SelectUserAdapter;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.commbook.OnRefreshListener;
import com.zennelio.miya.activity.commbook.RefreshListView;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.api.StatusApi;
import com.zennelio.miya.bean.SelectUsers;
import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddSameCityAndWeek extends CommonActivity implements View.OnClickListener{

	Dialog dialog;
	/**
	 * Next page number appended to internetUrl; it starts at 1 and only disposed increments it.
	 */
	private int index = 1;
	private RefreshListView lv_samebirth;
	ArrayList<SelectUsers> findAllUsers;
	SelectUserAdapter adapter;
	String focusUser, delFocusUser;
	String miyaid;
	private ImageView iv_im_samebirth;
	private TextView tv_titlename, tv_no_friend;
	private RelativeLayout bottomrel;
	private Button re_selcet, select_ok;
	private String internetUrl; // 数据接口
	String groupid;
	private StatusApi addGroupuserService;
	HashMap<String, String> hashmap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adduser_same_birth_baby);
		initView();
		initDate();
		// Shown before the first fetch, so getdata finds it already showing and does not show it
		// again.
		if (!dialog.isShowing()) {
			dialog.show();
		}
		// The first load passes no lastId.
		getdata(null, false);
		initOnlickListener();
	}

	private void initView() {
		dialog = DialogHelper.showCancelableDialog(getApplicationContext(),
		        AddSameCityAndWeek.this, true);
		lv_samebirth = (RefreshListView) findViewById(R.id.lv_samebirth);
		tv_no_friend = (TextView) findViewById(R.id.tv_no_friend);
		iv_im_samebirth = (ImageView) findViewById(R.id.iv_im_samebirth);
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		iv_im_samebirth.setOnClickListener(this);
		bottomrel = (RelativeLayout) findViewById(R.id.select_bottom);
		re_selcet = (Button) findViewById(R.id.re_select);
		select_ok = (Button) findViewById(R.id.select_ok);
		re_selcet.setOnClickListener(this);
		select_ok.setOnClickListener(this);
	}

	private void initDate() {
		findAllUsers = new ArrayList<SelectUsers>();
		adapter = new SelectUserAdapter(this, findAllUsers, lv_samebirth);
		lv_samebirth.setAdapter(adapter);
		miyaid = ((ApplicationUtil) getApplication()).getConfig().getUsername();

		String titlename = getIntent().getStringExtra("titlename");
		tv_titlename.setText(titlename);
		internetUrl = getIntent().getStringExtra("url");
		lv_samebirth.requestFocus();
		groupid = getIntent().getStringExtra("groupid");
	}

	final void getdata(String lastId, final boolean needCompare) {
		// For example, with index 2 the request goes to internetUrl followed by "2.htm".
		String URL = internetUrl + index + ".htm";
		try {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// nextId keeps the caller's value before lastId is replaced below, so initParams sends
		// lastId only on load-more requests.
		final String nextId = lastId;
		// lastId为空时使用miyaid_groupid
		if(lastId == null){
			lastId = miyaid+"_"+ groupid;
		}

		HttpUtil.loadRemote(URL, new HttpUtil.RequestCallback(
				AddSameCityAndWeek.this,lastId) {

			@Override
			protected void processFailed(boolean isHttpStatusError) {
				// On failure the dialog is closed and the refresh state is ended, so a later
				// load-more can request again.
				toastNoNet();
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				lv_samebirth.onRefreshFinish();

			}

			@Override
			protected boolean processResult(String json) throws Exception {
				disposed(json);
				return true;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaid);
				params.put("groupid", groupid);
				if (nextId != null) {
					params.put("lastId", nextId);
				}
			}
		}, needCompare);
	}

	private void initOnlickListener() {
		lv_samebirth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			        int position, long id) {
				// Rows with an empty miyaid cannot be selected; the pull tip is the list's first row.
				position -= lv_samebirth.getHeaderViewsCount();
				// Positions include header views, so the header count is subtracted before
				// indexing findAllUsers.
				if (position >= 0 && position < findAllUsers.size()
				        && !"".equals(findAllUsers.get(position).getMiyaid())) {
					if (findAllUsers.get(position).isCheckflag()) {
						findAllUsers.get(position).setCheckflag(false);
						adapter.selectedIds
						        .remove(findAllUsers.get(position).getMiyaid());
					} else {
						findAllUsers.get(position).setCheckflag(true);
						adapter.selectedIds
						        .add(findAllUsers.get(position).getMiyaid());
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		lv_samebirth.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefreshing() {
				// Pulling to refresh only ends the indicator; no request is made.
				lv_samebirth.onRefreshFinish();
			}

			@Override
			public void onLoadMore() {
				if (findAllUsers != null && findAllUsers.size() > 0) {
					// The last loaded user's miyaid becomes lastId for the next page; nothing is
					// requested while the list is empty.
					String lastId = findAllUsers.get(findAllUsers.size() - 1)
					        .getMiyaid();

					getdata(lastId, false);
				}

			}
		});
	}

	final void disposed(String json) {
		try {
			if (dialog.isShowing()) {
				dialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		@SuppressWarnings("unchecked")
		ArrayList<SelectUsers> list = new ArrayList<SelectUsers>();
		try {
			// If parsing throws, list stays the empty list created above and the page is treated
			// as empty.
			list = (ArrayList<SelectUsers>) JsonMapper.listFromJson(json,
			        SelectUsers.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty or unparsable page changes nothing and leaves index unchanged, so the next
		// load-more asks for the same page again.
		if (list != null && list.size() > 0) {

			JsonMapper.mergeInto(findAllUsers, list, "miyaid",false);

			if (findAllUsers.size() == 0) {
				lv_samebirth.setVisibility(View.GONE);
				tv_no_friend.setVisibility(View.VISIBLE);
				bottomrel.setVisibility(View.GONE);
			} else {
				lv_samebirth.setVisibility(View.VISIBLE);
				bottomrel.setVisibility(View.VISIBLE);
				tv_no_friend.setVisibility(View.GONE);
				// index advances only after users were added; for example, once page 1 arrives,
				// the next request uses page 2.
				index++;
			}
			adapter.notifyDataSetChanged();
		}
		// Ends the load state in every case, including empty pages.
		lv_samebirth.onRefreshFinish();
	}

	private long currentTime=0;
	@Override
	public void onClick(View v) {
		// Clicks less than 1000 ms after the last accepted one are ignored, which keeps a double
		// tap from submitting twice.
		if(System.currentTimeMillis()-currentTime>1000){
			currentTime = System.currentTimeMillis();
			switch (v.getId()) {
			case R.id.re_select:
				adapter.clearSelection();
				adapter.notifyDataSetChanged();
				break;
			case R.id.select_ok:
				submit(adapter.selectedIds);
				break;
			case R.id.iv_im_samebirth:
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				break;
			}
		}
		

	}
	
	private void submit(ArrayList<String> selectMiyaidList) {
		if (selectMiyaidList != null && selectMiyaidList.size() > 0) {
			hashmap.clear();
			String URL = ServerConfig.BASE_URL + "front/commbook/inviteusers.htm";
			addGroupuserService = new StatusApi(getApplicationContext(), handler);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < selectMiyaidList.size(); i++) {
				sb.append(selectMiyaidList.get(i) + ",");
			}
			String myfriendsids = sb.toString();
			// Drops the trailing comma, so [u1, u2] becomes "u1,u2"; the non-empty check keeps at
			// least one id in the string.
			myfriendsids = myfriendsids.substring(0,
			        myfriendsids.toString().length() - 1);

			hashmap.put("miyaid", miyaid);
			hashmap.put("groupid", groupid);
			hashmap.put("users", myfriendsids);
			try {
				if (!dialog.isShowing()) {
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			addGroupuserService.fetchStatus(URL, hashmap);
		} else {
			// The literal 1 is the value of Toast.LENGTH_LONG.
			Toast.makeText(getApplicationContext(), "还未选择哦~", 1).show();
		}
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 10018 carries the StatusBean from StatusApi, and its reason is always
			// toasted. Only status "1" broadcasts the two group-change actions and closes the
			// screen.
			case 10018:
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				StatusBean bean = (StatusBean) msg.obj;
				String reason = bean.getReason();
				Toast.makeText(getApplicationContext(), reason, Toast.LENGTH_LONG)
				        .show();
				if ("1".equals(bean.getStatus())) {
					sendBroadcast(new Intent("groupuserchange"));
					sendBroadcast(new Intent("add_friend_success"));
					AddSameCityAndWeek.this.finish();
					AddSameCityAndWeek.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				}
				break;
			// Message 2100 only closes the dialog, with no toast.
			case 2100:
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

}
