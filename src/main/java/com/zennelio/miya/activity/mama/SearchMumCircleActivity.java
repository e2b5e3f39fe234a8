/*
 * Search screen for the mama circle feed. search debounces taps, shows a progress dialog, disables
 * the button and calls getdata. getdata posts miyaid, the keyword and optional groupids. disposed
 * parses the reply and either opens SearchMumCircleResultActivity with the first page or shows a
 * toast. Every outcome cancels the dialog and re-enables the button; tapping the transparent area
 * closes the screen.
 */
package com.zennelio.miya.activity.mama;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 搜索妈妈圈动态: 输入关键字, 搜到的第一页交给搜索结果页
 */
public class SearchMumCircleActivity extends Activity {
	@ViewInject(R.id.search_keyword)
	EditText search_keyword;
	@ViewInject(R.id.parent_layout)
	private LinearLayout mParentlayout;
	@ViewInject(R.id.bt_search)
	Button mSearchButton;
	String miyaid;
	String groupids;
	boolean isDeleteDiary;
	/**
	 * Time of the last accepted tap, used for the one-second debounce.
	 */
	private long currentTime = 0;// 连击时间
	public Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchgroup_activity);
		ViewUtils.inject(this);
		// The dialog is created once and reused for every search.
		dialog = DialogHelper.showCancelableDialog(getApplicationContext(), this, true);
		search_keyword.requestFocus();
		search_keyword.setHint("输入要搜索的动态");
		// Sets the background to 50 out of 255 opacity.
		mParentlayout.getBackground().setAlpha(50);
		miyaid = getIntent().getStringExtra("miyaid");
		groupids = getIntent().getStringExtra("groupids");
		isDeleteDiary = getIntent().getBooleanExtra("isDeleteDiary", false);
	}

	@OnClick(R.id.bt_search)
	private void search(View v) {
		// Example: the first tap is accepted since currentTime starts at 0; a tap 500 ms later is
		// ignored; one 1200 ms after the first is accepted. An empty-keyword tap also restarts the
		// window, because currentTime is set before the empty check.
		if (System.currentTimeMillis() - currentTime > 1000) {
			currentTime = System.currentTimeMillis();
			if (!TextUtils.isEmpty(search_keyword.getText().toString())) {
				try {
					// A failure to show the dialog is only logged, and the search still goes
					// ahead.
					if (!dialog.isShowing()) {
						dialog.show();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// The button stays unclickable until processResult or processFailed re-enables it.
				mSearchButton.setClickable(false);
				getdata();
			} else {
				Toast.makeText(getApplicationContext(), "输入不能为空", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@OnClick(R.id.transparent_layout)
	private void onContentClick(View v) {
		finish();
	}

	final void cancleDialog() {
		try {
			if (dialog.isShowing()) {
				dialog.cancel();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 群里的妈妈圈按群搜索, 否则搜索全部
	 */
	private void getdata() {
		String url;
		// Only a null groupids selects list1; any value, even an empty string, selects group1 and
		// is sent as a parameter.
		if (groupids == null) {
			url = ServerConfig.BASE_URL + "front/diary/list1.htm";
		} else {
			url = ServerConfig.BASE_URL + "front/diary/group1.htm";
		}
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(this, false) {
			@Override
			protected boolean processResult(String result) throws Exception {
				cancleDialog();
				return disposed(result);
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaid);
				if (groupids != null) {
					params.put("groupids", groupids);
				}
				// The keyword is read from the field when the parameters are built.
				params.put("keyword", search_keyword.getText().toString());
			}

			@Override
			protected void processFailed(boolean isNoNet) {
				mSearchButton.setClickable(true);
				cancleDialog();
				// A toast appears only when there is no network; other failures are silent.
				if (isNoNet) {
					toastNoNet();
				}
			}
		}, false);
	}

	final boolean disposed(String dataStr) {
		mSearchButton.setClickable(true);
		try {
			List<MamaQuanDetail> circleList = JsonMapper.listFromJson(dataStr, MamaQuanDetail.class);
			if (circleList != null && circleList.size() > 0) {
				Intent intent = new Intent(this, SearchMumCircleResultActivity.class);
				// The results are copied into an ArrayList so the extra always carries that list
				// type, whatever listFromJson returns.
				intent.putExtra("circleList", new ArrayList<MamaQuanDetail>(circleList));
				intent.putExtra("keyword", search_keyword.getText().toString());
				intent.putExtra("isDeleteDiary", isDeleteDiary);
				intent.putExtra("targetClassName", SearchMumCircleActivity.class.getName());
				TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			} else {
				Toast.makeText(getApplicationContext(), "未搜索到相关动态", Toast.LENGTH_SHORT).show();
			}
			// An empty result still returns true; false comes only when parsing throws.
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		ViewInjector.uninject(this);
		super.onDestroy();
	}
}
