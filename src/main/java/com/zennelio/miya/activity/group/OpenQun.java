/*
 * Shows one group's profile page and lets the viewer act on it: join or open the chat, share or
 * report the group, and, when the viewer's miyaid equals the creator's, edit the name,
 * description, location, tags and up to four photos. getGroupDate fetches the group, creator,
 * members and latest diary. setData renders them, and owner mode is chosen by comparing users with
 * cUsers. Photo edits go picker popup, then album (201) or camera (202), then crop (203), then
 * setPicToView uploads the bitmap. The main-thread handler then receives the URL under code 5001
 * and sends the new photo list through updatapic. photolist, currentIndex, map and the progress
 * dialog are shared by all these steps, and most click paths need groupUsers, which stays null
 * until the first info response.
 */
package com.zennelio.miya.activity.group;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mob.tools.util.h;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.adapter.EmojiLoader;
import com.zennelio.miya.activity.AsyncActivity;
import com.zennelio.miya.activity.ChatDetailActivity;
import com.zennelio.miya.activity.image.ImagePagerActivity;
import com.zennelio.miya.activity.mama.MamaQuanActivity;
import com.zennelio.miya.activity.mama.SendShare;
import com.zennelio.miya.activity.mama.WriteStateActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.AddGroupUsers;
import com.zennelio.miya.activity.my.Discover_MyHome;
import com.zennelio.miya.activity.report.Report;
import com.zennelio.miya.activity.tags.TagsListActivity;
import com.zennelio.miya.activity.tags.TagsShowActivity;
import com.zennelio.miya.api.GroupUpdateApi;
import com.zennelio.miya.api.PictureUploadApi;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.GroupUsers;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.bean.Tags;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.util.ToastUtil;
import com.zennelio.miya.myview.FlowRadioGroup;
import com.zennelio.miya.sqlite.dbmanger.FriendsDBManager;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BaseDialog2;
import com.zennelio.miya.uitls.BitmapFileUtil;
import com.zennelio.miya.uitls.BitmapLoader;
import com.zennelio.miya.uitls.CitySelectDialog;
import com.zennelio.miya.uitls.DensityUtil;
import com.zennelio.miya.uitls.PhotoPickerPopup;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.dialog.Md5Util;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.Broadcast;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开放区
 * 
 */
