/*
 * Shows a pregnancy and parenting knowledge card for one day, fetched from the server and redrawn
 * on each reply. onCreateView binds the views, loads the current user and reads the miyaid and
 * starting step from the host Intent, then requests that step. The previous, today and next
 * buttons change the step offset and request again. setdata fills the header according to the
 * reply's states value, then the text, the button labels and the picture. A reminder label whose
 * dismissal is stored per week in the "isremiand" preferences opens a dialog, and the picture
 * opens in an image pager.
 */
package com.zennelio.miya.activity.todayview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.activity.image.ImagePagerActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Knowledge;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.BitmapLoader;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class KnowledgeFragment extends Fragment implements OnClickListener {

	private ImageView knowledge_pic;
	public Intent intent;
	private TextView text_konwledge;

	private ScrollView null_view;

	private TextView kon_msg1;

	/**
	 * Week number from the last reply; it is the suffix of the reminder preference key, the
	 * threshold in setHeader, and the last argument passed to the image pager.
	 */
	int index;

	private String title;

	private TextView today;
	private TextView nextday;
	private TextView previousday;
	private TextView yunzhou;
	private MyBroadcastReceiver broadcastReceiver;

	private int nowi;

	private UserDBManager manager;
	@ViewInject(R.id.sv_mengban)
    private RelativeLayout linearLayout;

	private Users users;
	Knowledge knowledge;
	TextView tv_name;

	/**
	 * Whose knowledge is requested: the Intent's "miyaid" extra, or the logged-in user's own id
	 * when the extra is empty.
	 */
	String miyaid;

	TextView tixing;

	TextView more_day;

	View view;
	
	
	/**
	 * Used for analytics events, preferences and as the request callback's context, so it must be
	 * set before getLyrics runs.
	 */
	Activity context;
	public KnowledgeFragment() {
		super();
	}

	/**
	 * This constructor keeps the Activity for analytics and preferences; with the no-argument one
	 * onCreateView takes it from the host activity.
	 */
	@SuppressLint("ValidFragment")
	public KnowledgeFragment(Activity context) {
		super();
		this.context = context;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (context == null) {
			context = getActivity();
		}
		view = inflater.inflate(R.layout.knowledge_list_item, container,
				false);
		ViewInjector.injectView(this, view);
		// initView must come first because initDate attaches listeners to the views it finds, and
		// initDate must run before getLyrics, which needs users, miyaid and step.
		initView();
		initDate();
		// step now holds the Intent's "step" extra, or 0 for the current day.
		getLyrics(step);
		return view;
	}


	private void initView() {
		previousday = (TextView) view.findViewById(R.id.previousday);
		today = (TextView) view.findViewById(R.id.today);
		nextday = (TextView) view.findViewById(R.id.nextday);
		null_view = (ScrollView) view.findViewById(R.id.sv_jinjie_null);
		tixing = (TextView) view.findViewById(R.id.tixing);
		kon_msg1 = (TextView) view.findViewById(R.id.kon_msg1);
		text_konwledge = (TextView) view.findViewById(R.id.text_konwledge);
		yunzhou = (TextView) view.findViewById(R.id.yunzhou);
		knowledge_pic =(ImageView) view.findViewById(R.id.img_knowledge);
		more_day = (TextView) view.findViewById(R.id.more_day);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
	}
	/**
	 * Loads the current user from the per-user database named by the application; a null user
	 * would fail at users.getMiyaid() or in getLyrics.
	 */
	public void initDate() {
		nextday.setOnClickListener(this);
		previousday.setOnClickListener(this);
		today.setOnClickListener(this);
		RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.top_layout);
		relativeLayout.setVisibility(View.GONE);
		String uid = ((ApplicationUtil) getActivity().getApplication())
				.getUserDbName();// 读取当前用户信息
		manager = ((ApplicationUtil) (getActivity().getApplication()))
				.getDbManager(UserDBManager.class, uid);
		users = manager.getUser();
		miyaid = getActivity().getIntent().getStringExtra("miyaid");
		// A nonzero extra lets the host open the card on a day other than today.
		step= getActivity().getIntent().getIntExtra("step", 0);
		if (TextUtils.isEmpty(miyaid)) {
			miyaid = users.getMiyaid();
		}
		// Keeps the screen width in pixels in the width field.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
				
	}
	/**
	 * Day offset sent to the server, moved by one per button click and reset to 0 by today; for
	 * example, two next clicks and one previous click give step 1. It is changed before the
	 * request and stays changed if the request fails.
	 */
	private int step = 0;
	private int nowday = 1;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.previousday:
			step--;
			getLyrics(step);
			// Next is re-enabled at once, but setdata then sets it again from the reply's next
			// flag.
			nextday.setClickable(true);
			nextday.setBackgroundResource(R.drawable.next_btn_pressed);
			StatService.onEvent(context, "REMIND_LAST_DAY", "孕期提醒上一天", 1);
			TCAgent.onEvent(context, "REMIND_NEXT_DAY", "孕期提醒上一天");
			break;
		case R.id.today:
			step = 0;
			getLyrics(step);
			break;
		case R.id.nextday:
			step++;
			getLyrics(step);
			StatService.onEvent(context, "REMIND_NEXT_DAY", "孕期提醒下一天", 1);
			TCAgent.onEvent(context, "REMIND_NEXT_DAY", "孕期提醒下一天");
			break;
		default:
			break;
		}

	}

	/**
	 * Listens for the two actions that MyBroadcastReceiver handles.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("loginauthok");
		myIntentFilter.addAction("updateuserinfo");
		// 注册广播
		getActivity().registerReceiver(broadcastReceiver, myIntentFilter);
	}



	/**
	 * The label shows only when index is above 4 and the stored flag is true, which is the default
	 * when no key exists. For example, week 5 with no saved key shows it, while week 3 hides it
	 * whatever is stored.
	 */
	private void setHeader() {
		chanjian_tixing = context.getSharedPreferences("isremiand", 0);// true--显示
		boolean tx = chanjian_tixing.getBoolean(tixingkey+index, true);
		if (index > 4) {
			if (tx) {
				tixing.setVisibility(View.VISIBLE);
			} else {
				tixing.setVisibility(View.GONE);
			}
		} else {
			tixing.setVisibility(View.GONE);
		}
	}
	/**
	 * 按 step 请求对应日期的知识并显示
	 */
	public void getLyrics(final int step) {
		final String url = ServerConfig.BASE_URL + "front/knowledge/pregnancy3.htm";
		// The second argument joins step, miyaid and the user's expected date; step 3, miyaid "m1"
		// and expected "e" give "3_m1-e", so each day and user gets a different string.
		HttpUtil.loadRemote(url, new RequestCallback(context,step+"_"+miyaid+"-"+users.getExpected()) {
			@Override
			protected boolean processResult(String data) throws Exception {
				// The callback reports success only when the JSON parses to a Knowledge; a null
				// result returns false.
				knowledge = JsonMapper.fromJsonString(data, Knowledge.class);
				if (knowledge != null) {
					setdata(knowledge);
					return true;
				}
				return false;
			}

			@Override
			protected void processFailed(boolean netError) {
				// Only network errors produce a toast; other failures leave the previous day's
				// content on screen.
				if (netError) {
					toastNoNet();
				}
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				// The server selects the day from these two parameters.
				params.put("miyaid", miyaid);
				params.put("step", step);
			}
		}, false);

	}


	/**
	 * The prefix plus the week forms the preference key, for example "chanjian_tixing_12".
	 */
	String tixingkey = "chanjian_tixing_";
	long currentTime = 0;
	@OnClick(R.id.tixing)
	private void tixing(View v) {
		showAlertDialog(title);
	}

	SharedPreferences chanjian_tixing;

	/**
	 * A states value of "0" shows the preparation text, "1" shows the due date and days left, "2"
	 * shows the baby's age in years and weeks, and any other value shows "born today".
	 */
	public void setdata(Knowledge knowledge) {
		// The index is the shown day's week; its reminder flag is kept under it.
		index = TextUtils.isEmpty(knowledge.weeks) ? 0 : Integer.parseInt(knowledge.weeks);
		// weeks "12" gives 12 and an empty value gives 0; text that is not a number makes parseInt
		// throw.
		if ("0".equals(knowledge.states)) {
			more_day.setVisibility(View.VISIBLE);
			more_day.setText("备孕中");
			kon_msg1.setVisibility(View.VISIBLE);
			kon_msg1.setText("您现在处于");
			tv_name.setVisibility(View.GONE);
			yunzhou.setText("您现在处于备孕期");
		} else if ("1".equals(knowledge.states)) {
			tv_name.setVisibility(View.VISIBLE);
			tv_name.setText("孕早期");
			String birthday = knowledge.birthday;
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
			// birthday holds seconds, so it is multiplied by 1000 for Date; "1500000000" becomes
			// 1500000000000 ms.
			String format = simpleDateFormat.format(new Date(Long.parseLong(birthday)*1000));
			StringBuffer buffer = new StringBuffer();
			buffer.append("预产期").append("\n").append(format+"\n");
			buffer.append("距离宝宝出生还有");
			kon_msg1.setText(buffer.toString());
			kon_msg1.setVisibility(View.VISIBLE);
			// The digits get the large style and the trailing unit the small one; days "120" gives
			// a large span over 0–3 and a small span over 3–4.
			int length = knowledge.days.length();
			SpannableString spannableString = new SpannableString(knowledge.days+"天");
			spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.textSize30dp), 0, length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.textSize13sp), length, length+1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			more_day.setText(spannableString, TextView.BufferType.SPANNABLE);
		} else if ("2".equals(knowledge.states)) {
			tv_name.setVisibility(View.GONE);
			kon_msg1.setText("您的宝宝");
			// For years "1" and weeks "20" the text "1岁20周" gets large 0–1, small 1–2, large 2–4
			// and small 4–5.
			int yearsLength = knowledge.years.length();
			int length = knowledge.weeks.length();
			SpannableString spannableString = new SpannableString(knowledge.years+"岁"+knowledge.weeks+"周");
			spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.textSize30dp), 0, yearsLength, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.textSize13sp), yearsLength, yearsLength+1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.textSize30dp), yearsLength+1, yearsLength+length+1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.textSize13sp), yearsLength+length+1, yearsLength+length+1+1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			more_day.setText(spannableString, TextView.BufferType.SPANNABLE);
		}else {
			more_day.setVisibility(View.VISIBLE);

			tv_name.setVisibility(View.GONE);
			kon_msg1.setText("您的宝宝");
			more_day.setText("今天出生");
		}
		// Hides the empty-state view once a reply has been drawn.
		null_view.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(knowledge.title)) {
		yunzhou.setVisibility(View.VISIBLE);
		yunzhou.setText(knowledge.title);
		}
		// Turns literal backslash-n sequences into real newlines, then collapses runs of two or
		// more into one, so "a\\n\\nb" becomes "a" and "b" on consecutive lines.
		text_konwledge.setText(knowledge.content.replace("\\n", "\n").replaceAll("[\n]{2,}", "\n"));
		picurl = knowledge.pic;
		previousday.setText(knowledge.pretext);
		nextday.setText(knowledge.nexttext);
		today.setText(knowledge.today);

		// The reply's next and pre flags decide whether each button is clickable and which
		// background it shows.
		if (knowledge.next) {
			nextday.setClickable(true);
			nextday.setBackgroundResource(R.drawable.next_btn_pressed);
		} else {
			nextday.setClickable(false);
			nextday.setBackgroundResource(R.drawable.next_n);
		}
		if (knowledge.pre) {
			previousday.setClickable(true);
			previousday.setBackgroundResource(R.drawable.next_btn_pressed);
		} else {
			previousday.setClickable(false);
			previousday.setBackgroundResource(R.drawable.next_n);
		}
		// Without a picture for the day, the application's configured picture is shown through the
		// update path, which stores it in userpic and leaves picurl null.
		if (picurl != null) {
			displayPic(picurl, false);
		} else {
			String pic = ((ApplicationUtil) getActivity().getApplication()).getConfig().getPic();
			displayPic(pic, true);// 显示默认图片
		}
	}

	/**
	 * Shows picurl2 only when the current day has its own picture; displayPic stores it in
	 * userpic, so picurl is unchanged.
	 */
	public void updatePic(String picurl2) {
		if (picurl != null) {
			displayPic(picurl2, true);
		}

	}
	/**
	 * The update path loads with the small-image callback and records the URL in userpic; the
	 * other path loads plainly and records it in picurl, which imgClick prefers.
	 */
	private void displayPic(String picurl2, boolean updatePic) {
		BitmapLoader bitmapLoader = ((ApplicationUtil) getActivity().getApplicationContext()).getFileManager();
		bitmapUtils1 = bitmapLoader.getUserBitmapUtils();
		if (updatePic) {
			bitmapUtils1.display(knowledge_pic, picurl2, bitmapLoader.getSmallCallback());
			userpic = picurl2;
		} else {
			bitmapUtils1.display(knowledge_pic, picurl2);
			picurl = picurl2;
		}
	}

	private BitmapUtils bitmapUtils1;
	@OnClick(R.id.img_knowledge)
	private void imgClick(View v) {
		// A one-element list opened at position 0, with the day's picture chosen over the
		// fallback.
		ArrayList<String> urls = new ArrayList<String>();
		urls.add(picurl == null ? userpic : picurl);
		ImagePagerActivity.show(getActivity(), bitmapUtils1, 0, urls, index);
	}

	private int width = 0 ;
	private String picurl = null;
	private String userpic = null;
	/**
	 * The cancel button ("我知道了") saves false under this week's key and hides the label, so
	 * setHeader keeps it hidden for that week; the confirm button's handler is empty, so the
	 * reminder stays.
	 */
	private void showAlertDialog(final String title) {
		BaseDialog mDialog = new BaseDialog(getActivity()) {

			@Override
			public void setdismiss() {
			}

			@Override
			public void setconfirm() {
			}

			@Override
			public void setcancle() {
				dismissDialog();
				// The field is normally set by setHeader; it is loaded here in case that has not
				// run yet.
				if (chanjian_tixing == null) {
					chanjian_tixing = getActivity().getSharedPreferences("isremiand", 0);
				}
				chanjian_tixing.edit().putBoolean(tixingkey+index, false).commit();
				tixing.setVisibility(View.GONE);
			}
		};
		mDialog.setTitle(title);
		// An empty or missing notify falls back to a message built from the title.
		if (knowledge != null && knowledge.notify != null && knowledge.notify.length() > 0) {
			mDialog.setContent(knowledge.notify);
		} else {
			mDialog.setContent("对不起，暂时没有获取到这个时间的" + title);
		}
		mDialog.settv_cancle("我知道了");
		mDialog.settv_confirm("继续提醒");
		// Errors from showing the dialog are printed and dropped, so the click has no further
		// effect.
		try {
			mDialog.showDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * After login or a user-info change it reloads the user and requests step 0, but the step
	 * field keeps its old value.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if ("loginauthok".equals(action) || "updateuserinfo".equals(action)) {
				users = manager.getUser();
				getLyrics(0);
			}
		}
	}
}
