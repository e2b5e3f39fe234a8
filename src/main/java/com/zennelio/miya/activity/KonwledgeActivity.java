/*
 * Shows three fragments in a ViewPager, each with a header tab, and keeps the tab styling in step
 * with the current page. Both a header tap and a swipe end in setDiary, setRemind or setJinjie.
 * Each of these moves the shared underline drawable and the highlight colour to the chosen header,
 * and shows the search icon only for page 0. Search hides the top bar, slides the content up, then
 * opens SearchEventActivity for a result. onActivityResult brings the bar back with the reverse
 * slide.
 */
package com.zennelio.miya.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.MiyaEventFragment;
import com.zennelio.miya.activity.my.SearchEventActivity;
import com.zennelio.miya.activity.todayview.JinJieFragment;
import com.zennelio.miya.activity.todayview.KnowledgeFragment;
import com.zennelio.miya.bean.MiyaEvent;
import com.zennelio.miya.uitls.TransitionAnim;

import java.util.ArrayList;
import java.util.List;

public class KonwledgeActivity extends CommonActivity implements OnClickListener {
	ImageView back;
	TextView diary, remind, jinjie;
	ViewPager viewPager;
	/**
	 * Makes the layout listener size the underline only once, even though that listener is never
	 * removed.
	 */
	boolean isFirst = true;
	MiyaEventFragment mMiyaEventFragment;
	KnowledgeFragment mKnowledgeFragment;
	JinJieFragment mJinJieView;
	List<Fragment> fragments;
	Drawable drawable;
	ImageView search = null;
	/**
	 * Time of the last accepted search tap, used to ignore taps less than 1000 ms apart.
	 */
	long currentTime=0;
	