public class OpenQun extends AsyncActivity<Void> implements OnClickListener {
	private ImageView back;
	private TextView titleTextView;
	private LinearLayout cuserlin;
	private TextView groupid;
	private TextView groupjieshao;
	private TextView cusername;
	private ImageView cuserpic;
	private TextView creadtime;
	private TextView tv_put_groupname;
	@ViewInject(R.id.rel_2_id)
	private RelativeLayout mGroupPeopleLayout;
	/**
	 * Four member-avatar slots, filled by setData from the first entries of guserlist.
	 */
	private ImageView[] frpic=new ImageView[4];//群成员
	/**
	 * Four group-photo slots. In owner mode setimage turns the slot right after the last photo
	 * into an add tile while fewer than four photos exist.
	 */
	private ImageView [] imgs=new ImageView[4];//群相片
	boolean setpicflag = false;
	Button addGroup;
	/**
	 * Progress dialog shown before uploads, updates and the join request, and cancelled by the
	 * handler cases.
	 */
	Dialog dialog;
	/**
	 * Group id from the launching intent's "Groupsid" extra; sent with every request and matched
	 * against "updategroup" broadcasts.
	 */
	String Groupsid;
	private DisplayImageOptions mRoundOptions;
	private RelativeLayout mShareGroup;
	/**
	 * Group parsed from the info response; null until that response arrives, which is why name and
	 * description listeners are attached only after parsing.
	 */
	GroupUsers groupUsers;
	/**
	 * The group's creator; equality of its miyaid with users' miyaid selects owner mode throughout
	 * the screen.
	 */
	Users cUsers;
	/**
	 * Signed-in user read from the per-user database in initData; getGroupDate sends nothing while
	 * this is null.
	 */
	Users users;
	private RelativeLayout rl_invite_users;
	private ImageLoader mImageLoader = null;
	/**
	 * True when the viewer is a member; the add button then opens the chat instead of sending a
	 * join request.
	 */
	boolean addok;
	private BitmapLoader imageUtils;
	public StringBuffer buffer;
	/**
	 * Raw "isingroup" value from the info response; only the string "true" counts as membership in
	 * setData.
	 */
	String status;
	/**
	 * Request parameters shared by the photo edit paths; each path clears it before filling it,
	 * and initData and upDate replace it with a new map.
	 */
	HashMap<String, Object> map = new HashMap<String, Object>();
	/**
	 * 修改群资料
	 */
	ImageView iv_groupdescribe,tv_groupname;
	/**显示群标签**/
	FlowRadioGroup tags_lin = null;
	RelativeLayout tags_layout = null;
	/**
	 * Tag list last passed to addTags, possibly null; forwarded to the full tag list screen.
	 */
	private List<Tags> tagsList;
	/**
	 * 查看本群全部标签
	 */
	private TextView all_tags = null;
	/**
	 * 群成员列表
	 */
	ArrayList<Users> guserlist;
	/**
	 * dialog
	 */
	private PhotoPickerPopup photoUtil;//拍照工具
	private Button popupWindow_CameraButton;//popwindow拍照键
	private Button popupWindow_CancleButton;//popwindow取消键
	private Button popupWindow_PicButton;//popwindow相册键
	private Button setpicButton;//设置图片
	private Button deleteButton;//删除
	private Button cancleButton;//取消
	/**
	 * Album, camera and cancel popup used when an add tile is tapped.
	 */
	private PopupWindow popupWindow;//popWindow对象
	private RelativeLayout poprel;//popwindow布局
	private Intent inte;
	/**
	 * Raw split of the group's photos string, which may include literal "null" entries.
	 */
	private String[] photo;
	/**
	 * Photo URLs the owner edits, at most four once setData has rebuilt it; the entry order is the
	 * order sent to the server.
	 */
	ArrayList<String> photolist;
	//上传图片
	PictureUploadApi userPicfileService;
	/**
	 * Sends group update parameters; it was built with this activity's handler, which shows the
	 * result toasts.
	 */
	private GroupUpdateApi mPerfectZilaioService;
	private BroadcastReceiver broadcastReceiver ;
	private UserDBManager userDBManager;
	/**
	 * Photo slot targeted by the next crop result and by set-cover or delete; set by a long press
	 * or by setimage pointing at the add tile.
	 */
	int currentIndex;
	/**
	 * Set-cover, delete and cancel popup shown on a long press of a photo.
	 */
	private PopupWindow popupWindow1;
	private TextView edtitflag;
	EmojiLoader loader;
	/**
	 * Created during activity construction, so it runs on the main thread; it handles code 2011
	 * from addgroup and codes 2025, 2100 and 5001 sent to it by others.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Join result. Status "1" means joined: the button becomes "enter chat", the join is
			// recorded locally through afterAdd, settings show and report hides. "0" and "2" show
			// the server reason and keep the apply state; null or any other status only resets the
			// button.
			case 2011:
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				StatusBean statusBean = (StatusBean)msg.obj;
				// A null statusBean falls through to the last branch.
				if (null != statusBean && "1".equals(statusBean.getStatus())) {
					Toast.makeText(getApplicationContext(), "您已成功加入该群", Toast.LENGTH_LONG).show();
					
					//加群之后显示“进入聊天”
					addGroup.setText("进入聊天");
					afterAdd(getMyApplication(),groupUsers,users.getMiyaid());
					addok=true;
					getMyApplication().flag = true;
					btn_xiugai.setVisibility(View.VISIBLE);
					report_id.setVisibility(View.INVISIBLE);
					StatService.onEvent(getApplicationContext(),"CHAT_GROUP","群组主页-加入群，进入聊天",1);
					TCAgent.onEvent(getApplicationContext(), "CHAT_GROUP",
							"群组主页-加入群，进入聊天");
				} else if (null != statusBean && "0".equals(statusBean.getStatus())) {
					Toast.makeText(getApplicationContext(), statusBean.getReason(), Toast.LENGTH_LONG).show();
					addGroup.setText("申请加入");
					addok=false;
					btn_xiugai.setVisibility(View.INVISIBLE);
					report_id.setVisibility(View.VISIBLE);
				}else if (null != statusBean && "2".equals(statusBean.getStatus())){
					addGroup.setText("申请加入");
					addok=false;
					btn_xiugai.setVisibility(View.INVISIBLE);
					report_id.setVisibility(View.VISIBLE);
					ToastUtil.show(OpenQun.this, OpenQun.class.getName(), statusBean.getReason());
				}else{
					addGroup.setText("申请加入");
					addok=false;
				}
				break;
			case 2025:
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(getApplicationContext(), "图片修改成功",Toast.LENGTH_SHORT).show();
				break;
			case 2100:
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(getApplicationContext(), "数据加载失败啦~", Toast.LENGTH_LONG).show();
				break;
			case 5001:	
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Upload finished: str is the uploaded image URL and lastName its extension, so
				// "…/b.jpg" gives ".jpg".
				String str = userPicfileService.result;
				String lastName = str.substring(str.lastIndexOf("."));
				String inetUrl = str;
				// The cropped bitmap for currentIndex is saved in the app image directory under
				// the MD5 hex of the URL plus that extension.
				String picName = Md5Util.md5Hex(inetUrl.getBytes()); 
				String test = getMyApplication().getFileManager().getImageDir().getAbsolutePath() + "/" + picName + lastName;
				try {
					if (bitmapMap != null) {
						BitmapFileUtil.saveBitmap(bitmapMap.get(String.valueOf(currentIndex)),test);
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				photolist.add(str);
			
				// photolist held at most four entries before this add, so size can only reach five
				// here. The loop then removes index 4 alone, and the grid is not redrawn for that
				// case.
				if(photolist.size() < 5) {
					setimage();
				} else {
					int size = photolist.size();
					for(int i= 4;i < size; i++){
						photolist.remove(i);
					}
				}
				
				if (!setpicflag) {
					if ("null".equals(users.getPic())) {
						if (photolist.size() > 0) {
							map.put("pic", photolist.get(0));
						}
					}
				}
				// Each URL is followed by a comma, so ["a","b"] gives "a,b,"; setData's split(",")
				// drops the trailing empty piece.
				StringBuffer buffer = new StringBuffer();
				map.clear();
				if (photolist != null) {
					int size = photolist.size();
					for (int i = 0; i < size; i++) {
						buffer.append(photolist.get(i) + ",");
					}
				}
				map.put("photos", buffer.toString());
				updatapic(map);
				break;
			}
		}
	};
	@ViewInject(R.id.loction_id)
	private TextView loction_id;
	@SuppressWarnings("deprecation")
	@Override
	protected void beforeInitData(Bundle savedInstanceState) {
		imageUtils = ((ApplicationUtil) getApplication()).getFileManager();
		mImageLoader = ((ApplicationUtil) ApplicationUtil.getApplication()).getImageLoader();
		mRoundOptions = new DisplayImageOptions.Builder()  
		   .showImageOnLoading(R.drawable.user_pic)  
		   .showImageForEmptyUri(R.drawable.user_pic)  
		   .showImageOnFail(R.drawable.user_pic)  
		   .cacheInMemory(true)  
		   .cacheOnDisk(true)  
		   .imageScaleType(ImageScaleType.EXACTLY)  
		   .bitmapConfig(Config.RGB_565) 
		   .displayer(new RoundedBitmapDisplayer(10))
		   .build();
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Groupsid = getIntent().getStringExtra("Groupsid");
		//创建视图
		initView();
		//初始化dialog
		initPopupWindow();
		//设置图片dialog
		initsetpicPopupWindow();
		
		ViewInjector.inject(this);
		
		broadcastReceiver = new MyBroadcastReceiver();
		// Paired with unregisterReceiver in onDestroy.
		registerBoradcastReceiver();
		loader = new EmojiLoader(this);
		report_id.setOnClickListener(this);
		mGroupPeopleLayout.setOnClickListener(this);
		// Analytics events recording that a group page was opened.
		StatService.onEvent(getApplicationContext(),"CLICK_GROUP","点击群",1);
		TCAgent.onEvent(this, "CLICK_GROUP", "点击群");
		
	}
	
	@Override
	protected void onDestroy() {
		ViewInjector.uninject(this);
		// Drops the cached cropped bitmaps. An upload result arriving after this skips the cache
		// save.
		bitmapMap =null;
		// Removes the receiver registered in beforeInitData so it no longer triggers reloads after
		// destruction.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	
	/**
	 * Reloads the whole page when another screen broadcasts "groupuserchange", for example after
	 * members change.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("groupuserchange".equals(action)) {
				getGroupDate();
			}
		}
	}
	@Override
	protected void afterInitData(Void result) {
		// Starts the network loads once initData has read the signed-in user.
		getGroupDate();
	}
	@Broadcast("updategroup")
	private void onUpdateGroup(Intent i) {
		String groupid = i.getStringExtra("Groupsid");
		String groupid2 = this.Groupsid;
		if (groupid2.equals(groupid)) {
			loadData();
		}
	}
	/**
	 * 找试图
	 */
	@ViewInject(R.id.user_num)
	private TextView user_num;
	@ViewInject(R.id.report_id)
	ImageView report_id;
	@ViewInject(R.id.state_id)
	TextView state;
	TextView btn_xiugai;
	/**
	 * Inflates the page, looks up views and wires the listeners that work before any data arrives.
	 * Name, description and location listeners are added later, once the group is known.
	 */
	void initView() {
		setContentView(R.layout.quncontent);
		tags_lin = (FlowRadioGroup)findViewById(R.id.tags_lin);
		all_tags = (TextView)findViewById(R.id.all_tags);
		all_tags.setOnClickListener(this);
		tags_layout = (RelativeLayout)findViewById(R.id.tags_layout);
		back = (ImageView) this.findViewById(R.id.image_id);
		titleTextView = (TextView) this.findViewById(R.id.tuijian_textview_id);
		groupid =  (TextView) findViewById(R.id.user_miyanum_id);
		groupjieshao =  (TextView) findViewById(R.id.jieshao_id);
		cuserlin = (LinearLayout) findViewById(R.id.cuser_pic_lin);
		cusername =  (TextView) findViewById(R.id.cuser_nickname);
		cuserpic =  (ImageView) findViewById(R.id.cuser_pic);
		creadtime = (TextView) findViewById(R.id.groupctime_id);
		tv_put_groupname = (TextView) findViewById(R.id.tv_put_groupname);
		// Created once here and reused for every network step on this screen.
		dialog = DialogHelper.showCancelableDialog(getApplicationContext(), this, true);
		addGroup = (Button) findViewById(R.id.add_group);
		tv_groupname = (ImageView) findViewById(R.id.tv_groupname);
		iv_groupdescribe = (ImageView) findViewById(R.id.iv_groupdescribe);
		rl_invite_users = (RelativeLayout) findViewById(R.id.rl_invite_users);
		mShareGroup = (RelativeLayout) findViewById(R.id.share_group);
		edtitflag=(TextView)findViewById(R.id.edit_text);
		//群成员
		frpic[0] = (ImageView)findViewById(R.id.fr_pic1);
		frpic[1] = (ImageView)findViewById(R.id.fr_pic2);
		frpic[2] = (ImageView)findViewById(R.id.fr_pic3);
		frpic[3] = (ImageView)findViewById(R.id.fr_pic4);
		//几张图片
		imgs[0] = (ImageView)findViewById(R.id.btn_picture1);
		imgs[1] = (ImageView)findViewById(R.id.btn_picture2);
		imgs[2] = (ImageView)findViewById(R.id.btn_picture3);
		imgs[3] = (ImageView)findViewById(R.id.btn_picture4);
		btn_xiugai=(TextView) findViewById(R.id.iv_groupset_g);
		addGroup.setOnClickListener(this);
		back.setOnClickListener(this);
		btn_xiugai.setOnClickListener(this);
		addGroup.setOnClickListener(this);
		cuserlin.setOnClickListener(this);
		rl_invite_users.setOnClickListener(this);
		mShareGroup.setOnClickListener(this);
	}
	
