/*
 * Base screen that pages fragments in a ViewPager under a TitleIndicator tab strip. Subclasses
 * fill the tab list in supplyTabs, and onCreate builds the adapter, pager and indicator from that
 * list. Pager callbacks pass scroll offsets and selections to the indicator, while the indicator's
 * clicks move the pager, so both stay on one tab. Each onResume requests the user's level through
 * GradeCallback, which fills chat for the create-group button's listener.
 */
package com.zennelio.miya.myview.indicator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public abstract class IndicatorFragmentActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
	private static final String TAG = "DxFragmentActivity";
    public static final String EXTRA_QUIT = "extra.quit";
    /**
     * Intent extra key whose int value, when present, replaces the start tab returned by
     * supplyTabs.
     */
    public static final String EXTRA_TAB = "tab";

    protected int mCurrentTab = 0;
    /**
     * Set to mCurrentTab each time scrolling comes to rest.
     */
    protected int mLastTab = -1;

    /**
     * The same list object is handed to TabPagerAdapter and TitleIndicator, so additions made here
     * are seen by the adapter.
     */
    protected ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

    protected ViewPager mPager;
	protected TitleIndicator mIndicator;
	 protected TabPagerAdapter myAdapter = null;
	 public TitleIndicator getIndicator() {
		return mIndicator;
	}
	 private RelativeLayout mTopLayout;
	 private LinearLayout mParentLayout;
	 public Config config;
	 /**
	  * User level written by GradeCallback; null until the first successful reply.
	  */
	 Integer chat;
	 /**
	  * Time in ms of the last accepted create-group tap, used for the one-second debounce.
	  */
	 long currentTime=0;
	 /**
	  * Shows the top bar again and slides the parent layout down from minus the bar's height to 0
	  * over 300 ms; fillAfter keeps it at the end position.
	  */
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {	  
		  mTopLayout.setVisibility(View.VISIBLE);
		  int height = mTopLayout.getHeight();
		  TranslateAnimation animation = new TranslateAnimation(0,0,-height,0);	
		  animation.setDuration(300);
		  animation.setFillAfter(true);
		  mParentLayout.startAnimation(animation);
		  
		 super.onActivityResult(requestCode, resultCode, data);
		}
	 protected void onResume() {	 
			super.onResume();
			// Runs on every return to the foreground, after onCreate has set config, which
			// GradeCallback needs for its parameters.
			gettitle();
		}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getMainViewResId());
        initViews();
    }

    @Override
    protected void onDestroy() {

        // The adapter holds this same list, so clearing it before notifying gives the pager a
        // count of 0 before the adapter is detached.
        mTabs.clear();
        mTabs = null;

        myAdapter.notifyDataSetChanged();
        myAdapter = null;

        mPager.setAdapter(null);

        mPager = null;

        mIndicator = null;

        super.onDestroy();
    }

    private final void initViews() {
        // supplyTabs fills mTabs and returns the default tab index, which the intent extra may
        // override.
        mCurrentTab = supplyTabs(mTabs);
        Intent intent = getIntent();
        if (intent != null) {
            mCurrentTab = intent.getIntExtra(EXTRA_TAB, mCurrentTab);
        }

        myAdapter = new TabPagerAdapter(this, getSupportFragmentManager(), mTabs);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(myAdapter);
		mPager.setOnPageChangeListener(this);
        // A limit equal to the tab count keeps every tab's fragment alive instead of destroying
        // off-screen pages.
        mPager.setOffscreenPageLimit(mTabs.size());

        mIndicator = (TitleIndicator) findViewById(R.id.pagerindicator);
        // setupTabs calls setCurrentTab, which reads the create_group view through this activity,
        // so the content view must already be set.
        mIndicator.setupTabs(mCurrentTab, mTabs,mPager,this);
        mPager.setCurrentItem(mCurrentTab);
		mLastTab = mCurrentTab;
		mTopLayout = (RelativeLayout) findViewById(R.id.tile_rel);
		 mParentLayout =(LinearLayout)findViewById(R.id.parent_layout);
		TextView create_group = (TextView) findViewById(R.id.create_group);
		// config must be set before the create-group listener or GradeCallback reads it.
		config = ((ApplicationUtil) getApplication()).getConfig();
		create_group.setOnClickListener(new CreateGroupClickListener(this));
    }
	private void gettitle() {
	
		String url = ServerConfig.BASE_URL+ "front/user/titles.htm";
		HttpUtil.loadRemote(url ,new GradeCallback(this,this) , false);
		
	}
		
    /**
     * Only the pager adapter is notified; the title strip keeps the views built in setupTabs.
     */
    public void addTabInfo(TabInfo mTabInfo) {
        mTabs.add(mTabInfo);
        myAdapter.notifyDataSetChanged();
    }

    public void addTabInfos(ArrayList<TabInfo> mTabInfo){
        mTabs.addAll(mTabInfo);
        myAdapter.notifyDataSetChanged();
    }
    
    /**
     * 供子类实现，填充 tab 列表并返回默认选中的 tab 下标
     */
    protected abstract int supplyTabs(final List<TabInfo> tabs);

    protected int getMainViewResId() {
        return R.layout.titled_fragment_tab_activity;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Puts a fixed entry into the state bundle before the superclass saves, so outState always
        // holds at least one entry.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

	
	/**
	 * Set to 1 once the second page is selected and then kept at 1; the callback parameters shadow
	 * it, hence this.position below.
	 */
	int position = 0;
	@Override
	public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
        // Turns a page index plus pixel offset into a total scroll x. For example, width 1080,
        // margin 0, position 1 and offset 270 give 1350, which TitleIndicator later scales down by
        // its tab count.
        mIndicator.onScrolled((mPager.getWidth() + mPager.getPageMargin()) * position + positionOffsetPixels);
	}
	@Override
	public void onPageSelected(int position) {
		mIndicator.onSwitched(position);
		mCurrentTab = position;
		// Selecting page 1 logs a click to both analytics services and starts a duration timer.
		// Because this.position stays 1, each later selection of page 0 sends the end event.
		if(1==position){
			this.position=1;
			StatService.onEvent(getApplicationContext(), "HOT_PERSON","达人点击", 1);
			TCAgent.onEvent(getApplicationContext(), "HOT_PERSON","达人点击");
			StatService.onEventStart(getApplicationContext(), "HOT_USER_DURATION","热心妈妈达人停留时间");
		}
		if(this.position==1&&position==0){
			StatService.onEventEnd(getApplicationContext(), "HOT_USER_DURATION","热心妈妈达人停留时间");
		}
	}
	@Override
	public void onPageScrollStateChanged(int state) {
        // Called when the page comes to rest; mLastTab only catches up with mCurrentTab here.
        if (state == ViewPager.SCROLL_STATE_IDLE) mLastTab = mCurrentTab;
	}
    /**
     * Matches on TabInfo id, not list index. Returns null after onDestroy has nulled the list, or
     * when no id matches.
     */
    protected TabInfo getFragmentById(int postion) {
        if (mTabs == null) return null;
        final int size = mTabs.size();
        for (int i = 0; i < size; i++) {
        	TabInfo info = mTabs.get(i);
            if (info.getId() == postion) {
                return info;
            }
        }
        return null;
    }

    /**
     * Moves the pager to the index whose tab id equals id. The loop does not stop early, so with
     * duplicate ids the last match wins.
     */
    public void navigate(int id) {
        final int size = mTabs.size();
        for (int i = 0; i < size; i++) {
            if (mTabs.get(i).getId() == id) {
                mPager.setCurrentItem(i);
            }
        }
    }
    
    /**
     * Describes one tab: title, icon, tips badge flag, id and fragment class, with the fragment
     * created lazily. Only id, name, icon and enabled are parcelled, so a TabInfo read from a
     * Parcel has no fragment class.
     */
    public static class TabInfo implements Parcelable{
        private String name=null;
        private int icon;
        public boolean showTips=false;
        private int id;
         public Fragment fragment=null;
         public boolean enabled = false;
         public Class fragmentClass = null;
        
        public TabInfo(int id, String name, Class cls) {
            this(id, name, cls, (byte) 0);
        }
        
        /**
         * Reads fields in the same order writeToParcel writes them: id, name, icon, then enabled
         * as 1 or 0.
         */
        public TabInfo(Parcel source){
        	this.id = source.readInt();
        	this.name = source.readString();
        	this.icon = source.readInt();
        	this.enabled = (source.readInt()==1)?true:false;
        }
        
       private TabInfo(int id, String name, Class cls, byte flags) {
            this.name = name;
            this.id = id;
            this.icon = 0;
            this.fragmentClass = cls;
        }

        public final int getId() {
            return id;
        }
        
        public void setId(int tid) {
             id=tid;
        }

        public final String getName() {
             return name;
        }
        
        public void setName(String tname) {
             name=tname;
        }
        
        public void setIcon(int ti) {
             icon=ti;
        }

        public final int getIcon() {
            return icon;
        }
        
        /**
         * On first call, creates the fragment through the class's public no-argument constructor
         * and caches it. If reflection throws, the trace is printed, null is returned, and the
         * next call tries again.
         */
        public final Fragment getFragment() {
            if (fragment == null) {
				try {
					Constructor constructor = fragmentClass.getConstructor();
					fragment = (Fragment) constructor.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
            return fragment;
        }

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.id);
			dest.writeString(this.name);
			dest.writeInt(this.icon);
			dest.writeInt((this.enabled) ? 1 : 0);
		}

		public static final Parcelable.Creator<TabInfo> CREATOR = new TabInfoCreator();
		
    }

    /**
     * Pages over the activity's shared tab list, one fragment per TabInfo.
     */
    public final class TabPagerAdapter extends FragmentPagerAdapter {

        ArrayList<TabInfo> tabs=null;
        Context context=null;

        public TabPagerAdapter(Context con, FragmentManager fm,
                             ArrayList<TabInfo> mTabs) {
            super(fm);
            tabs = mTabs;
            context = con;
        }

        @Override
        public final int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so all pages are instantiated again.
            return POSITION_NONE;
        }

        @Override
        public final Fragment getItem(int position) {
        	// Returns null for an index past the list end or a null entry.
        	Fragment f = null;
        	if(tabs != null && position < tabs.size()) {
        		final TabInfo tab = tabs.get(position);
        		if(null != tab) f = tab.getFragment();
        	}
        	return f;
        }

        @Override
        public final int getCount() {
            return ((tabs == null) || (tabs.size() <= 0)) ? 0
                    : tabs.size();
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            final TabInfo tab = tabs.get(position);
            // The superclass may return a fragment the FragmentManager already holds instead of
            // calling getItem. Storing it back keeps TabInfo pointing at the fragment actually
            // shown.
            final Fragment f = (Fragment) super.instantiateItem(container, position);
        	tab.fragment = f;
            return f;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
