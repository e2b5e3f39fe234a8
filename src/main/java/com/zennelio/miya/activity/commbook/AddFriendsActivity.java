/*
 * Lets the user find other users to follow. A search box sends the typed account to the server and
 * lists the matches, while three rows open the same-date list, the same-city list and the
 * phone-book import. initData reads the current user's miyaid from the local user database, and
 * every search sends that id. Search results live in allSelectUsers, which the adapter shares by
 * reference, so the list is refreshed by changing it in place and calling notifyDataSetChanged.
 * Follow and unfollow results arrive as Handler messages and update the row at the adapter's
 * selectedIndex.
 */
package com.zennelio.miya.activity.commbook;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennelio.miya.adapter.SelectUserAdapter2;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.Discover_MyHome;
import com.zennelio.miya.api.UserApi;
import com.zennelio.miya.bean.SelectUsers;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.Map;

/**
 * 添加好友
 */
public class AddFriendsActivity extends CommonActivity implements View.OnClickListener {

	
	    private Button bt_selectusers; // 添加好友搜索按钮
		private ImageView iv_im_addfriend; // 返回键
		private TextView add_friend_tv_select ; //输入搜索内容
		private LinearLayout ll_addfriend_item; //隐藏ll 
		
		private ListView list_select; //显示搜索列表
		private TextView tv_no_users; //无用户消息显示
		
		ArrayList<SelectUsers> allSelectUsers ;//显示数据的集合
		
		SelectUserAdapter2 adapter ;
		
		String miyaid ;
		/**
		 * True while search results are on screen; the search button then acts as cancel and its
		 * label reads 取消.
		 */
		boolean flag = false ;
		
		String focusUser;
		String delFocusUser;
		
		private Dialog dialog;
		private UserApi mMyHomeServrce;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friends_activity);
		initView();
		initData();
		
	}

	private void initView() {
		bt_selectusers = (Button) findViewById(R.id.bt_selectusers);
		iv_im_addfriend = (ImageView) findViewById(R.id.iv_im_addfriend);
		add_friend_tv_select = (TextView) findViewById(R.id.add_friend_tv_select);
		RelativeLayout rl_samebirthday = (RelativeLayout) findViewById(R.id.rl_samebirthday);
		RelativeLayout rl_samecity = (RelativeLayout) findViewById(R.id.rl_samecity);
		RelativeLayout rl_addconnect_friend = (RelativeLayout) findViewById(R.id.rl_addconnect_friend);
		
		ll_addfriend_item = (LinearLayout) findViewById(R.id.ll_addfriend_item);
		tv_no_users = (TextView) findViewById(R.id.tv_no_users);
		list_select = (ListView) findViewById(R.id.list_select);
		
		bt_selectusers.setOnClickListener(this);
		iv_im_addfriend.setOnClickListener(this);
		rl_samebirthday.setOnClickListener(this);
		rl_samecity.setOnClickListener(this);
		rl_addconnect_friend.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		Intent intent ;
		switch (v.getId()) {
		case R.id.iv_im_addfriend:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.bt_selectusers:
			// Cancel branch: shows ll_addfriend_item again and hides the result list and the empty
			// message. allSelectUsers keeps the old results until the next successful search.
			if(flag){
				flag = false;
				bt_selectusers.setText("搜索");
				ll_addfriend_item.setVisibility(View.VISIBLE);
				list_select.setVisibility(View.GONE);
				tv_no_users.setVisibility(View.GONE);
			
			}else {
				flag = true;
				String content  = add_friend_tv_select.getText().toString();
				// Blank input puts flag back to false, so the next press is treated as a fresh
				// search.
				if("".equals(content)||content ==null){
					Toast.makeText(this, "请输入要搜索的内容", Toast.LENGTH_SHORT).show();
					flag = false;
					return;
				}
				bt_selectusers.setText("取消");
				getFriendUsers(false, content);
				
			}
			break;
		// The same-date and same-city rows both open SameCityAndWeek and differ only in the url
		// and titlename extras. targetClassName names this activity in both.
		case R.id.rl_samebirthday:
			String sameBirthdayUrl = ServerConfig.BASE_URL + "front/commbook/samedate/";
			
			 intent = new Intent(AddFriendsActivity.this, SameCityAndWeek.class);
			intent.putExtra("targetClassName", AddFriendsActivity.class.getName());
			intent.putExtra("url", sameBirthdayUrl);
			intent.putExtra("titlename", "同孕周的人");
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.rl_samecity:
			String SamecityUrl = ServerConfig.BASE_URL + "front/commbook/samecity/";
			 intent = new Intent(AddFriendsActivity.this, SameCityAndWeek.class);
			intent.putExtra("url", SamecityUrl);
			intent.putExtra("targetClassName", AddFriendsActivity.class.getName());
			intent.putExtra("titlename", "同城的人");
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			
			break;
		case R.id.rl_addconnect_friend:
			toPhoneBook();
			break;

		default:
			break;
		}
	}

	/**
	 * The handler is passed to UserApi in initData. Each message carries a status string in
	 * msg.obj, and only "1" counts as success.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10081://关注好友
				focusUser = (String) msg.obj;
				if("1".equals(focusUser)){
					// Flips the friend flag of the row at the adapter's selectedIndex, redraws the
					// list and sets the application's initialized flag.
					allSelectUsers.get(adapter.selectedIndex).setFriend(true);
					adapter.notifyDataSetChanged();	
					getMyApplication().initialized = true;
				}else{
					Toast.makeText(getApplicationContext(), "网络访问较慢", Toast.LENGTH_SHORT).show();
				}
				break;
			case 10082://取消关注
				delFocusUser = (String)msg.obj;
				if("1".equals(delFocusUser)){
					allSelectUsers.get(adapter.selectedIndex).setFriend(false);
					adapter.notifyDataSetChanged();	
					getMyApplication().initialized = true;
				}else{
					Toast.makeText(getApplicationContext(), "网络访问较慢", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};
	
	
	
	
	
	/**
	 * Order matters here: the loading dialog and miyaid must exist before any search, because
	 * getFriendUsers shows the dialog and initParams sends miyaid.
	 */
	private void initData() {
		dialog = DialogHelper.showCancelableDialog(getApplicationContext(), this, true);
		allSelectUsers = new ArrayList<SelectUsers>();
		String dbName = getMyApplication().getUserDbName();
		miyaid = getMyApplication().getDbManager(UserDBManager.class, dbName).getUser().getMiyaid();
		mMyHomeServrce = new UserApi(this, handler);
		// The adapter is bound to this same allSelectUsers instance, so later clear and addAll
		// calls appear after notifyDataSetChanged. Assigning a new list to the field would detach
		// it from the adapter.
		adapter = new SelectUserAdapter2(this, allSelectUsers ,list_select,mMyHomeServrce);
		list_select.setAdapter(adapter);
		
		initOnclickListener();
	
	}
	
