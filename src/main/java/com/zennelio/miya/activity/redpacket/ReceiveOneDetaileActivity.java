/*
 * Shows the details of a one-to-one red packet: who sent it, its message and amount, and, once
 * claimed, who received it. The intent supplies whether the viewer is the sender (myself), the
 * packet id, a status flag and the sender as a Users object. initView first sets the screen for
 * sender or non-sender from those extras alone. iniData then posts the packet and sender ids to
 * the detail endpoint, and setData overwrites texts and visibility from the parsed response.
 * Clicks first check connectivity, then go back, open the record list, or open the send screen
 * addressed to the sender.
 */
package com.zennelio.miya.activity.redpacket;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.bean.redpacketbean.OneToOneReceiveBean;
import com.zennelio.miya.bean.redpacketbean.OneToOneReceiveBean.Result;
import com.zennelio.miya.bean.redpacketbean.OneToOneReceiveBean.Result.Records;
import com.zennelio.miya.bean.redpacketbean.OneToOneReceiveBean.Result.Red;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.NetworkUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class ReceiveOneDetaileActivity extends CommonActivity implements
		OnClickListener {

	final String TAG = "ReceiveOneDetaileActivity";
	ImageView back, userpic;
	TextView username, tv_dis, mi_count, read_more, sen_redpaper;
	RelativeLayout receivelayout;

	Users user;
	
	ApplicationUtil applicationUtil;
	ImageLoader imageLoader;
	//领取人的信息
	TextView receive_time,receive_name,receive_micount;
	ImageView receiveruserpic;
	//红包id
	String redid;
	//是否是自己
	boolean myself;
	//红包状态
	int status;
	Dialog mDialog;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_one_detaile);
		// The same dialog is shown by iniData and dismissed in both request callbacks, on success
		// and on failure.
		mDialog =  DialogHelper.showCancelableDialog(getApplicationContext(), this, true);
		applicationUtil = (ApplicationUtil) getApplication();
		imageLoader = applicationUtil.getImageLoader();
		
		myself = getIntent().getBooleanExtra("myself", false);
		redid = getIntent().getStringExtra("redid");
		status = getIntent().getIntExtra("status", 0);
		// May be null; initView then skips the name and picture, and getJsonParam falls back to an
		// empty parameter string.
		user = (Users) getIntent().getSerializableExtra("users");
		initView();
		iniData();
		setLisenler();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.image_back);
		TextView mBackTitle = (TextView) findViewById(R.id.back_textview_id);
		mBackTitle.setText("红包详情");
		username = (TextView) findViewById(R.id.username);
		userpic = (ImageView) findViewById(R.id.user_pic);
		tv_dis = (TextView) findViewById(R.id.tv_dis);
		mi_count = (TextView) findViewById(R.id.mi_count);
		read_more = (TextView) findViewById(R.id.read_more);
		sen_redpaper = (TextView) findViewById(R.id.sen_redpaper);
		receivelayout = (RelativeLayout) findViewById(R.id.receivelayout);
		receiveruserpic = (ImageView) findViewById(R.id.receiveruserpic);
		receive_time = (TextView) findViewById(R.id.receive_time);
		receive_micount = (TextView) findViewById(R.id.receive_micount);
		receive_name = (TextView) findViewById(R.id.receive_name);
		
		LinearLayout micount_layout = (LinearLayout) findViewById(R.id.micount_layout);
		
		if (user != null) {
			imageLoader.displayImage(user.getPic(), userpic,
					ImageLoaderUtils.buildUserPicOptions(false, true));

			if (!TextUtils.isEmpty(user.getNickname())) {
				username.setText(user.getNickname() + "的红包");
			}
		}
		// These states are only a starting point, since setData later replaces the button text,
		// enabled state and receiver row from the server data. As sender the button becomes a
		// disabled gray caption; otherwise it is an enabled send button and the receiver row is
		// hidden.
		if (myself) {
			read_more.setVisibility(View.GONE);
			sen_redpaper.setText("1个红包,共计0米");
			sen_redpaper.setEnabled(false);
			sen_redpaper.setBackgroundColor(getResources().getColor(
					R.color.light_gray_bj));
			sen_redpaper.setGravity(Gravity.CENTER_VERTICAL);
			micount_layout.setVisibility(View.GONE);
		} else {
			read_more.setVisibility(View.VISIBLE);
			sen_redpaper.setText("发个红包");
			sen_redpaper.setEnabled(true);
			receivelayout.setVisibility(View.GONE);
			micount_layout.setVisibility(View.VISIBLE);
			sen_redpaper.setBackgroundColor(getResources().getColor(
					R.color.white));
			sen_redpaper.setGravity(Gravity.CENTER);
		}
	}

	/**
	 * 加载数据
	 */
	private void iniData() {
		// The dialog is shown only if it is not already visible, so a repeated call does not show
		// it twice.
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
		
		
		HttpUtil.loadRemote(ServerConfig.RED_URL + "front/one/giver/detail",
				new HttpUtil.RequestCallback(getApplication(), false) {

					@Override
					protected void processFailed(boolean flag) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						if (flag) {
							toastNoNet();
						}
					}

					@Override
					protected boolean processResult(String s) throws Exception {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						
						// Parse errors are caught and printed here, leaving the views as initView
						// set them.
						try {
							OneToOneReceiveBean oneToOneReceiveBean  = new Gson().fromJson(s, OneToOneReceiveBean.class);
							setData(oneToOneReceiveBean);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return false;
					}

					@Override
					protected void initParams(Map<String, Object> params) {
						// The body carries a single field, param, whose value is the JSON string
						// built by getJsonParam.
						params.put("param", getJsonParam());
					}
				}, false);
	}
	
	
	final void setData(OneToOneReceiveBean oneToOneReceiveBean){
		if (oneToOneReceiveBean!=null) {
			// Only status 0 fills the screen; any other status toasts result.reason when a result
			// is present.
			if (oneToOneReceiveBean.status == 0) {
			 
				Result result = oneToOneReceiveBean.result;
				if (result!=null) {
					Red red = result.red;
					ArrayList<Records> records = result.records;
					
					if (red !=null) {
						tv_dis.setText(red.content);
						mi_count.setText(""+red.micount);
						sen_redpaper.setEnabled(false);
						// status here is the intent extra, not the response status: 1 shows the
						// expired caption, any other value the waiting caption.
						if (status == 1){
							sen_redpaper.setText("1个红包,共计"+ red.micount+ "米,该红包已过期");
						}else {
						sen_redpaper.setText("红包金额"+red.micount + "米,等待对方领取");
						}
					}
					// A claim record overrides the captions set from red just above. Example: as
					// sender, with red.micount 5 and one record of 5, the caption first reads as
					// waiting for 5, then becomes a total of 5 with the receiver row shown. Only
					// the first record is used, and an empty or missing list hides the receiver
					// row.
					if (records!=null&& records.size()>0) {
						
						
						Records record = records.get(0);
						if (record!=null ) {
							sen_redpaper.setGravity(Gravity.CENTER_VERTICAL);
								if (myself) {
									
									sen_redpaper.setText("1个红包,共计"+ record.micount+ "米");
									sen_redpaper.setGravity(Gravity.CENTER_VERTICAL);
									receivelayout.setVisibility(View.VISIBLE);
									sen_redpaper.setEnabled(false);
								} else {
									sen_redpaper.setText("发个红包");
									sen_redpaper.setEnabled(true);
									sen_redpaper.setGravity(Gravity.CENTER);
									receivelayout.setVisibility(View.GONE);
								}
								imageLoader.displayImage(record.pic, receiveruserpic, ImageLoaderUtils.buildUserPicOptions(false, true));
								receive_time.setText(record.tm);
								receive_micount.setText(record.micount+"米");
								receive_name.setText(record.nickname);
							
						}
					}else {
						receivelayout.setVisibility(View.GONE);
					}
					
				}
				
				
			}else {
				if (oneToOneReceiveBean!=null && oneToOneReceiveBean.result!=null) {
					super.toastText(oneToOneReceiveBean.result.reason);
				}
			}
		}
	}
	
	
	/** 获取json信息 */
	final String getJsonParam() {
		// Builds {miyaid, redid} from the sender and the packet id; any exception, including one
		// from a null user, is printed and the empty string is returned.
		String s = "";
		try {
			JSONObject obj = new JSONObject();
			obj.put("miyaid", user.getMiyaid());
			obj.put("redid", redid);
			s = obj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	private void setLisenler() {
		back.setOnClickListener(this);
		sen_redpaper.setOnClickListener(this);
		read_more.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The check runs before the switch, so while offline every click, back included, only
		// shows a no-network toast.
		if (!NetworkUtil.isNetworkConnected(this)) {
			super.toastText("当前无网络");
			return;
		}
		switch (v.getId()) {
		case R.id.image_back:

			back(null);
			break;

		case R.id.read_more:
			Intent intent2 = new Intent(ReceiveOneDetaileActivity.this,
					RedRecordActivity.class);
			intent2.putExtra("targetClassName", RedRecordActivity.class.getName());
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			startActivity(intent2);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;

		case R.id.sen_redpaper:

			Intent intent3 = new Intent(ReceiveOneDetaileActivity.this,
					SendOneRedPaperActivity.class);
			// The send screen is addressed to the sender of this packet, taken from the users
			// extra.
			intent3.putExtra("receiver", user.getMiyaid());
			intent3.putExtra("targetClassName", SendOneRedPaperActivity.class.getName());
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			startActivity(intent3);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
}