	/**
	 * Loads the group's tags. On failure addTags(null) still gives the owner an add tile. On an
	 * empty list the owner sees only that tile and everyone else loses the whole tag section.
	 */
	private void getSelfTags() {
		HttpUtil.loadRemote(
				ServerConfig.BASE_URL + "front/group/tags.htm",
				new  RequestCallback(this, false) {
					
					@Override
					protected void processFailed(boolean fromCache) {
						addTags(null);
					}
					
					@Override
					protected boolean processResult(String result)
							throws Exception {
						List<Tags> taglist = JsonMapper.listFromJson(result, Tags.class);
						if (taglist!=null && taglist.size()>0) {
							addTags(taglist);
						} else {
							if (users.getMiyaid().equals(cUsers.getMiyaid())) {
								tags_lin.removeAllViews();
								View view = getTextView("添加标签", 0, 0, null);
								tags_lin.addView(view);
							} else {
								tags_layout.setVisibility(View.GONE);
							}
						}
						return true;
					}
					
					@Override
					protected void initParams(Map<String, Object> map) {
						map.put("groupid", Groupsid);
					}
				}, false);
	}

	final void addTags(List<Tags> list) {
		// Owner first gets the add tile and the "all tags" link. Others get the link, with the
		// full count, only when the list is non-empty.
		tagsList = list;
		tags_lin.removeAllViews();
		if (users.getMiyaid().equals(cUsers.getMiyaid())) {
			all_tags.setVisibility(View.VISIBLE);
			View view = getTextView("添加标签", 0, 0, null);
			tags_lin.addView(view);
		}
		if (list!=null &&list.size()>0) {
			if (!users.getMiyaid().equals(cUsers.getMiyaid())) {
				all_tags.setText("查看全部标签("+list.size()+")");
				all_tags.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < list.size(); i++) {
				Tags tag = list.get(i);
				View view = getTextView(tag.tagName, tag.id, 1, list);
				tags_lin.addView(view);
				// The break after index 8 caps the labels at nine: twelve tags show nine labels
				// while the link reads "(12)".
				if (i==8) {
					break;
				}
			}
		}
	}