//为搜索项设置监听事件:
			
			private void initOnclickListener() {
			
			//搜索list中条目点击
			list_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					// Clicks at positions past the data, or on users without a miyaid, do nothing;
					// otherwise the user's home page opens with flag "other".
					if(position < allSelectUsers.size()){
						final SelectUsers sellectUsers = allSelectUsers.get(position);
						String miya_id = sellectUsers.getMiyaid();
						if(miya_id != null && !"".equals(miya_id)){
							Intent intent = new Intent(AddFriendsActivity.this, Discover_MyHome.class);
							intent.putExtra("targetClassName", AddFriendsActivity.class.getName());
							intent.putExtra("miyaId", miya_id);
							intent.putExtra("flag", "other");
							startActivity(intent);
							overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						}
					}
				}
			});
			
			}
	
	/**
	 * Shows the loading dialog, then requests adduser.htm through HttpUtil.loadRemote with the
	 * current miyaid and the searched account; forseRefresh is passed to loadRemote unchanged. On
	 * success disposed handles the body; on failure only the no-network toast is shown.
	 */
	private void getFriendUsers(boolean forseRefresh, final String account) {	
			final String url = ServerConfig.BASE_URL + "front/commbook/adduser.htm";
			try {
				// Showing and cancelling the dialog are wrapped in try blocks, so an exception
				// from the dialog is printed instead of stopping the search.
				if(!dialog.isShowing()){
                    dialog.show();
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(AddFriendsActivity.this, false) {
				private void disposed(String result) {
					try {if(dialog.isShowing()){
                        dialog.cancel();
                    }} catch (Exception e) {
						e.printStackTrace();
					}
					
					// ll_addfriend_item is hidden on every response, whether or not any users were
					// found.
					ll_addfriend_item.setVisibility(View.GONE);
					
					ArrayList<SelectUsers> users = new ArrayList<SelectUsers>();
					try {
						// A parse exception leaves users as the empty list, so a malformed body is
						// shown the same way as no match.
						users = (ArrayList<SelectUsers>) JsonMapper.listFromJson(result, SelectUsers.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Example: a body that parses to two users replaces the list contents with
					// those two and shows the list. An empty or null result shows tv_no_users
					// instead, and allSelectUsers keeps its previous contents.
					if(users != null && users.size() >0){
						allSelectUsers.clear();
						allSelectUsers.addAll(users);
						adapter.notifyDataSetChanged();;
						list_select.setVisibility(View.VISIBLE);
						tv_no_users.setVisibility(View.GONE);
					}else{
						list_select.setVisibility(View.GONE);
						tv_no_users.setVisibility(View.VISIBLE);
					
					}
				}

				@Override
				protected boolean processResult(String result) throws Exception {
					disposed(result);
					return true;
				}
				
				@Override
				protected void processFailed(boolean noNet) {  
					toastNoNet();
				}

				@Override
				protected void initParams(Map<String, Object> params) {
					params.put("miyaid", miyaid);
					params.put("account", account);
					Log.i("添加好友---搜索",url+params.toString());
				}
			}, forseRefresh);
		}
		

		 /**
		  * Opens the phone-book import screen with the same targetClassName extra and forward
		  * animation as the other entry rows.
		  */
		 public void toPhoneBook() {
				Intent intent = new Intent(this, AddPhoneBookActivity.class);
				intent.putExtra("targetClassName", AddFriendsActivity.class.getName());
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				
			}
}
