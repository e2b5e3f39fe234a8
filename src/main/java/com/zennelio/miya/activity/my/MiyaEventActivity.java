/*
 * Shows a list of either daily issues or activities, chosen by the type of the MiyaEvent passed in
 * the launching intent under "miyaEvent". onCreate sends users with no stored user record to the
 * login screen; otherwise it reads the intent (initDate), picks an adapter and listeners
 * (initView), and starts the first load with id "0". loadData posts to one of two endpoints and
 * hands the JSON to disposed, which merges it into the backing lists and refreshes the adapter.
 * Pull-down reloads with id "0", while pull-up pages from the last item's id. The fields pullfalg,
 * firstVisibleItem and currentTime carry state between these callbacks.
 */
package com.zennelio.miya.activity.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zennelio.miya.adapter.MyEventAdapter;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.RegistLoginActivity;
import com.zennelio.miya.activity.WebActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.MiyaEvent;
import com.zennelio.miya.bean.MiyaEvents;
import com.zennelio.miya.myview.PullToRefreshView;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BitmapLoader;
import com.zennelio.miya.uitls.DateUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 美芽课堂列表(活动和日刊)
 */
public class MiyaEventActivity extends CommonActivity implements View.OnClickListener,AbsListView.OnScrollListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{

	@ViewInject(R.id.parent_layout)
	private LinearLayout mParentLayout;	//父类布局
	
	@ViewInject(R.id.top_layout)
	private RelativeLayout mTopLayout;	//顶部布局
	
	@ViewInject(R.id.h_arguelist)
	private ListView listView;
	
	@ViewInject(R.id.home_refresh_view)
	private PullToRefreshView mPullToRefreshView;		//刷新视图
	
	private String miyaid;
	
	@ViewInject(R.id.event_title)
	private TextView tiltle;
	
	private String eventtype;
	
	/**
	 * Backs EnentAdapter for the "active" type; disposed merges each page into it by the "id"
	 * field.
	 */
	private ArrayList<MiyaEvent> miyaEventsList = new ArrayList<MiyaEvent>();
	/**
	 * Day groups for the "daily" type, merged by the "day" field; disposed flattens them into
	 * listData after every response.
	 */
	private ArrayList<MiyaEvents> miyaEventsLists = new ArrayList<MiyaEvents>();
	private EnentAdapter enentAdapter;
	Config config;
	private MyEventAdapter adapter;
	// 判断是否为下拉刷新   默认为刷新 
	private int pullfalg;		
	
	BitmapUtils bitmapUtils;

	private	ApplicationUtil applicationUtil = null;		//获取配置信息
	
	/**
	 * Shared by the item click listener and the search click, so a click on either is ignored
	 * until more than 1000 ms have passed since the last accepted click.
	 */
	private long currentTime = 0;		//防止重复点击
	
	private View mHeaderView = null;		//头部搜索视图
	private LinearLayout mSearchLayout;
	
	/**
	 * Measured in OnSearchClick just before the top layout is hidden; onActivityResult slides the
	 * parent back from minus this height.
	 */
	float topLayoutHeight;		//顶部布局的高度
	
	/**
	 * The same instance is handed to MyEventAdapter, so disposed refills it with clear and addAll
	 * rather than replacing it. Each entry maps "day" to the date and "dayList" to that day's
	 * items.
	 */
	private List<Map<String, Object>> listData;		//显示的全部数据
	
	private ImageLoader mImageLoader = null;
	private DisplayImageOptions mOptions;

