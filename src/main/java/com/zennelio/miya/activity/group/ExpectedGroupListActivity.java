/*
 * Hosts two tabs of group lists in one container and switches fragments by hide and show, so each
 * keeps its state. onCreate injects views, then initView reads lon, lat and city from the intent
 * and shows the first tab. initData reads the account name and requests the user's titles, whose
 * first level decides whether group creation may go ahead. Fragments are found again by the tags
 * "unborn" and "born" when the activity is recreated.
 */
package com.zennelio.miya.activity.group;

import android.annotation.SuppressLint;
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
import com.zennelio.miya.util.ToastUtil;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.ViewInjector;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.Map;

@SuppressLint("NewApi")
	public class ExpectedGroupListActivity extends CommonActivity {
	
	private Double lon;
	private Double lat;
	String miyaid;
	/**
	 * Level from the titles request; it is null until that response arrives, and group creation
	 * needs it above 0.
	 */
	Integer chat;
	private Config config;
	
	private String mLocationCity = null;


	/**
	 * 待产
	 */
	private ExpectUnBornFragment mExpectUnBornFragment = null;
	
	@ViewInject(R.id.baby_un_born_view)
	private View mBabyUnBornView = null;
	@ViewInject(R.id.baby_un_born_text)
	private TextView mBabyUnBornText = null;
	
	/**
	 * 育儿
	 */
	private ExpectBornFragment mExpectBornFragment = null;
	@ViewInject(R.id.baby_born_view)
	private View mBabyBornView = null;
	@ViewInject(R.id.baby_born_text)
	private TextView mBabyBornText = null;
	
	@ViewInject(R.id.image_back)
	private ImageView mBackImg = null;  //后退图片
	
	@ViewInject(R.id.back_textview_id)
	private TextView mBackTitle = null; //标题
	
	@ViewInject(R.id.create_group)
	private TextView mCreateGroup = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expected_group_list_layout);
		ViewInjector.inject(this);
		initView();
		initData();
	}
	
	@SuppressLint("NewApi")
	private void setDefaultFragment() {
		// The first tab is marked selected before its fragment is shown.
		mBabyUnBornView.setBackgroundColor(getResources().getColor(R.color.title_color));
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// After recreation the FragmentManager still holds earlier fragments under their tags, so
		// they are reused and shown instead of adding a second copy.
		mExpectUnBornFragment = (ExpectUnBornFragment) fm.findFragmentByTag("unborn");
		mExpectBornFragment = (ExpectBornFragment) fm.findFragmentByTag("born");
		if (mExpectUnBornFragment != null) {
			if (mExpectBornFragment != null) transaction.hide(mExpectBornFragment);
			transaction.show(mExpectUnBornFragment);
			transaction.commit();
			return;
		}
		
		// Arguments carry lon, lat and city, which ExpectUnBornFragment reads in onCreateView.
		mExpectUnBornFragment = new ExpectUnBornFragment();
		Bundle bundle = new Bundle();
		bundle.putDouble("lon", lon);
		bundle.putDouble("lat", lat);
		bundle.putString("city", mLocationCity);
		mExpectUnBornFragment.setArguments(bundle);
		transaction.add(R.id.conentfragment, mExpectUnBornFragment,"unborn");
		transaction.commit();
	}
	
	private void initView() {
		// The extras must be read before setDefaultFragment, which copies them into the fragment's
		// arguments; missing coordinates become 0.
		lon = getIntent().getDoubleExtra("lon", 0);
		lat = getIntent().getDoubleExtra("lat", 0);
		mLocationCity = getIntent().getStringExtra("city");
		mBackTitle.setText("同龄群");
		setDefaultFragment();
		
	}
	
	

	private void initData() {
		
		config=((ApplicationUtil) getApplication()).getConfig();
		miyaid=config.getUsername();
		gettitle();
	}

	
	
	@OnClick({R.id.baby_un_born_text, R.id.baby_born_text})
	public void onTitleClick(View v) {
		// Colors the chosen tab blue and the other black on white, and creates the chosen fragment
		// on first use. In one transaction it shows that fragment if already added, otherwise adds
		// it under its tag, and hides the other fragment.
		int colorblue = this.getResources().getColor(R.color.title_color);
		int colorblack = this.getResources().getColor(R.color.black);
		int colorwhite = this.getResources().getColor(R.color.white);
		
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putDouble("lon", lon);
		bundle.putDouble("lat", lat);
		bundle.putString("city", mLocationCity);
		switch (v.getId()) {
		case R.id.baby_un_born_text:
			mBabyUnBornText.setTextColor(colorblue);
			mBabyUnBornView.setBackgroundColor(colorblue);
			mBabyBornText.setTextColor(colorblack);
			mBabyBornView.setBackgroundColor(colorwhite);
			if(mExpectUnBornFragment == null) {
				mExpectUnBornFragment = new ExpectUnBornFragment();
				mExpectUnBornFragment.setArguments(bundle);
			}
			if(mExpectBornFragment!=null)transaction.hide(mExpectBornFragment);
			if(mExpectUnBornFragment.isAdded()) {
				transaction.show(mExpectUnBornFragment);
			}else {
				transaction.add(R.id.conentfragment, mExpectUnBornFragment, "unborn");
			}
			break;
		case R.id.baby_born_text:
			mBabyUnBornText.setTextColor(colorblack);
			mBabyUnBornView.setBackgroundColor(colorwhite);
			mBabyBornText.setTextColor(colorblue);
			mBabyBornView.setBackgroundColor(colorblue);
			if(mExpectBornFragment == null) {
				mExpectBornFragment = new ExpectBornFragment();
				mExpectBornFragment.setArguments(bundle);
			}
			if(mExpectBornFragment.isAdded()) {
				transaction.show(mExpectBornFragment);
			}else {
				transaction.add(R.id.conentfragment, mExpectBornFragment, "born");
			}
			if(mExpectUnBornFragment != null) transaction.hide(mExpectUnBornFragment);
			break;

		  default:
			break;
		}
		transaction.commit();
	}
	
	@OnClick(R.id.create_group)
	public void onCreateGroup(View v) {
		String playName = config.getName();
		// Accounts whose name contains "游客" are refused before any level check.
		int indexOf = playName.indexOf("游客");
		if (indexOf >= 0) {
			ToastUtil.show(this,HomeActivtiy1.class.getName(),"游客不能建群~");
			return;
		}
		
		// Creation needs a titles level above 0. Before the response arrives chat is null, so the
		// user is told they do not qualify; otherwise a GROUP_CREATE event is sent to StatService
		// and validation runs.
		if(chat!=null && chat>0)
				{
			StatService.onEvent(this, "GROUP_CREATE", "group_create", 1);
		CreateGroupValidate cValidate = new CreateGroupValidate(ExpectedGroupListActivity.this, miyaid);
		cValidate.validate(false,null,null,"孕育群",ExpectedGroupListActivity.class.getName());
		
			}
		else{
			ToastUtil.show(this,ExpectedGroupListActivity.class.getName(),"您还不符合建群资格");
		}
	}
	
	
	
	@OnClick(R.id.image_back)
	public void backMain(View v){
		// Leaves through the base class's back handling with no view.
		super.back(null);
	}
	
	private void gettitle(){		
		HttpUtil.loadRemote(ServerConfig.BASE_URL+"front/user/titles.htm", new RequestCallback(this,true) {
			
			
			@Override
			protected boolean processResult(String respond) throws Exception {
				// Only the first Grade's level is kept; an empty list makes get(0) throw out of
				// processResult.
				ArrayList<Grade> list = (ArrayList<Grade>) JsonMapper.listFromJson(respond, Grade.class);			
				chat=list.get(0).level;
				return true;
			}
			
			@Override
			protected void processFailed(boolean networkError) {
				// Only network failures show the no-network toast.
				if (networkError) {
				super.toastNoNet();
				}
			}
			
			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaid);
				
			}
		},false);
		
	}
	@Override
	protected void onDestroy() {
		// Views are uninjected before the base class is torn down.
		ViewInjector.uninject(this);
		super.onDestroy();
	}
}
