/*
 * Shows one day's multiple-choice questions for a user and steps through them one at a time.
 * initData picks the miyaid and day offset, and getDate asks KnowledgeApi for the questions, or
 * hides the quiz when the pregnancy week is under 5. The result comes back through handler, which
 * sets the day buttons and calls showView. A tap on an answer compares it with the question's
 * correct letter and shows the analysis panel, and only a correct answer advances indexSplash. The
 * day buttons change step, reset indexSplash and fetch again.
 */
package com.zennelio.miya.activity.todayview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.activity.mama.SendShare;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.api.KnowledgeApi;
import com.zennelio.miya.bean.JinJieBean;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.CitySelectDialog;
import com.zennelio.miya.uitls.DateUtil;
import com.zennelio.miya.uitls.StringUtil;
import com.zennelio.miya.uitls.httputil.NetworkUtil;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.ArrayList;

public class JinJieFragment extends Fragment implements View.OnClickListener {

	@ViewInject(R.id.back_textview_id)
	private TextView mBackTitle;

	TextView previousday, nextday, today;
	JinJieBean bean;
	JinJieBean.Question[] listBean;
	TextView tv_jinjie_answer1;
	TextView tv_jinjie_answer2;
	TextView tv_jinjie_answer3;
	TextView tv_jinjie_answer4;
	private TextView tv_jinjie_question, tv_analyse, textnum;
	private LinearLayout ll_analyse;
	private ImageView iv_right_wrong;
	View view;
	/** 当前题目的下标 */
	int indexSplash = 0;
	/**
	 * Day offset sent to the server and put in the share payload: 0 is today, previousday
	 * subtracts one and nextday adds one.
	 */
	int step = 0;
	private UserDBManager manager = null;
	Users user = null;
	/**
	 * Time of the last accepted share tap, used to ignore taps that follow within one second.
	 */
	private long currentTime = 0;

	private ScrollView sv_jinjie_ask, sv_jinjie_null, sv_jinjie_analyse;
	KnowledgeApi mJinJieServrce;


	Context context;

	/**
	 * Used when the framework recreates the fragment; context is then taken from getActivity in
	 * onCreateView.
	 */
	public JinJieFragment() {

	}

	@SuppressLint("ValidFragment")
	public JinJieFragment(Activity cmdHomeActivity) {
		this.context = cmdHomeActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// After the no-argument constructor, context is still null here, so the host activity is
		// used.
		if (context == null) {
			context = getActivity();
		}
		view = inflater.inflate(R.layout.today_jinjie, container, false);
		ViewInjector.injectView(this, view);
		initView();
		initData();
		return view;
	}

