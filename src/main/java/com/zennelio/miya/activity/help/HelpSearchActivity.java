/*
 * A search overlay for help questions: the user types a keyword and the search button opens
 * HelpSearchResultActivity with that keyword under request code 101, while a tap on the background
 * closes the overlay. A cancelable dialog is shown just before the launch and is dismissed by the
 * overridden startActivityForResult as soon as the launch call returns. Searches are throttled to
 * one per second and an empty keyword only shows a toast.
 */
package com.zennelio.miya.activity.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

public class HelpSearchActivity extends Activity {
	@ViewInject(R.id.parent_layout)
	private LinearLayout mParentlayout;
	@ViewInject(R.id.no_group)
	private TextView no_group;
	@ViewInject(R.id.search_keyword)
	private EditText search_keyword;
	@ViewInject(R.id.bt_search)
	private Button mSearchButton;
	private Dialog dialog;
	private ApplicationUtil applicationUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchgroup_activity);
		ViewUtils.inject(this);
		initView();
		initDate();
	}

	/**
	 * Time of the last accepted search click; 0 lets the first click through.
	 */
	private long currentTime = 0;

	public void initView() {
		// The dialog is built once here and only shown or cancelled later.
		dialog = DialogHelper.showCancelableDialog(getApplicationContext(),
				this, true);
		search_keyword.requestFocus();
		// Alpha 50 out of 255 leaves the background mostly transparent.
		mParentlayout.getBackground().setAlpha(50);
		search_keyword.setHint("输入要搜索的问题");
	}

	public void initDate() {
		// 应用程序全局应用类
		applicationUtil = (ApplicationUtil) getApplication();
	}
	@OnClick(R.id.bt_search)
	private void search(View v){
		long current_time = System.currentTimeMillis();
		long untils = Long.valueOf(current_time) - Long.valueOf(currentTime);
		// Clicks within one second of the last accepted one are dropped without feedback.
		if (untils > 1 * 1000) {
			currentTime = System.currentTimeMillis();
			if (!TextUtils.isEmpty(search_keyword.getText().toString())) {
				// 起动新的Activity
				try {
					// Show and cancel are wrapped because a dialog call can throw if the window is
					// no longer valid; such errors are only logged.
					if (!dialog.isShowing()) {
						dialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				Intent intent = new Intent(HelpSearchActivity.this,
						HelpSearchResultActivity.class);
				intent.putExtra("keyword", search_keyword.getText().toString());
				intent.putExtra("targetClassName",
						HelpSearchActivity.class.getName());
				TransitionAnim.setAnim(R.anim.push_right_in,
						R.anim.push_left_out);
				// Request code 101 marks this launch; the result is delivered to onActivityResult.
				startActivityForResult(intent, 101);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			} else {
				Toast.makeText(getApplicationContext(), "输入不能为空",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	@OnClick(R.id.parent_layout)
	private void onContentClick(View v) {
		// Any tap on the background layout closes the overlay.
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
		// The dialog is cancelled right after every launch that goes through here, not when the
		// result comes back.
		super.startActivityForResult(intent, requestCode);
		cancleDialog();
	}

	@Override
	protected void onDestroy() {
		ViewInjector.uninject(this);
		
		// 退出Activity时,收起键盘
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(search_keyword, InputMethodManager.HIDE_NOT_ALWAYS);
		imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS,
				InputMethodManager.HIDE_NOT_ALWAYS);
		super.onDestroy();
	}
}
