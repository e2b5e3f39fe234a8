/*
 * Screen for choosing two interest tags and an optional short name before creating a group. The
 * tag grid is filled from front/group/topictags.htm while a dialog covers the screen. Tapping
 * "next" checks the name length and the tag count, then starts CreateGroupActivity with the chosen
 * tag ids, tag names, name and extras copied from the incoming intent. A "creatgroupok" broadcast
 * closes the screen, and onDestroy unregisters the receiver and clears a cached preference value.
 */
package com.zennelio.miya.activity.group;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.adapter.LabelAdapter;
import com.zennelio.miya.bean.CreatGroupLableItem;
import com.zennelio.miya.bean.NamedBean;
import com.zennelio.miya.myview.TextViewContent;
import com.zennelio.miya.uitls.LogUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.yixia.camera.c.a;
import com.yixia.camera.d.c;

import java.util.ArrayList;
import java.util.Map;

public class InterestTagsMainActivity extends CommonActivity implements
		OnClickListener {
	TextView next, table1, table2,create_group;
	TextViewContent et_groupname;
	GridView mgridView;
	LabelAdapter mCreatGroupTagsAdapter;
	final String TAG = InterestTagsMainActivity.class.getName();
	ArrayList<CreatGroupLableItem> list;
	String currentTable1Str, currentTable2Str;
	/**
	 * mDialog covers the tag request; mdialog is the help dialog and is null whenever it is not
	 * showing.
	 */
	Dialog mDialog, mdialog;
	Receiver myReceiver;
	IntentFilter mIntentFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interest_tags_main);
		// Shown before the request starts and dismissed in both the success and the failure
		// callback.
		mDialog = DialogHelper.showCancelableDialog(getApplicationContext(),
				this, true);
		mDialog.show();
		initView();
		initData();
		setLinsener();
		myReceiver = new Receiver();
		mIntentFilter = new IntentFilter();
		// A "creatgroupok" broadcast finishes this screen; the receiver stays registered until
		// onDestroy.
		mIntentFilter.addAction("creatgroupok");
		registerReceiver(myReceiver, mIntentFilter);
	}

	private void initView() {
		findViewById(R.id.image_back).setOnClickListener(this);
		((TextView) findViewById(R.id.back_textview_id)).setText("选择你的兴趣标签");
		next = (TextView) findViewById(R.id.next);
		table1 = (TextView) findViewById(R.id.table1);
		table2 = (TextView) findViewById(R.id.table2);
		create_group = (TextView) findViewById(R.id.create_group);
		create_group.setText("操作说明");
		create_group.setVisibility(View.GONE);
		et_groupname = (TextViewContent) findViewById(R.id.et_groupname);
		// table2 starts selected, and onClick keeps table1 and table2 mutually exclusive.
		table2.setSelected(true);
		mgridView = (GridView) findViewById(R.id.mgridView);
	}

	private void initData() {
		HttpUtil.loadRemote(ServerConfig.BASE_URL
				+ "front/group/topictags.htm", new RequestCallback(
				getApplicationContext(), false) {

			@Override
			protected void initParams(Map<String, Object> parmas) {

			}

			@Override
			protected boolean processResult(String result) throws Exception {
				LogUtil.log(TAG, result);
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// An empty result, or one that parses to no items, leaves the adapter null, which
				// onClick treats as no tags chosen. onClick reads list only after that null check,
				// so list is non-null there.
				if (!TextUtils.isEmpty(result)) {
					list = (ArrayList<CreatGroupLableItem>) JsonMapper
							.listFromJson(result, CreatGroupLableItem.class);
					if (list != null && list.size() > 0) {
						mCreatGroupTagsAdapter = new LabelAdapter(
								getApplication(), list);
						mgridView.setAdapter(mCreatGroupTagsAdapter);

					}

				}
				return false;
			}

			@Override
			protected void processFailed(boolean net) {
				super.toastNoNet();
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}

			}
		}, false);

	}

	private void setLinsener() {
		mgridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each tap is passed to the adapter through setPositon; the chosen positions are
				// read back with getSelectedPositions in onClick.
				mCreatGroupTagsAdapter.setPositon(position);

			}
		});
		next.setOnClickListener(this);
		table1.setOnClickListener(this);
		table2.setOnClickListener(this);
		create_group.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			// When c.a(this) returns false, only a toast is shown.
			if (!c.a(this)) {
				Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			} else {
				// The name is optional, but a trimmed length over 5 blocks: "abcdef" (6) stops
				// here and "abcde" passes.
				if (et_groupname != null
						&& !TextUtils.isEmpty(et_groupname.getText().toString()
								.trim())) {
					if (et_groupname.getText().toString().trim().length() > 5) {
						Toast.makeText(getApplicationContext(), "最多只能输入5个字符",
								Toast.LENGTH_LONG).show();
						return;
					}
				}

				if (mCreatGroupTagsAdapter == null) {
					super.toastText("请选择标签");
					return;
				}
				ArrayList<String> selectPositionList = mCreatGroupTagsAdapter
						.getSelectedPositions();

				// At least two positions are required; if more come back, only the first two are
				// used.
				if (selectPositionList == null || selectPositionList.size() < 2) {
					super.toastText("请选择两个标签");
					return;
				}

				Intent intent = new Intent(this, CreateGroupActivity.class);
				intent.putExtra("targetClassName",
						CreatThemeGroupActivity.class.getName());
				// groupType is reused below to carry the "name" extra. That extra, "groupType",
				// "ignore" and "gtype" are forwarded only when present.
				String groupType = getIntent().getStringExtra("groupType");
				if (!TextUtils.isEmpty(groupType)) {
					intent.putExtra("groupType", groupType);
				}
				if (getIntent().getBooleanExtra("ignore", false))
					intent.putExtra("ignore", true);
				groupType = getIntent().getStringExtra("name");
				if (!TextUtils.isEmpty(groupType)) {
					intent.putExtra("name", groupType);
				}
				NamedBean nb = (NamedBean) getIntent().getSerializableExtra(
						"gtype");
				if (nb != null)
					intent.putExtra("gtype", nb);
				// Positions arrive as strings and are parsed to index list. For example, positions
				// "3" and "0" send list[3].id and list[0].id, and the two tag names joined by a
				// comma in that order.
				intent.putExtra(
						"currentTable1Strid",
						list.get(Integer.parseInt(selectPositionList.get(0))).id);
				intent.putExtra(
						"currentTable2Strid",
						list.get(Integer.parseInt(selectPositionList.get(1))).id);
				intent.putExtra("lables",
						list.get(Integer.parseInt(selectPositionList.get(0))).tagName+","+list.get(Integer.parseInt(selectPositionList.get(1))).tagName);
				intent.putExtra("nameGroup", et_groupname.getText().toString()
						.trim());
				TransitionAnim.setAnim(R.anim.push_right_in,
						R.anim.push_left_out);
				// "type" and "pos" are always forwarded, with pos defaulting to 0.
				intent.putExtra("type", getIntent().getStringExtra("type"));
				intent.putExtra("pos", getIntent().getIntExtra("pos", 0));
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
			break;

		case R.id.image_back:
			back(null);
			break;
		case R.id.table1:
			table2.setSelected(false);
			table1.setSelected(true);
			break;
		case R.id.table2:
			table2.setSelected(true);
			table1.setSelected(false);
			break;
		case R.id.create_group:
			// Built only when no help dialog exists. The dismiss listener resets mdialog so the
			// next tap builds a fresh one, and taps while one is showing do nothing.
			if (mdialog == null) {
				mdialog = new Dialog(this, R.style.dialog);
				View dialogView = View.inflate(this, R.layout.creatgroup_dis, null);
				mdialog.setContentView(dialogView);
				Window window = mdialog.getWindow();
				TextView ok_btn = (TextView) dialogView.findViewById(R.id.ok_btn);
				ok_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mdialog.dismiss();
					}
				});
				// The width is nine tenths of a.a(this), cut to an int; the height wraps the
				// content.
				int screenWidth = ((int) (a.a(this) * 0.9));
				int screenHight = LayoutParams.WRAP_CONTENT;
				window.setLayout(screenWidth, screenHight);
				mdialog.show();
				mdialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						mdialog = null;
					}
				});
			}
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
		// Sets "jieshao" in the "dataCache" preferences to an empty string, after unregistering
		// the receiver registered in onCreate.
		SharedPreferences spf = getSharedPreferences("dataCache",
				Context.MODE_PRIVATE);
		spf.edit().putString("jieshao", "").commit();
	}

	// 监听广播
	public class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast matching the filter closes this activity.
			finish();
		}

	}

}
