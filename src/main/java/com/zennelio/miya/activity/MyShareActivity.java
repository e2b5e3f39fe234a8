package com.zennelio.miya.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennelio.miya.adapter.FriendsAdapter2;
import com.zennelio.miya.activity.mi.R;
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

public class MyShareActivity extends ActionActivity{
	
	ListView fl_lv_listfriend;
	ArrayList<Friends> allListFriends;
	private FriendsAdapter2 myadapter;
	private String miyaid;
	private Intent myintent;
	private String action;
	private String type;
	private String shareText;
	private Uri shareImage;
	HashMap<String, Integer> selector; // 存放含有索引字母的位置
	private RelativeLayout select_bottom;
	public ImageView iv_im_addfriend;
	String[] indexStr = {"↑","☆","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	LinearLayout ll_right_layout;
	int height;
	private boolean flag = false;
	TextView tv_show;
	private HashMap<String, String> dataMap;
	public Dialog dialog;
	String url,groupid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sharetomyfriend_layout);
		initView();
		// initView must run first, because the adapter is attached to the ListView it looks up.
		initDate();
		// The share action and MIME type are stored here and are only read when a row is tapped.
		myintent = getIntent();
		action = myintent.getAction();
		type = myintent.getType();
	}
	
	
	private void initDate() {
		// Kept in a field so the handler can dismiss it when message 10018 arrives.
		dialog = DialogHelper.showTextDialog(getApplicationContext(),this,"正在加载...");
		miyaid = ((ApplicationUtil) getApplication()).getConfig().getUsername();
		dataMap = new HashMap<String, String>();
		select_bottom = (RelativeLayout) findViewById(R.id.select_bottom);
		allListFriends = new ArrayList<Friends>();
		myadapter = new FriendsAdapter2(1, this, allListFriends,
				fl_lv_listfriend, null, false);
		fl_lv_listfriend.setAdapter(myadapter);
		fl_lv_listfriend.setOnItemClickListener(new myItemClickListener());
		url = getIntent().getStringExtra("url");
		// groupid is sent along with miyaid in every friend-list request.
		groupid = getIntent().getStringExtra("groupid");
	}

	private void initView() {
		ll_right_layout = (LinearLayout) findViewById(R.id.ll_right_layout);
		// Alpha 00 makes the bar transparent; the same colour is restored on ACTION_UP.
		ll_right_layout.setBackgroundColor(Color.parseColor("#00ffffff"));
		fl_lv_listfriend = (ListView) findViewById(R.id.fl_lv_listfriend);
		iv_im_addfriend = (ImageView) findViewById(R.id.iv_im_samebirth);
		tv_show = (TextView) findViewById(R.id.tv_show);
		tv_show.setVisibility(View.GONE);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// flag ensures the bar is built once, after layout has given ll_right_layout a measured
		// height.
		if(!flag){
			// The bar height is split evenly over the 28 entries, e.g. 840 px / 28 = 30 px per
			// letter.
			height= ll_right_layout.getMeasuredHeight()/indexStr.length;
			getIndexView();
			flag=true;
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
			ll_right_layout.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The touch height picks the entry, e.g. y = 95 with height 30 gives index 3,
					// which is "B".
					int index = (int) (event.getY() / height);
					if (index >= 0 && index < indexStr.length) {
						String key = indexStr[index];
						// selector is null until the first load succeeds, and a letter with no
						// group is ignored.
						if (selector != null && selector.containsKey(key)) {
							int pos = selector.get(key);
							// setSelectionFromTop counts header views, so selector's positions are
							// shifted past them.
							if (fl_lv_listfriend.getHeaderViewsCount() > 0) {
								fl_lv_listfriend.setSelectionFromTop(
										pos + fl_lv_listfriend.getHeaderViewsCount(), 0);
							} else {
								fl_lv_listfriend.setSelectionFromTop(pos, 0);
							}
							tv_show.setVisibility(View.VISIBLE);
							tv_show.setText(indexStr[index]);
						}
					}
					
					// A move event still scrolls above but leaves the background and overlay
					// unchanged.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						ll_right_layout.setBackgroundColor(Color.parseColor("#606060"));
						break;
					case MotionEvent.ACTION_UP:
						ll_right_layout.setBackgroundColor(Color.parseColor("#00ffffff"));
						tv_show.setVisibility(View.GONE);
						break;
				}
					
					return true;
				}
			});

		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the list after returning from another screen.
		loadCommbook();
	}
	
	private void loadCommbook() {  
		HttpUtil.loadRemote(ServerConfig.BASE_URL+"front/commbook/myfriends.htm", new HttpUtil.RequestCallback(this,miyaid) {
		          
		        @Override  
		        protected boolean processResult(String jsonStr) throws Exception {  
		            return showPhoneBook(jsonStr);
		        }
		        
		        // On failure the current list is left as it is.
		        @Override  
		        protected void processFailed(boolean networkFailed) {  
		        }
		        
		        @Override
		        protected void initParams(Map<String, Object> param) {
					param.put("miyaid", miyaid);
					param.put("groupid",groupid);
				}
		    }, false); 
	}
	  
	 
	final boolean showPhoneBook(String jsonStr) throws Exception {
		Map<String,List<Friends>> localContactsMap = JsonMapper.mapFromJsonString(
				jsonStr, String.class, Friends.class);
		// TreeMap orders the groups by ascending key, which gives the order of the list rows.
		Map<String, List<Friends>> map = new TreeMap<String, List<Friends>>(
				localContactsMap);
		allListFriends.clear();
		int i = 0;
		selector = new HashMap<String, Integer>();
		// i is the flat row index. For group A with two friends and group B with one, selector
		// holds A=0 and B=3.
		for(String key:map.keySet()){
			selector.put(key, i);
			i++;
			Friends  friend = new Friends();
			// A header row is a Friends object with only nickname set to the group key.
			friend.nickname = key;
			allListFriends.add(friend);
			List<Friends> list = map.get(key);
			for(Friends ff:list){
				allListFriends.add(ff);
				i++;
			}
		}
		
		// The bottom bar is shown only when at least one row exists.
		if (allListFriends.size() > 0) {
			select_bottom.setVisibility(View.VISIBLE);
		} else {
			select_bottom.setVisibility(View.GONE);
		}
		myadapter.notifyDataSetChanged();
		return true;
	}
	
	class myItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(position>=0 && position<allListFriends.size()){
				Friends friend = allListFriends.get(position);
				
				// checkflag and the adapter's checkedIds are changed together so the row display
				// matches the selection.
				if (friend.checkflag) {
					friend.checkflag = false;
					myadapter.checkedIds.remove(friend.miyaid);
				}else{
					friend.checkflag = true;
					myadapter.checkedIds.add(friend.miyaid);
				}
				myadapter.notifyDataSetChanged();
				new StringBuilder().append("-------------").append(friend.toString());
				
				Intent intent = new Intent(MyShareActivity.this, ChatDetailActivity.class);
				
				// Without a typed ACTION_SEND intent, a tap only toggles the check mark.
				if (Intent.ACTION_SEND.equals(action) && type != null) {
	                if ("text/plain".equals(type)) {
	                	// If EXTRA_TEXT is absent, shareText keeps its earlier value, which may be
	                	// null.
	                	handleSendText(myintent,friend); // Handle text being sent
	                	intent.putExtra("sharetext", shareText);
	                	intent.putExtra("action", "msg");
	                	intent.putExtra("friend", friend);
	    				startActivity(intent); 
	    				// Finishing stops the back button from returning to this picker after the
	    				// chat opens.
	    				finish();
	                } else if (type.startsWith("image/")) {
	                	// Only EXTRA_STREAM is read, so a single image Uri is passed on.
	                	handleSendImage(myintent, friend); // Handle single image being sent
	                	intent.putExtra("shareimage", shareImage);
	                	intent.putExtra("action", "msg");
	                	intent.putExtra("friend", friend);
	    				startActivity(intent); 
	    				finish();
	                } 
	            } 
			}
		}
	}
	 
	void handleSendText(Intent intent,Friends friend) {
	    String text = intent.getStringExtra(Intent.EXTRA_TEXT);
	    if (text != null) {
	    	shareText = text;
	    }
	}
	
	void handleSendImage(Intent intent,Friends friend) {
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
	    if (imageUri != null) {
	        shareImage = imageUri;
	    }
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Dismissal is wrapped in try so a failure there does not stop the toast and status
			// check below.
			case 10018:
				try {
					if(dialog.isShowing()){
						dialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				StatusBean rb =(StatusBean)msg.obj;
				Toast.makeText(getApplicationContext(), rb.getReason(), Toast.LENGTH_LONG).show();
				// Status "1" broadcasts groupuserchange and closes the screen with the slide
				// animation.
				if("1".equals(rb.getStatus())){
					sendBroadcast(new Intent("groupuserchange"));
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				}
				break;
			default:
				break;
		}
	}
	};
}
