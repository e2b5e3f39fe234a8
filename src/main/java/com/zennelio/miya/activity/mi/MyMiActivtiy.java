/*
 * Hosts a four-page ViewPager of mi views (task, exchange, detail, chat detail) with a row of tab
 * TextViews that follows the current page. onCreate reads the user's miyaid from config and
 * registers an "updateorderlist" receiver before it builds the page views, because each view is
 * constructed with that id. Tab clicks and page swipes both go through setTitleBack to recolour
 * the tabs. onActivityResult reacts to result codes -3 and -4 by launching the system camera or
 * the short-video recorder. It reacts to request 202 by forwarding the captured photo to
 * SendPhotoActivity, using fileName, which is kept across instance-state saves.
 */
package com.zennelio.miya.activity.mi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.mama.SendPhotoActivity;
import com.zennelio.miya.adapter.ViewPagerAdapter;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.pojo.ViewInjector;
import com.yixia.camera.ui.record.MediaRecorderActivity;

import java.io.File;
import java.util.ArrayList;

/***
 * 米粒主页面
 * 
 */
public class MyMiActivtiy extends CommonActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private Context mContext;
	private String miyaid;
	@ViewInject(R.id.mymi_viewpager)
	private ViewPager homeviewPager;
	private ViewPagerAdapter adapter;
	public ArrayList<View> viewlist;
	@ViewInject(R.id.mi_duihuan)
	private TextView miduihuan;
	@ViewInject(R.id.mi_task)
	private TextView mitask;
	@ViewInject(R.id.mi_task_detail)
	private TextView mi_task_detail;
	@ViewInject(R.id.mi_chat_detail)
	private TextView mi_chat_detail;
	/**
	 * Indexed by page position, so title[i] must correspond to viewlist entry i.
	 */
	private TextView title[];
	private MiTaskView mitaskView;
	private MiDetailView miDetailView;
	private ChatMiDetailView miChatDetailView;
	private MiDuihuanView miDuihuanView;
	private Config config;
	public MyBroadcastReceiver broadcastReceiver;
	ApplicationUtil applicationUtil;
	/**
	 * Lowered by the "mibi" extra each time an "updateorderlist" broadcast arrives.
	 */
	int mibinum;
	/**
	 * Name of the pending camera photo; set when the camera is launched and read back when request
	 * 202 returns.
	 */
	String fileName = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the photo name in case the activity was recreated while the camera was
			// open, so the 202 result can still locate the file.
			fileName = savedInstanceState.getString("fileName");
		}
		setContentView(R.layout.mymi_layout);

		mContext = getApplicationContext();
		applicationUtil = (ApplicationUtil) getApplication();
		ViewUtils.inject(this);
		// Must run before getViewlist, since it sets the miyaid that every page view receives.
		initeData();
		getViewlist();

		// 加载标签
		title = new TextView[4];
		title[0] = mitask;
		title[2] = mi_task_detail;
		title[1] = miduihuan;
		title[3] = mi_chat_detail;

		setOnClickListener();
		adapter = new ViewPagerAdapter(viewlist);
		homeviewPager.setAdapter(adapter);

		// 通过Intent传过来的数据判断跳哪一页
		int type = getIntent().getIntExtra("type", 0);
		if (1 == type) {
			setTitleBack(1);
			homeviewPager.setCurrentItem(2);
		} else
			setTitleBack(0);
	}

	@Override
	protected void onResume() {
		mitaskView.getdata();// 进入页面立刻刷新任务详情个全部米
		miDetailView.getdata(false, null, null);
		super.onResume();
	}

	public void getViewlist() {
		viewlist = new ArrayList<View>();
		mitaskView = new MiTaskView(mContext, this, miyaid);
		miDetailView = new MiDetailView(mContext, this, miyaid);
		miChatDetailView = new ChatMiDetailView(mContext, this, miyaid);
		miDuihuanView = new MiDuihuanView(mContext, this, miyaid);
		// Insertion order fixes the page positions that the title array and the setCurrentItem
		// calls rely on.
		viewlist.add(mitaskView.getView());
		viewlist.add(miDuihuanView.getView());
		viewlist.add(miDetailView.getView());
		viewlist.add(miChatDetailView.getView());
	}

	/** * 初始化数据 */
	public void initeData() {
		config = getMyApplication().getConfig();
		miyaid = config.getUsername();
		broadcastReceiver = new MyBroadcastReceiver();
		registerBoradcastReceiver();
	}

	@OnClick(R.id.mi_back)
	/** 左上角的backbutton */
	private void back1(View v) {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	/** viewpager点击设置监听 */
	private void setOnClickListener() {
		for (int i = 0; i < title.length; i++) {
			title[i].setOnClickListener(this);
		}
		homeviewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	/** 这个方法是当打开或是滑动viewpager的时候需要处理的操作 */
	public void onPageSelected(int point) {
		// Every pass applies the same position, so the tabs end up highlighting just the selected
		// page.
		for (int i = 0; i < viewlist.size(); i++) {
			setTitleBack(point);
		}
	}

	@Override
	public void onClick(View v) {
		// 遍历tv，设置点击事件
		int menu_view = viewlist.size();
		// The bound is the page count, 4, which equals title.length; a click on tab i highlights
		// it and moves to page i.
		for (int i = 0; i < menu_view; i++)
			if (title[i] != null && title[i] == v) {
				setTitleBack(i);
				homeviewPager.setCurrentItem(i);
				break;
			}
	}

	/** 设置背景我和字体颜色 */
	public void setTitleBack(int position) {
		for (int i = 0; i < title.length; i++) {
			if (title[i] != null) {
				// The selected tab gets white text on pink (0xffff548e); every other non-null tab
				// gets dark grey text on white.
				if (position == i) {
					title[i].setTextColor(Color.WHITE);
					title[i].setBackgroundColor(0xffff548e);
				} else {
					title[i].setTextColor(0xff3c3c3c);
					title[i].setBackgroundColor(Color.WHITE);
				}
			}
		}
	}

	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("updateorderlist".equals(intent.getAction())) {
				int mibi = intent.getIntExtra("mibi", -1);
				// For example, mibinum 100 and mibi 20 give 80; a missing extra yields -1, so the
				// count rises by one.
				mibinum = mibinum - mibi;
			}
		}
	}

	/**
	 * 注册广播接收者
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("updateorderlist");
		registerReceiver(broadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		// 取消绑定View
		ViewInjector.uninject(this);
		// Releases the receiver held by the exchange view as well as this activity's own receiver.
		unregisterReceiver(miDuihuanView.broadcastReceiver);
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("fileName", fileName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 202 is the camera launch made in the -3 branch below; the photo path is rebuilt
		// from the saved fileName and passed on as "path".
		switch (requestCode) {
		case 202:
			Intent intent = new Intent(MyMiActivtiy.this, SendPhotoActivity.class);
			File file = new File(applicationUtil.getFileManager().getImageDir(), fileName);
			if (file.getTotalSpace() > 0) {
				intent.putExtra("path", file.getPath());
				startActivity(intent);
			}
			break;
		}

		// 录制完成类型录制视频还是照片
		switch (resultCode) {
		case -3:// 打开系统照相机
			// 调用系统照相机,拍完照把图片传给下一个Activity
			// 判断内存卡是否可用，可用的话就进行存储
			File sdcardDir = Environment.getExternalStorageDirectory();
			if (sdcardDir != null && sdcardDir.exists() && sdcardDir.canWrite()) {
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				ApplicationUtil appUtil = (ApplicationUtil) getApplication();
				// A name taken from the current millisecond time keeps successive captures from
				// overwriting each other.
				fileName = System.currentTimeMillis() + ".jpeg";
				Uri uri = Uri.fromFile(new File(appUtil.getFileManager().getImageDir(), fileName));
				i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				try {
					// Launching throws when no app can handle the capture intent, and the toast is
					// shown instead.
					startActivityForResult(i, 202);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "无相机程序或相机被其它程序占用", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "SD卡不存在", Toast.LENGTH_SHORT).show();
			}
			break;
		case -4:// 录制小视频
			Intent mintent = new Intent(MyMiActivtiy.this, MediaRecorderActivity.class);
			mintent.putExtra("startflag", "post");
			mintent.putExtra("miyaid", miyaid);
			// The recording time limit comes from the "isfirst" preferences and defaults to "10"
			// when unset.
			mintent.putExtra("time", mContext.getSharedPreferences("isfirst", MODE_PRIVATE).getString("time", "10"));
			startActivityForResult(mintent, 101);
			break;
		}

	}

}