	private BitmapLoader imageUtils;
	
	
	/**
	 * When the user database has no user, opens the login screen and finishes; the else branch
	 * sets config, which initDate and loadData read.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.miyaevnet);
		ViewUtils.inject(this);
		
		applicationUtil =  (ApplicationUtil)getApplication();
		String userDbName = applicationUtil.getUserDbName();
		if(getMyApplication().getDbManager(UserDBManager.class, userDbName).getUser() == null){
			startActivity(new Intent(getApplicationContext(),RegistLoginActivity.class));
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			finish();
		}else{
			config = applicationUtil.getConfig();
			
			mImageLoader = ((ApplicationUtil)ApplicationUtil.getApplication()).getImageLoader();
			mOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_default) // 正在加载的图片
			.showImageForEmptyUri(R.drawable.img_default)
			.showImageOnFail(R.drawable.download_error)
			.cacheInMemory(true)
			.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
			
			// initDate must run before initView, because initView branches on eventtype, which
			// initDate reads from the intent.
			initDate();
			initView();
			
			if (! TextUtils.isEmpty(eventtype)) {
				// First load: id "0" asks for the first page and enables the response cache key,
				// isshow false suppresses the no-network toast, and a null view means the
				// callback's endRefresh does nothing.
				loadData(false ,"0",eventtype,null);
			}
		
		}
	}
	
	
	/**
	 * Reads the "miyaEvent" extra, whose type selects daily or active and whose title fills the
	 * header, so the extra must be present.
	 */
	public void initDate() {
		
		miyaid=config.getUsername();
		bitmapUtils = ((ApplicationUtil)getApplication()).getFileManager().getBitmapUtils(R.drawable.download_error);
		
		listData = new ArrayList<Map<String,Object>>();		//显示所有数据的集合
		imageUtils = applicationUtil.getFileManager();
		Intent intent = getIntent();
		MiyaEvent miyaEvent = (MiyaEvent) intent.getSerializableExtra("miyaEvent");
		eventtype = miyaEvent.type;
		tiltle.setText(miyaEvent.title);
		
	}
	
	@OnClick(R.id.imagebutton)
	public void backMain(View view){
		back(null);
	}
	
	/**
	 * Registers this activity for both pull directions and for scroll tracking. The adapter is set
	 * only for "daily" or "active"; any other type leaves the list without one.
	 */
	public void initView() {
		
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		seach_iv = (ImageView) findViewById(R.id.seach_iv);		//打开搜索界面
		
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());		//设置刷新时的时间
		
		// Only the daily list gets the search button, while only the active list gets the detail
		// click listener.
		if("daily".equals(eventtype)){		//日刊: 设置搜索
			
			mHeaderView = getLayoutInflater().inflate(R.layout.search_group_headview, null);
			mSearchLayout = (LinearLayout) mHeaderView.findViewById(R.id.search_layout);
			((TextView)mSearchLayout.findViewById(R.id.tv_name)).setHint("输入要搜索的日刊");		//修改搜索控件的提示语
			
			seach_iv.setOnClickListener(new OnSearchClick());		//搜索按钮
			
			adapter = new MyEventAdapter(MiyaEventActivity.this, listData,0);
			listView.setAdapter(adapter);

		}else if("active".equals(eventtype)){		//活动
			enentAdapter=new EnentAdapter();
			listView.setAdapter(enentAdapter);

			listView.setOnItemClickListener(new listViewItemClickListener());
		}
		
		//listview 滚动监听
		listView.setOnScrollListener(this);
	
	}
	
/**
 * 解析返回的json并合并到列表
 */