	/**
	 * type 0 builds the add tile, which opens TagsShowActivity with request code 100. type 1
	 * builds a plain label whose view id and tag are the tag id and which has no click listener.
	 */
	final View getTextView(String name, int id, int type, final List<Tags> tags) {
		int addPadding = h.a(getApplicationContext(), 15);
		int w = h.a(getApplicationContext(), 13);
		int h1 = h.a(getApplicationContext(), 8);
		
		View v = View.inflate(this, R.layout.item_lable_textview, null);
		TextView tv = (TextView) v.findViewById(R.id.tv_item_lable);
		tv.setText(name);
		tv.setTextColor(getResources().getColor(R.color.white));
		tv.setTextSize(15);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundResource(R.drawable.icon_lable_center_pre);
		tv.setPadding(w, h1, w, h1);
		tv.setTag(id);
		tv.setId(id);
		// Add tile styling overrides the label defaults set just above: wider padding, gray text,
		// a left plus icon and a selector background.
		if (type==0) {
			tv.setPadding(addPadding, h1, addPadding, h1);
			tv.setTextColor(getResources().getColor(R.color.light_gray20));
			Drawable drawable = getResources().getDrawable(R.drawable.add_bg1);  
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
			tv.setCompoundDrawables(drawable, null, null, null);//只放左边
			tv.setBackgroundResource(R.drawable.tags_selector);
			tv.setCompoundDrawablePadding(h1);
			tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OpenQun.this, TagsShowActivity.class);
					intent.putExtra("targetClassName", OpenQun.class.getName());
					intent.putExtra("miyaid", users.getMiyaid());
					intent.putExtra("groupId", Groupsid);
					intent.putExtra("type", "GROUPS");
					if (tags!=null && tags.size()>0) {
						intent.putStringArrayListExtra("list", (ArrayList) tags);
					}
					startActivityForResult(intent,100);
				}
			});
		}
		return v;
	}

	@Override
	protected Void initData() {
		String userDbName = getMyApplication().getUserDbName();
		userDBManager = getMyApplication().getDbManager(UserDBManager.class, userDbName);
		users = userDBManager.getUser();
		userPicfileService = new PictureUploadApi(handler, getApplicationContext());
		mPerfectZilaioService = new GroupUpdateApi(handler, this); 
		map = new HashMap<String, Object>();
		return null;
	}
	
	@OnClick(R.id.jieshao_id)
	private void toState(View v){
		// Runs only after the group has loaded; it opens the group's diary feed with the group id
		// and picture.
		if (null!=groupUsers&&groupUsers.getGroupids()!=null) {
			StatService.onEvent(getApplicationContext(),"GROUP_DYNAMIC","群组主页-群动态",1);
			TCAgent.onEvent(this, "GROUP_DYNAMIC", "群组主页-群动态");
			Intent intent = new Intent(getApplicationContext(),MamaQuanActivity.class);
			intent.putExtra("groupids", groupUsers.getGroupids());
			intent.putExtra("pic", groupUsers.getPic());
			intent.putExtra("targetClassName", OpenQun.class.getName());
			startActivity(intent);
			 overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}
	/**
	 * 获取群的信息
	 */
	void getGroupDate() {
		// Sends two independent requests: group info, which drives the whole page, and the latest
		// diary line. Nothing is sent until the signed-in user is loaded.
		if (users==null) {
			return;
		}
		String url = ServerConfig.BASE_URL+"front/group/info.htm";
		HttpUtil.loadRemote(url, new RequestCallback(this,Groupsid) {
			
			@Override
			protected void processFailed(boolean fromCache) {
				// A failed reload after a successful one keeps the old data without a toast; only
				// a first failure tells the user.
				if (groupUsers==null) {
					toastNoNet();
				}
			}
			
			@Override
			protected boolean processResult(String result) throws Exception {
				JSONObject obj = new JSONObject(result);
				JSONObject group = obj.getJSONObject("group");
				// Parse order: group, local friend row sync, creator, members, membership flag.
				// setData reads all of these, so it runs last.
				groupUsers = JsonMapper.fromJsonObject(group, GroupUsers.class);
				updateNameAndPic();
				JSONObject cuser = obj.getJSONObject("cuser");
				cUsers = JsonMapper.fromJsonObject(cuser, Users.class);
				JSONArray array = obj.getJSONArray("groupusers");
				guserlist = new ArrayList<Users>(JsonMapper.fromJsonArray(array, Users.class));
				status = obj.getString("isingroup");
				addGroup.setVisibility(View.VISIBLE);
				setData();
				// Listeners are attached only here so a tap cannot reach setData's edit screens
				// with a null groupUsers.
				tv_groupname.setOnClickListener(OpenQun.this);
				iv_groupdescribe.setOnClickListener(OpenQun.this);
				return true;
			}
			
			// Keeps the local conversation row for this group in step with the server name and
			// picture.
			private void updateNameAndPic() {
				Friends friend = new Friends();
				friend.groupid = groupUsers.getGroupids();
				friend.nickname = groupUsers.getGroupname();
				friend.pic = groupUsers.getPic(); 
				String userDbName = getMyApplication().getUserDbName();
				FriendsDBManager dbManager = getMyApplication().getDbManager(FriendsDBManager.class, userDbName);
				dbManager.update(friend);
			}
			
			@Override
			protected void initParams(Map<String, Object> map) {
				map.put("groupids", Groupsid);
				map.put("miyaid", users.getMiyaid());
			}
		}, false);
		/*请求群动态*/
		String mammaUrl = ServerConfig.BASE_URL+"front/group/lastdiary.htm";
		HttpUtil.loadRemote(mammaUrl, new RequestCallback(this, Groupsid) {
			
			@Override
			protected void processFailed(boolean fromCache) {
				// Toasts only when the callback reports fromCache.
				if (fromCache) {
					toastNoNet();
				}
			}
			
			@Override
			protected boolean processResult(String result) throws Exception {
				JSONObject obj = new JSONObject(result);
				String status = obj.getString("diary");
				// An empty diary leaves the state view as it was; otherwise the text is shown with
				// emoji rendering.
				if (!TextUtils.isEmpty(status)) {
					DensityUtil.setEmojiText(getMyApplication(), loader, state, status);
				}
				return true;
			}
			
			@Override
			protected void initParams(Map<String, Object> map) {
				map.put("groupids", Groupsid);
				map.put("miyaid", users.getMiyaid());
			}
		}, false);
	}
	/**
	 * 群数据
	 */
	public void setData() {
		// Renders everything the info response supplied and switches between owner and visitor
		// mode.
		getSelfTags();
		// Group status 1 shows a notice with statusTitle; confirming it closes the page, and
		// cancelling does nothing.
		if (1==groupUsers.status) {
			BaseDialog2 base = new BaseDialog2(this, false) {
				@Override
				public void setconfirm() {
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
				
				@Override
				public void setcancle() {
					
				}
			};
			base.tv_confirm.setText("确定");
			base.setContent(groupUsers.statusTitle);
			base.showDialog(true);
		}
		titleTextView.setText(groupUsers.getGroupname());
		groupid.setText(groupUsers.getGroupids());
		tv_put_groupname.setText(groupUsers.getGroupname());
		groupjieshao.setText(groupUsers.getSignature());
		cusername.setText(cUsers.getNickname());
		// At most four avatars appear: six members fill slots 0 to 3, while two members fill slots
		// 0 and 1 and leave 2 and 3 hidden.
		for (int i = 0; i < 4; i++) {
			frpic[i].setVisibility(View.INVISIBLE);
		}
		int size = guserlist.size();
		if (size<5) {
			for (int i = 0; i < size ; i++) {
				frpic[i].setVisibility(View.VISIBLE);
				mImageLoader.displayImage(guserlist.get(i).getPic(), frpic[(i)], mRoundOptions);
			}
		} else {
			for (int i = 0; i < 4 ; i++) {
				frpic[i].setVisibility(View.VISIBLE);
				mImageLoader.displayImage(guserlist.get(i).getPic(), frpic[(i)], mRoundOptions);
			}
		}
		if (groupUsers.getCreattime()!= null) {
			creadtime.setText(groupUsers.getCreattime());
		}
		if (groupUsers.getArea()!=null) {
			loction_id.setText(groupUsers.getArea());
		}
		/*设置群主头像*/
		mImageLoader.displayImage(cUsers.getPic(), cuserpic, mRoundOptions);
		// Only the first four split entries are considered and literal "null" entries are skipped,
		// so "a,null,b" gives [a, b].
		photolist=new ArrayList<String>();
		if (groupUsers.getPhotos()!=null) {
			photo =groupUsers.getPhotos().split(",");
			
		} else {
			photo  = new String[0];
		}
		// Slots 1 to 3 are hidden here; slot 0 keeps its visibility until the owner or visitor
		// branch below.
		for (int i = 1; i < imgs.length; i++) {
				imgs[i].setVisibility(View.INVISIBLE);
		}
		int length = photo.length;
		for(int i = 0; i < 4 && i < length; i++) {
			if (!"null".equals(photo[i])) {
				photolist.add(photo[i]);
			}
		}
		// Owner mode shows the edit icons, invite and post rows, and makes the location tappable
		// with the editable icon.
		if (users.getMiyaid().equals(cUsers.getMiyaid())) {
			iv_groupdescribe.setVisibility(View.VISIBLE);
			tv_groupname.setVisibility(View.VISIBLE);
			rl_invite_users.setVisibility(View.VISIBLE);
			mShareGroup.setVisibility(View.VISIBLE);
			Drawable drawable = getResources().getDrawable(R.drawable.group_location_p);  
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
			loction_id.setCompoundDrawables(drawable, null, null, null);
			loction_id.setOnClickListener(this);
		} else {
			iv_groupdescribe.setVisibility(View.GONE);
			tv_groupname.setVisibility(View.GONE);
			rl_invite_users.setVisibility(View.GONE);
			mShareGroup.setVisibility(View.GONE);
			Drawable drawable = getResources().getDrawable(R.drawable.group_location_d);  
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
			loction_id.setCompoundDrawables(drawable, null, null, null);
		}
		// Membership decides the add button label and addok, and for non-members re-shows the
		// report icon.
		if ("true".equals(status)) {
			btn_xiugai.setVisibility(View.VISIBLE);
			addGroup.setText("进入聊天");
			addok=true;
		} else {
			addGroup.setText("申请加入");
			addok=false;
			btn_xiugai.setVisibility(View.INVISIBLE);
			report_id.setVisibility(View.VISIBLE);
		}
		
		// Displayed as "members/total", for example "12/200".
		user_num.setText(groupUsers.getMembers() + "/" + groupUsers.getTotalmembers());
		if(users.getMiyaid().equals(cUsers.getMiyaid())) {
			setimage();
			 edtitflag.setVisibility(View.VISIBLE);
		} else {
		    edtitflag.setVisibility(View.GONE);
		    // Visitors see raw photo entries, including "null" ones, but only non-"null" entries
		    // get a viewer click. With no photos at all, slot 0 shows the default picture.
		    if(photo.length == 0) {
		    	imgs[0].setImageResource(R.drawable.user_pic);
		    	imgs[0].setVisibility(View.VISIBLE);
		    }
			for(int i = 0; i < 4 && i < photo.length; i++) {
				imgs[i].setVisibility(View.VISIBLE);
				imgs[i].setTag(photo[i]);
				mImageLoader.displayImage(photo[i], imgs[i], mRoundOptions);
				if (!"null".equals(photo[i])) {
				imgs[i].setOnClickListener(new ImageOnClickListener(i));
				}
			}
		}
		getSelfTags();
	}

	/**
	 * One timestamp shared by the report, settings and add buttons: a tap within 1000 ms of any of
	 * those taps is ignored.
	 */
	private long currentTime = 0;

	/*按钮监听*/
	@Override
	public void onClick(View v) {
		// Also receives the popup button clicks, because this activity was passed to
		// PhotoPickerPopup as the click listener.
		switch (v.getId()) {
		case R.id.image_id:
			 finish();
			 overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.all_tags:
			//查看全部标签
			Intent intent = new Intent(this, TagsListActivity.class);
			intent.putExtra("groupId", Groupsid);
			if(tagsList!=null && tagsList.size()>0){
				intent.putStringArrayListExtra("tagsList", (ArrayList) tagsList);
			}
			intent.putExtra("targetClassName", Discover_MyHome.class.getName());
			startActivity(intent);
			break;
		case R.id.report_id://分享与举报
			if(System.currentTimeMillis()- currentTime > 1000) {
				currentTime = System.currentTimeMillis();
				ArrayList<String> list = new ArrayList<String>();
				list.add("分享给米呀好友");
				list.add("举报");
				//弹框界面
				CitySelectDialog csd = new CitySelectDialog(OpenQun.this, list) {
					@Override
					public void setitemclick(int position) {
						switch (position) {
						case 0:
							SendShare ssa  = new SendShare(OpenQun.this,users.getMiyaid());
							ssa.sendshareMsg(groupUsers.getGroupname(),groupUsers.getSignature(),groupUsers.getGroupids(),groupUsers.getPic(), 7, "");
							break;
						case 1:
							//举报的接口界面
							Report report = new Report(OpenQun.this, OpenQun.this);
							report.reportUser(users.getMiyaid(), 2, groupUsers.getGroupids(), null, null, null, -1);
							break;
						}
						
					}
				};
				csd.showDialog();
			}
			//将本群名称、标语、群好、群头像以分享消息（type=7）形式分享给好友
			break;
		// Dismisses the popup first; the crop flow in onActivityResult expects album results under
		// 201 and camera results under 202.
		case R.id.hostpersonpopupwindow_picce:// button相册控件
			if (popupWindow!=null) {
				popupWindow.dismiss();
			}
			photoUtil.openAlbum();
			break;
		case R.id.hostpersonpopupwindow_piccamera:// 相机控件
			if (popupWindow!=null) {
				popupWindow.dismiss();
			}
			photoUtil.openCamera();
			break;
		case R.id.hostpersonpopupwindow_cancle:// cancle
			if (popupWindow!=null) {
				popupWindow.dismiss();
			}
			break;
		case R.id.iv_groupset_g://群设置
			if(System.currentTimeMillis()- currentTime > 1000){
				currentTime = System.currentTimeMillis();
			Intent inte = new Intent(getApplicationContext(), GroupSetting.class);
			inte.putExtra("groupusers", groupUsers);
			inte.putExtra("guserlist", guserlist);
			inte.putExtra("targetClassName", OpenQun.class.getName());
			startActivity(inte);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
			break;
		case R.id.tv_groupname://设置群名称
			inte = new Intent(getApplicationContext(), FixDecrible.class);
			inte.putExtra("groupusers", groupUsers);
			inte.putExtra("title", "群名称");
			inte.putExtra("targetClassName", OpenQun.class.getName());
			startActivity(inte);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.rel_2_id: //群成员
			StatService.onEvent(getApplicationContext(),"GROUP_PERSON","群组主页-群成员",1);
			TCAgent.onEvent(this, "GROUP_PERSON", "群组主页-群成员");
			Intent in = new Intent(getApplicationContext(), UsersActivity.class);
			in.putExtra("cuser", cUsers);
			in.putExtra("guserlist", guserlist);
			in.putExtra("groupid", Groupsid);
			in.putExtra("targetClassName", OpenQun.class.getName());
			startActivity(in);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.rl_invite_users://邀请用户
			Intent intent1 =new Intent(getApplicationContext(), AddGroupUsers.class);
			intent1.putExtra("groupid", Groupsid);
			intent1.putExtra("targetClassName", OpenQun.class.getName());
			startActivity(intent1);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.share_group://发布群动态
			Intent intent2 = new Intent(getApplicationContext(), WriteStateActivity.class);
			intent2.putExtra("groupid", Groupsid);
			intent2.putExtra("miyaid", cUsers.getMiyaid());
			intent2.putExtra("targetClassName", OpenQun.class.getName());
			startActivity(intent2);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.cuser_pic_lin: // 群主
			try {
				StatService.onEvent(getApplicationContext(),"GROUP_MAIN","群组主页-群主",1);
				TCAgent.onEvent(getApplicationContext(), "GROUP_MAIN", "群组主页-群主");
				Intent ins = new Intent(this,
						Discover_MyHome.class);
				if (cUsers!=null && users.getMiyaid().equals(cUsers.getMiyaid())) {
					ins.putExtra("flag", "my");
				} else {
					ins.putExtra("flag", "other");
				}
				if (cUsers!=null && !TextUtils.isEmpty(cUsers.getMiyaid())) {
					ins.putExtra("miyaId", cUsers.getMiyaid());
					ins.putExtra("targetClassName", getClass().getName());
					startActivity(ins);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.loction_id://群位置
			inte = new Intent(getApplicationContext(), FixDecrible.class);
			inte.putExtra("groupusers", groupUsers);
			inte.putExtra("title", "群位置");
			inte.putExtra("targetClassName", OpenQun.class.getName());
			startActivity(inte);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.iv_groupdescribe: //设置群介绍
			inte = new Intent(getApplicationContext(), FixDecrible.class);
			inte.putExtra("groupusers", groupUsers);
			inte.putExtra("title", "群介绍");
			inte.putExtra("targetClassName", OpenQun.class.getName());
			startActivity(inte);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.add_group://加群
			if(System.currentTimeMillis()- currentTime > 1000) {
				
				currentTime = System.currentTimeMillis();
			// addok chooses between opening the chat and sending a join request.
			if (addok) {
				toChat(groupUsers);
			} else {
				addgroup();
			}
		}
			break;
		// Sets the long-pressed photo as the cover: only pic, plus the ids updatapic adds, is
		// sent.
		case R.id.setpic_picce://用作封面
			if (popupWindow1!=null) {
				popupWindow1.dismiss();
			}
			map.clear();
			map.put("pic", photolist.get(currentIndex));
			updatapic(map);
			setimage();
			break;
		case R.id.setpic_delete://删除
			popupWindow1.dismiss();
			// The removal is range-checked, so a stale currentIndex deletes nothing but still
			// re-sends the list.
			if (photolist.size() > currentIndex) {
				photolist.remove(currentIndex);
			}
			StringBuffer buffer = new StringBuffer();
			int size = photolist.size();
			for (int i = 0; i < size; i++) {
				buffer.append(photolist.get(i) + ",");
			}
			map.clear();
			if (!setpicflag) {
				if ("null".equals(users.getPic())) {
					if (photolist.size() > 0) {
						 map.put("pic", photolist.get(0));
					}
				}
			}
			// An empty list sends the literal "null" for both photos and pic, the same form
			// setData filters out on the next load.
			if (photolist.size() > 0) {
				map.put("photos", buffer.toString());
			} else {
				map.put("photos", "null");
				map.put("pic", "null");
			}
			updatapic(map);
			setimage();
			break;
		case R.id.setpic_cancle://取消
			if (popupWindow1!=null) {
				popupWindow1.dismiss();
			}
			break;
		}
	}
	/**
	 * 设置照片
	 */
	public void setimage() {
		// Rebuilds the owner's editable grid from photolist. It hides every slot, then shows the
		// photos with view and long-press handlers and places an add tile after the last one while
		// fewer than four exist. For example, two photos fill slots 0 and 1, put the add tile in
		// slot 2 and set currentIndex to 2, so the next crop lands there; four photos leave no add
		// tile.
		for (int i = 0; i < imgs.length; i++) {
			imgs[i].setVisibility(View.INVISIBLE);
			imgs[i].clearFocus();
			imgs[i].setOnLongClickListener(null);
		}
		int size = photolist.size();
		// With no photos slot 0 becomes the add tile and currentIndex 0.
		if (size == 0) {
			imgs[0].setImageResource(R.drawable.add_img1);
			imgs[0].setVisibility(View.VISIBLE);
			imgs[0].setOnLongClickListener(null);
			imgs[0].setOnClickListener(new AddImagsOnClickListener());
			currentIndex = 0;
		}
		for (int i = 0; i < 4 && i < size; i++) {
			imgs[i].setVisibility(View.VISIBLE);
			if (size == 1) {
				imgs[1].setOnClickListener(new AddImagsOnClickListener());
				imgs[1].setImageResource(R.drawable.add_img1);
				imgs[1].setVisibility(View.VISIBLE);
				imgs[0].setOnLongClickListener(new ImageOnLongClickListener());
				imgs[0].setOnClickListener(new ImageOnClickListener(i));
			}
			if (size != 1 && size < 4 ) {
				imgs[size].setImageResource(R.drawable.add_img1);
				imgs[size].setVisibility(View.VISIBLE);
				imgs[size].setOnClickListener(new AddImagsOnClickListener());
				currentIndex = size;
				imgs[i].setOnLongClickListener(new ImageOnLongClickListener());
				imgs[i].setOnClickListener(new ImageOnClickListener(i));
			}
			if (size == 4) {
				imgs[i].setOnLongClickListener(new ImageOnLongClickListener());
				imgs[i].setOnClickListener(new ImageOnClickListener(i));
			}
			mImageLoader.displayImage(photolist.get(i), imgs[i], mRoundOptions);
		}
	}

	/*长按*/
	class ImageOnLongClickListener implements OnLongClickListener{

		@Override
		public boolean onLongClick(View v) {
			// Finds which slot was pressed, makes it the currentIndex used by set-cover and
			// delete, and shows that popup. Returning true consumes the press so the viewer click
			// does not also fire.
			for (int i = 0; i < imgs.length; i++) {
				if(imgs[i] == v){
					currentIndex = i;
					photoUtil.showSetPicPopup();
				}
			}
			return true;
		}
	}
	class AddImagsOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Opens the album, camera and cancel popup for filling the slot currentIndex points
			// at.
			photoUtil.popupWindowShow(popupWindow);
		}
	}
	/*查看照片*/
	class ImageOnClickListener implements OnClickListener {

		int i;
		public ImageOnClickListener(int i) {
			this.i=i;
		}
		@Override
		public void onClick(View v) {
			// Opens the full-screen pager over photolist starting at position i.
			ImagePagerActivity.show(OpenQun.this, imageUtils.getChatBitmapUtils(OpenQun.this), 1, photolist, i);
		}
	}
	
	/**
	 * 
	 * 图片
	 */
	/*dialog初始化*/
	public void initPopupWindow() {
		// photoUtil is assigned here and again in initsetpicPopupWindow, which runs after this
		// one, so the later instance is the one the click handlers use.
		photoUtil = new PhotoPickerPopup(getApplicationContext(), this, popupWindow, popupWindow_PicButton, popupWindow_CameraButton, popupWindow_CancleButton, poprel, this);
		popupWindow = photoUtil.createHostPersonPopup();
	}
	public void initsetpicPopupWindow() {
		photoUtil = new PhotoPickerPopup(getApplicationContext(), this, popupWindow1, setpicButton, deleteButton,cancleButton, poprel, this, (byte) 0);
		popupWindow1 = photoUtil.createSetPicPopup();
	}
	public void toChat(GroupUsers item) {
		// Broadcasts "exitChat" before opening the group chat with an unread count of "0". The
		// activity then finishes, so back does not return to this page.
		if (item!=null) {
			sendBroadcast(new Intent("exitChat"));
			Friends friend = new Friends();
			friend.groupid = item.getGroupids();
			friend.count = "0";
			friend.nickname = item.getGroupname();
			friend.flag = "yes";
			friend.action = "gmsg";
			friend.pic = item.getPic();
			Intent intent = new Intent(getApplicationContext(), ChatDetailActivity.class);
			intent.putExtra("targetClassName", OpenQun.class.getName());
			intent.putExtra("friend", friend);
			intent.putExtra("action", "gmsg");
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			finish();
		}
	}
	
	/**
	 * 相片
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 200 reloads tags whatever the request code, covering the return from the tag
		// editing screen.
		if (resultCode == 200) {
			getSelfTags();
		}
		switch (requestCode) {
		case 201:
			// 从相册返回的数据
			if (data != null) {
				startPhotoZoom(data.getData());
			}

			break;
		case 202:
			// 从相机返回的数据
			ApplicationUtil app = getMyApplication();
			// The camera result is read from temp.jpeg in the app image directory rather than from
			// the returned intent.
			File f = new File(app.getFileManager().getImageDir(), "temp.jpeg");
			if(f.getTotalSpace() > 0){
				startPhotoZoom(Uri.fromFile(f));
			}
			break;
		// The crop result is shown and uploaded, then upDate sends the current list before the new
		// URL exists; the 5001 handler case later sends the list including it.
		case 203:
			// 从剪切图片返回的数据
			if (data != null) {
				setPicToView(data);
				upDate();
			}
			break;
		}
	}
	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Asks the system crop action for a square 200x200 image returned inline in the result's
		// "data" extra, which setPicToView reads; the result comes back under request 203.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", true);
		try {
			startActivityForResult(intent,
					203);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "无相机程序或相机被其它程序占用",
					Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	HashMap<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();
	/**
	 * Shows the cropped bitmap in slot currentIndex at once and keeps it in bitmapMap under that
	 * index, so the 5001 handler case can save it under the uploaded URL's name. It then uploads
	 * it as "pic.jpg" with the group id.
	 */
	public void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = (Bitmap) extras.getParcelable("data");
			imgs[currentIndex].setImageBitmap(photo);
			Log.i("j----->", String.valueOf(currentIndex));
			bitmapMap.put(String.valueOf(currentIndex), photo);
			try {
				if (dialog!=null && !dialog.isShowing()) {
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("groupid", groupUsers.getGroupids());
			userPicfileService.uploadBitmap(params, photo, "pic.jpg");
		}
	}

	
	/*更新图片*/
	final void updatapic(HashMap<String, Object> map) {
		// Adds the creator's miyaid and the group ids to the caller's map, changing it in place,
		// then sends it as a group update.
		try {
			if (dialog!=null && !dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("miyaid", groupUsers.getCreater());
		map.put("groupids", groupUsers.getGroupids());
		mPerfectZilaioService.getData(map);

	}
	/*更新群资料*/
	void upDate() {
		// Full profile update: type, name, signature, ids and creator, with the first photo as the
		// cover. An empty list sends "null" for both pic and photos.
		buffer = new StringBuffer();
		if (photolist != null) {
			int size = photolist.size();
			for (int i = 0; i < size; i++) {
				buffer.append(photolist.get(i) + ",");
			}
		}
		
		map = new HashMap<String, Object>(); 
		map.put("gtype", groupUsers.getGtype());
		map.put("groupname", groupUsers.getGroupname());
		map.put("signature",  groupUsers.getSignature());
		map.put("groupids", groupUsers.getGroupids());
		map.put("miyaid", groupUsers.getCreater());
		if (photolist.size() > 0) {
			map.put("pic", photolist.get(0));
			map.put("photos", buffer.toString());
		} else {
			map.put("pic", "null");
			map.put("photos", "null");
		}
		mPerfectZilaioService.getData(map);

	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Listens for "groupuserchange" so MyBroadcastReceiver can reload the page.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("groupuserchange");
		registerReceiver(broadcastReceiver, myIntentFilter);
	}

	/**
	 * Sends the join request for the signed-in user and this group; the parsed StatusBean goes to
	 * the handler as code 2011, which updates the button and local data.
	 */
	private void addgroup() {
		try {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String url = ServerConfig.BASE_URL + "front/group/add.htm";
		HttpUtil.loadRemote(url, new RequestCallback(this, false) {
			
			@Override
			protected void processFailed(boolean fromCache) {
				
			}
			
			@Override
			protected boolean processResult(String result) throws Exception {
				StatusBean bean = JsonMapper.fromJsonString(result, StatusBean.class);
				Message msg = handler.obtainMessage();
				msg.obj = bean;
				msg.what= 2011;
				handler.sendMessage(msg);
				return true;
			}
			
			@Override
			protected void initParams(Map<String, Object> map) {
				// The map is cleared first so only miyaid and groupid are posted.
				map.clear();
				map.put("miyaid", users.getMiyaid());
				map.put("groupid", Groupsid);
				Log.i("加入群--->", url + map.toString());
			}
		}, false);
	}
	/**
	 * 加群完成，刷新好友列表
	 */
	public static void afterAdd(ApplicationUtil api, GroupUsers groupUsers, String miyaid) {
		// Static so other screens can reuse it: stores a local "joined the community" group
		// message from miyaid and refreshes the group's name and picture in the friends table.
		ArrayList<SendMsg> groupListMsg = new ArrayList<SendMsg>();
		SendMsg sendmsg = new SendMsg();
		sendmsg.action = "gmsg";
		sendmsg.fromid = miyaid;
		sendmsg.toid = groupUsers.getGroupids();
		sendmsg.time = System.currentTimeMillis();
		sendmsg.type = 1;
		sendmsg.text = "加入社群";
		groupListMsg.add(sendmsg);
		String dbUserName = api.getUserDbName();
		FriendsDBManager dbManager = api.getDbManager(FriendsDBManager.class, dbUserName);
		dbManager.insertGroupListMsg(groupListMsg, miyaid, true);
		Friends friend = new Friends();
		friend.nickname = groupUsers.getGroupname();
		friend.pic = groupUsers.getPic();
		friend.groupid = groupUsers.getGroupids();
		dbManager.update(friend);
	}
	/**
	 * Deletes the local group entry for this user through FriendsDBManager.delFriendsgroup; it is
	 * static so other screens can call it.
	 */
	public static void afterQuit(ApplicationUtil api, String groupId, String miyaid) {
		String dbUserName = api.getUserDbName();
		FriendsDBManager dbManager = api.getDbManager(FriendsDBManager.class, dbUserName);
		dbManager.delFriendsgroup(groupId, miyaid);
	}
	/**
	 * Closes the page when the "group_disimss" broadcast arrives.
	 */
	@Broadcast("group_disimss")
	private void onGroupDismiss() {
		finish();
	}
}