	private LinearLayout mParentLayout;
	private RelativeLayout mTopLayout;
	/**
	 * Height recorded before the top bar is hidden; onActivityResult reuses it for the return
	 * slide and gets 0 if search never ran.
	 */
	float topLayoutHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge_layout);
		initview();
		initData();
		initLisener();
	}

	private void initview() {
		mTopLayout = (RelativeLayout) findViewById(R.id.top_layout);
		mParentLayout = (LinearLayout) findViewById(R.id.parent_layout);
		back = (ImageView) findViewById(R.id.image_id);
		search = (ImageView) findViewById(R.id.seach_iv);
		diary = (TextView) findViewById(R.id.diary);
		remind = (TextView) findViewById(R.id.remind);
		jinjie = (TextView) findViewById(R.id.jinjie);
		viewPager = (ViewPager) findViewById(R.id.vp);
		// With three pages, a limit of 2 keeps every fragment alive whichever page is shown.
		viewPager.setOffscreenPageLimit(2);

		drawable = getResources().getDrawable(R.drawable.icon_botton);
		// The diary width is known only after layout. The underline then gets that width and the
		// drawable's minimum height, and since one drawable serves all three headers, each header
		// uses the diary width.
		diary.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (isFirst) {
							isFirst = false;
							drawable.setBounds(0, 0, diary.getWidth(),
									drawable.getMinimumHeight());
							diary.setCompoundDrawables(null, null, null,
									drawable);
						}
					}
				});
	}

	private void initData() {
		fragments = new ArrayList<Fragment>();
		mMiyaEventFragment = new MiyaEventFragment(this);
		mJinJieView = new JinJieFragment(this);
		mKnowledgeFragment = new KnowledgeFragment(this);

		// List order sets the page indices 0, 1 and 2 that onPageSelected and the three set
		// methods rely on.
		fragments.add(mMiyaEventFragment);
		fragments.add(mKnowledgeFragment);
		fragments.add(mJinJieView);
		viewPager.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int arg0) {
				return fragments.get(arg0);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Object instantiateItem(ViewGroup arg0, int arg1) {
				return super.instantiateItem(arg0, arg1);
			}
		});
	}

	private void initLisener() {
		back.setOnClickListener(this);
		diary.setOnClickListener(this);
		remind.setOnClickListener(this);
		jinjie.setOnClickListener(this);
		search.setOnClickListener(new OnSearchClick());
		
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// After a swipe, the set method calls setCurrentItem with the page that is already
				// current, so only the styling changes.
				switch (position) {
				case 0:
					setDiary();
					break;
				case 1:
					setRemind();
					break;
				case 2:
					setJinjie();
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	class OnSearchClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			if(System.currentTimeMillis() - currentTime > 1000){
				currentTime = System.currentTimeMillis();
				 // The height is read before GONE. Starting the slide at +height draws the content
				 // where it was and moves it up into the space the bar left.
				 topLayoutHeight = mTopLayout.getHeight();
				 mTopLayout.setVisibility(View.GONE);
				 TranslateAnimation animation = new TranslateAnimation(0, 0, topLayoutHeight, 0);
				 animation.setDuration(300);
				 animation.setFillAfter(true);
				 animation.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					// Analytics events are logged and the search screen is opened only after the
					// 300 ms slide ends.
					@Override
					public void onAnimationEnd(Animation animation) {
						StatService.onEvent(getApplicationContext(), "DIARY_SEARCH", "日刊检索", 1);
						TCAgent.onEvent(getApplicationContext(), "DIARY_SEARCH", "日刊检索");
						Intent intent = new Intent(KonwledgeActivity.this,SearchEventActivity.class);
						// The search screen gets this class name and an event with type "daily" as
						// extras.
						intent.putExtra("targetClassName", KonwledgeActivity.class.getName());
						MiyaEvent miyaEvent=new MiyaEvent();
						miyaEvent.title="日刊";
						miyaEvent.type="daily";
						intent.putExtra("miyaEvent", miyaEvent);
						TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
						startActivityForResult(intent, 101);
						overridePendingTransition(R.anim.search_animation_in, R.anim.search_animation_out);
					}
				});
				mParentLayout.startAnimation(animation);
			}
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any request code. The content starts height pixels above its new position and
		// slides down as the bar reappears, and fill-after keeps the final position.
		mTopLayout.setVisibility(View.VISIBLE);
		 TranslateAnimation animation = new TranslateAnimation(0, 0,-topLayoutHeight, 0);
		 animation.setDuration(300);
		 animation.setFillAfter(true);
		 mParentLayout.startAnimation(animation);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Each set method selects its page and gives its own header the underline and the btn_ok
	 * colour, while the other two lose the underline and turn light_gray20.
	 */
	@SuppressWarnings("deprecation")
	final void setDiary() {
		search.setVisibility(View.VISIBLE);
		viewPager.setCurrentItem(0);
		diary.setCompoundDrawables(null, null, null, drawable);
		diary.setTextColor(getResources().getColor(R.color.btn_ok));
		remind.setCompoundDrawables(null, null, null, null);
		remind.setTextColor(getResources().getColor(R.color.light_gray20));
		jinjie.setCompoundDrawables(null, null, null, null);
		jinjie.setTextColor(getResources().getColor(R.color.light_gray20));
	}

	@SuppressWarnings("deprecation")
	final void setRemind() {
		search.setVisibility(View.GONE);
		viewPager.setCurrentItem(1);
		remind.setCompoundDrawables(null, null, null, drawable);
		remind.setTextColor(getResources().getColor(R.color.btn_ok));
		diary.setCompoundDrawables(null, null, null, null);
		diary.setTextColor(getResources().getColor(R.color.light_gray20));
		jinjie.setCompoundDrawables(null, null, null, null);
		jinjie.setTextColor(getResources().getColor(R.color.light_gray20));
	}

	@SuppressWarnings("deprecation")
	final void setJinjie() {
		search.setVisibility(View.GONE);
		viewPager.setCurrentItem(2);
		jinjie.setCompoundDrawables(null, null, null, drawable);
		jinjie.setTextColor(getResources().getColor(R.color.btn_ok));
		diary.setCompoundDrawables(null, null, null, null);
		diary.setTextColor(getResources().getColor(R.color.light_gray20));
		remind.setCompoundDrawables(null, null, null, null);
		remind.setTextColor(getResources().getColor(R.color.light_gray20));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_id:
			// The back icon calls back(null); each header tap calls the same set method that a
			// swipe to that page would call.
			back(null);
			break;
		case R.id.remind:
			setRemind();
			break;
		case R.id.diary:
			setDiary();
			break;
		case R.id.jinjie:
			setJinjie();
			break;
		default:
			break;
		}
	}
}