final void disposed(String json){
	// Any parse or UI exception is printed and swallowed, so processResult still goes on to
	// endRefresh and returns true.
	try{
		//日刊
		if("daily".equals(eventtype)){
			
			List<MiyaEvents> miyaEvents = JsonMapper.listFromJson(json, MiyaEvents.class);
			// pullfalg is 0 for the initial and pull-down loads (its default) and 1 after
			// onFooterRefresh, choosing the merge flag and which refresh indicator to close.
			if(pullfalg == 0){		//下拉
				//合并
				JsonMapper.mergeInto(miyaEventsLists, miyaEvents,"day",true);
			
				//显示最新刷新时间
				mPullToRefreshView.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
			}else{
				//合并
				JsonMapper.mergeInto(miyaEventsLists, miyaEvents,"day",false);
				// firstVisibleItem comes from onScroll; after a page is appended the list jumps to
				// the row just after the one that was at the top.
				listView.setSelection(firstVisibleItem+1);

				mPullToRefreshView.onFooterRefreshComplete();
			}
			
			// One map per day group, in the order of miyaEventsLists. For groups [A with e1,e2; B
			// with none], listData becomes [{day:A, dayList:[e1,e2]}, {}], because a group with a
			// null or empty dataList still adds an empty map.
			List<Map<String, Object>> listData2 = new ArrayList<Map<String,Object>>();		//封装成日期和集合
			for (MiyaEvents miyaEvents2 : miyaEventsLists) {
				 Map<String, Object> map = new HashMap<String, Object>();
				 List<MiyaEvent> list = new ArrayList<MiyaEvent>();		//存放一天的集合对象
				 MiyaEvent[] miyaArr = miyaEvents2.dataList;
				 String day = miyaEvents2.day;
				 if(miyaArr != null && miyaArr.length > 0){
					 for (MiyaEvent miyaEvent : miyaArr) {
						 list.add(miyaEvent);
						 map.put("day", day);		//日期
						 map.put("dayList", list);	//一天的集合
					}
				 }
				 listData2.add(map);
			}
			listData.clear();
			listData.addAll(listData2);
			adapter.notifyDataSetChanged();
		
		}else if("active".equals(eventtype)){		//活动
			
			List<MiyaEvent> miyaEvents = JsonMapper.listFromJson(json, MiyaEvent.class);
			
			if(pullfalg == 0){		//下拉
				//合并
				JsonMapper.mergeInto(miyaEventsList, miyaEvents,"id",true);
				enentAdapter.notifyDataSetChanged();
				
				//显示最新刷新时间
				mPullToRefreshView.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
				
			}else{
				//合并
				JsonMapper.mergeInto(miyaEventsList, miyaEvents,"id",false);
				enentAdapter.notifyDataSetChanged();
				listView.setSelection(firstVisibleItem+1);
				
				mPullToRefreshView.onFooterRefreshComplete();
				
			}
		}
	}catch(Exception e){
		e.printStackTrace();
	}
}

	
	/**
	 * Adapter over miyaEventsList, with row views reused through ViewHolder tags.
	 */
	class EnentAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return miyaEventsList != null ? miyaEventsList.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			
			ViewHolder holder = null;
			if(view == null){
				// The row layout follows eventtype; for any other type the view stays null, no
				// holder is made, and getView returns null.
				if("active".equals(eventtype)){
					view = LayoutInflater.from(getApplicationContext()).inflate(
							R.layout.miyaactive_item,null);
				}else if("daily".equals(eventtype)){
					view = LayoutInflater.from(getApplicationContext()).inflate(
							R.layout.miyaevent_item,null);
				}
							
				if(view != null){
					holder = new ViewHolder();
					holder.isHot = (TextView) view.findViewById(R.id.is_hot);
					holder.time = (TextView) view.findViewById(R.id.event_time);
					holder.title = (TextView) view.findViewById(R.id.event_name);
					holder.pic = (ImageView) view.findViewById(R.id.event_image);
					
					view.setTag(holder);
				}
			}else{
				
				holder = (ViewHolder) view.getTag();
			}
			
			if(holder != null){
				MiyaEvent miyaEvent = miyaEventsList.get(position);
				holder.title.setText(miyaEvent.desc);
				if("active".equals(eventtype)){
					
					if(miyaEvent.pic1 != null){
						imageUtils.getChatBitmapUtils(MiyaEventActivity.this).display(holder.pic, miyaEvent.pic1);
					}
					
					 // Sets the title background to alpha 100 out of 255 so the picture shows
					 // through.
					 holder.title.getBackground().setAlpha(100);//0~255透明度值，0为完全透明，255为完全不透明
					// state 1, 2 and 3 map to upcoming, running and ended, each with its own badge
					// drawable and text.
					switch (miyaEvent.state) {
					case 1:		//未开始
						holder.isHot.setBackgroundResource(R.drawable.active_is_start_bg);
						holder.isHot.setText("即将开始");
						break;
					case 2:		//进行中
						holder.isHot.setBackgroundResource(R.drawable.active_start_bg);
						holder.isHot.setText("进行中");
						break;
					case 3:		//已结束
						holder.isHot.setBackgroundResource(R.drawable.active_end_bg);
						holder.isHot.setText("活动结束");
						break;
					}
					holder.time.setText(miyaEvent.activityTime);
				}else if("daily".equals(eventtype)){
					
					if(miyaEvent.pic != null){
						//设置图片
						mImageLoader.displayImage(miyaEvent.pic, holder.pic,mOptions);
					}
					
					//格式化时间
					String timeText = DateUtil.formatMessageTime(Long.valueOf(miyaEvent.time));
					holder.time.setText(timeText);	
				}
					
			}else{
				return null;
			}
			return view;
		}
	}
	
	
	/**
	 * The endpoint is the daily list when eventtype is "daily" and the activity list for anything
	 * else. Only first-page requests (id "0") get a cache key, built from the path and type, for
	 * example the activity path plus "_active".
	 */
	private void loadData(final boolean isshow,final String id,final String type,final PullToRefreshView view) {
		 
		String path;
		if(TextUtils.equals("daily", eventtype)){
			path = ServerConfig.BASE_URL + "front/user/notifies.htm";
		}else{
			path = ServerConfig.BASE_URL + "front/user/activelist.htm";
		}
		
		String cacheKey = null;
		if("0".equals(id)){
			cacheKey = path+"_"+type;		//缓存标记(type 日刊和活动标记)
		}
										
		HttpUtil.loadRemote(path,
				new HttpUtil.RequestCallback(MiyaEventActivity.this,cacheKey) {

					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", config.getUsername());
						params.put("appType", 2);
						params.put("deviceId", config.getDeviceId());
						params.put("type", type);
						// lastId is sent only for paging, so a first-page request carries no
						// cursor.
						if(!"0".equals(id)){
							params.put("lastId", id);
						}
					}

					@Override
					protected boolean processResult(String json) throws Exception {
						disposed(json);
						endRefresh();
						return true;
					}

					private void endRefresh() {
						// The view is null for the initial load, so endRefresh does nothing for
						// it; pull-down and footer loads pass the PullToRefreshView and are
						// finished here as well as in disposed.
						if(view != null){
							if(!"0".equals(id)){
								view.onFooterRefreshComplete();		//加载更多结束
							}else{
								view.onHeaderRefreshComplete();		//下拉刷新结束
							}
						}
					}

					@Override
					protected void processFailed(boolean net) {
						// The failure toast appears only for loads started with isshow true, which
						// here are footer loads; the refresh indicator is closed either way.
						if(isshow){
							toastNoNet();
						}
						endRefresh();
					}
				} ,isshow);
}
	/**
	 * Holds the four row views, found once per inflated row and stored as the view's tag.
	 */
	class ViewHolder{
		TextView isHot;
		TextView time;
		TextView title;
		ImageView pic;
	}
	// 上拉刷新
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Set before loading so disposed treats the response as a next page.
		pullfalg = 1;
		if("daily".equals(eventtype)){
			//刷新的ID = 集合数组的长度-1的位置   --->该天集合的数据的个数-1
			if(miyaEventsLists != null && miyaEventsLists.size() > 0 && miyaEventsLists.get(miyaEventsLists.size()-1).dataList != null && miyaEventsLists.get(miyaEventsLists.size()-1).dataList.length > 0){
				// For daily, the cursor is the id of the last item in the last day group. If there
				// is no group, or that group has no items, the footer closes at once and nothing
				// is requested.
				int length = miyaEventsLists.get(miyaEventsLists.size()-1).dataList.length;		
				// The paging cursor is the id of the last item of the last day group; a null or empty
				// dataList on that last group is excluded by the check above.
				loadData(true ,String.valueOf(miyaEventsLists.get(miyaEventsLists.size()-1).dataList[length-1].id),eventtype,view);
			}else{
				mPullToRefreshView.onFooterRefreshComplete();
				return;
			}
		}else if("active".equals(eventtype)){
			if(miyaEventsList.size() > 0){
				// For active, the cursor is the id of the last loaded activity; an empty list just
				// closes the footer.
				loadData(true ,String.valueOf(miyaEventsList.get(miyaEventsList.size()-1).id),eventtype,view);
			}else{
				mPullToRefreshView.onFooterRefreshComplete();
				return;
			}
		}
	}

	// 下拉刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets the mode so disposed treats the reply as a fresh first page, and requests id "0"
		// without a failure toast.
		pullfalg = 0;
		loadData(false,"0",eventtype,view);
		mPullToRefreshView.onFooterRefreshComplete();
	}



	class listViewItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Debounce: the click counts only if more than 1000 ms have passed since the last
			// accepted click, which also updates the shared time.
			if((System.currentTimeMillis() - currentTime) > 1000){
				currentTime = System.currentTimeMillis();		//更新点击时间
				//点击查看详情
				if(position >= 0 && position < miyaEventsList.size()){
					StatService.onEvent(getApplicationContext(), "DIARY_DELTILS", "日刊点击查看", 1);
					Intent intent=new Intent(getApplicationContext(), WebActivity.class);
					MiyaEvent miyaEvent = miyaEventsList.get(position);
					intent.putExtra("image", miyaEvent.pic);
					intent.putExtra("title", miyaEvent.title);		//显示在标题上
					intent.putExtra("share_title", miyaEvent.desc);		//显示在分享的内容上
					intent.putExtra("url", miyaEvent.url);
					
					// Beyond display data, WebActivity gets the return class name and the id with
					// fixed type codes 1 and 2 for sharing.
					intent.putExtra("targetClassName", MiyaEventActivity.class.getName());
					intent.putExtra("objid", String.valueOf(miyaEvent.id));		//用于分享
					intent.putExtra("type", 1);
					intent.putExtra("objtype", 2);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_id:		//返回
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		}
	}
	
	/**
	 * Starts the dwell-time event that onPause ends, so each visible period is timed.
	 */
	protected void onResume() {
	    super.onResume();
	    StatService.onEventStart(getApplicationContext(), "DIARY_DURATION", "日刊点击后停留时间");
	};

	protected void onPause() {
	    super.onPause();
	    StatService.onEventEnd(getApplicationContext(), "DIARY_DURATION", "日刊点击后停留时间");
	};

	
	/**
	 * Runs for any result, including the search screen's request 101: shows the top layout again
	 * and slides the parent from minus topLayoutHeight back to 0 over 300 ms.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//返回时显示顶部布局
		mTopLayout.setVisibility(View.VISIBLE);
		TranslateAnimation translateAnimation = new TranslateAnimation(0,0,-topLayoutHeight, 0);
		translateAnimation.setDuration(300);
		translateAnimation.setFillAfter(true);
		mParentLayout.startAnimation(translateAnimation);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/*
	 * 搜索界面 
	 */
	ImageView seach_iv;		//搜索按钮图片
	
	/**
	 * Hides the top layout and slides the parent up into the freed space. The search screen opens
	 * only when the animation ends, receiving the same "miyaEvent" extra with request code 101.
	 */
	class OnSearchClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if((System.currentTimeMillis() - currentTime) > 1000){
				currentTime = System.currentTimeMillis();		//更新点击时间
				// The height must be read before setting GONE, because onActivityResult reuses it
				// to reverse the slide.
				topLayoutHeight = mTopLayout.getHeight();
				mTopLayout.setVisibility(View.GONE);
				TranslateAnimation translateAnimation = new TranslateAnimation(0,0,topLayoutHeight, 0);
				translateAnimation.setDuration(300);
				translateAnimation.setFillAfter(true);
				translateAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						StatService.onEvent(getApplicationContext(), "DIARY_SEARCH", "日刊检索", 1);
						Intent intent = new Intent(MiyaEventActivity.this, SearchEventActivity.class);
						intent.putExtra("targetClassName", MiyaEventActivity.class.getName());
						intent.putExtra("miyaEvent", (MiyaEvent)getIntent().getSerializableExtra("miyaEvent"));
						
						TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
						MiyaEventActivity.this.startActivityForResult(intent, 101);
						overridePendingTransition(R.anim.search_animation_in, R.anim.search_animation_out);
					}
				});
				mParentLayout.startAnimation(translateAnimation);
			}
		}
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		
	}
	/**
	 * Index of the first visible row, refreshed on every scroll and read by disposed after a page
	 * is appended.
	 */
	int firstVisibleItem;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
