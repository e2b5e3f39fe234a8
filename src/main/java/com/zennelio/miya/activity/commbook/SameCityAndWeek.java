/*
 * Shows a paged list of users fetched from a server address passed in the launching Intent, under
 * a title that also comes from the Intent. onCreate binds the views, builds the adapter and list
 * listeners, then requests page 1. Each later page is requested by the list's load-more callback
 * using the shared index, which disposed advances only after a page returns users. Follow and
 * unfollow replies arrive on handler, because UserApi is created with it, and they update the row
 * the adapter has marked as selected.
 */
package com.zennelio.miya.activity.commbook;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.my.Discover_MyHome;
import com.zennelio.miya.adapter.SelectUserAdapter2;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.api.UserApi;
import com.zennelio.miya.bean.SelectUsers;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.Map;

/**
 * 用户列表，按页从网络加载，标题和地址由启动的Intent传入
 */
public class SameCityAndWeek extends CommonActivity implements View.OnClickListener {

	/** 返回按钮 **/
	private ImageView iv_im_samebirth;
	private RefreshListView lv_samebirth;
	private TextView tv_titlename;
	/**
	 * Base address from the "url" extra; getdata appends the page number and ".htm" to it.
	 */
	private String internetUrl;
	ArrayList<SelectUsers> findAllUsers;
	SelectUserAdapter2 selectadapter;
	/**
	 * Next page to request, starting at 1; only disposed increments it, and only after a page that
	 * returned at least one user.
	 */
	int index = 1;
	UserApi mMyHomeServrce;
	private Dialog dialog;
	/**
	 * Current user's name from the app config, sent as the miyaid parameter and built into the
	 * request key.
	 */
	String miyaid;
	private TextView tv_no_friend;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.same_birth_baby);
		initView();
		initDate();
		getdata(false, index);
	}

	/**
	 * 判断是加好友还是删除好友
	 */
	String focusUser, delFocusUser;
	/**
	 * Replies from mMyHomeServrce land here. A reply of "1" flips the friend flag of whichever row
	 * the adapter holds in selectedIndex when the reply arrives. Any other reply only shows a
	 * slow-network toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 关注用户消息
			case 10081:
				focusUser = (String) msg.obj;
				if ("1".equals(focusUser)) {
					findAllUsers.get(selectadapter.selectedIndex).setFriend(true);
					selectadapter.notifyDataSetChanged();
					// On success the application flag is set and a friends_refresh broadcast goes
					// out to any registered receiver.
					getMyApplication().initialized = true;
					sendBroadcast(new Intent("friends_refresh"));
				} else {
					Toast.makeText(getApplicationContext(),
							"网络访问较慢", Toast.LENGTH_SHORT).show();
				}
				break;
			// 取消关注消息
			case 10082:
				delFocusUser = (String) msg.obj;
				if ("1".equals(delFocusUser)) {
					findAllUsers.get(selectadapter.selectedIndex).setFriend(false);
					selectadapter.notifyDataSetChanged();
					getMyApplication().initialized = true;
					sendBroadcast(new Intent("friends_refresh"));
				} else {
					Toast.makeText(getApplicationContext(),
							"网络访问较慢", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}

	};
	/**
	 * 绑定视图
	 */
	private void initView() {
		// The loading dialog is created once here and reused by every page request: getdata shows
		// it and the callbacks cancel it.
		dialog=DialogHelper.showCancelableDialog(getApplicationContext(), this,true);
		lv_samebirth = (RefreshListView) findViewById(R.id.lv_samebirth);
		tv_no_friend = (TextView) findViewById(R.id.tv_no_friend);
		iv_im_samebirth = (ImageView) findViewById(R.id.iv_im_samebirth);
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);

		iv_im_samebirth.setOnClickListener(this);
	}

	private void initDate() {
		mMyHomeServrce = new UserApi(this, handler);
		findAllUsers = new ArrayList<SelectUsers>();
		// The adapter wraps findAllUsers itself, so disposed makes new pages appear by appending
		// to that list and calling notifyDataSetChanged.
		selectadapter = new SelectUserAdapter2(this, findAllUsers, lv_samebirth,
				mMyHomeServrce);
		lv_samebirth.setAdapter(selectadapter);
		miyaid = ((ApplicationUtil) getApplication()).getConfig().getUsername();
		String titlename = getIntent().getStringExtra("titlename");
		tv_titlename.setText(titlename);
		internetUrl = getIntent().getStringExtra("url");

		initOnlickListener();
	}

	private void initOnlickListener() {

		// ListView的短按监听
		lv_samebirth.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The pull tip is the list's first row; a position past the data, such as a footer
				// row, is ignored.
				position -= lv_samebirth.getHeaderViewsCount();
				// Only rows with a non-empty miyaid open that user's profile, with this class's
				// name passed as targetClassName.
				if (position < findAllUsers.size()) {
					final SelectUsers friend=findAllUsers.get(position);
					String userId = friend.getMiyaid();
					if (userId != null && !"".equals(userId)) {
						Intent it = new Intent(SameCityAndWeek.this,
								Discover_MyHome.class);
						it.putExtra("targetClassName", SameCityAndWeek.class.getName());
						it.putExtra("miyaId", userId);
						it.putExtra("flag","other");
						startActivity(it);
					}
				}
			}
		});

		// ListView的刷新监听
		lv_samebirth.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefreshing() {
				// Pull-to-refresh only closes the refresh header; it requests nothing, so rows
				// already loaded stay as they are.
				lv_samebirth.onRefreshFinish();
			}

			@Override
			public void onLoadMore() {
				// Passes the field index, so this asks for the page after the last one that
				// returned users; a failed or empty page is asked for again next time.
				getdata(false,index);
			}
		});
	}
	
	
	
	

	
	/**
	 * 加载网络数据
	 */
	final void getdata(boolean refresh,int index) {
		// The parameter shadows the field; for index 3 the address is internetUrl followed by
		// "3.htm".
		final String url = internetUrl + index + ".htm";
		// Dialog calls are wrapped so that an exception there is printed instead of stopping the
		// request.
		try {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The key combines the user name and the full page address, so different users or pages
		// never share a key.
		String cacheKey=miyaid+"_"+url+"adf";
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(SameCityAndWeek.this,cacheKey) {
			
			@Override
			protected void processFailed(boolean isCache) {
				toastNoNet();
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				lv_samebirth.onRefreshFinish();
			}
			
			@Override
			protected boolean processResult(String text) throws Exception {
				disposed(text);
				return true;
			}
			
			@Override
			protected void initParams(Map<String, Object> map) {
				map.put("miyaid", miyaid);
				Log.i("同孕周--加好友-->", url+map.toString());
			}
		},refresh);
		
	}
	
	/**
	 * 数据处理
	 */
	final void disposed(String text) {
		try {
			if (dialog.isShowing()) {
				dialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If parsing throws, list stays empty and the exception is printed. A null or empty result
		// leaves the rows and index unchanged, but onRefreshFinish is still called.
		ArrayList<SelectUsers> list=new ArrayList<SelectUsers>();
		try {
			list = (ArrayList<SelectUsers>) JsonMapper.listFromJson(text,
					SelectUsers.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (list != null && list.size() > 0) {
			findAllUsers.addAll(list);
			if (findAllUsers.size()==0) {
				lv_samebirth.setVisibility(View.GONE);
				tv_no_friend.setVisibility(View.VISIBLE);
			}else {
				lv_samebirth.setVisibility(View.VISIBLE);
				tv_no_friend.setVisibility(View.GONE);
				// For example, after page 1 returns users, index becomes 2 and the next load-more
				// asks for page 2.
				index++;
			}
			selectadapter.notifyDataSetChanged();
		}
		lv_samebirth.onRefreshFinish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_im_samebirth:
			finish();
			// Closes with the push-left-in and push-right-out animation pair.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}
}
