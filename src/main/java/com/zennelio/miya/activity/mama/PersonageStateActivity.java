/*
 * Shows one user's list of MamaQuanDetail entries, loaded page by page from the diary endpoint,
 * below a header with nickname, avatar, background image and a due-date badge; when self is true a
 * second header adds gold, group count and level. onCreate reads the intent in initData, builds
 * the headers and list, then asks getdetail for the first page, whose result disposed either
 * replaces or appends according to pullfalg, set by the pull-to-refresh and scroll callbacks. The
 * bottom comment bar sends the shared hashMap, filled by setinfosub, through sendComment, and the
 * emoji pager types into the same edit text. A receiver registered in onCreate and unregistered in
 * onDestroy edits, removes or reloads entries when other screens broadcast changes.
 */
package com.zennelio.miya.activity.mama;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.adapter.EmojiGridAdapter;
import com.zennelio.miya.adapter.EmojiLoader;
import com.zennelio.miya.adapter.EmojiPagerAdapter;
import com.zennelio.miya.adapter.MamaQuanAdapter3;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.Discover_MyHome;
import com.zennelio.miya.bean.Grade;
import com.zennelio.miya.bean.GroupUsers;
import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.chat.EmojiGridClickListener;
import com.zennelio.miya.myview.PullToRefreshView1;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BitmapLoader;
import com.zennelio.miya.uitls.DateUtil;
import com.zennelio.miya.uitls.DensityUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.StringUtil;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.Broadcast;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click, scroll and pull-to-refresh listener, so list paging, the comment bar and
 * the headers all share the fields below.
 */
public class PersonageStateActivity extends CommonActivity implements View.OnClickListener, AbsListView.OnScrollListener, PullToRefreshView1.OnHeaderRefreshListener, PullToRefreshView1.OnFooterRefreshListener {
	/*********************************************************************************************************
	 * 数据部分
	 ***********************************************************************************************************/
	/** 根据传过来的miyaid，显示不同的用户的妈妈说*/
	public String miyaid;
	/** 当前用户的昵称*/
	public String mynickname;
	/** 应用对象*/
	private ApplicationUtil applicationUtil;
	/** 配置对象*/
	public Config config;
	/** 上一次的滚动位置*/
    int lastVisibleIndex, firstVisibleItem;
    /** 0为下拉刷新，1为加载更多*/
	private int pullfalg;
	/** 判断打开的是自己的妈妈说，还是他人的妈妈说*/
	public boolean self;
	/** 评论请求参数*/
	private HashMap<String, Object> hashMap = new HashMap<String, Object>();
	/** 妈妈说的详情对象集合*/
	ArrayList<MamaQuanDetail> mamaQuanDetails;
	/** 接受广播的实例*/
	private MyBroadcastReceiver broadcastReceiver;
	/**表情资源*/
	public EmojiLoader loader;
	/*********************************************************************************************************
	 * 控件部分
	 ***********************************************************************************************************/
	@ViewInject(R.id.mamaquan_refresh_view) private PullToRefreshView1 mPullToRefreshView;
	/**
	 * Holds one header (headview) on another user's page and two (headview, then newheadview) on
	 * the own page, before the entries; item clicks and scroll checks subtract that header count.
	 */
	@ViewInject(R.id.mama_d_list) public ListView listView;
	@ViewInject(R.id.mama_biaoqing) private ImageView biaoqing;
	@ViewInject(R.id.mamaquan_share) private TextView share;
	@ViewInject(R.id.mama_sendcomment) public TextView sendcomment;
	@ViewInject(R.id.image_id) private ImageView back;
	@ViewInject(R.id.mamaquancomment_editText) public EditText mamaquancomment_editText;
	@ViewInject(R.id.mama_emoji_laout) LinearLayout emojilayout;
	@ViewInject(R.id.mama_bottom_lin) public LinearLayout bottomlin;
	@ViewInject(R.id.mamaquan_subject) private TextView title;
	public BitmapLoader utils;
	public InputMethodManager inputManager;
	private ViewPager emojiviewpager;
	View footview;
	MamaQuanAdapter3 personageAdapter;
	private EmojiPagerAdapter pageradapter;
	public int width;
	RelativeLayout header_layout;
	public boolean isDeleteDiary = false;
	/**
	 * Time of the last accepted tap, shared by the avatar button and list item clicks so a second
	 * tap within 1000 ms is ignored.
	 */
	long currentTime = 0;
	/*********************************************************************************************************
	 * 初始化部分
	 ***********************************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mamaquan_layout);
		Log.i("resend", "------------------create");
		ViewInjector.inject(this);
		// Converts screen width from pixels to whole dp, halves it and adds 50 dp; e.g. 1080 px at
		// density 3 gives (int)(360+0.5)=360 dp, then 180+50=230 dp, which the next line converts
		// back to pixels.
		int halfWidth = (int) (getApplicationContext().getResources().getDisplayMetrics().widthPixels /
				DensityUtil.getDensity(getApplicationContext())+0.5f)/2+50;
		width = DensityUtil.dip2px(getApplicationContext(),halfWidth);
		imageLoader = ((ApplicationUtil)ApplicationUtil.getApplication()).getImageLoader();
		inputManager=(InputMethodManager)mamaquancomment_editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// initData must run first: it sets miyaid, self, the list and the adapter that the header
		// and list setup read; getdetail is then called with no lastId and no view, so it loads
		// the first page without ending any refresh animation.
		initData();
		initheadview();
		initView();
		getdetail(false,null,null);
		setOnClickListener();
		addTextChanged();
		// The receiver is registered only after the list, adapter and dialog exist, because every
		// handled action touches them.
		broadcastReceiver = new MyBroadcastReceiver();
		registerBoradcastReceiver();
	}
	/**
	 * Avatar URL from the intent; when present it takes priority over any picture found in the
	 * loaded entries.
	 */
	private String pic;//妈妈说头像
	String signatureVal;

