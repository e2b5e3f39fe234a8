/*
 * Shows every member of one group in a list split into recent chat partners, the owner and admins,
 * and members grouped under keys sent by the server, with a touchable letter strip that jumps to
 * the first row of a key. Once the local account is read, a remote request fills adminList and
 * memberList, and displayMembers sorts the keys and records where each key starts in selector and
 * revertSelector. The adapter maps row positions back onto these lists. whereflag decides what a
 * tap does: open a profile, or return the chosen user to the caller as an activity result. Admins
 * can long-press to remove a member, after which the row offsets are rebuilt the same way.
 */
package com.zennelio.miya.activity.group;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;
import com.lidroid.xutils.view.annotation.event.OnTouch;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.AsyncActivity;
import com.zennelio.miya.activity.ChatDetailActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.Discover_MyHome;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.sqlite.dbmanger.FriendsDBManager;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.util.BadgeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 指定的群里所有成员的详细信息
 */
public class UsersActivity extends AsyncActivity<Void>{
	@ViewInject(R.id.back)
	private View back;
	@ViewInject(R.id.bigChar)
	private TextView bigChar;
	@ViewInject(R.id.members)
	private ListView members;
	@ViewInject(R.id.indexLayout)
	private LinearLayout indexLayout;
	/**
	 * 28 entries; each one gets an equal slice of indexLayout's height, and the slice a touch
	 * falls in picks the key looked up in selector.
	 */
	private static final String[] INDEX_CHARS={"↑","☆","A","B","C","D","E",
		"F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U"
		,"V","W","X","Y","Z"};
	/**
	 * Maps a member key to the adapter row where that key's group starts; filled by displayMembers
	 * and kickMember, read by indexMembers.
	 */
	Map<String,Integer> selector=new HashMap<>();
	/**
	 * Reverse of selector, mapping row to key, so getView can tell whether a row opens a key group
	 * and which letter to show above it.
	 */
	@SuppressLint("UseSparseArrays")
	Map<Integer,String> revertSelector=new HashMap<>();
	/**
	 * Set once the index strip has been filled, so later focus changes don't add its TextViews
	 * again.
	 */
	private boolean flag;
	/**
	 * Pixel height of one index entry, used both to lay out the letters and to map touches back to
	 * them.
	 */
	private int indexHeight;
	List<Users> adminList;	//群管理者
	Map<String,Object> memberList;	//除管理者外的所有成员
	List<Users> chatList;	//最近聊天的人
	Users my;	//我的帐号
	String groupid;
	private String transAdmin;  //只在whereflag为1时生效，代表群主，该参数用于判断用户是否是群主并将转让该用户
	int whereflag;  //1为转让群主 2为查看聊天对象 0为默认
	ImageLoader imageLoader;
	/**
	 * Rows run as chatList, then adminList, then each memberList value in iteration order;
	 * getCount, getItem and the offsets from displayMembers all depend on this same order.
	 */
	BaseAdapter memberAdapter=new BaseAdapter() {
		@Override
		public int getCount() {
			// Example: 2 recent chats, 1 admin, key A with 3 users and key B with 2 gives 8 rows.
			int size= (chatList==null ? 0 : chatList.size())+(adminList!=null ? adminList.size() : 0);
			if(memberList!=null){
				for (Object list : memberList.values()) {
					size+=((List<?>)list).size();
				}
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			Object o=null;
			int chatCount=chatList==null ? 0 : chatList.size();
			if(chatCount>position){
				o=chatList.get(position);
			}else{
				int prev=chatCount+(adminList!=null ? adminList.size() : 0);
				if(prev>position){
					o=adminList.get(position-chatCount);
				}else{
					// Walks the key groups keeping a running end row; the first group whose end
					// passes position holds it. With the example above, position 5 falls in A (end
					// 6) at index 5-3=2, and position 7 falls in B (end 8) at index 1. A position
					// past the end returns null.
					int size=prev;
					if(memberList!=null){
						for (Object value : memberList.values()) {
							List<Users> list=(List<Users>) value;
							size+=list.size();
							if(size>position){
								o=list.get(position-(size-list.size()));
								break;
							}
						}
					}
				}
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
				// Inflation and holder injection happen only for a new row; a recycled row already
				// carries its holder in the tag, so every field is set again below to clear the
				// previous row's contents.
				convertView=	getItemView(convertView);
				ViewHolder holder=(ViewHolder) convertView.getTag();
				initHeader(holder,position);
				initIndexChar(holder, position);
				initHolder(holder, (Users) getItem(position));
			return convertView;
		}
		
		/**
		 *  绘制标头
		 * @param holder
		 * @param position
		 */
		private void initHeader(ViewHolder holder, int position) {
			// Section titles go on the first row of each part. That is row 0 for recent chats (if any), row
			// chatCount for the owner section and row chatCount+admins for members.
			int currentCount=chatList==null ? 0 : chatList.size();
			// With no recent chats currentCount is 0, so row 0 falls through to the owner title
			// instead.
			if(position==0&&currentCount>0){
				holder.title.setText("最近联系人");
				holder.titleLayout.setVisibility(View.VISIBLE);
			}else if(position==currentCount){
				holder.title.setText("群主");
				holder.titleLayout.setVisibility(View.VISIBLE);
			}else if(position==(currentCount+adminList.size())){
				holder.title.setText("群成员");
				holder.titleLayout.setVisibility(View.VISIBLE);
			}else{
				holder.titleLayout.setVisibility(View.GONE);
			}
		}

		/**
		 * 绘制每个数据项
		 * @param holder
		 * @param user
		 */
		private void initHolder(ViewHolder holder, Users user) {
			holder.name.setText(user.getNickname());
			imageLoader.displayImage(user.getPic(), holder.photo, ImageLoaderUtils.buildRoundedOptions(R.drawable.user_pic,false,true));
			if(user.lastLogin!=null){
				holder.lastLoginTime.setText("上次登录："+user.lastLogin);
			}else{
				holder.lastLoginTime.setText("");
			}
			// In recent-chat selection mode the birth line is hidden; otherwise a missing value
			// shows "未设定".
			if(whereflag==2){
				holder.yunzhou.setVisibility(View.GONE);
			}else{
				holder.yunzhou.setVisibility(View.VISIBLE);
				if(user.birth==null){
					holder.yunzhou.setText("未设定");
				}else{
					holder.yunzhou.setText(user.birth);
				}
			}
			// The badge shows only when titles is present and is hidden otherwise, so a recycled
			// row doesn't keep another user's badge.
			if(user.titles != null){
				holder.xunzhang.setVisibility(View.VISIBLE);
				BadgeHelper.showBadge(holder.xunzhang, user.titles.chat);
			}else{
				holder.xunzhang.setVisibility(View.GONE);
			}
		}

		private View getItemView(View convertView) {
			if(convertView==null){
				ViewHolder holder=new ViewHolder();
				convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.group_users_item, null);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}
			return convertView;
		}

		/**
		 * 根据条件绘制索引
		 * @param holder
		 * @param index
		 */
		private void initIndexChar(ViewHolder holder,int index) {
			// Rows below adminList.size() never show a key letter; other rows show one only when
			// revertSelector records a group starting there.
			if(index<adminList.size()){
				holder.charLayout.setVisibility(View.GONE);
				return;
			}
			String key=revertSelector.get(index);
			if(key!=null){
				holder.charText.setText(key);
				holder.charLayout.setVisibility(View.VISIBLE);
				return;
			}
			holder.charLayout.setVisibility(View.GONE);
		}
		
	};
	@Override
	protected void beforeInitData(Bundle bundle) {
		this.setContentView(R.layout.group_users_activity);
		ViewUtils.inject(this);
		imageLoader=((ApplicationUtil) ApplicationUtil.getApplication()).getImageLoader(); 
		groupid=getIntent().getStringExtra("groupid");
		whereflag=getIntent().getIntExtra("whereflag", 0);
		transAdmin=getIntent().getStringExtra("trans_admin");
		members.setAdapter(memberAdapter);
	}
	/**
	 * 将已经查到的所有成员按键排序后绘制到屏幕，同时绘制索引信息
	 */
	final void displayMembers(){
		// Skipped until a response has arrived. Copying into a TreeMap sorts the keys in String
		// natural order, and the sorted map replaces memberList so that getItem walks the groups
		// in the same order as these offsets.
		if(memberList!=null){
			memberList=new TreeMap<String, Object>(memberList);
			// Example: 2 chats and 1 admin, with keys A (3 users) and B (2): A starts at row 3 and
			// B at row 6.
			int currentCount=adminList.size();
			if(chatList!=null){
				currentCount+=chatList.size();
			}
			for (String key : memberList.keySet()) {
				selector.put(key, currentCount);
				revertSelector.put(currentCount, key);
				currentCount+=((List<Users>)memberList.get(key)).size();
			}
			memberAdapter.notifyDataSetChanged();
		}
	}
	final List<Users> getchatlist(){
		List<Users> newlist=new ArrayList<>();
		// Reads locally stored friends filtered by "yes", the own id and "msg", then keeps only
		// those who are also group members.
		FriendsDBManager  mgr=((ApplicationUtil) getApplication()).getDbManager(FriendsDBManager.class, ((ApplicationUtil) getApplication()).getUserDbName());
	    List<Friends> listfriend=mgr.getFriends("yes", my.getMiyaid(), "msg");
	    List<Users> llist=new  ArrayList<>();
	    // Needs memberList already parsed and my loaded by initData.
	    for (String key : memberList.keySet()) {
	    	llist.addAll((List<Users>)memberList.get(key));
	    }
	    int nume=listfriend.size();
	    int num=llist.size();
		// Nested scan of friends × members; a friend is added once per matching member entry, so a
		// user listed under two keys appears twice. Each new Users carries only the id, nickname
		// and picture from the friend record, with an empty signature and gestation date.
		for (int i = 0; i < nume; i++) {
			Friends f=listfriend.get(i);
			for (int j = 0; j < num; j++) {
				if(f.miyaid.equals(llist.get(j).getMiyaid())){
    				Users user=new Users();
    				user.setMiyaid(f.miyaid);
    				user.setNickname(f.nickname);
    				user.setPic(f.pic);
    				user.setSignature("");
    				user.setGestationdate("");
    				newlist.add(user);
    			}
			}
		}
		
		return newlist;
	}
	
	@Override
	protected Void initData() {
		// my is read by every request callback below and by the click handlers, so it must be set
		// before afterInitData calls loadData.
		String name=getMyApplication().getUserDbName();
		my=getMyApplication().getDbManager(UserDBManager.class, name).getUser();
		return null;
	}

	@Override
	protected void afterInitData(Void result) {
		// The initial load passes refresh=false, so a failure goes to onLoadFailed rather than a
		// toast.
		loadData(false);
	}
	
	/**
	 * 加载查看群成员
	 * @param refresh
	 */
	private void loadData(final boolean refresh){
		String url=ServerConfig.BASE_URL+"front/group/users.htm";
		HttpUtil.loadRemote(url,new RequestCallback(this, groupid) {
			@Override
			protected boolean processResult(String content) throws Exception {
				JSONObject result=new JSONObject(content);
				// Expects "admins" as a JSON array of users and "members" as an object whose
				// values are later cast to lists of Users.
				List<Users>  commonlist=JsonMapper.fromJsonArray(result.getJSONArray("admins"), Users.class);
				UsersActivity.this.memberList=JsonMapper.mapFromJsonObject(result.getJSONObject("members"), String.class, Users.class);
				UsersActivity.this.adminList=commonlist;
				// Recent chats are built only in mode 2, from the members just parsed.
				if(whereflag==2){
					UsersActivity.this.chatList=getchatlist();
				}
				// Clearing first drops the offsets of keys no longer present before displayMembers
				// refills them.
				UsersActivity.this.selector.clear();
				UsersActivity.this.revertSelector.clear();
				UsersActivity.this.displayMembers();
				return true;
			}
			@Override
			protected void processFailed(boolean noNetwork) {
				// The first load reports through onLoadFailed; a refresh only shows a toast, and
				// only when there is no network.
				if(!refresh){
					UsersActivity.this.onLoadFailed();
				}else if(noNetwork){
					this.toastNoNet();
				}
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", my.getMiyaid());
				params.put("groupid", groupid);
			}
		},refresh);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Deferred to the first focus change, when indexLayout has been measured; for example 840
		// px / 28 entries = 30 px per entry.
		if(!flag){
			indexHeight=indexLayout.getMeasuredHeight()/INDEX_CHARS.length;
			paintIndexView();
			flag=true;
		}
	}
	/**
	 * 填充索引
	 */
	private void paintIndexView(){
		// One shared params object gives every entry the same height, so the touch arithmetic
		// matches the drawn letters.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, indexHeight);
		for(int i=0;i<INDEX_CHARS.length;i++){
			TextView tmp=new TextView(this);
			tmp.setLayoutParams(params);
			tmp.setText(INDEX_CHARS[i]);
			tmp.setPadding(10, 0, 10, 0);
			indexLayout.addView(tmp);
		}
	}
	private int getCharIndex(MotionEvent me){
		// Integer division maps the touch Y to an entry; for example y=95 with 30 px entries gives
		// 3, which is "B". Values outside the strip clamp to the first or last entry.
		int index=(int)(me.getY()/indexHeight);
		if(index<0){
			index=0;
		}
		if(index>=INDEX_CHARS.length){
			index=INDEX_CHARS.length-1;
		}
		return index;
	}
	@OnClick(R.id.back)
	public void onClickBack(View view){
		// In selection modes, leaving must still set a result, so it goes through myfinish.
		if(whereflag>0){
			myfinish();
		}else{
			back(view);
		}
	}
	@OnTouch(R.id.indexLayout)
	public boolean onTouchIndexLayout(View view,MotionEvent me){
		// Jumps on every event, including moves, so dragging scrolls continuously; returning true
		// keeps the move and up events coming.
		int index=getCharIndex(me);
		indexMembers(index);
		switch(me.getAction()){
			case MotionEvent.ACTION_UP:
				indexLayout.setBackgroundColor(Color.parseColor("#f3f3f3"));
				bigChar.setVisibility(View.GONE);
				break;
			case MotionEvent.ACTION_DOWN:
				indexLayout.setBackgroundColor(Color.parseColor("#606060"));
				break;
		}
		return true;
	}
	/**
	 * 指定字母索引到成员
	 * @param index
	 */
	private void indexMembers(int index){
		String key=INDEX_CHARS[index];
		Integer indexMember=selector.get(key);
		// Keys with no members, such as "↑" and "☆" unless the server sends them, leave the list
		// and bigChar untouched.
		if(indexMember!=null){
			// ListView positions count header views, so the adapter row is shifted past them.
			if(members.getHeaderViewsCount()>0){
				members.setSelectionFromTop(indexMember+members.getHeaderViewsCount(),0);
			}else{
				members.setSelectionFromTop(indexMember, 0);
			}
			bigChar.setVisibility(View.VISIBLE);
			bigChar.setText(INDEX_CHARS[index]);
		}
	}
	@OnItemClick(R.id.members)
	public void onClickItem(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is used directly as an adapter row.
		Users user=(Users) memberAdapter.getItem(position);
		if(whereflag>0){	
			towhere(user);
		}else{
			// Default mode opens a profile, flagged "my" when the tapped user is the current
			// account.
			Intent i=new Intent(getApplicationContext(),Discover_MyHome.class);
			if (my.getMiyaid().equals(user.getMiyaid())) {
				i.putExtra("flag", "my");
			} else {
				i.putExtra("flag", "other");
			}
			i.putExtra("miyaId", user.getMiyaid());
			i.putExtra("targetClassName", this.getClass().getName());
			startActivity(i);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
		}
	}
	/**
	 * 若由群主转让或群聊天点击用户头像进入，执行相关操作，并添加相关跳转效果与参数返回
	 * @param user
	 */
	private void towhere(Users user){
		// Mode 1 refuses transAdmin itself, and mode 2 returns the chosen nickname and id. Any
		// other positive whereflag just closes without setting a result.
		if(whereflag==1){	
			if(user.getMiyaid().equals(this.transAdmin)){
				Toast.makeText(UsersActivity.this, "不能转让给自己", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent i=new Intent(getApplicationContext(),GroupSetting.class);
			i.putExtra("tomiyaid", user.getMiyaid());
			setResult(RESULT_OK,i);
		}else if(whereflag==2){
			Intent i=new Intent(getApplicationContext(),ChatDetailActivity.class);
			i.putExtra("nickname", user.getNickname());
			i.putExtra("miyaid", user.getMiyaid());
			setResult(RESULT_OK,i);
		}
		finish();
		//加载动画
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
	/**
	 * 判断指定用户是否是群管理者
	 * @param user
	 * @return
	 */
	private boolean isAdministrator(Users user){
		if(adminList!=null){
			for (Users u : adminList) {
				// Matches on miyaid, not on object identity.
				if(u.getMiyaid().equals(user.getMiyaid())){
					return true;
				}
			}
		}
		return false;
	}
	@OnItemLongClick(R.id.members)
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only admins get the kick dialog; returning true in every case consumes the long press,
		// so the item click doesn't also fire.
		if(isAdministrator(my)){
			Users user=(Users) memberAdapter.getItem(position);
			if(canKick(user)){
				showAlertDialog(user);
			}
		}
		return true;
	}
	/**
	 * 决定当前用户能否踢掉指定的成员
	 * @param user
	 * @return
	 */
	private boolean canKick(Users user){
		boolean flag=false;
		// The first entry of adminList is taken as the owner, matching the "群主" title above that
		// section. The owner may kick anyone but himself, while other admins may kick only
		// non-admins. With no admins, nobody can be kicked.
		if(adminList!=null&&adminList.size()>0){
			String adminMiya=adminList.get(0).getMiyaid();
			if(adminMiya.equals(my.getMiyaid())){
				flag=!adminMiya.equals(user.getMiyaid());
			}else{
				flag=!isAdministrator(user);
			}
		}
		return flag;
	}
	/**
	 * 将指定用户踢出群聊
	 * @param user
	 */
	final void kickMember(final Users user){
		String url=ServerConfig.BASE_URL+"front/group/kick.htm";
		HttpUtil.loadRemote(url,new RequestCallback(this,false) {
			@Override
			protected boolean processResult(String content) throws Exception {
				String msg=null;
				ResponseStatus status=JsonMapper.fromJsonString(content, ResponseStatus.class);
				// A status of "0" means the kick was refused and its reason is shown; any other
				// status is treated as success.
				if("0".equals(status.getStatus())){
					msg=status.getReason();
				}else{
					// The user is removed locally and the offsets are rebuilt as in
					// displayMembers, so the index still points at group starts; "groupuserchange"
					// is broadcast after the local update.
					remove(user);
					int currentCount=adminList.size();
					if(chatList!=null){
						currentCount+=chatList.size();
					}
					for (String key : memberList.keySet()) {
						selector.put(key, currentCount);
						revertSelector.put(currentCount, key);
						currentCount+=((List<Users>)memberList.get(key)).size();
					}
					memberAdapter.notifyDataSetChanged();
					sendBroadcast(new Intent("groupuserchange"));
					msg="踢人成功";
				}
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				return true;
			}
			
			@Override
			protected void processFailed(boolean noNetwork) {
				if(noNetwork){
					this.toastNoNet();
				}
			}
			/**
			 * 将当前成员从管理者列表中移除，若不在其中则从成员Map中移除
			 * @param user
			 */
			private void remove(Users user){
				// List.remove matches with Users.equals. The groups are searched only when the
				// user isn't found among the admins, and only the first matching group loses the
				// user.
				if(!adminList.remove(user)){
					for (Object list : memberList.values()) {
						if(((List<?>)list).remove(user)){
							break;
						}
					}
				}
			}
			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("kickids", user.getMiyaid());
				params.put("miyaid", my.getMiyaid());
				params.put("groupid", groupid);
			}
		},false);
	}
	/**
	 * 显示ALERT对话框，使用BaseDialog
	 * @param user
	 */
	private void showAlertDialog(final Users user){
		// Only confirm acts; the dismiss callback does nothing.
		BaseDialog builder=new BaseDialog(UsersActivity.this) {
			@Override
			public void setdismiss() {
			}
			@Override
			public void setconfirm() {
				kickMember(user);
			}
			
			@Override
			public void setcancle() {
				dismissDialog();
			}
		};
		builder.setTitle("消息提示");
		builder.setContent("您确定要将此人踢出群吗？");
		builder.showDialog();
	}
	/**
	 * 关闭页面
	 */
	private void myfinish() {
		// In place of a chosen user, the result carries empty values: an empty tomiyaid in mode 1,
		// or an empty nickname in mode 2.
		if(whereflag==1){
			Intent i=new Intent(getApplicationContext(),GroupSetting.class);
			i.putExtra("tomiyaid", "");
			setResult(RESULT_OK, i);
		}else if(whereflag==2){
			Intent i=new Intent(getApplicationContext(),ChatDetailActivity.class);
			i.putExtra("nickname", "");
			setResult(RESULT_OK, i);
		}
		finish();
		//加载动画
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key event is consumed, not just back; back always goes through myfinish, even in
		// default mode.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			myfinish();
		}
		return true;
	}
	/**
	 * Views that ViewUtils injects from group_users_item, one holder per row view, kept in that
	 * view's tag.
	 */
	class ViewHolder{
		@ViewInject(R.id.guser_char_rel)
		View charLayout;
		@ViewInject(R.id.guser_char_text)
		TextView charText;
		@ViewInject(R.id.guser_title_rel)
		View titleLayout;
		@ViewInject(R.id.guser_title_text)
		TextView title;
		@ViewInject(R.id.image_head_id)
		ImageView photo;
		@ViewInject(R.id.tv_lama_id)
		TextView name;
		@ViewInject(R.id.ex_yunzhou_id)
		TextView yunzhou;
		@ViewInject(R.id.xunzhang)
		TextView xunzhang;
		@ViewInject(R.id.lastLoginTime)
		TextView lastLoginTime;
	}
}
