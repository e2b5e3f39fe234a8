/*
 * Shows group search results under two switchable tabs, a hot list and a same-city list, each held
 * by its own fragment in the conentfragment container. onCreate injects the views, then initData
 * reads the results, keyword, starting tab, coordinates and city from the launching intent. It
 * then asks the server for the user's title level and shows the requested tab. Tapping a tab
 * header recolours both headers through setType, hides the other fragment, and adds or shows the
 * chosen one, so each fragment is built once and then kept. The create-group button relies on the
 * level stored by that server request.
 */
package com.zennelio.miya.activity.group;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.homepage.HomeActivtiy1;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Grade;
import com.zennelio.miya.bean.Grouphome;
import com.zennelio.miya.util.ToastUtil;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;
import com.zennelio.miya.uitls.ServerConfig;

import java.util.ArrayList;
import java.util.Map;

/**
 * 搜索讨论群搜索结果页面
 * 
 * Activity
 */

public class SearchGroupResultActivity extends CommonActivity {

	/**
	 * 0 selects the hot tab and any other value selects the same-city tab; it stays 0 when the
	 * intent has no "type" extra.
	 */
	private int mType = 0;
	/**
	 * Both fragments stay null until first shown, or until setDefaultFragment finds them by tag in
	 * the FragmentManager.
	 */
	private HotGroupListFragment mHotGroupListFragment = null;
	private CityWideGroupFragment mCityWideGroupFragment = null;
	
