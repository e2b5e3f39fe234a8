/*
 * Builds the view for the title page: the current level, the total 米粒 count, the amount needed for
 * the next level and the shortfall. The constructor inflates the layout and shows a loading
 * dialog, then requests the level info from the server. The response callback fills in the
 * TextViews and cancels the dialog. That order matters because the callback uses the views and the
 * dialog that initView sets up. At level 10 the next-level rows and their divider lines are
 * hidden.
 */
package com.zennelio.miya.activity.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Level;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.ServerConfig;

import java.util.Map;

import org.json.JSONObject;

/**
 * 我的头衔
 */
public class MyTitleView {
	private Context mContext;
	Activity mActivity;
	String miyaid;
	private View mMyTitleView;//我的头衔布局，包含等级，米粒总数，距离下一等级或保级情况
	TextView mGrade = null;
	TextView mMibiCount = null;//米粒总数
	TextView mNextGold = null;
	TextView mNextGoldPoor = null;
	LinearLayout mNextGoldLayout = null;
	LinearLayout mNextGoldPoorLayout = null;
	View mNextLine = null;
	View mNextPoorLine = null;
	Dialog dialog;
	/**
	 * Constructing this object starts a network request and shows a dialog at once, so it should
	 * be created only when the page is really needed.
	 */
	public MyTitleView(Context c, Activity activity, String userName) {
		this.mContext = c;
		this.mActivity = activity;
		miyaid=userName;
		initView();
		getLevelInfo();
	}

	public View getView() {
		return mMyTitleView;
	}

	private void initView() {
		// Inflated with no parent; the ViewPager adapter attaches it through getView.
		mMyTitleView = LayoutInflater.from(mContext).inflate(R.layout.my_title_view, null);
		mGrade = (TextView) mMyTitleView.findViewById(R.id.grade);
		mMibiCount = (TextView) mMyTitleView.findViewById(R.id.mibi_count);
		mNextGold = (TextView) mMyTitleView.findViewById(R.id.next_gold);
		mNextGoldPoor = (TextView) mMyTitleView.findViewById(R.id.next_gold_poor);
		mNextGoldLayout = (LinearLayout) mMyTitleView.findViewById(R.id.next_gold_layout);
		mNextGoldPoorLayout = (LinearLayout) mMyTitleView.findViewById(R.id.next_gold_poor_layout);
		mNextLine= mMyTitleView.findViewById(R.id.next_line);
		mNextPoorLine=mMyTitleView.findViewById(R.id.next_poor_line);
		// The dialog is shown here and cancelled in processResult or processFailed.
		dialog = DialogHelper.showTextDialog(mContext, mActivity, ""); // 加载dialog框
		// Errors from showing the dialog are only printed, so the request still goes ahead if the
		// dialog cannot appear.
		try {
			if (!dialog.isShowing()) {
				dialog.show(); // 显示dialog框
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 获取等级信息：等级、米粒总数、nextGold、nextGoldPoor
	 */
	private void getLevelInfo() {
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/user/level/info.htm",
			new HttpUtil.RequestCallback(mActivity, false) {		
				@Override
				protected void processFailed(boolean showToast) {
					// On failure the dialog is closed first, and a toast is shown only when
					// showToast is true.
					try {
						if(dialog.isShowing()){
							dialog.cancel();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(showToast){
						super.toastNoNet();
					}
				}
				@Override
				protected boolean processResult(String content) throws Exception {
					// The response body is parsed as a JSON object and mapped onto Level; a parse
					// error is thrown out of processResult before the dialog is cancelled.
					JSONObject ret = new JSONObject(content);
					Level lv = JsonMapper.fromJsonObject(ret,Level.class);
					// Level 10 hides the next-level and shortfall rows and their divider lines,
					// but the lines below still write text into the hidden views.
					if(lv.level==10){
						mNextGoldLayout.setVisibility(View.GONE);
						mNextGoldPoorLayout.setVisibility(View.GONE);
						mNextLine.setVisibility(View.GONE);
						mNextPoorLine.setVisibility(View.GONE);
					}
					// The numeric fields are shown through String.valueOf, so a level of 3 appears
					// as "3".
					mGrade.setText(String.valueOf(lv.level));
					mMibiCount.setText(String.valueOf(lv.sumGold));
					mNextGold.setText(String.valueOf(lv.nextGold));
					mNextGoldPoor.setText(String.valueOf(lv.nextGoldPoor));
					try {
						if(dialog.isShowing()){
							dialog.cancel();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}

				@Override
				protected void initParams(Map<String, Object> params) {
					// If no user name was passed in, it is read from the application config and
					// stored back into miyaid, so later requests reuse it.
					if (!TextUtils.isEmpty(miyaid)) {
						params.put("miyaid", miyaid);
					} else {
						Config config = ((ApplicationUtil) mActivity.getApplication()).getConfig();
						miyaid = config.getUsername();
						params.put("miyaid", miyaid);
					}
				}
			}, true);
	}

}
