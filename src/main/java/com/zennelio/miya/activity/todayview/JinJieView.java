/*
 * An Android activity that runs a daily multiple-choice quiz for the stored user and moves between
 * days. onCreate wires the views, then initData loads the user and intent extras and calls
 * getDate, which checks the pregnancy week and asks KnowledgeApi to fetch a day's questions.
 * KnowledgeApi replies through handler, which fills the day buttons and listBean and calls
 * showView. A tap on an answer shows the analysis panel and advances indexSplash only when the
 * answer is correct, and a tap on the analysis returns to the question panel. The fields step (day
 * offset), indexSplash (question position) and listBean are shared by all of these paths.
 */
package com.zennelio.miya.activity.todayview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.CommonActivity;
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

/**
 * 进阶界面
 */

public class JinJieView extends CommonActivity implements View.OnClickListener {
	private TextView tv_jinjie_question;
	@ViewInject(R.id.back_textview_id)
	private TextView mBackTitle;
	private TextView textnum; //题目序号
	TextView tv_jinjie_answer1,tv_jinjie_answer2,tv_jinjie_answer3,tv_jinjie_answer4;  
	private ArrayList<TextView> allTextView;  //存储4个选项Textview的集合   
	private ImageView iv_right_wrong; //开始页面是空白，答题正确后为对，错误后为错
    private TextView tv_analyse; //解析部分文字
	private LinearLayout ll_analyse;//点击进入下一题
    private ScrollView sv_jinjie_analyse;//答案解析部分页面
    private ScrollView sv_jinjie_ask;// 进阶提问部分的页面
    private ScrollView sv_jinjie_null;//怀孕周小于5周时候的页面
    TextView previousday,nextday,today ;
    /**
     * Incremented only by addindex2 and reset to 0 by day navigation and when ShareActivity opens;
     * it may equal listBean.length, which the answer listener reads as every question answered.
     */
    int indexSplash=0;//进阶界面题目的坐标
    String miyaid;
    private UserDBManager manager = null;
    /**
     * Day offset passed to fetchJinJie: 0 is today, and the previous and next buttons subtract or
     * add one.
     */
    int step=0 ;
    public MyBroadcastReceiver broadcastReceiver;
    JinJieBean bean;
    private String expected;
    Users user = null;
    /**
     * Time of the last accepted share tap, used by onSendShare to drop repeated taps.
     */
    private long currentTime = 0L;
    Long curtime = System.currentTimeMillis() / 1000L;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.today_jinjie);
		ViewUtils.inject(this);
		initView();
		initData();
		// The receiver must exist before registerBoradcastReceiver runs, because registration
		// passes this field.
		broadcastReceiver = new MyBroadcastReceiver();
		registerBoradcastReceiver();
		
	}
	
	@OnClick(R.id.iv_tifen_id)
	public void onSendShare(View v) {
		// A tap less than 1000 ms after the last accepted one is ignored; for example, a tap at
		// t+600 ms after one at t opens no dialog.
		if ((System.currentTimeMillis() - currentTime) > 1000) {
			currentTime = System.currentTimeMillis();
					ArrayList<String> itemLists=new ArrayList<String>();
					itemLists.add("转发");
		CitySelectDialog citySelectDialog=new CitySelectDialog(this,itemLists){
							
						@Override
						public void setitemclick(int i) {
							switch (i) {
								case 0:
							SendShare share=new SendShare(JinJieView.this, miyaid);
							// The payload joins miyaid and step with a comma, so miyaid "abc" at
							// step -2 sends "abc,-2"; user is the one loaded in initData.
							share.sendshareMsg("", "知识进阶", miyaid+","+step, user.getPic(), 14, "3");
							
								break;
							default:
								break;
							}
						}
					};
			citySelectDialog.showDialog();
				}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Starts a duration event that onPause ends with the same keys.
		StatService.onEventStart(this.getApplicationContext(),
				"STEP_DURATION", "进阶点击后停留时间");
	}

	@Override
	protected void onPause() {
		super.onPause();

		StatService.onEventEnd(this.getApplicationContext(), "STEP_DURATION",
				"进阶点击后停留时间");

	}
	 public void registerBoradcastReceiver(){  
			IntentFilter myIntentFilter = new IntentFilter();  
			 myIntentFilter.addAction("loginauthok");
			 myIntentFilter.addAction("updateuserinfo");
			//注册广播        
			registerReceiver(broadcastReceiver, myIntentFilter);  
			}
		class MyBroadcastReceiver extends BroadcastReceiver{  
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Both actions reload step 0 without changing the step field or indexSplash.
				if("loginauthok".equals(action)||"updateuserinfo".equals(action)){
					getDate(0,miyaid);
				
				}
				

			}

		}
	void initView() {
		tv_jinjie_question = (TextView) findViewById(R.id.tv_jinjie_question);
		textnum = (TextView) findViewById(R.id.tv_textnum_id);
		
		tv_jinjie_answer1 = (TextView) findViewById(R.id.tv_jinjie_answer1);
		tv_jinjie_answer2 = (TextView) findViewById(R.id.tv_jinjie_answer2);
		tv_jinjie_answer3 = (TextView) findViewById(R.id.tv_jinjie_answer3);
		tv_jinjie_answer4 = (TextView) findViewById(R.id.tv_jinjie_answer4);
		// The list order ties split answer text i to the i-th view, while correctness is judged by
		// view id against the letters A to D.
		allTextView =new ArrayList<TextView>(); //把4个textview存储起来     
	    allTextView.add(tv_jinjie_answer1) ;
	    allTextView.add(tv_jinjie_answer2) ;
	    allTextView.add(tv_jinjie_answer3) ;
	    allTextView.add(tv_jinjie_answer4) ;
	    tv_jinjie_answer1.setOnClickListener(new MyOnClickListener());
		tv_jinjie_answer2.setOnClickListener(new MyOnClickListener());
		tv_jinjie_answer3.setOnClickListener(new MyOnClickListener());
		tv_jinjie_answer4.setOnClickListener(new MyOnClickListener());

		sv_jinjie_ask = (ScrollView) findViewById(R.id.sv_jinjie_ask);//记录提问部分的页面
		sv_jinjie_null=(ScrollView) findViewById(R.id.sv_jinjie_null);
		sv_jinjie_analyse = (ScrollView) findViewById(R.id.sv_jinjie_analyse);
		iv_right_wrong = (ImageView) findViewById(R.id.iv_right_wrong);
		tv_analyse = (TextView) findViewById(R.id.tv_analyse);
		ll_analyse =(LinearLayout) findViewById(R.id.ll_analyse);
		ll_analyse.setOnClickListener(new MyOnClickListener());
		
		previousday = (TextView) findViewById(R.id.previousday);
		nextday = (TextView) findViewById(R.id.nextday);
		today = (TextView) findViewById(R.id.today);
		previousday.setOnClickListener(this);
		nextday.setOnClickListener(this);
		today.setOnClickListener(this);
		// Next starts disabled until a fetched result's next flag enables it.
		nextday.setBackgroundResource(R.drawable.next_n);
		nextday.setClickable(false);
		
	}

	public void initData() {
		mBackTitle.setText(R.string.knowledge);
		String dbName = getMyApplication().getUserDbName();// 用户的的空间名称
		manager = ((ApplicationUtil) getApplicationContext())
				.getDbManager(UserDBManager.class,dbName);
		user = manager.getUser();

		expected = user.getExpected();// 获取预产期
		miyaid = getIntent().getStringExtra("miyaid");
		// Defaults to 0, today, when the intent has no step extra.
		step=getIntent().getIntExtra("step", 0);

		// Falls back to the stored user's miyaid when the intent gives none or an empty one.
		if (TextUtils.isEmpty(miyaid)) {
			miyaid = user.getMiyaid();
		}

		getDate(step,miyaid);
	}

	@OnClick(R.id.rl_back_id)
	public void backMain(View v) {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	KnowledgeApi mJinJieServrce;

	public void getDate(int step, String miyaid) {
		// Stays -1 when the week text has no "周", which then counts as under five weeks and shows
		// the empty page.
		int week=-1;

		try {
			expected = manager.getUser().getExpected();
			// With no due date the week check is skipped and the fetch goes ahead directly.
			if(!StringUtil.isEmpty(expected)){
				//怀孕周小于5周时候不做进阶
				if(DateUtil.isWithinDueRange(com.zennelio.miya.uitls.time.DateUtil.parseDate(
						expected, false))){
					// The number before "周" is parsed, so text such as "12周..." gives 12; a
					// non-numeric prefix throws, the catch below swallows it, and nothing is
					// fetched.
					String week1 = DateUtil.pregnancyWeeks (expected);
					int n = week1.indexOf("周");
					if(n!=-1)
						week = Integer.valueOf(week1.substring(0, n));
					// Under five weeks the question panel is hidden and the method returns without
					// fetching.
					if(week < 5){
						sv_jinjie_ask.setVisibility(View.GONE);
						sv_jinjie_null.setVisibility(View.VISIBLE);
						return ;
					}else{
						sv_jinjie_ask.setVisibility(View.VISIBLE);
						sv_jinjie_null.setVisibility(View.GONE);
					}
				}
				// KnowledgeApi reports its result back through handler, by message code.
				mJinJieServrce = new KnowledgeApi(handler, getApplicationContext());
				mJinJieServrce.fetchJinJie(step, miyaid, expected);
			}else{
				mJinJieServrce = new KnowledgeApi(handler, getApplicationContext());
				mJinJieServrce.fetchJinJie(step, miyaid, expected);
			}
		}catch (Exception e) {
			// Every failure is only printed; the screen keeps what it showed before.
			e.printStackTrace();
		}
	}
	/**
	 * Created with no explicit looper during activity construction, so messages are handled on the
	 * main thread and views can be updated directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 10016111:

				// This local shadows the bean field, which is not assigned here.
				JinJieBean bean = (JinJieBean) msg.obj;
				if (bean != null) {
					previousday.setText(bean.pretext);
					nextday.setText(bean.nexttext);
					today.setText(bean.today);
				
					
					if(bean.next){
						nextday.setBackgroundResource(R.drawable.next_btn_pressed);
						nextday.setClickable(true);
					}else{
						nextday.setBackgroundResource(R.drawable.next_n);
						nextday.setClickable(false);
					}
					if(bean.pre){
						previousday.setBackgroundResource(R.drawable.next_btn_pressed);
						previousday.setClickable(true);
					}else{
						previousday.setBackgroundResource(R.drawable.next_n);
						previousday.setClickable(false);
					}
					// indexSplash is not reset here; day navigation resets it before fetching, so
					// showView picks up the current position.
					listBean =bean.questions;
					if (listBean != null ) {
						tv_jinjie_answer1.setClickable(true);
						tv_jinjie_answer2.setClickable(true);
						tv_jinjie_answer3.setClickable(true);
						tv_jinjie_answer4.setClickable(true);	
					}
					showView(indexSplash);
				}

				break; 
			case 214329:

				// On the failure code the answers are made unclickable until a successful load
				// re-enables them.
				tv_jinjie_answer1.setClickable(false);
				tv_jinjie_answer2.setClickable(false);
				tv_jinjie_answer3.setClickable(false);
				tv_jinjie_answer4.setClickable(false);
				Toast.makeText(getApplicationContext(), "数据加载错误", 0)
						.show();

				break;
			default:
				break;
			}

		}

	};

    JinJieBean.Question[] listBean ;
	//进阶下答案解析分析
	public void setAnswerView() {
		// Reads listBean at the current indexSplash, which is why a correct answer calls this
		// before addindex2 moves the index on.
		tv_analyse.setText("分析："+listBean[indexSplash].analysis);
		sv_jinjie_analyse.setVisibility(View.VISIBLE);
		sv_jinjie_ask.setVisibility(View.GONE);

	}

	public void addindex() {
		textnum.setText(indexSplash + "");
		iv_right_wrong.setBackgroundResource(R.drawable.cuo_03);

	}

	/**
	 * After a correct answer at index 0, indexSplash becomes 1 and "1" is shown, the number of the
	 * question just answered.
	 */
	public void addindex2() {
		iv_right_wrong.setBackgroundResource(R.drawable.dui_05);
		indexSplash++;
		textnum.setText(indexSplash + "");

	}
	//  显示问题与答案
	protected void showView(int index) {
		boolean isConnected = NetworkUtil.isNetworkConnected(getApplicationContext());
		// Nothing is drawn for a null or empty list; the toast appears only when the device is
		// offline.
		if(listBean!=null&&!(listBean.length==0)){
			textnum.setText((index + 1) + "");
			int length=0;
			String answer  = listBean[index].answer;
			if(answer!= null&&!"".equals(answer)){
				// Options are split on ASCII or full-width semicolons; for example "A.x;B.y；C.z"
				// gives three parts, so answer 3 is shown and answer 4 is hidden.
				String[] split = answer.split("[;；]");//截取用的正则表达式
				if(split.length==1){
					split = answer.split("[；;]");
				}
				length = split.length;
				// Lengths other than 2, 3 or 4 leave the visibility from the previous question
				// unchanged.
				if(length==3){
					tv_jinjie_answer3.setVisibility(View.VISIBLE);
					tv_jinjie_answer4.setVisibility(View.INVISIBLE);
				}else if(length==2){
					tv_jinjie_answer4.setVisibility(View.INVISIBLE);
					tv_jinjie_answer3.setVisibility(View.INVISIBLE);
				}else if(length==4){
					tv_jinjie_answer4.setVisibility(View.VISIBLE);
					tv_jinjie_answer3.setVisibility(View.VISIBLE);
				}
				if (!"".equals(listBean[index].advanced)) {
					tv_jinjie_question.setText(listBean[index].advanced);
					// The length<=4 guard means a list of more than four options fills no view.
					for (int i=0;i<length&&length<=4;i++){
						allTextView.get(i).setText(split[i].trim());
					}
						
				}else {
					Toast.makeText(getApplicationContext(), "服务器出错啦！", 0).show();
				}
				
				}
		}else if(!isConnected){
			Toast.makeText(getApplicationContext(), "没有数据", 0).show();
		}
		
	}

	
class MyOnClickListener implements View.OnClickListener {

		
		@Override
		public void onClick(View v) {
			if (listBean != null&&!(listBean.length==0)) { 
				// Once indexSplash has reached the length, any tap resets it and opens
				// ShareActivity with the question count and due date.
				if (indexSplash == listBean.length) {
					indexSplash = 0;
					Intent intent = new Intent(JinJieView.this,
							ShareActivity.class);
					intent.putExtra("index", listBean.length);
					intent.putExtra("expected", expected);
					// The intent carries the new-task flag.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);

				} else if(listBean[indexSplash].canswer==null){
					Toast.makeText(getApplicationContext(), "数据错误", 0).show();
				}else{
					String canswer=listBean[indexSplash].canswer ;
				// A wrong answer leaves indexSplash unchanged, so a tap on the analysis brings
				// back the same question, while a correct one brings the next.
				switch (v.getId()) {
				case R.id.tv_jinjie_answer1:
					if (canswer.equals("A"))  { 
						setAnswerView();
						addindex2();
					} else {
						addindex();
						setAnswerView();

					}
					break;
				case R.id.tv_jinjie_answer2:
				
					if (canswer.equals("B")) {
						setAnswerView();
						addindex2();
					} else {
						addindex();
					
						setAnswerView();

					}

					break;
				case R.id.tv_jinjie_answer3:
					if (canswer.equals("C")) {
						setAnswerView();
						addindex2();
					} else {
						addindex();
						setAnswerView();
					}
					break;
				case R.id.tv_jinjie_answer4:

					if (canswer.equals("D")) {
						setAnswerView();
						addindex2();
					} else {
						addindex();
						setAnswerView();
					}
					break;
				case R.id.ll_analyse:
					// Swaps back to the question panel and redraws the question at the current
					// indexSplash.
					sv_jinjie_analyse.setVisibility(View.GONE);
					sv_jinjie_ask.setVisibility(View.VISIBLE);

					
					showView(indexSplash);
					break;
				default:
					break;

				}
				}
				} else {
					Toast.makeText(getApplicationContext(), "数据错误", 0).show();

				}

		}
		}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.previousday:
			// The response handler then sets the clickability of the previous and next buttons
			// from the fetched flags.
			step--;
			indexSplash = 0;
			getDate(step,miyaid);
			StatService.onEvent(this.getApplicationContext(),
					"STEP_LAST_DAY", "进阶上一天", 1);
			break;
		case R.id.today:
			// Returning to today disables next at once, without waiting for the response.
			step = 0;
			indexSplash = 0;
			getDate(0,miyaid);
			nextday.setBackgroundResource(R.drawable.next_n);
			nextday.setClickable(false);
			break;
		case R.id.nextday:
			step++;
			indexSplash = 0;
			getDate(step,miyaid);
			StatService.onEvent(this.getApplicationContext(),
					"STEP_NEXT_DAY", "进阶下一天", 1);
			break;
		default:
			break;
		}
	}

	
	@Override
	protected void onDestroy() {
		ViewInjector.uninject(this);
		// Pairs with the registration in onCreate.
		unregisterReceiver(broadcastReceiver);   
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same animation as backMain; true is returned for every key, so
		// all other keys are consumed as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

		}
		return true;

	}

}