	/**
	 * Builds the extra header used only on the own page and adds it after headview, then starts
	 * three independent requests for gold, group count and level; nickname, avatar and signature
	 * come from the intent extras read in initData.
	 */
	private void initHead() {
		newheadview = RelativeLayout.inflate(this, R.layout.shop_person_center_header, null);
		mpersonPhotoack= (ImageView) newheadview.findViewById(R.id.person_photo);// 用户头像
		person_name=(TextView) newheadview.findViewById(R.id.person_name);// 名称 昵称
		signature=(TextView) newheadview.findViewById(R.id.signature);// 个性签名
		header_layout=(RelativeLayout) newheadview.findViewById(R.id.header_layout);
        header_layout.setBackgroundColor(getResources().getColor(R.color.black));
        // Alpha 170 out of 255 makes the black header background partly transparent.
        header_layout.getBackground().setAlpha(170);
		chat=(TextView) newheadview.findViewById(R.id.chat);// 自己的等级
		my_group_num=(TextView) newheadview.findViewById(R.id.my_group_num);// 组队数量

		person_num_mi=(TextView) newheadview.findViewById(R.id.person_num_mi);// 星币
		person_edite=(TextView) newheadview.findViewById(R.id.person_edite);// 用户头像信息
		chat_layout=(RelativeLayout) newheadview.findViewById(R.id.chat_layout);
		goroup_num_layout=(RelativeLayout) newheadview.findViewById(R.id.goroup_num_layout);
		person_num_mi=(TextView) newheadview.findViewById(R.id.person_num_mi);
        listView.addHeaderView(newheadview);
		queryUserInfo(miyaid);
		getmygroup();
		gettitle();
		person_name.setText(mynickname);//昵称
		imageLoader.displayImage(pic, mpersonPhotoack, ImageLoaderUtils.buildUserPicOptions(true,true));//用户头像
		// The signature extra may arrive as the literal text "null", so that is treated like an
		// empty value and replaced by the placeholder text.
		if(!TextUtils.isEmpty(signatureVal)&&!"null".equals(signatureVal)){
			signature.setText(signatureVal);
		}else{
			signature.setText("暂未设置签名");
		}

		/**
		 * 查看个人头像信息
		 */
		person_edite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Drops taps that come within one second of the previous accepted tap, so a double
				// tap does not open the profile twice.
				if (System.currentTimeMillis() - currentTime > 1000) {
					currentTime = System.currentTimeMillis();
					StatService.onEvent(getApplicationContext(), "HEADER", "我的-个人头像", 1);
					TCAgent.onEvent(getApplicationContext(), "HEADER","我的-个人头像");
					Intent intent = new Intent(PersonageStateActivity.this,Discover_MyHome.class);
					intent.putExtra("flag", "my");
					// Uses the logged-in user's name with flag "my", which matches because this
					// header exists only when self is true.
					intent.putExtra("miyaId", config.getUsername());
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					TransitionAnim.setAnim(R.anim.push_right_in,R.anim.push_left_out);
				}
			}
		});
	}




	/**
	 * Fetches the gold count for miyaId from a JSON object with an integer "gold" field and writes
	 * it into person_num_mi; without a network a toast is shown.
	 */
	private void queryUserInfo(final String miyaId) {

		String url=ServerConfig.BASE_URL+"front/user/gold.htm";
		HttpUtil.RequestCallback callback=new HttpUtil.RequestCallback(this, false) {
			@Override
			protected boolean processResult(String result) throws Exception {
				JSONObject jsonObject=new JSONObject(result);
				int gold = jsonObject.getInt("gold");
				person_num_mi.setText(String.valueOf(gold));
				return false;
			}

			@Override
			protected void processFailed(boolean isNoNet) {
				if (isNoNet) {
					toastNoNet();
				}
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaId);
			}
		};
		HttpUtil.loadRemote(url,callback,true);
	}

	/**
	 * Shows the total of the "myadd" and "myc" lists in the response, e.g. 3 and 2 groups display
	 * 5. The second constructor argument appends miyaid to the path, so each user's response gets
	 * its own key.
	 */
	private void getmygroup() {
		String url = ServerConfig.BASE_URL + "front/group/mygroups.htm";
		RequestCallback callback = new RequestCallback(this, "front/group/mygroups.htm"+miyaid) {
			@Override
			protected boolean processResult(String result) throws Exception {
				JSONObject json = new JSONObject(result);
				String addResult = json.getString("myadd");
				List<GroupUsers> myadds = (List<GroupUsers>) JsonMapper.listFromJson(addResult, GroupUsers.class);
				String result2 = json.getString("myc");
				List<GroupUsers> mycs = (List<GroupUsers>) JsonMapper.listFromJson(result2, GroupUsers.class);
				my_group_num.setText(String.valueOf((myadds.size() + mycs.size())));
				return true;
			}

			@Override
			protected void processFailed(boolean isNoNet) {
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaid);
			}
		};
		HttpUtil.loadRemote(url, callback, false);
	}


	/**
	 * Only the level of the first Grade in the response is shown in chat.
	 */
	private void gettitle() {
		String urlString = ServerConfig.BASE_URL + "front/user/titles.htm";
		RequestCallback callback = new RequestCallback(this,true) {
			@Override
			protected boolean processResult(String result) throws Exception {
				ArrayList<Grade> grades = (ArrayList<Grade>) JsonMapper.listFromJson(result, Grade.class);
				Grade grade = grades.get(0);
				int level = grade.level;
				chat.setText(String.valueOf(level));
				return true;
			}

			@Override
			protected void processFailed(boolean isNoNet) {
				if (isNoNet) {
					super.toastNoNet();
				}

			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaid);
			}
		};
		HttpUtil.loadRemote(urlString, callback, false);
	}


	/**
	 * Tagged for the "updateuserpic" broadcast and also called directly from disposed with null
	 * arguments, which it never reads; it only replaces mypic with the picture stored in config
	 * when this page belongs to the logged-in user.
	 */
	@Broadcast("updateuserpic")
	private void onPicChanged(Context context, Intent intent) {
		if (miyaid.equals(applicationUtil.getConfig().getUsername())) {
			String userpic = applicationUtil.getConfig().getPic();
			imageLoader.displayImage(userpic,mypic,
					ImageLoaderUtils.buildRoundedOptions(R.drawable.user_pic, false, false));
		}
	}

	private View newheadview;
	/*********************************************************************************************************
	 * 状态实体新头部图片
	 ***********************************************************************************************************/
	ImageView mpersonPhotoack;// 用户头像
	TextView person_name;// 名称 昵称
	TextView signature,chat;// 用户等级
	TextView person_num_mi,my_group_num;//用户星币
	TextView person_edite;// 用户头像信息
	RelativeLayout chat_layout;
	RelativeLayout  goroup_num_layout;
	RelativeLayout mi_layout;


	/*********************************************************************************************************
	 * 状态实体头部
	 ***********************************************************************************************************/
	private View headview;
	/**
	 * mypic is the round avatar in headview; disposed fills it from pic, the first entry's userpic
	 * or a user-info request, in that order of preference.
	 */
	ImageView mypic, bgImage;
	ImageLoader imageLoader;
	/**
	 * Builds the first list header from the shared layout with its search and news rows hidden;
	 * the due-date badge comes from the local user database on the own page, otherwise from the
	 * intent's "excepted" timestamp or, when that is empty, the preformatted "exceptedStr".
	 */
	private void initheadview() {
		headview=LinearLayout.inflate(this, R.layout.mamaquanheadview, null);
		TextView nickname=(TextView)headview.findViewById(R.id.uername);
		mypic=(ImageView) headview.findViewById(R.id.headerusericon);
		nickname.setText(mynickname);
		
		bgImage = (ImageView) headview.findViewById(R.id.diaryheaderbg);
		
		RelativeLayout edit=(RelativeLayout) headview.findViewById(R.id.search_layout);
		edit.setVisibility(View.GONE);
		LinearLayout neslinlayout=(LinearLayout) headview.findViewById(R.id.neslin);
		neslinlayout.setVisibility(View.GONE);
		TextView birth=(TextView) headview.findViewById(R.id.birth);
		if (self) {
			String dbName = getMyApplication().getUserDbName();
			UserDBManager dbManager = getMyApplication().getDbManager(UserDBManager.class, dbName);
			Users user = dbManager.getUser();
			// A missing user row gives an empty string, which setExceptedBg turns into a hidden
			// badge.
			String excepted = user==null? "" : user.getExpected();
            setExceptedBg(excepted, birth, true);
        } else {
            String excepted = getIntent().getStringExtra("excepted");
            if (TextUtils.isEmpty(excepted)) {
                setExceptedBg(getIntent().getStringExtra("exceptedStr"), birth, false);
            } else {
                setExceptedBg(excepted, birth, true);
            }
        }
		initheadviewbg();
		bgImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the profile page as "my" or "other" for miyaid and passes this class name
				// as targetClassName.
				Intent intent = new Intent(getApplicationContext(), Discover_MyHome.class);
				if (self) {
					intent.putExtra("flag", "my");
				} else {
					intent.putExtra("flag", "other");
				}
				intent.putExtra("miyaId", miyaid);
				intent.putExtra("targetClassName", PersonageStateActivity.class.getName());
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);// 任务设置动画的方法
			}
		});
	}

    /**
     * When self is true excepted is a millisecond timestamp turned into text by DateUtil.babyAge,
     * otherwise it is already display text. Any failure, such as a non-numeric timestamp or text
     * shorter than two characters, is printed and stops the update with the badge already made
     * visible.
     */
    private void setExceptedBg(String excepted, TextView birth, boolean self) {
        try {
            if(!StringUtil.isEmpty(excepted)) {
                birth.setVisibility(View.VISIBLE);
                Resources resources = getResources();
                // Example: the text 宝宝今天出生 matches the first branch, gets the gestation icon on
                // the circle background and is shown as 今天出生, because every branch drops the first
                // two characters.
                String exCur = self? DateUtil.babyAge(Long.valueOf(excepted)) : excepted;
                if(exCur.equals("宝宝今天出生")) {
                    Drawable drawable = resources.getDrawable(R.drawable.gestaion_sign);
                    // setCompoundDrawables draws nothing for a drawable without bounds, so each
                    // branch sets them to the drawable's minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    birth.setCompoundDrawables(drawable, null, null, null);
                    birth.setBackgroundResource(R.drawable.baby_circlebg);
                    birth.setText(exCur.substring(2, exCur.length()));
                } else if(exCur.startsWith("宝宝")) {
                    Drawable drawable = resources.getDrawable(R.drawable.baby_sign);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    birth.setCompoundDrawables(drawable, null, null, null);
                    birth.setBackgroundResource(R.drawable.gestation_bg);
                    birth.setText(exCur.substring(2, exCur.length()));
                } else {
                    Drawable drawable = resources.getDrawable(R.drawable.gestaion_sign);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    birth.setCompoundDrawables(drawable, null, null, null);
                    birth.setBackgroundResource(R.drawable.baby_circlebg);
                    birth.setText(exCur.substring(2, exCur.length()));
                }
            } else {
                birth.setVisibility(View.INVISIBLE);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Last fallback for the avatar, used by disposed when there is no pic extra and no loaded
	 * entry; the user id doubles as the request's key.
	 */
	private void getfrnickPic(final String miyaid) {
		String url = ServerConfig.BASE_URL + "front/user/info.htm";
		RequestCallback callback = new RequestCallback(this,miyaid) {
			@Override
			protected boolean processResult(String result) throws Exception {
				Users user =  JsonMapper.fromJsonString(result, Users.class);
				if (user != null) {
					imageLoader.displayImage(user.getPic(), mypic,
							ImageLoaderUtils.buildRoundedOptions(R.drawable.user_pic, false, false));
				}
				return true;
			}
			@Override
			protected void processFailed(boolean isNoNet) {
			}
			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaid);
			}
		};
		HttpUtil.loadRemote(url, callback, false);
	}

	/**
	 * 获取头部的背景图片
	 */
	private void initheadviewbg() {
		// Loads the header background picture; a "url" of the literal text "null" leaves the
		// layout's default image in place.
		final Context context = getApplicationContext();
		String url = ServerConfig.BASE_URL + "front/diary/userbg.htm";
		RequestCallback callback = new RequestCallback(context, false) {
			@Override
			protected boolean processResult(String result) throws Exception {
				JSONObject json = new JSONObject(result);
				String bgimage = json.getString("url");
				if (!"null".equals(bgimage)) {
					utils.getChatBitmapUtils(PersonageStateActivity.this).display(bgImage, bgimage);
				}
				return true;
			}

			@Override
			protected void processFailed(boolean isNoNet) {
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaid);
			}

			@Override
			protected Long getCacheTime() {
				// The own background is requested with no cache time, while another user's
				// background is kept for 86,400,000 ms, which is 24 hours.
				return self ? null : Long.valueOf(86400000L);
			}
		};
		HttpUtil.loadRemote(url, callback, false);
	}

	/**
	 * 列表类别初始化
	 */
	public void initView() {
		
		// Footer row for loading more; disposed removes it once a page returns fewer than 10
		// entries.
		footview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listviewfootview, null);

		// 在中间显示进度条
		dialog = DialogHelper.showCancelableDialog(getApplicationContext(), this, true);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		/** 初始化更新日期*/
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		// headview is added here, before initHead adds newheadview, so on the own page the row
		// order is headview, newheadview, then the entries.
		listView.addHeaderView(headview);
		listView.addFooterView(footview);
		// Headers and footer are added before setAdapter, which older Android versions require.
		listView.setAdapter(personageAdapter);
		listView.setOnScrollListener(this);

		back.setVisibility(View.VISIBLE);
		
		
		share.setVisibility(View.GONE);
		if (self) {
			initHead();
		}
		frparent(listView);
	}
	
	/**
	 * 隐藏输入法
	 * 
	 * @param v
	 */
	private void frparent(View v) {
		// Any touch on the list hides the comment bar and the keyboard; returning false lets the
		// list still scroll and handle clicks.
		v.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent myevent) {
				if (bottomlin.getVisibility() == View.VISIBLE) {
					bottomlin.setVisibility(View.GONE);
				}
				if (emojilayout.getVisibility() == View.VISIBLE) {
					bottomlin.setVisibility(View.GONE);
				}
				inputManager.hideSoftInputFromWindow(mamaquancomment_editText.getWindowToken(), 0);
				return false;
			}
		});

	}
	
	private ArrayList<View> viewlist;
	
	/**
	 * 表情控件初始化
	 */
	@SuppressWarnings("deprecation")
	public void initEmojiView() {
		// Builds one GridView page per step of applicationUtil.density, passing the page index to
		// its adapter and click listener so each page shows and inserts its own emoji into the
		// comment field; it is called on every emoji-button tap, so the pager is rebuilt each
		// time.
		emojiviewpager = (ViewPager) findViewById(R.id.mama_emojiviewpager);
		viewlist = new ArrayList<View>();
		for (int i = 0; i < applicationUtil.density; i++) {
			GridView gv = new GridView(this);
		    gv.setAdapter(new EmojiGridAdapter(getApplicationContext(), loader, i, applicationUtil));
		    gv.setPadding(25,25,25, 0);
		    gv.setTag(i);
		    gv.setNumColumns(8);
			gv.setVerticalSpacing(25);
		    gv.setOnItemClickListener(new EmojiGridClickListener(loader, i, applicationUtil, mamaquancomment_editText));
		    viewlist.add(gv);
		}
		pageradapter = new EmojiPagerAdapter(viewlist);
		emojiviewpager.setAdapter(pageradapter);
	}

	/**
	 * 数据初始化
	 */
	public void initData() {
		// Reads the extras that decide whose entries are shown (miyaid, self) and what the headers
		// display; it must run before initheadview and initView, which read these fields.
		applicationUtil = (ApplicationUtil) getApplication();
		mamaQuanDetails = new ArrayList<MamaQuanDetail>();
		config = applicationUtil.getConfig();
		miyaid = getIntent().getStringExtra("miyaid");//用户的米芽id
		mynickname = getIntent().getStringExtra("nickname");//昵称
		pic= getIntent().getStringExtra("pic");
		signatureVal = getIntent().getStringExtra("signature");
		self = getIntent().getBooleanExtra("self", false);//判断打开的是自己的妈妈说，还是他人的妈妈说
		isDeleteDiary = getIntent().getBooleanExtra("isDeleteDiary", false);
		title.setText(mynickname);
		
		loader = new EmojiLoader(this);
		utils = ((ApplicationUtil)getApplicationContext()).getFileManager();
		personageAdapter = new MamaQuanAdapter3(PersonageStateActivity.this, getApplicationContext(), mamaQuanDetails);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
				if (System.currentTimeMillis() - currentTime > 1000) {
					currentTime = System.currentTimeMillis();
					// List positions count the headers: on another user's page entry 0 is row 1,
					// on the own page row 2; e.g. tapping row 3 on the own page opens entry 1. The
					// range check below drops taps on headers and the footer.
					int i = 0;
					if(!self){
						i = position-1;
					}else{
						i = position-2;
					}
					if (mamaQuanDetails != null && mamaQuanDetails.size()>0 && i >= 0 && i < mamaQuanDetails.size()) {
						if (mamaQuanDetails.get(i) != null) {
							Intent intent = new Intent(PersonageStateActivity.this, MumDetailsActivity.class);
							intent.putExtra("targetClassName", PersonageStateActivity.class.getName());
							intent.putExtra("mamaQuanDetail", (Serializable) mamaQuanDetails.get(i));
				        	// The receiver below reads a "position" extra from "mum_update1" and
				        	// compares the entry id at that index, so this is the index it checks
				        	// against.
				        	intent.putExtra("position", i);
				        	intent.putExtra("type", "person");
							TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
				        	PersonageStateActivity.this.startActivity(intent);
				        	overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						}
					}
				}
			}
		});
	}

	/**
	 * 设置评论输入框监听事件，并绑定相应的文字监州
	 */
	private void addTextChanged() {
		// Set after setOnClickListener in onCreate, so this listener replaces the activity as the
		// edit text's click handler.
		mamaquancomment_editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				if(getWindow().getAttributes().softInputMode ==
						WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){
					//输入法状态未指定时隐藏表情面板
					emojilayout.setVisibility(View.GONE);
				}
			}
		});
		// Watches the comment text so the send button follows its length.
		loader.addEmojiWatcher(mamaquancomment_editText, new FaceWatcherImpl(), true);
	}
	
	private class FaceWatcherImpl implements EmojiLoader.FaceWatcher {

		@Override
		public void afterTextChanged(String text) {
            // Empty text disables the send button and 1 to 999 characters enable it; 1000 or more
            // falls to the last branch, which only shows a toast and leaves the button as it was.
            if (text.length() == 0) {
                sendcomment.setBackgroundResource(R.drawable.fasong_no);
                sendcomment.setClickable(false);
            } else if(text.length() > 0 && text.length() < 1000){
                sendcomment.setClickable(true);
                sendcomment.setBackgroundResource(R.drawable.fasong);
            } else if (text.length() >= 200) {
                Toast.makeText(applicationUtil, "对不起，您输入的内容过长", Toast.LENGTH_LONG).show();
            }
		}

	}

	/**
	 * 返回处理
	 * 
	 * @param v
	 */
	@OnClick(R.id.image_id)
	private void gotoWriteState(View v) {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	/**
	 * 设置点击事件
	 */
	private void setOnClickListener() {
		sendcomment.setOnClickListener(this);
		mamaquancomment_editText.setOnClickListener(this);
		biaoqing.setOnClickListener(this);
		mPullToRefreshView.setOnClickListener(this);
	}

	/**
	 * 获取初始化基本的状态数据
	 * 
	 * @param has
	 * @param lastId
	 * @param view
	 */
	private void getdetail(boolean has, final String lastId,
		final PullToRefreshView1 view) {
		// Loads one page for miyaid: lastId null means the first page, cached under the URL plus
		// miyaid, while later pages start after lastId and get no key. view, when given, is told
		// which refresh animation to end; has is passed straight to loadRemote.
		String urlString = ServerConfig.BASE_URL + "front/diary/mine1.htm";
		final String cacheKey = (lastId==null? urlString + miyaid : null);
		RequestCallback callback = new RequestCallback(PersonageStateActivity.this,
				cacheKey) {
			
			/**
			 * 结束刷新
			 */
			private void endRefresh() {
				// Ends the footer animation for a next-page request and the header animation for a
				// reload; calls without a view skip this.
				if (view != null) {
					if (lastId != null) {
						view.onFooterRefreshComplete();
					} else {
						view.onHeaderRefreshComplete();
					}
				}
			}
			
			@Override
			protected boolean processResult(String result) throws Exception {
				// Closes the progress dialog from startup or an "updatestateok" reload; errors
				// here are only printed so the result is still applied.
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				disposed(result);
				endRefresh();
				return true;
			}

			@Override
			protected void processFailed(boolean isNoNet) {
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isNoNet) {
					toastNoNet();
				}

				endRefresh();// 停止刷新
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				// The map is cleared first so only this request's keys are sent, with lastId added
				// only for later pages.
				params.clear();
				params.put("self", self);
				params.put("miyaid", miyaid);// 根据米芽Id获取相应的状态
				if (lastId != null) {
					params.put("lastId", lastId);// 状态ID最小值
				}
				// currentMiyaid is the logged-in user, sent alongside miyaid, whose entries are
				// requested.
				params.put("currentMiyaid", config.getUsername());
			}
		};
		HttpUtil.loadRemote(urlString, callback, has);
	}

	/**
	 * 接收json数据，转换成状态实体集合
	 * 
	 * @param json
	 */
	@SuppressWarnings("unchecked")
	final void disposed(String json) {
		// With pullfalg 0 the list is replaced by the response, otherwise the new entries are
		// merged after the existing ones; both go through JsonMapper.mergeInto keyed on "id".
		// Afterwards the avatar source is chosen and the footer removed when fewer than 10 entries
		// arrived, e.g. a page of 7 ends paging.
		try {
			List<MamaQuanDetail> details = (List<MamaQuanDetail>) JsonMapper.listFromJson(json, MamaQuanDetail.class);
			if (details != null && details.size() <= 0) {
				listView.removeFooterView(footview);
			}
			if (pullfalg == 0) {
				// An empty response leaves the current list and the header animation untouched.
				if (!"".equals(json)) {
					mamaQuanDetails.clear();
					JsonMapper.mergeInto(mamaQuanDetails, details, "id", true);
					personageAdapter.notifyDataSetChanged();
					mPullToRefreshView.onHeaderRefreshComplete(
							"更新于:" + new Date().toLocaleString());
				}
			} else {
				JsonMapper.mergeInto(mamaQuanDetails, details, "id", false);
				personageAdapter.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete();
			}
			// Avatar preference: the pic extra, then the first entry's userpic, then a separate
			// user-info request.
			if (pic != null) {
				imageLoader.displayImage(pic, mypic,ImageLoaderUtils.buildRoundedOptions(R.drawable.user_pic, false, false));
			}else if (details != null && details.size() > 0) {
				String statePic = details.get(0).userpic;//用户头像
				imageLoader.displayImage(statePic, mypic,
						ImageLoaderUtils.buildRoundedOptions(R.drawable.user_pic, false, false));
				// On the own page this then swaps in the picture stored in config.
				onPicChanged(null, null);
			} else {
				getfrnickPic(miyaid);
			}
			if (details == null || details.size() < 10) {
				listView.removeFooterView(footview);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		// Sending adds the trimmed text to the id, miyaid and reply target that setinfosub stored
		// in hashMap; clearing the edit text afterwards does not change what was put into the map.
		switch (view.getId()) {
			case R.id.mama_sendcomment://点击评论回复
				hashMap.put("content", mamaquancomment_editText.getText().toString().trim());
				sendComment(hashMap);
				bottomlin.setVisibility(View.GONE);
				emojilayout.setVisibility(View.GONE);
				mamaquancomment_editText.setText("");
				inputManager.hideSoftInputFromWindow(mamaquancomment_editText.getWindowToken(), 0);
				break;
			case R.id.mama_biaoqing://点击表情
				// The emoji panel toggles between shown and hidden and the keyboard is closed, so
				// the two never cover the screen together.
				initEmojiView();
				if (emojilayout.getVisibility() == View.GONE) {
					emojilayout.setVisibility(View.VISIBLE);
				} else {
					emojilayout.setVisibility(View.GONE);
				}
				setInputMethod(false);
				break;
			case R.id.mamaquan_refresh_view://点击整个列表
				if (bottomlin.getVisibility() == View.VISIBLE) {
					bottomlin.setVisibility(View.GONE);
				}
				inputManager.hideSoftInputFromWindow(mamaquancomment_editText.getWindowToken(), 0);
				break;
		}
	}

	// 控制输入法的打开和关闭状态
	public void setInputMethod(boolean open) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (open && !imm.isActive()) {
			imm.showSoftInput(mamaquancomment_editText, InputMethodManager.SHOW_FORCED);// 显示
		} else if (!open && imm.isActive()) {
			imm.hideSoftInputFromWindow(mamaquancomment_editText.getWindowToken(), 0);// 隐藏
		}
	}

	/**
	 * 按id查找妈妈说详情，找不到时返回null
	 */
	public MamaQuanDetail checkStateList(Integer id) {
		// Scans every entry and keeps the last one whose id matches; a null id returns null
		// without comparing anything.
		MamaQuanDetail statetmp = null;
		for (MamaQuanDetail state : mamaQuanDetails) {
			if (id != null) {
				if (state.id == id) {
					statetmp = state;
				}
			}
		}
		return statetmp;
	}

	// 发送评论内容
	/**
	 * 发表评论
	 */
	public void sendComment(final HashMap<String, Object> comment) {
		// The target entry is looked up before the request so the callback can attach the new
		// comment to it; only a positive status from the server counts as success and is passed to
		// addComment.
		final String urlString = ServerConfig.BASE_URL + "front/diary/comment.htm";
		final MamaQuanDetail detailTmp = checkStateList((Integer) comment.get("id"));
		RequestCallback callback = new RequestCallback(PersonageStateActivity.this, false) {
			@Override
			protected boolean processResult(String result) throws Exception {
				ResponseStatus rStatus = JsonMapper.fromJsonString(result, ResponseStatus.class);
				if (Integer.valueOf(rStatus.getStatus()) > 0) {
					personageAdapter.addComment(comment, detailTmp,
							Integer.valueOf(rStatus.getStatus()));
				}
				return true;
			}

			@Override
			protected void processFailed(boolean isNoNet) {
				if (isNoNet) {
					toastNoNet();
				}
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				// type is put first, then every key of the comment map is copied in.
				params.put("type", 1);
				params.putAll(comment);
				Log.i("回复--url--->", urlString + params.toString());
			}
		};
		HttpUtil.loadRemote(urlString, callback, false);
	}

	/**
	 * 自己的争却的妈妈说id，回复的人的米芽id，要回复的那个人的昵称，
	 */
	public void setinfosub(Integer id, String miyaid, String toId,
						   String toNickname) {
		// Clears the map before each new target so a toId or toNickname from an earlier reply
		// never carries over when toId is null.
		hashMap.clear();
		hashMap.put("miyaid", miyaid);
		hashMap.put("id", id);
		if (toId != null) {
			hashMap.put("toId", toId);
			hashMap.put("toNickname", toNickname);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView1 view) {
		// Pulling up only stops the footer animation; further pages are loaded from
		// onScrollStateChanged instead.
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView1 view) {
		// pullfalg 0 tells disposed to replace the list instead of appending.
		getdetail(true, null, view);
		pullfalg = 0;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops with the last row in view, asks for the page after an existing
		// entry; the own page compares against getCount()+1 for its second header and uses the
		// second-to-last entry's id, another user's page uses getCount() and the last entry's id.
		// Example: one header, 10 entries and the footer make rows 0 to 11; showing 8 rows from
		// row 4 gives 4+8-2=10, matching a count of 10.
		if (self) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& lastVisibleIndex == personageAdapter.getCount() + 1) {
				if (mamaQuanDetails.size() > 0) {
					pullfalg = 1;
					getdetail(true, String.valueOf(mamaQuanDetails.get(
							mamaQuanDetails.size() - 2).id), null);
				} else {
					mPullToRefreshView.onFooterRefreshComplete();
				}
			}
		}else{
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& lastVisibleIndex == personageAdapter.getCount()) {
				if (mamaQuanDetails.size() > 0) {
					pullfalg = 1;
					getdetail(true, String.valueOf(mamaQuanDetails.get(
							mamaQuanDetails.size() - 1).id), null);
				} else {
					mPullToRefreshView.onFooterRefreshComplete();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Index of the last visible row minus two, compared above with the adapter count.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;
		this.firstVisibleItem = firstVisibleItem;
	}

	/** 进度对话框 **/
	public Dialog dialog;

	/** 广播接收 **/
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				String action = intent.getAction();
				// The entry at the broadcast index is only removed or replaced when its id still
				// matches the broadcast entry, so a list reloaded meanwhile is not changed at the
				// wrong row; an index out of range throws and is caught below.
				if ("mum_update1".equals(action)) {
					MamaQuanDetail mamaQuanDetail = (MamaQuanDetail) intent.getSerializableExtra("mamaQuanDetail");
					int position = intent.getIntExtra("position", 0);//获取点击的哪一个item
					String actionType = intent.getStringExtra("action");
					if ("delete".equals(actionType)) {
						if (mamaQuanDetails.get(position) != null) {
							if (mamaQuanDetails.get(position).id == mamaQuanDetail.id) {
								mamaQuanDetails.remove(position);
							}
						}
					}else {
						if (mamaQuanDetails.get(position) != null) {
							if (mamaQuanDetails.get(position).id == mamaQuanDetail.id) {
								mamaQuanDetails.set(position, mamaQuanDetail);
							}
						}
					}
					personageAdapter.notifyDataSetChanged();
				}

				// A new post reloads the first page, with the progress dialog, only when the first
				// visible row is below 10.
				if ("updatestateok".equals(action)
						&& firstVisibleItem < 10) {
					try {
						if (!dialog.isShowing()) {
							dialog.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					getdetail(true, null, null);
				}

				if ("deletestateok".equals(action)) {
					MamaQuanDetail state = (MamaQuanDetail) intent.getSerializableExtra("state");
					// Removal depends on MamaQuanDetail.equals, because the broadcast carries a
					// deserialized copy rather than the listed object.
					mamaQuanDetails.remove(state);
					personageAdapter.notifyDataSetChanged();
				}

				/** 用户信息更改 **/
				if ("updateuser".equals(action)) {
					// Points the page at the logged-in user and refreshes config, without
					// reloading the list or headers.
					applicationUtil = (ApplicationUtil) getApplication();
					config = applicationUtil.getConfig();
					miyaid = config.getUsername();// 米芽id
					mynickname = config.getName();// 当前用户登陆
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 注册广播
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("updatestateok");
		myIntentFilter.addAction("atmestateok");
		myIntentFilter.addAction("deletestateok");
		myIntentFilter.addAction("updateuser");
		myIntentFilter.addAction("mum_update1");
		// 注册广播
		registerReceiver(broadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before the activity is torn down, and only if it was
		// created.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		ViewInjector.uninject(this);
		super.onDestroy();
	}
	
}
