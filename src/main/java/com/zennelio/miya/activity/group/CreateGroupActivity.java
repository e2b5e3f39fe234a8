/*
 * Collects a group name and tags, then posts them to the group create endpoint. The group type
 * shown and the preset name come from the intent. Tags come back from the tag page through the
 * static handler, which onCreate sets and onDestroy clears. A successful reply broadcasts the
 * close signal and finishes the screen, and any readable reply shows its reason.
 */
package com.zennelio.miya.activity.group;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.tags.TagsShowActivity;
import com.zennelio.miya.bean.NamedBean;
import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.bean.Tags;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.Map;

/**
 * 建群的最后一步: 填写群名称、选择社群标签后提交, 成功后发 "creatgroupok" 广播关闭建群的各个页面
 */
public class CreateGroupActivity extends CommonActivity implements View.OnClickListener {
	/** 社群标签页面(createGroup 模式)把选好的标签以 what = -1000 发到这里 */
	public static Handler handler;

	EditText et_groupname;
	TextView tv_tags;
	Dialog mDialog;
	String miyaid;
	ArrayList<Tags> tags = new ArrayList<Tags>();
	/**
	 * Time of the last accepted create tap; taps within 1000 ms of it are dropped.
	 */
	private long currentTime = 0;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addqun);
		miyaid = getMyApplication().getConfig().getUsername();
		mDialog = DialogHelper.showCancelableDialog(getApplicationContext(), this, true);
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// The received list replaces the current tags whole rather than being merged with
				// them.
				if (msg.what == -1000 && msg.obj != null) {
					tags = (ArrayList<Tags>) msg.obj;
					showTags();
				}
			}
		};
		initView();
	}

	private void initView() {
		findViewById(R.id.image_back).setOnClickListener(this);
		((TextView) findViewById(R.id.back_textview_id)).setText("创建" + getIntent().getStringExtra("type"));
		TextView tv_grouptype = (TextView) findViewById(R.id.tv_grouptype);
		NamedBean gtype = (NamedBean) getIntent().getSerializableExtra("gtype");
		String groupType = getIntent().getStringExtra("groupType");
		// gtype's name wins, then groupType, then the type extra.
		if (gtype != null) {
			tv_grouptype.setText(gtype.name);
		} else if (!TextUtils.isEmpty(groupType)) {
			tv_grouptype.setText(groupType);
		} else {
			tv_grouptype.setText(getIntent().getStringExtra("type"));
		}
		// 主题群带着兴趣标签页选的两个标签
		TextView tv_lables = (TextView) findViewById(R.id.tv_lables);
		tv_lables.setText(getIntent().getStringExtra("lables"));
		et_groupname = (EditText) findViewById(R.id.et_groupname);
		// nameGroup is preferred, and name is used only when nameGroup is empty.
		String name = getIntent().getStringExtra("nameGroup");
		if (TextUtils.isEmpty(name)) {
			name = getIntent().getStringExtra("name");
		}
		if (!TextUtils.isEmpty(name)) {
			et_groupname.setText(name);
		}
		tv_tags = (TextView) findViewById(R.id.tv_tags);
		tv_tags.setOnClickListener(this);
		findViewById(R.id.create).setOnClickListener(this);
	}

	final void showTags() {
		StringBuilder sb = new StringBuilder();
		for (Tags t : tags) {
			// Names are joined with single spaces, so two tags A and B show as "A B".
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(t.tagName);
		}
		tv_tags.setText(sb.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			back(null);
			break;
		case R.id.tv_tags:
			Intent intent = new Intent(this, TagsShowActivity.class);
			intent.putExtra("targetClassName", CreateGroupActivity.class.getName());
			intent.putExtra("miyaid", miyaid);
			intent.putExtra("createGroup", "createGroup");
			intent.putExtra("type", "GROUPS");
			if (tags.size() > 0) {
				// A copy of the current tags is sent, so the tag page starts from them without
				// sharing this list.
				intent.putExtra("list", new ArrayList<Tags>(tags));
			}
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.create:
			// The time is checked before the name, so even a tap with an empty name starts the
			// 1000 ms wait.
			if (System.currentTimeMillis() - currentTime > 1000) {
				currentTime = System.currentTimeMillis();
				if (TextUtils.isEmpty(et_groupname.getText().toString().trim())) {
					toastText("请输入群名称");
				} else {
					create();
				}
			}
			break;
		}
	}

	private void create() {
		try {
			// Checked so a second create request does not reopen a dialog that is already showing.
			if (!mDialog.isShowing()) {
				mDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/group/create.htm",
				new HttpUtil.RequestCallback(this, false) {

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaid);
				params.put("groupname", et_groupname.getText().toString().trim());
				// 0 同龄群, 1 主题群, 2 同城群
				params.put("type", getIntent().getIntExtra("pos", 0));
				NamedBean gtype = (NamedBean) getIntent().getSerializableExtra("gtype");
				if (gtype != null) {
					params.put("gtype", gtype.id);
				}
				String groupType = getIntent().getStringExtra("groupType");
				if (!TextUtils.isEmpty(groupType)) {
					params.put("groupType", groupType);
				}
				if (getIntent().getBooleanExtra("ignore", false)) {
					params.put("ignore", true);
				}
				// 系统标签按 id 提交, 自定义标签(id 为 -1)按名称提交
				StringBuilder tagids = new StringBuilder();
				StringBuilder tagname = new StringBuilder();
				String table1 = getIntent().getStringExtra("currentTable1Strid");
				String table2 = getIntent().getStringExtra("currentTable2Strid");
				// Both interest ids are needed; if either is missing, neither is sent.
				if (!TextUtils.isEmpty(table1) && !TextUtils.isEmpty(table2)) {
					tagids.append(table1).append(",").append(table2);
				}
				// For example, interest ids 3 and 7 plus tags with ids 5 and -1 (named X) give
				// saveTagid "3,7,5" and tagname "X".
				for (Tags t : tags) {
					StringBuilder sb = t.id == -1 ? tagname : tagids;
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append(t.id == -1 ? t.tagName : String.valueOf(t.id));
				}
				// An empty list is left out of the request rather than sent as an empty string.
				if (tagids.length() > 0) {
					params.put("saveTagid", tagids.toString());
				}
				if (tagname.length() > 0) {
					params.put("tagname", tagname.toString());
				}
			}

			@Override
			protected boolean processResult(String result) throws Exception {
				cancleDialog();
				// If the mapper returns null, nothing is shown and the screen stays open; true is
				// returned either way.
				StatusBean sb = JsonMapper.fromJsonString(result, StatusBean.class);
				if (sb != null) {
					// The reason is shown for success and failure alike.
					Toast.makeText(getApplicationContext(), sb.getReason(), Toast.LENGTH_LONG).show();
					if ("1".equals(sb.getStatus())) {
						sendBroadcast(new Intent("creatgroupok"));
						finish();
						overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
					}
				}
				return true;
			}

			@Override
			protected void processFailed(boolean noNet) {
				// The dialog is closed before either message, so the user can try again.
				cancleDialog();
				if (noNet) {
					toastNoNet();
				} else {
					Toast.makeText(getApplicationContext(), "创建失败", Toast.LENGTH_LONG).show();
				}
			}
		}, false);
	}

	final void cancleDialog() {
		// Errors from a dialog whose window is gone are only logged.
		try {
			if (mDialog.isShowing()) {
				mDialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared first, so the static field no longer reaches this finished screen.
		handler = null;
		super.onDestroy();
	}
}