	@OnClick(R.id.send_share_textview_id)
	public void onSendShare(View view) {
		// Debounce: a tap counts only if more than 1000 ms have passed since the last accepted
		// one, so taps at 0 ms and 800 ms open one dialog.
		if (System.currentTimeMillis() - currentTime > 1000L) {
			currentTime = System.currentTimeMillis();
			ArrayList<String> list = new ArrayList<String>();
			list.add("转发");
			new CitySelectDialog(getActivity(), list) {

				@Override
				public void setitemclick(int index) {
					switch (index) {
					case 0:
						// The only menu entry shares miyaid and the current step joined by a
						// comma, e.g. "abc,-2" for two days back; user must already be loaded by
						// initData.
						new SendShare(JinJieFragment.this.getActivity(), miyaid).sendshareMsg("", "知识进阶",
								miyaid + "," + step, user.getPic(), 14, "3");
						break;

					default:
						break;
					}
				}
			}.showDialog();

		}
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("loginauthok");
		myIntentFilter.addAction("updateuserinfo");
		getActivity().registerReceiver(broadcastReceiver, myIntentFilter);
	}

	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Either action reloads today's questions (step 0) without changing the step field or
			// indexSplash.
			if ("loginauthok".equals(action) || "updateuserinfo".equals(action)) {
				getDate(0, miyaid);
			}
		}
	}

	public MyBroadcastReceiver broadcastReceiver;

	void initView() {
		tv_jinjie_question = (TextView) view
				.findViewById(R.id.tv_jinjie_question);
		textnum = (TextView) view.findViewById(R.id.tv_textnum_id);
		RelativeLayout top_layout = (RelativeLayout) view
				.findViewById(R.id.top_layout);
		top_layout.setVisibility(View.GONE);
		tv_jinjie_answer1 = (TextView) view
				.findViewById(R.id.tv_jinjie_answer1);
		tv_jinjie_answer2 = (TextView) view
				.findViewById(R.id.tv_jinjie_answer2);
		tv_jinjie_answer3 = (TextView) view
				.findViewById(R.id.tv_jinjie_answer3);
		tv_jinjie_answer4 = (TextView) view
				.findViewById(R.id.tv_jinjie_answer4);
		allTextView = new ArrayList<TextView>();
		allTextView.add(tv_jinjie_answer1);
		allTextView.add(tv_jinjie_answer2);
		allTextView.add(tv_jinjie_answer3);
		allTextView.add(tv_jinjie_answer4);
		tv_jinjie_answer1.setOnClickListener(new MyOnClickListener());
		tv_jinjie_answer2.setOnClickListener(new MyOnClickListener());
		tv_jinjie_answer3.setOnClickListener(new MyOnClickListener());
		tv_jinjie_answer4.setOnClickListener(new MyOnClickListener());
		sv_jinjie_ask = (ScrollView) view.findViewById(R.id.sv_jinjie_ask);
		sv_jinjie_null = (ScrollView) view.findViewById(R.id.sv_jinjie_null);
		sv_jinjie_analyse = (ScrollView) view
				.findViewById(R.id.sv_jinjie_analyse);
		iv_right_wrong = (ImageView) view.findViewById(R.id.iv_right_wrong);
		tv_analyse = (TextView) view.findViewById(R.id.tv_analyse);
		ll_analyse = (LinearLayout) view.findViewById(R.id.ll_analyse);
		ll_analyse.setOnClickListener(new MyOnClickListener());

		previousday = (TextView) view.findViewById(R.id.previousday);
		nextday = (TextView) view.findViewById(R.id.nextday);
		today = (TextView) view.findViewById(R.id.today);
		previousday.setOnClickListener(this);
		nextday.setOnClickListener(this);
		today.setOnClickListener(this);

		// The next-day button starts disabled; the handler enables it only when the response's
		// next flag is true.
		nextday.setBackgroundResource(R.drawable.next_n);
		nextday.setClickable(false);
	}

	private ArrayList<TextView> allTextView;
	String miyaid;
	private String expected;

	public void initData() {
		String dbName = ((ApplicationUtil) getActivity().getApplication())
				.getUserDbName();
		manager = ((ApplicationUtil) getActivity().getApplication())
				.getDbManager(UserDBManager.class, dbName);
		user = manager.getUser();
		expected = user.getExpected();
		// The host intent may carry another miyaid and a start step; an empty or missing miyaid
		// falls back to the logged-in user's.
		miyaid = getActivity().getIntent().getStringExtra("miyaid");
		step = getActivity().getIntent().getIntExtra("step", 0);
		if (TextUtils.isEmpty(miyaid)) {
			miyaid = user.getMiyaid();
		}
		getDate(step, miyaid);

	}

	public void getDate(int step, String miyaid) {
		// Stays -1 when the week text has no 周, which is below 5 and so hides the quiz.
		int pregnantWeek = -1;
		try {

			// Read again from the database on each call, so a changed due date applies to the next
			// fetch.
			expected = manager.getUser().getExpected();
			if (!StringUtil.isEmpty(expected)) {
				// The week check applies only inside the due range; outside it, or with no due
				// date, the fetch goes ahead and the panel visibility is left as it is.
				boolean withinDueRange = DateUtil
						.isWithinDueRange(com.zennelio.miya.uitls.time.DateUtil.parseDate(expected, false));
				if (withinDueRange) {
					String pregnancyWeeks = DateUtil
							.pregnancyWeeks(expected);
					// The week number is the text before the first 周, e.g. text starting "12周"
					// gives 12, which shows the quiz.
					int index = pregnancyWeeks.indexOf("周");
					if (index != -1) {
						pregnantWeek = Integer.valueOf(pregnancyWeeks
								.substring(0, index));
					}
					// 孕周不足5周时不显示题目
					if (pregnantWeek < 5) {
						sv_jinjie_ask.setVisibility(View.GONE);
						sv_jinjie_null.setVisibility(View.VISIBLE);
						// Returns before any request, so no handler message follows and listBean
						// keeps the earlier questions.
						return;
					} else {
						sv_jinjie_ask.setVisibility(View.VISIBLE);
						sv_jinjie_null.setVisibility(View.GONE);
					}
				}
			}
			// A new KnowledgeApi on each call, bound to handler, which gets the result message.
			mJinJieServrce = new KnowledgeApi(handler, context);
			mJinJieServrce.fetchJinJie(step, miyaid, expected);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the fragment.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// This what value carries the fetched JinJieBean in obj; the labels and buttons are
			// updated, then the question at the current indexSplash is shown.
			case 10016111:
				JinJieBean bean = (JinJieBean) (msg.obj);
				if (bean != null) {
					previousday.setText(bean.pretext);
					nextday.setText(bean.nexttext);
					today.setText(bean.today);
					// Each direction is enabled only when the response's flag for it is true.
					if (bean.next == true) {
						nextday.setBackgroundResource(R.drawable.next_btn_pressed);
						nextday.setClickable(true);
					} else {
						nextday.setBackgroundResource(R.drawable.next_n);
						nextday.setClickable(false);
					}
					if (bean.pre == true) {
						previousday
								.setBackgroundResource(R.drawable.next_btn_pressed);
						previousday.setClickable(true);
					} else {
						previousday.setBackgroundResource(R.drawable.next_n);
						previousday.setClickable(false);
					}
					// listBean is replaced even with null; showView treats null and empty alike.
					listBean = bean.questions;
					if (listBean != null) {
						tv_jinjie_answer1.setClickable(true);
						tv_jinjie_answer2.setClickable(true);
						tv_jinjie_answer3.setClickable(true);
						tv_jinjie_answer4.setClickable(true);
					}
					showView(indexSplash);
				}
				break;
			// This what value disables all four answers and shows a load-error toast, and listBean
			// keeps its earlier content.
			case 214329:
				tv_jinjie_answer1.setClickable(false);
				tv_jinjie_answer2.setClickable(false);
				tv_jinjie_answer3.setClickable(false);
				tv_jinjie_answer4.setClickable(false);
				Toast.makeText(context, "数据加载错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Reads the question at indexSplash, so in the answer handler it has to run before addindex2
	 * moves the index on.
	 */
	public void setAnswerView() {
		tv_analyse.setText("分析：" + listBean[indexSplash].analysis);
		sv_jinjie_analyse.setVisibility(View.VISIBLE);
		sv_jinjie_ask.setVisibility(View.GONE);

	}

	/**
	 * Wrong answer: shows the wrong mark and writes the index to the counter without advancing it,
	 * so the same question comes back after the analysis.
	 */
	public void addindex() {
		textnum.setText(indexSplash + "");
		iv_right_wrong.setBackgroundResource(R.drawable.cuo_03);
	}

	/**
	 * Correct answer: shows the right mark, advances indexSplash and writes the new value to the
	 * counter.
	 */
	public void addindex2() {
		iv_right_wrong.setBackgroundResource(R.drawable.dui_05);
		textnum.setText((++indexSplash) + "");
	}

	protected void showView(int indexSplash2) {
		boolean isNetworkOk = NetworkUtil.isNetworkConnected(context);
		// With no questions, a toast appears only when offline; online the view is left as it is.
		if (listBean == null || listBean.length == 0) {
			if (!isNetworkOk) {
				Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
			}

		} else {
			// The counter is one-based, so index 0 shows 1.
			textnum.setText((indexSplash2 + 1) + "");
			String answer = listBean[indexSplash2].answer;
			if (answer == null || "".equals(answer)) {

			} else {
				// Options are split on ASCII or full-width semicolons, e.g. "A;B；C" gives three
				// options, which shows the third answer view and hides the fourth.
				String[] answerArray = answer.split("[;；]");
				if (answerArray.length == 1) {
					answerArray = answer.split("[；;]");
				}

				int length = answerArray.length;

				// Counts other than 2, 3 or 4 leave the last two views as they were.
				if (length == 3) {
					tv_jinjie_answer3.setVisibility(View.VISIBLE);
					tv_jinjie_answer4.setVisibility(View.INVISIBLE);
				}
				if (length == 2) {
					tv_jinjie_answer4.setVisibility(View.INVISIBLE);
					tv_jinjie_answer3.setVisibility(View.INVISIBLE);
				}
				if (length == 4) {
					tv_jinjie_answer4.setVisibility(View.VISIBLE);
					tv_jinjie_answer3.setVisibility(View.VISIBLE);
				}

				if ("".equals(listBean[indexSplash2].advanced)) {
					Toast.makeText(context, "服务器出错啦！", Toast.LENGTH_SHORT).show();
				} else {
					tv_jinjie_question.setText((listBean[indexSplash2].advanced));
					// Texts are filled only when there are at most four options; with five or more
					// none are set.
					for (int i = 0; i < length && length <= 4; i++) {
						allTextView.get(i).setText(answerArray[i].trim());
					}
				}
			}

		}
	}

	Long curtime = System.currentTimeMillis() / 1000;

	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (listBean == null || listBean.length == 0) {
				Toast.makeText(context, "数据错误", Toast.LENGTH_SHORT).show();
				return;
			}
			// indexSplash reaches the length only after every question was answered correctly, so
			// the next tap, including one on the analysis panel, resets the index and opens
			// ShareActivity with the question count and due date.
			if (indexSplash == listBean.length) {
				indexSplash = 0;
				Intent intent = new Intent(getActivity(), ShareActivity.class);
				intent.putExtra("index", listBean.length);
				intent.putExtra("expected", expected);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				return;
			} else {
				// The correct answer is a letter compared with the position of the tapped view, A
				// through D for views one to four.
				String correctAnswer = listBean[indexSplash].canswer;
				if (correctAnswer == null) {
					Toast.makeText(context, "数据错误", Toast.LENGTH_SHORT).show();
					return;
				}
				switch (v.getId()) {
				case R.id.tv_jinjie_answer1:
					if (correctAnswer.equals("A")) {
						setAnswerView();
						addindex2();
					} else {
						addindex();
						setAnswerView();
					}
					break;
				case R.id.tv_jinjie_answer2:
					if (correctAnswer.equals("B")) {
						setAnswerView();
						addindex2();
					} else {
						addindex();
						setAnswerView();
					}
					break;
				case R.id.tv_jinjie_answer3:
					if (correctAnswer.equals("C")) {
						setAnswerView();
						addindex2();
					} else {
						addindex();
						setAnswerView();
					}
					break;
				case R.id.tv_jinjie_answer4:
					if (correctAnswer.equals("D")) {
						setAnswerView();
						addindex2();
					} else {
						addindex();
						setAnswerView();
					}
					break;
				// Leaving the analysis shows the question at indexSplash: the next one after a
				// correct answer, the same one after a wrong answer.
				case R.id.ll_analyse:
					sv_jinjie_analyse.setVisibility(View.GONE);
					sv_jinjie_ask.setVisibility(View.VISIBLE);
					// 点击下一步继续显示其他题
					showView(indexSplash);
					break;

				default:
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.previousday:
			// A day change resets to the first question and fetches again, and the event is
			// reported to both analytics services.
			step--;
			indexSplash = 0;
			getDate(step, miyaid);
			StatService.onEvent(context, "STEP_LAST_DAY",
					"进阶上一天", 1);
			TCAgent.onEvent(context, "STEP_LAST_DAY", "进阶上一天");
			break;
		case R.id.today:
			// Goes back to today and disables next-day right away; the response then sets it again
			// from its flag.
			step = 0;
			indexSplash = 0;
			getDate(0, miyaid);
			nextday.setBackgroundResource(R.drawable.next_n);
			nextday.setClickable(false);
			break;
		case R.id.nextday:
			step++;
			indexSplash = 0;
			getDate(step, miyaid);
			StatService.onEvent(context, "STEP_NEXT_DAY",
					"进阶下一天", 1);
			TCAgent.onEvent(context, "STEP_NEXT_DAY", "进阶下一天");
			break;
		}
	}

}