	@ViewInject(R.id.hot_group_text)
	private TextView mHotText;
	@ViewInject(R.id.city_wide_text)
	private TextView mCityText;
	@ViewInject(R.id.hot_group_view)
	private View mHotView;
	@ViewInject(R.id.city_wide_view)
	private View mCityView;
	@ViewInject(R.id.back_textview_id)
	private TextView mBackTitle;
	@ViewInject(R.id.image_back)
	private ImageView mBackImg;
	@ViewInject(R.id.create_group)
	private TextView mCreateGroup;
	private ArrayList<Grouphome> grouphomelist;
	private String keyword;
	private Double lon ;
	private Double lat ;
	private String mLocationCity = null;
	/**
	 * Time of the last accepted create-group tap, used to drop repeat taps within one second.
	 */
	private long currentTime = 0;
	private Config config;
	/**
	 * Level of the first title returned by the server; it stays null until that request succeeds,
	 * and while it is null group creation is refused.
	 */
	Integer chat;
	String miyaid ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_group_result_layout);
		// Injection must come before initView, which writes to mBackTitle.
		ViewInjector.inject(this);
		initView();
		initData();
	}
	

	private void initView() {
		mBackTitle.setText(R.string.search_result);
	}

	private void initData() {
		grouphomelist = (ArrayList<Grouphome>) getIntent().getSerializableExtra("groupList");
		keyword = getIntent().getStringExtra("keyword");
		mType = getIntent().getIntExtra("type", 0);
		// Coordinates fall back to 0 when the intent lacks them.
		lon = getIntent().getDoubleExtra("lon", 0);
		lat = getIntent().getDoubleExtra("lat", 0);
		mLocationCity = getIntent().getStringExtra("city");
		// config must be set before gettitle sends miyaid and before onCreateGroup reads the user
		// name.
		config = ((ApplicationUtil) (getApplication())).getConfig();
		miyaid = config.getUsername();
		
		gettitle();
		setDefaultFragment(mType);
	}

	@OnClick({ R.id.hot_group_text, R.id.city_wide_text })
	public void onTitleClick(View v) {
		FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// Only the keyword goes in here, while setDefaultFragment also passes the result list and
		// type. The bundle is attached only to a newly created fragment, so an existing fragment
		// keeps its first arguments.
		Bundle bundle = new Bundle();
		bundle.putString("keyword", keyword);
		switch (v.getId()) {
		// 热门
		case R.id.hot_group_text:
			setType(0);
			if (mHotGroupListFragment == null) {
				mHotGroupListFragment = new HotGroupListFragment();
				mHotGroupListFragment.setArguments(bundle);
			}
			if (mCityWideGroupFragment != null) {
				transaction.hide(mCityWideGroupFragment);
			}
			// The first tap adds the fragment and later taps only show it again.
			if (!mHotGroupListFragment.isAdded()) {
				transaction.add(R.id.conentfragment, mHotGroupListFragment, "hot");
			} else {
				transaction.show(mHotGroupListFragment);// 如果当前的fragment已经被添加,显示出来就可以
			}
			break;
		// 同城
		case R.id.city_wide_text:
			setType(1);
			// Only the same-city tab receives the coordinates and city.
			bundle.putDouble("lon", lon);
			bundle.putDouble("lat", lat);
			bundle.putString("city", mLocationCity);
			if (mCityWideGroupFragment == null) {
				mCityWideGroupFragment = new CityWideGroupFragment();
				mCityWideGroupFragment.setArguments(bundle);
			}
			if (mHotGroupListFragment != null) {
				transaction.hide(mHotGroupListFragment);
			}
			if (!mCityWideGroupFragment.isAdded()) {
				transaction.add(R.id.conentfragment, mCityWideGroupFragment, "city");
			} else {
				transaction.show(mCityWideGroupFragment);// 如果当前的fragment已经被添加,显示出来就可以
			}
			break;
		default:
			break;
		}
		transaction.commit();
	}

	/**
	 * 选中某个title时触发，改变字体和view颜色
	 */
	private void setType(int type) {
		int select = getResources().getColor(R.color.title_color);
		int black = getResources().getColor(R.color.black);
		int white = getResources().getColor(R.color.white);
		// Type 0 highlights the hot header and underline; any other value highlights the same-city
		// pair, and the unselected pair goes black on white.
		if (type == 0) {
			mHotText.setTextColor(select);
			mHotView.setBackgroundColor(select);
			mCityText.setTextColor(black);
			mCityView.setBackgroundColor(white);

		} else {
			mHotText.setTextColor(black);
			mHotView.setBackgroundColor(white);
			mCityText.setTextColor(select);
			mCityView.setBackgroundColor(select);
		}

	}

	/**
	 * 进入时根据type设置默认的fragment
	 */
	private void setDefaultFragment(int type) {
		setType(type);
		FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// Looking fragments up by tag reuses any the manager already holds, for example after the
		// activity is recreated, rather than adding a second one under the same tag.
		mHotGroupListFragment = (HotGroupListFragment) manager.findFragmentByTag("hot");
		mCityWideGroupFragment = (CityWideGroupFragment) manager.findFragmentByTag("city");
		Bundle bundle = new Bundle();
		bundle.putSerializable("groupList", grouphomelist);
		bundle.putString("keyword", keyword);
		bundle.putInt("type", mType);
		bundle.putString("city", mLocationCity);
		// 热门
		if (0 == type) {
			if (mHotGroupListFragment == null) {
				mHotGroupListFragment = new HotGroupListFragment();
				mHotGroupListFragment.setArguments(bundle);
				transaction.add(R.id.conentfragment, mHotGroupListFragment, "hot");
			} else {
				transaction.show(mHotGroupListFragment);
			}
			if (mCityWideGroupFragment != null) {
				transaction.hide(mCityWideGroupFragment);
			}
		}
		// 同城
		else {
			// The coordinates are added only for the same-city branch, after the shared bundle is
			// filled.
			bundle.putDouble("lon", lon);
			bundle.putDouble("lat", lat);
			if (mCityWideGroupFragment == null) {
				mCityWideGroupFragment = new CityWideGroupFragment();
				mCityWideGroupFragment.setArguments(bundle);
				transaction.add(R.id.conentfragment, mCityWideGroupFragment, "city");
			} else {
				transaction.show(mCityWideGroupFragment);
			}
			if (mHotGroupListFragment != null) {
				transaction.hide(mHotGroupListFragment);
			}
		}
		transaction.commit();
	}
	
	/**
	 * 获取用户等级
	 */
	private void gettitle() {
		// The request is sent with miyaid from initParams. The callback stores the level in chat
		// and shows a no-network toast only when the failure is a network error.
		HttpUtil.loadRemote(ServerConfig.BASE_URL+ "front/user/titles.htm",new HttpUtil.RequestCallback(this,true){
			@Override
			protected boolean processResult(String result) throws Exception {
				ArrayList<Grade> gList =(ArrayList<Grade>) JsonMapper.listFromJson(result, Grade.class);
				// Only the first grade in the returned list is used.
				Grade g = gList.get(0);
				chat =  g.level;
				return true;
			}
			@Override
			protected void processFailed(boolean isNetError) {
				if (isNetError)
					toastNoNet();
			}
			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaid);
			}
			
		},false);
	}

	@OnClick(R.id.create_group)
	public void onCreateGroup(View v) {
		// Debounce: the first tap compares against 0, so it always passes. A second tap 600 ms
		// later gives 600, which is not above 1000, so it is ignored and currentTime is left
		// unchanged.
		long mclickTime = System.currentTimeMillis() - currentTime;
		if (mclickTime > 1000) {
			currentTime = System.currentTimeMillis();
			// Guests are detected by their display name and may not create groups.
			if(config.getName().indexOf("游客")>=0){
				ToastUtil.show(this,HomeActivtiy1.class.getName(),"游客不能建群~");
			}else if(chat!=null &&chat>0){
				StatService.onEvent(this,"GROUP_CREATE","group_create",1);
				CreateGroupValidate validate = new CreateGroupValidate (this, miyaid);
				validate.validate(false, null, null, null, SearchGroupResultActivity.class.getName());
			}else{
				ToastUtil.show(this, SearchGroupResultActivity.class.getName(), "您还不符合建群资格");
			}
		}
	}
	
	@OnClick(R.id.image_back)
	public void backMain(View v) {
		back(null);
	}
	@Override
	protected void onDestroy() {
		// Views are released before the superclass tears the activity down.
		ViewInjector.uninject(this);
		super.onDestroy();
	}
}
