/*
 * Shows a pull-to-refresh list of events fetched from the server, in a mode picked by eventtype:
 * "daily" (day groups shown through MyEventAdapter) or "active" (a flat list shown through
 * EnentAdapter). onCreateView checks for a stored user and either sends the user to login or
 * builds the options, fields and views and requests the first page. loadData posts to a URL chosen
 * by mode, and its callback hands the JSON to disposed, which merges it into miyaEventsLists or
 * miyaEventsList. The shared pullfalg flag, set by the header and footer refresh callbacks, tells
 * disposed whether the reply is a refresh or a next page. A search click slides the layout, opens
 * the search screen, and onActivityResult slides it back.
 */
package com.zennelio.miya.activity.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zennelio.miya.adapter.MyEventAdapter;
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
 * The fragment is its own scroll listener, to track the first visible row, and its own header and
 * footer listener for the pull view.
 */
public class MiyaEventFragment extends Fragment implements View.OnClickListener,
		AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Set by the one-argument constructor. With the no-argument constructor, onCreateView takes
	 * it from getActivity().
	 */
	Activity context;
	private ListView listView;// 米芽事件列表
	private MyEventAdapter adapter;// 事件适配器
	private EnentAdapter enentAdapter;//米芽活动的适配器
	private TextView tiltle;// 标题
	BitmapUtils bitmapUtils;// 解析图片
	private BitmapLoader imageUtils;
	private List<Map<String, Object>> listData;// list列表
	private PullToRefreshView mPullToRefreshView;// 下拉刷新
	private RelativeLayout mTopLayout;
	private LinearLayout mSearchLayout;
	private LinearLayout mParentLayout; // 搜索动画 
	ImageView seach_iv;
	/**
	 * Accumulated events for "active" mode; EnentAdapter and the item click handler both index
	 * into it by position.
	 */
	private ArrayList<MiyaEvent> miyaEventsList = new ArrayList<MiyaEvent>();
	/**
	 * Day groups for "daily" mode, each holding a day and a dataList of events; paging reads the
	 * last event of the last group.
	 */
	private ArrayList<MiyaEvents> miyaEventsLists = new ArrayList<MiyaEvents>();
	private String eventtype;// 事件类型
	/**
	 * Kept current by onScroll so that, after a page is appended, disposed can select the row just
	 * below it.
	 */
	int firstVisibleItem;// 上拉加载的变量
	/**
	 * 0 means refresh and 1 means load more; it starts at 0, so the first load counts as a
	 * refresh, and it stays 1 until the next header refresh.
	 */
	private int pullfalg;// 加载更多，刷新
	private String miyaid;// 绑定的米芽号
	private DisplayImageOptions mOptions;// 图片加载配置
	private ImageLoader mImageLoader = null;// 图片加载
	private ApplicationUtil applicationUtil = null;
	Config config;
	View view;
	/**
	 * Height of the top bar, captured on search click and reused as the negative start offset when
	 * the search screen returns.
	 */
	float y;
	/**
	 * Shared by both click handlers, so a click on one also blocks the other for the next 1000 ms.
	 */
	private long currentTime = 0;// 快速点击变量
	private View mHeaderView = null;// 事件列表头部局

	/**
	 * Public no-argument constructor, which Android needs to re-create the fragment; context is
	 * then filled in by onCreateView.
	 */
	public MiyaEventFragment() {
	}

	/**
	 * Lint is silenced for the non-default constructor; a re-created fragment goes through the
	 * no-argument one instead.
	 */
	@SuppressLint("ValidFragment")
	public MiyaEventFragment(Activity ctx) {
		super();
		this.context = ctx;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.miyaevnet, container, false);
		// Covers the no-argument constructor, where context was never set.
		if (context == null) {
			context = getActivity();
		}
		applicationUtil = (ApplicationUtil) context.getApplication();
		// The user database is looked up by the name the application holds; a null user there
		// means nobody is logged in.
		String dbname = applicationUtil.getUserDbName();
		UserDBManager userDBManager = ((ApplicationUtil) context
				.getApplication()).getDbManager(UserDBManager.class, dbname);
		if(userDBManager.getUser() !=null){
			config = applicationUtil.getConfig();
			mImageLoader = ((ApplicationUtil) ApplicationUtil.getApplication())
					.getImageLoader();
			// Placeholders are shown while loading and for an empty URI, the error drawable on
			// failure; RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
			mOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.img_default)
					.showImageForEmptyUri(R.drawable.img_default)
					.showImageOnFail(R.drawable.download_error).cacheInMemory(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
			// "daily" is the only value this class assigns, so the "active" branches run only if
			// eventtype is changed.
			eventtype = "daily";// 默认日刊
			// initDate must come before initView, which hands listData to the adapter and would
			// otherwise get null.
			initDate();
			initView();
			if (!TextUtils.isEmpty(eventtype)) {
				// Id "0" requests the first page; refresh false means no toast on failure, and a
				// null view means endRefresh stops no spinner.
				loadData(false, "0", eventtype, null);
			}
		}else {
			// With no user, the login screen opens with a slide and the host activity finishes;
			// the view is still returned, but initView never ran.
			Intent intent_login = new Intent(context, RegistLoginActivity.class);
			startActivity(intent_login);
			context.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			context.finish();
		}
			return view;
	}

	/**
	 * Reads the bound username and the bitmap helpers from the application, and creates the list
	 * that the daily adapter shows.
	 */
	public void initDate() {
		miyaid = config.getUsername(); 
		bitmapUtils = ((ApplicationUtil) context.getApplication())
				.getFileManager().getBitmapUtils(R.drawable.download_error);
		listData = new ArrayList<Map<String, Object>>();
		imageUtils = applicationUtil
				.getFileManager();
		MiyaEvent miyaEvents = new MiyaEvent();
		miyaEvents.title = "日刊";
		miyaEvents.type = "daily";
	}
	
	/**
	 * Binds views, hides the search bar and its line, and registers this fragment for pull
	 * callbacks.
	 */
	public void initView(){
		seach_iv = (ImageView) this.view.findViewById(R.id.seach_iv);
		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.home_refresh_view);
		listView = (ListView) view.findViewById(R.id.h_arguelist);
		mTopLayout = (RelativeLayout) this.view.findViewById(R.id.top_layout);
		mParentLayout = (LinearLayout) this.view.findViewById(R.id.parent_layout);
		View lineView = this.view.findViewById(R.id.title_line);
		mTopLayout.setVisibility(View.GONE);  //隐藏搜索栏
		lineView.setVisibility(View.GONE); // 下面隐线
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// The adapter holds the same listData instance that disposed clears and refills, so
		// notifyDataSetChanged is enough to redraw.
		adapter = new MyEventAdapter(context, listData, 0);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
	}

	/**
	 * 处理数据
	 */
	final void disposed(String json) {
		try {
			if ("daily".equals(eventtype)) {
				List<MiyaEvents> miyaEvents = JsonMapper.listFromJson(json,
						MiyaEvents.class);// 米芽事件数据
				// 新数据和本地的数据合并
				if (pullfalg == 0) {
					JsonMapper.mergeInto(miyaEventsLists, miyaEvents, "day",
							true);
					mPullToRefreshView.onHeaderRefreshComplete("更新于:"
							+ new Date().toLocaleString());
				} else {
					JsonMapper.mergeInto(miyaEventsLists, miyaEvents, "day",
							false);
					// Moves the selection to one row past the row that was first visible when the
					// user pulled up.
					listView.setSelection(firstVisibleItem + 1);
					mPullToRefreshView.onFooterRefreshComplete();
				}

				// Rebuilds the whole display list from all groups; for example {A:[e1,e2]} and
				// {B:[]} become {day:A, dayList:[e1,e2]} and an empty map, since a group with no
				// events adds a map with no keys.
				List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
				for (MiyaEvents events : miyaEventsLists) {
					Map<String, Object> map = new HashMap<String, Object>();
					List<MiyaEvent> newList = new ArrayList<MiyaEvent>();
					MiyaEvent[] eventss = events.dataList;// 米芽事件数据取出
					String day = events.day;
					if (eventss != null && eventss.length > 0) {
						for (MiyaEvent miyaEvent : eventss) {
							newList.add(miyaEvent);
							map.put("day", day);
							map.put("dayList", newList);
						}
					}
					mapList.add(map);
				}
				listData.clear();
				listData.addAll(mapList);
				adapter.notifyDataSetChanged();
			} else if ("active".equals(eventtype)) {
				List<MiyaEvent> Events = JsonMapper.listFromJson(json,
						MiyaEvent.class);
				// 新数据和本地的数据合并
				if (pullfalg == 0) {
					JsonMapper.mergeInto(miyaEventsList, Events, "id", true);
					enentAdapter.notifyDataSetChanged();
					mPullToRefreshView.onHeaderRefreshComplete("更新于:"
							+ new Date().toLocaleString());
				} else {
					JsonMapper.mergeInto(miyaEventsList, Events, "id", false);
					enentAdapter.notifyDataSetChanged();
					listView.setSelection(firstVisibleItem + 1);
					mPullToRefreshView.onFooterRefreshComplete();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * 网络请求数据 1.refresh 失败时是否提示无网络 2.id 最后一条事件的id /如果id不为"0",意思是加载更多
	 * 3.type 是活动还是事件 4.view 刷新控件，可为null
	 */
	private void loadData(final boolean refresh, final String id,
			final String type, final PullToRefreshView view) {

		// The URL follows the eventtype field, not the type parameter; every caller passes
		// eventtype, so both agree.
		String url;
		String mUrl = null;
		if (TextUtils.equals("daily",eventtype)) {
			url = ServerConfig.BASE_URL + "front/user/notifies.htm";
		} else {
			url = ServerConfig.BASE_URL + "front/user/activelist.htm";
		}
		// Only first-page requests build the extra string, such as BASE_URL plus
		// "front/user/notifies.htm_daily", for the callback; for load more it stays null.
		if (("0").equals(id)) {
			 mUrl = url + "_" + type;
		}
			HttpUtil.loadRemote(url,
					new HttpUtil.RequestCallback(context, mUrl) {

						// Id "0" marks a refresh, so the header spinner stops; any other id stops
						// the footer; with a null view nothing happens.
						private void endRefresh(){
							if(view != null){
								if(!"0".equals(id))
									view.onFooterRefreshComplete();
								 else 
									view.onHeaderRefreshComplete();
								 
							}
						}
						
						@Override
						protected void processFailed(boolean isNetworkOK) {
							// Only onFooterRefresh passes true, so only a failed load more shows
							// the no-network toast.
							if(refresh){
							toastNoNet();
							}
							endRefresh();
						}
						
						@Override
						protected void initParams(Map<String, Object> params) {
							params.put("miyaid", config.getUsername());
							params.put("appType", 2);
							params.put("deviceId", config.getDeviceId());
							params.put("type", type);
							// lastId is sent only when paging, telling the server where the
							// previous page ended.
							if (!"0".equals(id)) {
								params.put("lastId", id);
							}
						}

						@Override
						protected boolean processResult(String json)
								throws Exception {
							// disposed runs before endRefresh; for a header pull the header is
							// completed twice, first by disposed with the time text.
							disposed(json);
							endRefresh();
							return true;
						}
			},refresh);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 1.判断是活动还是事件 2.取最后一条的id加载更多
		pullfalg = 1;
		// pullfalg is set before the request so that disposed appends instead of refreshing.
		if ("daily".equals(eventtype)) {
			if (miyaEventsLists != null && miyaEventsLists.size() > 0
					&& miyaEventsLists.get(miyaEventsLists.size() - 1).dataList != null
					&& miyaEventsLists.get(miyaEventsLists.size() - 1).dataList.length > 0) {
				// Takes the id of the last event in the last day, which has at least one event.
				int size = miyaEventsLists.get(miyaEventsLists.size() - 1).dataList.length;
				// For example, if the last group holds 3 events, lastId is the id of dataList[2].
				loadData(true,
						String.valueOf(miyaEventsLists
								.get(miyaEventsLists.size() - 1).dataList[size - 1].id),
						eventtype, view);
			} else {
				// With nothing to page from, the footer spinner is stopped at once and no request
				// is sent.
				mPullToRefreshView.onFooterRefreshComplete();
			}

		} else if ("active".equals(eventtype)) {
			if (miyaEventsList.size() > 0) {
				loadData(true,
						String.valueOf(miyaEventsList.get(miyaEventsList.size() - 1).id),
						eventtype, view);
			} else {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}
	}

	/**
	 * 刷新,下载的数据
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Makes disposed treat the reply as a refresh.
		pullfalg = 0;
		// The view is passed so endRefresh stops the header spinner on failure as well as on
		// success.
		loadData(false, "0", eventtype, view);
		// Stops any footer spinner right away, while the header request is still pending.
		mPullToRefreshView.onFooterRefreshComplete();
	}

	/**
	 * listviewItemClick 点击事件，打开事件详情网页
	 */  
	class listViewItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clicks within 1000 ms of the last accepted click are ignored.
			if (System.currentTimeMillis() - currentTime > 1000) {
				currentTime = System.currentTimeMillis();
				// The position is checked against the "active" list before indexing it.
				if (position >= 0 && position < miyaEventsList.size()) {
					StatService.onEvent(context, "DIARY_DELTILS", "日刊点击查看", 1);
					Intent intent = new Intent(context, WebActivity.class);
					MiyaEvent event = miyaEventsList.get(position);
					intent.putExtra("image", event.pic);
					intent.putExtra("title", event.title);
					intent.putExtra("share_title",event.desc);
					intent.putExtra("url", event.url);
					// The launching class name and the objid, type and objtype extras go with the
					// event to the web screen.
					intent.putExtra("targetClassName",
							MiyaEventFragment.class.getName()); 
					intent.putExtra("objid", String.valueOf(event.id));
					intent.putExtra("type", 1);
					intent.putExtra("objtype", 2);  
					startActivity(intent); 
					context.overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

	// listview 滑动状态
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stores the value the list reports, which disposed reads after an append.
		this.firstVisibleItem = firstVisibleItem;
	}

	class EnentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Counts the "active" list and returns 0 if it is null.
			return miyaEventsList != null ? miyaEventsList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// The position itself is returned as the item, and every id is 0.
			return position;
		}  

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				// The layout is chosen by mode at inflate time; for any other mode nothing is
				// inflated and null is returned.
				if ("active".equals(eventtype)) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.miyaactive_item, null);
				} else if ("daily".equals(eventtype)) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.miyaevent_item, null);
				}
				if (convertView != null) {
					viewHolder = new ViewHolder();
					viewHolder.isHot = (TextView) convertView.findViewById(R.id.is_hot);
					viewHolder.time = (TextView) convertView.findViewById(R.id.event_time);
					viewHolder.title = (TextView) convertView.findViewById(R.id.event_name);
					viewHolder.pic = (ImageView) convertView.findViewById(R.id.event_image);
					convertView.setTag(viewHolder);
				}

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// A recycled view reuses the holder stored in its tag.
			if (viewHolder != null) {
				MiyaEvent miyaEvents = miyaEventsList.get(position);
				viewHolder.title.setText(miyaEvents.desc);
				String time;
				
				if ("active".equals(eventtype)) {
					if (miyaEvents.pic1 != null) { 
						imageUtils.getChatBitmapUtils(context).display(
								viewHolder.pic, miyaEvents.pic1);
					}
					// Alpha 100 of 255 leaves the title background partly transparent over the
					// image.
					viewHolder.title.getBackground().setAlpha(100);
					// States 1, 2 and 3 set the label text and background; any other state leaves
					// the label as it was.
					switch (miyaEvents.state) {
					case 1:
						viewHolder.isHot.setBackgroundResource(R.drawable.active_is_start_bg);
						viewHolder.isHot.setText("即将开始");
						break;
					case 2:
						viewHolder.isHot.setBackgroundResource(R.drawable.active_start_bg);
						viewHolder.isHot.setText("进行中");
						break;
					case 3:
						viewHolder.isHot.setBackgroundResource(R.drawable.active_end_bg);
						viewHolder.isHot.setText("活动结束");
						break;
					}
					viewHolder.time.setText(miyaEvents.activityTime);
				} else if ("daily".equals(eventtype)) {
					if (miyaEvents.pic != null) {
						mImageLoader.displayImage(miyaEvents.pic, viewHolder.pic, mOptions);
					} 
					// The time is converted with Long.valueOf and turned into display text by
					// DateUtil.formatMessageTime.
					time = DateUtil.formatMessageTime(Long
							.valueOf(miyaEvents.time));
					viewHolder.time.setText(time);
				}
			} else {
				convertView = null;
			}
			return convertView;
		}
	}

	class ViewHolder { 
		TextView isHot;// 热点事件
		TextView title;// 标题
		ImageView pic; // 图片
		TextView time;// 时间
	}

	// 搜索界面回调
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For any request code, the top bar is shown again and the layout slides from -y back to 0
		// over 300 ms, undoing the search click slide.
		mTopLayout.setVisibility(View.VISIBLE);
		TranslateAnimation mSearchAnimation = new TranslateAnimation(0, 0, - y, 0); 
		mSearchAnimation.setDuration(300);
		mSearchAnimation.setFillAfter(true);
		mParentLayout.startAnimation(mSearchAnimation);
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 搜索跳转
	class OnSearchClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (System.currentTimeMillis() - currentTime > 1000) {
				currentTime = System.currentTimeMillis();

				// The height is read before the bar is hidden, then used to start the layout y
				// pixels down, so it slides up into the freed space.
				y = mTopLayout.getHeight();
				mTopLayout.setVisibility(View.GONE);  
				TranslateAnimation mSearchAnimation = new TranslateAnimation(0, 0, y, 0); 
				mSearchAnimation.setDuration(300);
				mSearchAnimation.setFillAfter(true);
				mSearchAnimation.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// Once the slide ends, the search screen opens with request code 101, this
						// class name and the host intent's miyaEvent extra.
						StatService.onEvent(context, "DIARY_SEARCH", "日刊检索", 1);    
						Intent intent = new Intent(context,
								SearchEventActivity.class);
						intent.putExtra("targetClassName", MiyaEventFragment.class.getName());  // 回调的类
						intent.putExtra("miyaEvent", (MiyaEvent) getActivity().getIntent().getSerializableExtra("miyaEvent"));
						TransitionAnim.setAnim(R.anim.push_right_in,
								R.anim.push_left_out);
						startActivityForResult(intent, 101);
						context.overridePendingTransition(R.anim.search_animation_in,R.anim.search_animation_out);
					}
				});
				mParentLayout.startAnimation(mSearchAnimation);
			}
		}
	}
}
