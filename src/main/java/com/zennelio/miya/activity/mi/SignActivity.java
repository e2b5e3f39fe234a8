/*
 * Shows a six-week sign-in calendar ending with the current week and lets the user sign in for
 * today. onCreate builds the 42 day cells, plus a map from MM-dd key to the same cell objects. It
 * then calls getsigndate, which asks the server which days are signed, marks those cells, shows
 * streak badges and text, and sets the sign button state. Tapping the button runs userSign; a
 * successful sign calls getsigndate(true) to refresh. CalendarAdapter draws calendarList, so cell
 * flags must change before notifyDataSetChanged.
 */
package com.zennelio.miya.activity.mi;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.bean.SDate;
import com.zennelio.miya.bean.SignDate;
import com.zennelio.miya.bean.SignResult;
import com.zennelio.miya.myview.CustomGridView;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.RedPoint;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class SignActivity extends CommonActivity {

	@ViewInject(R.id.sigredpoint_state)
	@RedPoint("sign")
	private View sigredpoint_state;
	@ViewInject(R.id.today_sign)
	TextView today_sign;
	@ViewInject(R.id.sign_day)
	TextView mSignDay;
	@ViewInject(R.id.mysignGridview)
	CustomGridView gridView;
	@ViewInject(R.id.continu7)
	ImageView continu7;
	@ViewInject(R.id.continu15)
	ImageView continu15;
	@ViewInject(R.id.continu30)
	ImageView continu30;

	SignResult signResult;

	String miyaid;
	String today;
	private String month;
	CalendarAdapter calendarAdapter;
	/**
	 * One entry per grid cell, 42 in date order from the first Sunday shown; filled once in
	 * onCreate and afterwards only its sign flags change.
	 */
	List<SDate> calendarList = new ArrayList<SDate>();
	/**
	 * Holds the same SDate objects as calendarList, keyed by MM-dd, so flagging an entry here also
	 * changes the cell the adapter draws; 42 consecutive days never repeat a key.
	 */
	Map<String, SDate> map = new HashMap<String, SDate>();
	/**
	 * Month-day without year, used both for cell keys and to match server timestamps; the
	 * adapter's month check relies on the month coming first.
	 */
	static final DateFormat df = new SimpleDateFormat("MM-dd");
	SignDate signDate;
	int day = 0;
	Config config;
	private boolean mymi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.mi_sign_layout);  
		ViewInjector.inject(this); 
		mymi = getIntent().getBooleanExtra("mymi", false);
		calendarAdapter = new CalendarAdapter(); 
		gridView.setAdapter(calendarAdapter);
		// miyaid must be read before getsigndate, whose initParams sends it.
		initData();
		geCalendartlist();
		calendarAdapter.notifyDataSetChanged();
		// false marks a plain page load, the only case in which the button can be enabled.
		getsigndate(false);
	}

	private void initData() {
		miyaid = getIntent().getStringExtra("miyaid");
	}

	@OnClick(R.id.back)
	private void mback(View v) {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	private List<SDate> geCalendartlist() {
		Calendar calendar = Calendar.getInstance();

		today = df.format(calendar.getTime());
		// For example today "03-15" gives month "03".
		month = today.substring(0, today.indexOf('-'));
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7. Going back day-1+35 days lands on the
		// Sunday five weeks before this week's Sunday; on a Wednesday (4) it goes back 38 days,
		// and the 42 cells end on this Saturday with today at index 38.
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		// 得到距离当天时间前面的哪一天。
		calendar.add(Calendar.DATE, (0 - (day - 1 + 35)));
		// Six rows of seven with the current week last, so today's key is always in map.
		for (int i = 0; i < 42; i++) {
			SDate c = new SDate();
			c.date = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
			c.time = df.format(calendar.getTime());
			c.sign = false;
			calendarList.add(c);
			map.put(c.time, c);
			calendar.add(Calendar.DATE, 1);
		}
		return calendarList;
	}

	@OnClick(R.id.today_sign)
	public void onClickAt(View v) {
		userSign();
	}

	private void userSign() {
		final String url = ServerConfig.BASE_URL + "front/user/sign.htm";
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(getApplicationContext(), false) {

			@Override
			protected boolean processResult(String data) throws Exception {
				signResult = JsonMapper.fromJsonString(data, SignResult.class);
				// Events are reported for every parsed reply, before the status is checked.
				StatService.onEvent(getApplicationContext(), "SIGN", "我的-签到", 1);
				TCAgent.onEvent(getApplicationContext(), "SIGN", "我的-签到");
				// Status 1 means signed now: disable the button, clear the sign reminder and
				// reload so today's cell is marked; status 2 only greys and disables the button;
				// any other status leaves the screen unchanged.
				if ("1".equals(signResult.status)) {
					today_sign.setClickable(false);
					getMyApplication().getRemind().clearParam(getMyApplication(), "sign");
					getsigndate(true);
				} else if ("2".equals(signResult.status)) {
					today_sign.setTextColor(getResources().getColor(
							R.color.light_gray21));
					today_sign.setBackgroundResource(R.drawable.sign_t);
					today_sign.setClickable(false);
					getMyApplication().getRemind().clearParam(getMyApplication(), "sign");
				}
				return true;
			}

			@Override
			protected void processFailed(boolean isShowToast) {
				if (isShowToast) {
					toastNoNet();
				}
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaid);
				Log.i("签到--url--->", url + params.toString());
			}

		}, false);
	}

	/**
	 * signed is true only after a successful sign; it selects the button branch at the end.
	 */
	final void getsigndate(final boolean signed) {
		final String url = ServerConfig.BASE_URL
				+ "front/user/signdate.htm";
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(getApplicationContext(), false) {

			@Override
			protected void processFailed(boolean isShowToast) {
				if (isShowToast) {
					toastNoNet();
				}
			}

			@Override
			protected boolean processResult(String data) throws Exception {
				SignActivity.this.signDate = JsonMapper.fromJsonString(data, SignDate.class);

				// Each timestamp is formatted to MM-dd and matched to a cell; days outside the
				// 42-day window find no cell and are skipped.
				for (int i = 0; i < signDate.days.length; i++) {
					long time = signDate.days[i];
					SDate sDate = map.get(df.format(time));
					if (sDate != null) {
						sDate.sign = true;
					}
				}
				// total is the streak: 0-6 hides the 7-day badge, 7-14 shows it, 15-29 adds the
				// 15-day badge, 30 and up shows all three.
				if (signDate.total < 7) {
					continu7.setVisibility(View.GONE);
				} else if (signDate.total < 15) {
					continu7.setVisibility(View.VISIBLE);
				} else if (signDate.total < 30) {
					continu7.setVisibility(View.VISIBLE);
					continu15.setVisibility(View.VISIBLE);
				} else {
					continu7.setVisibility(View.VISIBLE);
					continu15.setVisibility(View.VISIBLE);
					continu30.setVisibility(View.VISIBLE);
				}

				// A streak of zero or less hides the message.
				if (signDate.total > 0) {
					mSignDay.setVisibility(View.VISIBLE);
					StringBuffer buffer = new StringBuffer();
					buffer.append("您已连续签到").append(signDate.total)
							.append("天，继续加油哦！");
					mSignDay.setText(buffer.toString());
				} else {
					mSignDay.setVisibility(View.GONE);
				}
				calendarAdapter.notifyDataSetChanged();

				// The branches below depend on whether this stored value is null.
				Integer num = getMyApplication().getRemind().getSign();
				// Plain load, today unsigned and no value stored: store 0 under sign and enable
				// the button. With signed true the second or third branch greys and disables the
				// button, whichever num is. With signed false, today signed and num null, the
				// third branch greys it; with num set, nothing changes.
				if (!signed && ((!map.get(today).sign) && num == null)) {
					getMyApplication().getRemind().setValue(getMyApplication(), "sign", 0);
					today_sign.setBackgroundResource(R.drawable.sign_pressed);
					today_sign.setClickable(true);
				}
				else if(num!=null&&signed){
					today_sign.setTextColor(getResources().getColor(R.color.light_gray21));
					today_sign.setBackgroundResource(R.drawable.sign_t);
					today_sign.setClickable(false);
				}
				else if (num == null) {
					today_sign.setTextColor(getResources().getColor(
							R.color.light_gray21));
					today_sign.setBackgroundResource(R.drawable.sign_t);
					today_sign.setClickable(false);
				}
				return true;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaid);
			}
		}, false);
	}

	/**
	 * Renders calendarList one cell per position; item ids are just positions.
	 */
	class CalendarAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return calendarList.size();
		}

		@Override
		public Object getItem(int position) {
			return calendarList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates only when no recycled view is given; the holder tag saves repeated
			// findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.calendar_item, null);
				holder.textView = (TextView) convertView
						.findViewById(R.id.calendar_t);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SDate c = calendarList.get(position);
			holder.textView.setText(c.date);
			// For example cell "02-28" against month "03" is not this month and gets light_gray23.
			boolean thismonth = c.time.startsWith(month);
			// A signed day uses the signed style whatever its month.
			if (c.sign) {
				holder.textView.setTextColor(getResources().getColor(
						R.color.white));
				holder.textView.setBackgroundResource(R.drawable.calendar_t_s);
			} else {
				holder.textView.setTextColor(thismonth ? getResources()
						.getColor(R.color.light_gray9) : getResources()
						.getColor(R.color.light_gray23));
				holder.textView.setBackgroundColor(Color.WHITE);
			}
			return convertView;
		}
	}

	class ViewHolder {
		TextView textView;
	}
	
	@Override
	protected void onDestroy() {
		// Removes injected references before the activity is torn down.
		ViewInjector.uninject(this);
		super.onDestroy();
	}

}
