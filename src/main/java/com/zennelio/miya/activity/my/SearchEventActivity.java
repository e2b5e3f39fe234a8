/*
 * Search entry screen that takes a keyword and opens the result screen for it. onCreate sets the
 * layout and injects the annotated views, then initView builds the progress dialog before initDate
 * reads the logged-in user and the MiyaEvent passed in under "miyaEvent". A search click forwards
 * that same event, the keyword and this class name to SearchEventResultActivity with request code
 * 101. The dialog is shown just before the launch, and the overridden startActivityForResult
 * cancels it right after the launch call returns.
 */
package com.zennelio.miya.activity.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.MiyaEvent;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

/**
 * 搜索页面
 */
public class SearchEventActivity extends Activity {
	private Config config;
	@ViewInject(R.id.bt_search)
	private Button mSearchButton;
	@ViewInject(R.id.search_keyword)
	EditText search_keyword;
	@ViewInject(R.id.checkbox)
	private CheckBox checkBox;
	@ViewInject(R.id.parent_layout)
	private LinearLayout mParentlayout;
	@ViewInject(R.id.no_group)
	TextView no_group;
	@ViewInject(R.id.location_t)
	TextView location_t;
	private ApplicationUtil applicationUtil = null;
	/**
	 * 判断是否重复点击
	 */
	private long currentTime = 0;
	public Dialog dialog;// 进度对话框
	public UserDBManager userDBManager;
	public Users users;
	private String miyaid;
	private String eventtype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchgroup_activity);
		ViewUtils.inject(this);
		initView();
		initDate();
	}

	public void initView() {
		dialog = DialogHelper.showCancelableDialog(
				getApplicationContext(), this, true);
		search_keyword.requestFocus();
		// Background alpha runs from 0 to 255, so 50 leaves the background about one fifth opaque.
		mParentlayout.getBackground().setAlpha(50);
		search_keyword.setHint("输入要搜索的日刊");
	}

	public void initDate() {
		applicationUtil = (ApplicationUtil) getApplication();
		config = applicationUtil.getConfig();
		miyaid = config.getUsername();
		String dbName = ((ApplicationUtil) getApplication()).getUserDbName();
		userDBManager = ((ApplicationUtil) getApplication()).getDbManager(
				UserDBManager.class, dbName);
		MiyaEvent miyaEventss = (MiyaEvent) getIntent().getSerializableExtra(
				"miyaEvent");
		eventtype = miyaEventss.type;
		// miyaid was first taken from the config and is overwritten here with the id of the user
		// stored in the local database, so the database value wins.
		users = userDBManager.getUser();
		miyaid = users.getMiyaid();
	}

	@OnClick(value = { R.id.bt_search })
	private void search(View v) {

		// Clicks less than 1000 ms apart are dropped: a click at t passes, one at t+600 is
		// ignored, one at t+1200 passes. The timestamp is updated before the keyword check, so
		// even a click with an empty keyword blocks the next second.
		if ((System.currentTimeMillis() - currentTime) > 1000) {
			currentTime = System.currentTimeMillis();
			if (!TextUtils.isEmpty(search_keyword.getText().toString())) {
				// Showing the dialog is wrapped in try/catch so that a failure to show it does not
				// stop the search from starting.
				try {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(this,
						SearchEventResultActivity.class);
				// The event is reread from this screen's own intent, so the result screen gets the
				// same event type this screen was opened with.
				intent.putExtra("miyaEvent",
						(MiyaEvent) getIntent().getSerializableExtra(
								"miyaEvent"));
				intent.putExtra("keyword", search_keyword.getText().toString());
				intent.putExtra("targetClassName", SearchEventActivity.class
						.getName());
				TransitionAnim.setAnim(R.anim.push_right_in,
						R.anim.push_left_out);
				startActivityForResult(intent, 101);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			} else {
				Toast.makeText(getApplicationContext(), "输入不能为空",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@OnClick(value = { R.id.LinearLayout_container })
	private void onContentClick(View v) {
		// Tapping the container view closes the screen without searching.
		finish();
	}

	private void cancleDialog() {
		try {
			if (dialog.isShowing()) {
				dialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// The dialog is cancelled only once the launch call has returned, so it covers the gap
		// between the click and the start; every startActivityForResult call from this screen gets
		// this.
		super.startActivityForResult(intent, requestCode);
		cancleDialog();
	};

	@Override
	protected void onDestroy() {
		ViewInjector.uninject(this);
		super.onDestroy();
	}

}
