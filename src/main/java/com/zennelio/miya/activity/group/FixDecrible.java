/*
 * Activity for editing one property of a group (its name, its description or its location), chosen
 * by the "title" intent extra. onCreate binds the views, fills the edit box from the GroupUsers
 * extra and requests the banned keywords. In location mode it also starts positioning. Saving
 * validates the input, copies it into the GroupUsers object and sends every group field through
 * GroupUpdateApi. A shared handler shows the outcome and, after a status reply, broadcasts
 * "groupuserchange" and closes the screen.
 */
package com.zennelio.miya.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.api.GroupUpdateApi;
import com.zennelio.miya.bean.GroupUsers;
import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.chat.InputFilterWatcher;
import com.zennelio.miya.util.LocationDialog;
import com.zennelio.miya.uitls.LocationHelper;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FixDecrible extends CommonActivity implements View.OnClickListener {
	/**
	 * Rebuilt from scratch on every save, so no value from an earlier attempt is carried over.
	 */
	private HashMap<String, Object> hashmap;
	private GroupUsers groupusers;
	@ViewInject(R.id.image_id)
	ImageView back;
	// 保存按钮
	private Button imagebut_xiugai_id;
	// 描述编辑框
	private EditText group_xg3_id;
	GroupUpdateApi mPerfectZilaioService;
	private TextView tv_title;
	private TextView tv_describle;
	String title;
	LocationDialog showLocationdialog;
	@ViewInject(R.id.location_t)
	TextView location_t;
	@ViewInject(R.id.lin1)
	private LinearLayout lin1;
	LocationHelper locationUitl;
	/**
	 * Stays null until the keyword request succeeds; until then the save checks skip the keyword
	 * test.
	 */
	String[] keywords;
	/**
	 * Handed to both LocationHelper and GroupUpdateApi; msg.what selects which kind of result
	 * arrived.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Failure only shows a toast and keeps the screen open so the user can retry.
			case 2100:
				Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_LONG).show();
				break;
			// 群信息修改结果
			case 2025:
				// Status "1" means changed, "0" means unchanged, and any other value means
				// failure; every branch then leaves through gotoPrevious.
				StatusBean bean = (StatusBean) msg.obj;
				String status = bean.getStatus();
				if ("1".equals(status)) {
					Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_LONG).show();
				} else if ("0".equals(status)) {
					Toast.makeText(getApplicationContext(), "未修改", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_LONG).show();
				}
				gotoPrevious();
				break;
			case 201581:
				BDLocation location = (BDLocation) msg.obj;
				if (location != null) {
					location_t.setText(location.getAddrStr());
					// Stored on the dialog so saveChangeMessage can send them as lon/lat.
					showLocationdialog.latitude = location.getLatitude();
					showLocationdialog.longitude = location.getLongitude();
				} else {
					Toast.makeText(getApplicationContext(), "定位失败", Toast.LENGTH_LONG).show();
				}
				// Stopping after the first result keeps the client from delivering further fixes.
				if (locationUitl.locationClient != null) {
					locationUitl.locationClient.stop();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fix_message);
		// Must run before onCreate touches the injected fields location_t and lin1.
		ViewUtils.inject(this);
		title = getIntent().getStringExtra("title");
		initView();
		// Must come before the location branch, which calls locationUitl created here.
		initDate();
		initOnclickListener();
		if ("群位置".equals(title)) {
			showLocationdialog = new LocationDialog(this);
			showLocationdialog.getareas(null);
			location_t.setVisibility(View.VISIBLE);
			// In location mode the text edit area is hidden and the address label is shown
			// instead.
			lin1.setVisibility(View.GONE);
			locationUitl.start();
		} else {
			location_t.setVisibility(View.GONE);
		}
	}

	private void initOnclickListener() {
		imagebut_xiugai_id.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveChangeMessage();

			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back(v);
			}
		});
	}

	private void initDate() {
		tv_title.setText(title);
		tv_describle.setText(title);
		groupusers = (GroupUsers) this.getIntent().getSerializableExtra("groupusers");
		// 从intent获取群信息并展示
		if (groupusers != null) {
			if ("群名称".equals(title)) {
				group_xg3_id.setText(groupusers.getGroupname().toString());
			} else if ("群介绍".equals(title)) {
				group_xg3_id.setText(groupusers.getSignature().toString());
			}
			InputFilterWatcher.addWatcher(group_xg3_id);
			locationUitl = new LocationHelper(getApplicationContext(), handler);
		}
		// The request is tagged with the group creator, so it reads groupusers.
		getKeywords();
	}

	private void initView() {
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_describle = (TextView) this.findViewById(R.id.tv_describle);
		group_xg3_id = (EditText) this.findViewById(R.id.group_xg3_id);
		imagebut_xiugai_id = (Button) this.findViewById(R.id.imagebut_xiugai_id);
	}

	// 保存修改信息内容
	public void saveChangeMessage() {

		if ("群介绍".equals(title)) {
			groupusers.setSignature(group_xg3_id.getText().toString());
			// Allowed lengths are 10 to 100 inclusive; for example, 9 characters is rejected and
			// 10 is accepted. The keyword test is a substring match, and the toast names the first
			// keyword found.
			if (group_xg3_id.getText().toString().length() < 10 || group_xg3_id.getText().toString().length() > 100) {
				Toast.makeText(this, "请设置10-100个字符之间", Toast.LENGTH_LONG).show();
				return;
			} else if (keywords != null && keywords.length > 0) {
				for (int j = 0; j < keywords.length; j++) {
					if (group_xg3_id.getText().toString().contains(keywords[j])) {
						Toast.makeText(getApplicationContext(), "对不起，群介绍不能包含" + keywords[j], Toast.LENGTH_LONG)
								.show();
						return;
					}
				}

			}
		}
		if ("群名称".equals(title)) {
			groupusers.setGroupname(group_xg3_id.getText().toString());
			// Names need at least 2 characters and have no upper limit here.
			if (group_xg3_id.getText().toString().length() < 2) {
				Toast.makeText(this, "群名称不能小于2个字符", Toast.LENGTH_LONG).show();
				return;
			} else if (keywords != null && keywords.length > 0) {
				for (int i = 0; i < keywords.length; i++) {
					if (group_xg3_id.getText().toString().contains(keywords[i])) {
						Toast.makeText(getApplicationContext(), "对不起，群名称不能包含" + keywords[i], Toast.LENGTH_LONG)
								.show();
						return;
					}
				}
			}
		}
		if ("群位置".equals(title)) {
			// Takes whatever address the label currently shows, including one picked through the
			// dialog.
			groupusers.setArea(location_t.getText().toString());

		}
		// Every group field is sent on each save, not only the edited one, so the server receives
		// the full current state.
		hashmap = new HashMap<>();
		hashmap.put("gtype", groupusers.getGtype());
		hashmap.put("groupname", groupusers.getGroupname());
		hashmap.put("signature", groupusers.getSignature());
		hashmap.put("groupids", groupusers.getGroupids());
		hashmap.put("miyaid", groupusers.getCreater());
		hashmap.put("area", groupusers.getArea());
		// A chosen location string takes precedence; otherwise lon and lat are each sent only if
		// they are set.
		if (showLocationdialog != null) {
			if (showLocationdialog.location != null) {
				hashmap.put("location", showLocationdialog.location);
			} else {
				if (showLocationdialog.longitude != null) {
					hashmap.put("lon", showLocationdialog.longitude);
				}
				if (showLocationdialog.latitude != null) {
					hashmap.put("lat", showLocationdialog.latitude);
				}
			}

		}

		// A new API object is created for each save; its reply comes back through handler.
		mPerfectZilaioService = new GroupUpdateApi(handler, this);
		mPerfectZilaioService.getData(hashmap);

	}

	void getDate() {

	}

	private void getKeywords() {
		// Fills keywords asynchronously. Because the failure callback is empty, a failed request
		// leaves keywords unchanged.
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/user/keywords.htm", new HttpUtil.RequestCallback(this,
				groupusers.getCreater()) {
			@Override
			protected boolean processResult(String result) throws Exception {
				JSONObject jsonObject = new JSONObject(result);
				String keywordsStr = jsonObject.getString("keywords");
				// The server returns a comma-separated string, for example "a,b" gives ["a","b"].
				// An empty string gives no keywords.
				keywords = keywordsStr.isEmpty() ? new String[0] : keywordsStr.split(",");
				return true;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
			}

			@Override
			protected void processFailed(boolean isTimeout) {
			}
		}, false);

	}

	final void gotoPrevious() {
		// The broadcast lets listeners refresh the group data before this screen closes with a
		// slide animation.
		sendBroadcast(new Intent("groupuserchange"));
		this.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		this.finish();
	}

	@OnClick(R.id.location_t)
	public void selectlocation(TextView text) {
		showLocationdialog.selectlocation(text);
	};

	@Override
	public void onClick(View v) {
		// Only the back image is handled here; it passes no view to back.
		switch (v.getId()) {
		case R.id.image_id:
			back(null);
			break;
		default:
			break;
		}
	}
}
