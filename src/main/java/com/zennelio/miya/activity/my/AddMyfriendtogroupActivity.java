/*
 * Lets the user check friends from their friend list and invite them into the group whose id
 * arrives in the "groupid" intent extra. onResume fetches the friend map while the list is empty.
 * showPhoneBook flattens that map into allListFriends, with one title row per key, and records
 * each title's row in selector. The letter strip built by getIndexView uses selector to jump the
 * list. Row taps toggle checkflag and the adapter's checkedIds; the confirm button sends those ids
 * through StatusApi, and handler closes the screen when the reply reports success.
 */
package com.zennelio.miya.activity.my;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennelio.miya.adapter.FriendsAdapter2;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.api.StatusApi;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AddMyfriendtogroupActivity extends CommonActivity implements View.OnClickListener{
	
	ListView fl_lv_listfriend;
	private RelativeLayout select_bottom;
	private Button re_selcet, select_ok;
	public ImageView iv_im_addfriend;
	/**
	 * Flat list shown by the adapter: a title row for each response key followed by that key's
	 * friends, refilled by showPhoneBook.
	 */
	private ArrayList<Friends> allListFriends; // 好友集合
	public Dialog dialog; // 加载框
	private StatusApi addGroupuserService;
	private HashMap<String, String> dataMap;
	String miyaid,groupid;
	LinearLayout ll_right_layout;
	TextView tv_show;
	/**
	 * Pixel height of one index entry, set once in onWindowFocusChanged from the strip's measured
	 * height divided by the 28 entries of indexStr.
	 */
	int height; // 字符索引的高度
	String[] indexStr = { "↑", "☆", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	/**
	 * Maps each response key to the row of its title in allListFriends; it stays null until the
	 * first response, so touches on the strip do not scroll before then.
	 */
	HashMap<String, Integer> selector; // 存字母+长度
	private FriendsAdapter2 myadapter;
	/**
	 * Set once the index strip has been built, so later focus changes do not add the letters
	 * again.
	 */
	private boolean flag = false;
	
	private int viewfalg = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addmyfriendtogroup_layout);
		initView();
		// initDate must run after initView because it hands fl_lv_listfriend to the adapter and
		// sets its click listener.
		initDate();
	}
	
	private void initDate() {
		// The loading dialog is created here but only shown by submit, and handler dismisses it.
		dialog = DialogHelper.showTextDialog(getApplicationContext(),
				AddMyfriendtogroupActivity.this, "正在加载...");
		miyaid = ((ApplicationUtil) getApplication()).getConfig().getUsername();
		dataMap = new HashMap<String, String>();
		select_bottom = (RelativeLayout) findViewById(R.id.select_bottom);
		allListFriends = new ArrayList<Friends>();
		myadapter = new FriendsAdapter2(viewfalg,
		        AddMyfriendtogroupActivity.this, allListFriends,
		        fl_lv_listfriend, null, false);
		fl_lv_listfriend.setAdapter(myadapter);
		fl_lv_listfriend.setOnItemClickListener(new myItemClickListener());
		// Read here before onResume calls loadCommbook, which sends it together with miyaid.
		groupid = getIntent().getStringExtra("groupid");
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!flag) {
			// Runs on first focus because the strip's measured height is only known after layout;
			// for example, 560 px over 28 entries gives 20 px per letter.
			height = ll_right_layout.getMeasuredHeight() / indexStr.length;
			getIndexView();
			flag = true;
		}
	}

	public void getIndexView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, height);
		for (int i = 0; i < indexStr.length; i++) {
			TextView tv = new TextView(this);
			tv.setLayoutParams(params);
			tv.setText(indexStr[i]);
			tv.setPadding(10, 0, 10, 0);
			ll_right_layout.addView(tv);
			// The touched row is event.getY() divided by height, so y = 45 with height 20 gives
			// row 2, "A". If selector has that key, the list scrolls that title row to the top,
			// offset past any header views, and tv_show displays the letter.
			ll_right_layout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// 计算按到了那一行
					int current_positon = (int) (event.getY() / height);
					// 判断有没有越界
					if (current_positon >= 0
					        && current_positon < indexStr.length) {
						String key = indexStr[current_positon];
						if (selector != null && selector.containsKey(key)) {
							int love_pos = selector.get(key);
							if (fl_lv_listfriend.getHeaderViewsCount() > 0) {
								fl_lv_listfriend.setSelectionFromTop(
								        love_pos
								                + fl_lv_listfriend
								                        .getHeaderViewsCount(),
								        0);
							} else {
								fl_lv_listfriend.setSelectionFromTop(love_pos,
								        0);
							}
							tv_show.setVisibility(View.VISIBLE);
							tv_show.setText(indexStr[current_positon]);
						}
					}
					// A press darkens the strip; lifting the finger makes it transparent again and
					// hides tv_show, while moves keep the current colour.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						ll_right_layout.setBackgroundColor(Color
						        .parseColor("#606060"));
						break;
					case MotionEvent.ACTION_UP:
						ll_right_layout.setBackgroundColor(Color
						        .parseColor("#00ffffff"));
						tv_show.setVisibility(View.GONE);
						break;
					default:
						break;
					}
					// Returning true keeps the strip receiving the move and up events of the same
					// gesture.
					return true;
				}
			});
		}
	}
	
	class myItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
		        long id) {
			// No header offset is subtracted, so position is used directly as an index into
			// allListFriends.
			if (position >= 0 && position < allListFriends.size()) {
				if (allListFriends.get(position).checkflag) {
					allListFriends.get(position).checkflag = false;
					// checkedIds is updated alongside checkflag, and submit reads checkedIds
					// rather than the flags.
					myadapter.checkedIds
					        .remove(allListFriends.get(position).miyaid);
				} else {
					allListFriends.get(position).checkflag = true;
					myadapter.checkedIds
					        .add(allListFriends.get(position).miyaid);
				}
				myadapter.notifyDataSetChanged();
			}
		}
	}
	
	private void initView() {
		ll_right_layout = (LinearLayout) findViewById(R.id.ll_right_layout);
		ll_right_layout.setBackgroundColor(Color.parseColor("#00ffffff"));
		fl_lv_listfriend = (ListView) findViewById(R.id.fl_lv_listfriend);
		// In this layout the back arrow uses the id iv_im_samebirth.
		iv_im_addfriend = (ImageView) findViewById(R.id.iv_im_samebirth);
		tv_show = (TextView) findViewById(R.id.tv_show);
		tv_show.setVisibility(View.GONE);
		iv_im_addfriend.setOnClickListener(this);
		re_selcet = (Button) findViewById(R.id.re_select);
		select_ok = (Button) findViewById(R.id.select_ok);
		re_selcet.setOnClickListener(this);
		select_ok.setOnClickListener(this);
	}
	
	private long currentTime=0;
	@Override
	public void onClick(View v) {
		// Clicks less than 1000 ms after the last accepted one are ignored, so a double tap cannot
		// send the invite twice.
		if(System.currentTimeMillis()-currentTime >1000){
			currentTime = System.currentTimeMillis();
			switch (v.getId()) {
			case R.id.re_select:
				myadapter.clearChecked();
				myadapter.notifyDataSetChanged();
				break;
			case R.id.select_ok:
				submit(myadapter.checkedIds);
				break;
			case R.id.iv_im_samebirth:
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				break;
			}
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Fetches only while the list is empty, so returning to the screen keeps existing checks;
		// an empty response makes the next resume fetch again.
		if (allListFriends == null || allListFriends.size() <= 0) {
			loadCommbook();
		}
	}
	
    /**
     * 好友列表
     */
    private void loadCommbook() {
        final String URL = ServerConfig.BASE_URL + "front/commbook/myfriends.htm";
        HttpUtil.loadRemote(URL, new HttpUtil.RequestCallback(AddMyfriendtogroupActivity.this,miyaid) {

            // Does nothing on failure, so the list stays empty and the bottom bar keeps its layout
            // visibility.
            @Override
            protected void processFailed(boolean isHttpStatusError) {
            }

            @Override
            protected boolean processResult(String json) throws Exception {
            	
                // 通讯录好友
                return showPhoneBook(json);
            }

            @Override
            protected void initParams(Map<String, Object> params) {
                params.put("miyaid", miyaid);
                params.put("groupid", groupid);
            }
        }, false);
    }
    
	final boolean showPhoneBook(String json) throws Exception {

		// The response is a JSON object mapping each key to a list of friends, and the TreeMap
		// copy orders the keys in natural String order.
		Map<String, List<Friends>> map = JsonMapper.mapFromJsonString(json,
		        String.class, Friends.class);

		// 复制一份到TreeMap 自动排序
		Map<String, List<Friends>> sortMap = new TreeMap<String, List<Friends>>(
		        map);

		allListFriends.clear();
		selector = new HashMap<String, Integer>();
		int index = 0;

		// For example, {"B":[b1], "A":[a1, a2]} becomes rows A, a1, a2, B, b1, with selector A→0
		// and B→3. index advances once per title and once per friend, so it always equals the next
		// row's position.
		for (Map.Entry<String, List<Friends>> element : sortMap.entrySet()) {
			selector.put(element.getKey(), index++);
			Friends entry = new Friends();
			entry.nickname = element.getKey();
			allListFriends.add(entry);

			List<Friends> invites = element.getValue();
			for (Friends val : invites) {
				allListFriends.add(val);
				++index;
			}
		}

		// The select and confirm bar is shown only when at least one row exists.
		if (allListFriends.size() > 0) {
			select_bottom.setVisibility(View.VISIBLE);
		} else {
			select_bottom.setVisibility(View.GONE);
		}
		myadapter.notifyDataSetChanged();
		return true;
	}
	
	private void submit(ArrayList<String> selectMiyaidList) {
		if (selectMiyaidList != null && selectMiyaidList.size() > 0) {
			dataMap.clear();
			String URL = ServerConfig.BASE_URL + "front/commbook/inviteusers.htm";
			addGroupuserService = new StatusApi(getApplicationContext(), handler);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < selectMiyaidList.size(); i++) {
				sb.append(selectMiyaidList.get(i) + ",");
			}
			String miyaids = sb.toString();
			// Drops the trailing comma, so [u1, u2] becomes "u1,u2"; the size check above
			// guarantees at least one id was appended.
			miyaids = miyaids.substring(0, miyaids.toString().length() - 1);

			dataMap.put("miyaid", miyaid);
			dataMap.put("groupid", groupid);
			dataMap.put("users", miyaids);
			try {
				if (!dialog.isShowing()) {
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			addGroupuserService.fetchStatus(URL, dataMap);
		} else {
			// The literal 1 is the value of Toast.LENGTH_LONG.
			Toast.makeText(getApplicationContext(), "还未选择哦~", 1).show();
		}
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 10018 carries the StatusBean from StatusApi, and its reason is always
			// toasted. Only status "1" also broadcasts "groupuserchange" and "add_friend_success"
			// and then closes the screen.
			case 10018:
				try {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				StatusBean bean = (StatusBean) msg.obj;
				String reason = bean.getReason();
				Toast.makeText(getApplicationContext(), reason, Toast.LENGTH_LONG)
				        .show();
				if ("1".equals(bean.getStatus())) {
					sendBroadcast(new Intent("groupuserchange"));
					sendBroadcast(new Intent("add_friend_success"));
					finish();
					AddMyfriendtogroupActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				}
				break;
			}
		}
	};
	
	

}
