/*
 * Screen that shows one red packet and the records of who claimed it. onCreate calls initWedget,
 * iniData and setlisener in that order, because iniData needs the dialog, list and header views
 * that initWedget creates. getDetails sends every request: iniData calls it with cursor 0 for the
 * first page, and PullUpRefreshListener calls it for later pages. DetailCallback writes each
 * result back into this activity's package-private fields.
 */
package com.zennelio.miya.activity.redpacket;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.adapter.ReceiveRecordAdapter;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.redpacketbean.OneToOneReceiveBean;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.ArrayList;

public class RedPaperDetaileActivity extends CommonActivity implements OnClickListener {
	final String TAG = "RedPaperDetaileActivity";
	ImageView user_pic;
	TextView username;
	ImageView back;
	TextView tv_dis;
	TextView mi_count;
	LinearLayout show_mi_layout;
	TextView red_msg;
	TextView read_more;
	ListView mlistView;
	public Dialog mDialog;
	ImageLoader imageLoader = null;
	ReceiveRecordAdapter madapter = null;
	PullToRefreshListView mPullToRefreshListView;
	/**
	 * Shared with madapter and appended to by DetailCallback, so each loaded page stays in the
	 * list.
	 */
	ArrayList<OneToOneReceiveBean.Result.Records> recordsArrayList;
	/**
	 * Icon shown to the right of the username for types other than 0. Its bounds are set in
	 * initWedget because setCompoundDrawables draws nothing without bounds.
	 */
	Drawable drawable;
	/**
	 * Read from the intent extra "status" (default 0). A value of 2 makes the summary say the
	 * packet has expired when not all packets were taken.
	 */
	int status=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_red_paper_detaile);

		initWedget();
		iniData();
		setlisener();
	}

	private void initWedget() {
		// Only created here; iniData shows it, and DetailCallback cancels it.
		mDialog = DialogHelper.showCancelableDialog(getApplicationContext(),
				this, false);
		View headerView = View
				.inflate(this, R.layout.redpaper_detaile_header,null);
		back = (ImageView) findViewById(R.id.image_back);

		mPullToRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.mama_d_list);
		// Only pulling from the end triggers a refresh, and that refresh loads the next page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mlistView = (ListView) mPullToRefreshListView.getRefreshableView();
		mlistView.setDividerHeight(0);
		mlistView.setDivider(null);
		// The header holds the sender's picture, name, message and summary. It is added before
		// iniData calls setAdapter.
		mlistView.addHeaderView(headerView);
		
	    drawable= getResources().getDrawable(R.drawable.icon_ping);
		// Bounds are set to the drawable's minimum size so it can be passed to
		// setCompoundDrawables.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());// 设置边界
		
		
		user_pic = (ImageView) headerView.findViewById(R.id.user_pic);
		username = (TextView) headerView.findViewById(R.id.username);
		tv_dis = (TextView) headerView.findViewById(R.id.tv_dis);
		red_msg = (TextView) headerView.findViewById(R.id.red_msg);
		mi_count=(TextView) headerView.findViewById(R.id.mi_count);
		show_mi_layout= (LinearLayout) headerView.findViewById(R.id.micount_layout);
		read_more = (TextView) findViewById(R.id.read_more);
	}

	private void iniData() {
		
		try {
			if (!mDialog.isShowing()) {
				mDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		imageLoader = getMyApplication().getImageLoader();
		// When redid is missing or empty, no request is sent, but the pull listener is still
		// installed with that id.
		final String redid = this.getIntent().getStringExtra("redid");
		status=getIntent().getIntExtra("status", 0);
		recordsArrayList = new ArrayList<OneToOneReceiveBean.Result.Records>();
		madapter = new ReceiveRecordAdapter(getApplicationContext(),
				recordsArrayList, imageLoader);
		mlistView.setAdapter(madapter);
		if (!TextUtils.isEmpty(redid)) {
			// The first page uses the current user's username as miyaid and cursor 0, so no
			// lasttime is sent.
			getDetails(redid, getMyApplication().getConfig().getUsername(), 0);
		}
		mPullToRefreshListView
				.setOnRefreshListener(new PullUpRefreshListener(this,redid));

	}

	final void getDetails(String redid, String miyaid, long lastTime) {
		String url = ServerConfig.RED_URL + "front/many/record/list";
		HttpUtil.loadRemote(url, new DetailCallback(this,this,false,miyaid,redid,lastTime), true);
	}

	private void setlisener() {
		back.setOnClickListener(this);
		read_more.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			back(null);
			break;
		case R.id.read_more:
			// Opens RedRecordActivity and passes its own class name as targetClassName. The slide
			// animation is set both through TransitionAnim and overridePendingTransition.
			Intent mintent = new Intent(this, RedRecordActivity.class);
			mintent.putExtra("targetClassName", RedRecordActivity.class.getName());
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			startActivity(mintent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

		default:
			break;
		}
	}

}
