/*
 * Filters a friend list passed in the Intent by nickname as the user types. Tapping a result
 * either opens that friend's profile or, when a message was passed in as well, forwards the
 * message to that friend after a confirmation dialog. Messages of any type other than 9 go back to
 * the caller through setResult. Type 9 messages are first posted to the server, whose reply
 * becomes the message text; then sendtextmsg sends them through the message service, records the
 * friend as a recent contact and announces it with a share_msg broadcast. Tapping the dimmed
 * background or the empty-content area closes the screen.
 */
package com.zennelio.miya.activity.commbook;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.ChatDetailActivity;
import com.zennelio.miya.activity.ServiceActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.Discover_MyHome;
import com.zennelio.miya.adapter.FriendsAdapter;
import com.zennelio.miya.bean.DataStructure;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.sqlite.dbmanger.FriendsDBManager;
import com.zennelio.miya.sqlite.dbmanger.MsgDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.Map;

/**
 * 
 * Class Name: SearchFriendsActivity
 * Class Description:查找好友activity
 */
public class SearchFriendsActivity extends ServiceActivity {

	/**好友全集*/
	ArrayList<Friends> allListFriends=null;
	/**查询结果列表的适配器*/
	FriendsAdapter myadapter=null;
	/**显示查询到的好友的列表*/
	ArrayList<Friends> mSearchListFriends=null;
	@ViewInject(R.id.fl_lv_listfriend)	ListView fl_lv_listfriend=null;
	@ViewInject(R.id.search_keyword)	private EditText search_keyword;
	@ViewInject(R.id.content_layout1)	LinearLayout contentLayout;
	@ViewInject(R.id.no_result)	TextView noResult;
	@ViewInject(R.id.parent_layout)	LinearLayout mParentlayout;
	/**
	 * Message to forward, taken from the "msg" extra; when it is null, taps open a profile
	 * instead.
	 */
	SendMsg msg;
	public MsgDBManager msgDBManager;
	private FriendsDBManager friendsDBManager;
	/**
	 * Loading dialog shown while a type 9 share is posted, and cancelled by either callback.
	 */
	public Dialog dialog;
	/**
	 * Set by getNet just before each outgoing message is built; getSendmsg reads it to choose
	 * sendflag.
	 */
	public boolean hasNet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.search_friends_layout);
    	ViewUtils.inject(this);
    	// Both database managers open the current user's database, so messages and recent contacts
    	// are kept per user.
    	String userdb=getMyApplication().getUserDbName();
    	msgDBManager= getMyApplication().getDbManager(MsgDBManager.class, userdb);
		friendsDBManager = getMyApplication().getDbManager(FriendsDBManager.class, userdb);
    	initService();
    	initView();
    	initData();
    }
    
    
    private void initView(){
    	search_keyword.requestFocus(); //初始化时设置edittext为焦点，手机软键盘自动弹起
    	// The background starts at alpha 50, dimming the screen behind the search box until the
    	// first text change makes it opaque white.
    	mParentlayout.getBackground().setAlpha(50);
    	dialog=DialogHelper.showCancelableDialog(getApplicationContext(), this,true);
    }
    
    
    private void initData() {
    	// friendsList is the full set searched on every keystroke; whether msg is null decides
    	// which branch an item tap takes.
    	allListFriends=(ArrayList<Friends>)getIntent().getSerializableExtra("friendsList");
    	msg=(SendMsg) getIntent().getSerializableExtra("msg");
        search_keyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			/**
			 * 设置显示查询到的结果
			 */
			@Override
            public void afterTextChanged(Editable editable) {
				// The result list is rebuilt from scratch on every change, and a new adapter is
				// set each time there are matches.
				if (editable.length() > 0) { 
					int listsize = allListFriends.size();
					mSearchListFriends = new ArrayList<Friends>();
					for (int i = 0; i < listsize; i++) {
						Friends temp = allListFriends.get(i);
						// Both the nickname and the typed text are lowercased, so case is ignored.
						if (temp.nickname.toLowerCase().contains(
								editable.toString().toLowerCase())) {
							// A match with the same non-empty miyaid as one already collected
							// replaces it: the older copy is removed and the new one appended. For
							// friends (5, "Ann") and (5, "anna") with the query "AN", both match
							// and the result is just (5, "anna"). Entries with an empty miyaid are
							// never treated as duplicates.
							if (mSearchListFriends.size() > 0) {
								int size=mSearchListFriends.size();
								for (int j = 0; j < size; j++) {
									Friends bb=mSearchListFriends.get(j);
									if (!TextUtils.isEmpty(bb.miyaid)&&!TextUtils.isEmpty(temp.miyaid)) {
										if (bb.miyaid.equals(temp.miyaid)) { // 如果要添加的对象中有重复的，则删除之前的一个数据
											mSearchListFriends.remove(j);
											break;
										}
									}
								}
							}
							mSearchListFriends.add(temp);
							// An entry whose miyaid is "my" is dropped right after being added, so
							// the user's own row never appears.
							if (!TextUtils.isEmpty(temp.miyaid)&&temp.miyaid.equals("my")) {  //只有自己头像
								mSearchListFriends.remove(mSearchListFriends.size() - 1);
							}
						}
					}
					// Rows and the click listener are attached only when there is at least one
					// match; otherwise, as with empty text, the no-result view shows.
					if (mSearchListFriends != null&& mSearchListFriends.size() > 0) { 
						contentLayout.setVisibility(View.GONE);     
						fl_lv_listfriend.setVisibility(View.VISIBLE); 
						noResult.setVisibility(View.GONE);
				    	mParentlayout.getBackground().setAlpha(255);
				    	// Setting a colour replaces the background drawable, so the earlier alpha
				    	// no longer applies once text has changed.
				    	mParentlayout.setBackgroundColor(Color.WHITE);
						fl_lv_listfriend.setOnItemClickListener(new myItemClickListener());
						myadapter = new FriendsAdapter(SearchFriendsActivity.this,mSearchListFriends,fl_lv_listfriend);
						fl_lv_listfriend.setAdapter(myadapter);
					} else {
						contentLayout.setVisibility(View.VISIBLE); 
						fl_lv_listfriend.setVisibility(View.GONE);
						noResult.setVisibility(View.VISIBLE);
				    	mParentlayout.getBackground().setAlpha(255);
				    	mParentlayout.setBackgroundColor(Color.WHITE);
					}
				} else {
					contentLayout.setVisibility(View.VISIBLE); 
					fl_lv_listfriend.setVisibility(View.GONE);
					noResult.setVisibility(View.VISIBLE);
			    	mParentlayout.getBackground().setAlpha(255);
			    	mParentlayout.setBackgroundColor(Color.WHITE);
				}
			}
		});
	}

   /**
    * 点击查找好友layout事件，点击关闭查找窗口
    */
    @OnClick(R.id.parent_layout)
    private void search(View v){
    	finish();
    }
    
    /**
     * Class Name: myItemClickListener
     * Class Description:查询好友结果ListView点击事件监听器
     */
    class myItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (msg != null) {
				// Positions index into mSearchListFriends; the size check ignores any row past its
				// end.
				if (position < mSearchListFriends.size()) {
					Friends bb = mSearchListFriends.get(position);
					showrefDialog(bb);
				}
			}else{
				if (position < mSearchListFriends.size()) {
					Intent it = new Intent(SearchFriendsActivity.this, Discover_MyHome.class);
					TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
					it.putExtra("miyaId",mSearchListFriends.get(position).miyaid);
					it.putExtra("flag", "other");
					startActivity(it);
				}
			}
		}
    }
    
    /**
     * Confirming forwards to this friend through toTransmit; cancelling only closes the dialog and
     * keeps the search open.
     */
    private void showrefDialog(final Friends friends){
    	BaseDialog baseDialog=new BaseDialog(this) {
			
			@Override
			public void setconfirm() {
				toTransmit(friends);
			}
			
			@Override
			public void setdismiss() {
			}
			
			@Override
			public void setcancle() {
				dismissDialog();
			}
		};
		baseDialog.setTitle("消息提示");
		baseDialog.setContent("确定发送给："+friends.nickname+"？");
		baseDialog.showDialog();
    }
    
    
	final void toTransmit(Friends friends){
		// Type 9 messages take the network path in sendshare while the loading dialog shows; every
		// other type is returned to the caller unchanged, together with the chosen friend.
		if(9==msg.type){
			try {
				if (!dialog.isShowing()) {
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			sendshare(friends,msg.text);		
		}else{
			// An empty action defaults to "msg", a private message, as in PhoneBookActivity.
			if (TextUtils.isEmpty(friends.action)) {
				friends.action = "msg";
			}
			Intent intent = new Intent(this, ChatDetailActivity.class);
			intent.putExtra("friend", friends);
			intent.putExtra("msg", msg);
			// The result is set before finish so that it reaches the starting activity.
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			Toast.makeText(getApplicationContext(), "转发成功", Toast.LENGTH_SHORT).show();
		}
	}
    
	public void sendshare(final Friends friends,final String json) {
		// json is parsed into a DataStructure in initParams. If it does not parse to an object,
		// none of its fields are added to the request.
		String url=ServerConfig.BASE_URL+"front/imagetext/"+"newjosnstr.htm";
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(getApplicationContext(),false) {
			
			@Override
			protected void processFailed(boolean isCache) {
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The dialog is cancelled on any failure, but the no-network toast appears only
				// when isCache is true; the screen stays open either way.
				if (isCache) {
					toastNoNet();
				}
			}
			
			@Override
			protected boolean processResult(String text) throws Exception {
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A non-empty reply replaces the forwarded message's text. The friend then gets
				// that text, the message type and time, and the current user's name before
				// sending.
				if (!TextUtils.isEmpty(text)) {
					SearchFriendsActivity.this.msg.text=text;
					if (TextUtils.isEmpty(friends.action)) {
						friends.action = "msg";
					}else {
						friends.action = friends.action;
					}
					friends.msgtext = SearchFriendsActivity.this.msg.text;
					friends.msgtype = String.valueOf(SearchFriendsActivity.this.msg.type);
					friends.msgtime = String.valueOf(SearchFriendsActivity.this.msg.time);
					friends.usermiyaid = ((ApplicationUtil) getApplication()).getConfig().getUsername();
					if (!TextUtils.isEmpty(friends.action)) {
						if ("gmsg".equals(friends.action)) {
							friends.groupid = friends.groupid;
							friends.nickname = friends.nickname;
							friends.pic = friends.pic;
						}
					}
					// When the type is still 9, as it is when toTransmit chose this path, the
					// message is built and sent before the screen closes.
					if (9==SearchFriendsActivity.this.msg.type) {
						sendMsg(friends,SearchFriendsActivity.this.msg);
					}
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
					Toast.makeText(getApplicationContext(), "转发成功", Toast.LENGTH_SHORT).show();
				}else {
					// An empty reply still closes the screen, with a failure toast and no message
					// sent.
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
					Toast.makeText(getApplicationContext(), "转发失败", Toast.LENGTH_SHORT).show();
				}
				return true;
			}
			
			@Override
			protected void initParams(Map<String, Object> map) {
				DataStructure myt=JsonMapper.fromJsonString(json, DataStructure.class);
				if (myt!=null) {
					// The miyaid sent is fromid from the forwarded message, not the current user's
					// name.
					map.put("miyaid", SearchFriendsActivity.this.msg.fromid);
					map.put("url", myt.url);
					map.put("content", myt.content);
					map.put("pic", myt.pic);
					map.put("title", myt.title);
					map.put("type", myt.type);
				}
			}
		}, false);
	}

	
	/**
	 * friends.action picks private or group addressing in getSendmsg; processResult has already
	 * defaulted an empty action to "msg".
	 */
	final void sendMsg(Friends friends,SendMsg msg){
    	if (friends!=null) {
    		String action=friends.action;
    		sendtextmsg(getSendmsg(friends,msg.text,msg.type,action),friends);
		}
	}
    
   private SendMsg getSendmsg(Friends friends,String text,int type,String action){
	    // hasNet is refreshed first, so sendflag reflects connectivity at send time: "2" when
	    // Wi-Fi or mobile data is connected, "3" otherwise.
	    getNet();
    	SendMsg msg = new SendMsg();
    	msg.sendflag = hasNet == true ? "2"
				: "3";
    	msg.action = action;
		msg.fromid = ((ApplicationUtil) getApplication()).getConfig()
				.getUsername();
		msg.text = text;
		msg.type = type;
		msg.userid = ((ApplicationUtil) getApplication()).getConfig().getUsername();
		msg.time = System.currentTimeMillis();
		// With action "msg" the friend's miyaid becomes toid and sid; any other action, such as
		// "gmsg", puts the group id in toid and gid.
		if (action.equals("msg")) {
			msg.toid = friends.miyaid;
			msg.sid = friends.miyaid;
		} else {
			msg.toid = friends.groupid;
			msg.gid = friends.groupid;
		}
    	return msg;
   }
	  
   /**
    * 发送普通文本消息
    */
	public void sendtextmsg(SendMsg msg,Friends friends) {
		// A message without an id is inserted first and sent only if the insert returns a positive
		// value; one that already has an id is sent without inserting. In both cases the friend is
		// saved as a recent contact, the result is set, and a share_msg broadcast carries the
		// action and the friend.
		if (null == msg.id) {
			Integer sstutus = msgDBManager.insertmsg(msg);
			if (sstutus > 0) {
				getMessageService().send(msg);
				insertfriend(friends);
				Intent intent = new Intent();
				intent.putExtra("friend", friends);
				intent.putExtra("msg", msg);
				setResult(RESULT_OK, intent);
				Intent intent2 = new Intent("share_msg");
				intent2.putExtra("action", msg.action);
				intent2.putExtra("friend", friends);
				sendBroadcast(intent2);
			}
		} else {
			getMessageService().send(msg);
			insertfriend(friends);
			Intent intent = new Intent();
			intent.putExtra("friend", friends);
			intent.putExtra("msg", msg);
			setResult(RESULT_OK, intent);
			Intent intent2 = new Intent("share_msg");
			intent2.putExtra("action", msg.action);
			intent2.putExtra("friend", friends);
			sendBroadcast(intent2);
		}
	}
	
	/**
	 * 插入最近联系人好友
	 * @param friend
	 */
	private void insertfriend(Friends friend){
		// The last argument is false for private "msg" contacts and true for every other action,
		// including groups.
		if(!TextUtils.isEmpty(friend.action) && "msg".equals(friend.action)){
			friendsDBManager.checkUserOrGroup(friend,((ApplicationUtil)getApplication()).getConfig().getUsername(), false);
		}else{
			friendsDBManager.checkUserOrGroup(friend,((ApplicationUtil)getApplication()).getConfig().getUsername(), true);
		}
	}
	
	/**
	 * 检查是否有可用网络（wifi或移动网络）
	 */
	private void getNet() {
		// Wi-Fi is checked first; if it is not connected, hasNet takes the mobile network's state.
		// A missing NetworkInfo counts as not connected.
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean wifi = false;
		NetworkInfo info = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (info != null && info.isConnected()) {
			wifi = true;
		}
		boolean mobileNet = false;
		NetworkInfo Minfo = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (Minfo != null && Minfo.isConnected()) {
			mobileNet = true;
		}
		if (wifi) {
			hasNet=true;
		} else {
			hasNet=mobileNet;
		}
	}
	
   
   @OnClick(R.id.content_layout1)
   private void onContentClick(View view){
   	// Tapping the empty-content area also closes the screen.
   	finish();
   }


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
