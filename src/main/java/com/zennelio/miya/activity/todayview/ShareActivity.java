/*
 * Shows a count of the questions answered today and, when today is the last day of a four-week
 * block, offers to share a milestone message. onCreate applies a transparent theme and then runs
 * initdata, initView and initOnclick in that order, because the click setup needs the views bound
 * in initView. Tapping the result area computes the current pregnancy week from the expected due
 * time, then either swaps to the share layout with a month message or closes. The share icon opens
 * a share panel, and this activity receives its success, error and cancel callbacks.
 */
package com.zennelio.miya.activity.todayview;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.favorite.WechatFavorite;

import com.zennelio.miya.activity.ActionActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.onekeyshare.ShareContent;
import com.zennelio.miya.onekeyshare.ShareReporter;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.StringUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShareActivity extends ActionActivity implements PlatformActionListener{

	private ImageView iv_share;
	private TextView tv_add_gold;
	RelativeLayout rl_addlayout;
	LinearLayout ll_sharelayout;
	TextView tv_showmessage;
	int index;
	String downLoadUrl = "";
	private String questGold;
	private String miyaid;

	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	String expected ;

	private Handler handler;

	private static final String appID = "YOUR_WECHAT_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Transparent);
		setContentView(R.layout.shared_activity);
		handler = new Handler();
		initdata();
		initView();
		initOnclick();
	}

	private void initdata() {
		View v = findViewById(R.id.iv_golding);
		share = getSharedPreferences("config", MODE_PRIVATE);
		questGold = share.getString("questGold", "");
		// index defaults to -1, and that value appears as it is in the prompt when the extra is
		// missing.
		index = getIntent().getIntExtra("index", -1);
		editor = share.edit();
		tv_add_gold = (TextView) findViewById(R.id.tv_add_gold);
		tv_add_gold.setText("您今天已经答完"+index+"题了！");

		v.setVisibility(View.GONE);
		//取数据
		expected = this.getIntent().getStringExtra("expected");
		// The configured username serves as miyaid in the download link, and onComplete reports
		// shares under it.
		miyaid = ((ApplicationUtil)this.getApplication()).getConfig().getUsername();
	}

	private void getQrCodeUrl(final String miyaid) {
		String url = ServerConfig.BASE_URL + "front/qrcode/find.htm";
		HttpUtil.loadRemote(url, new RequestCallback(this, false) {

			@Override
			protected void processFailed(boolean fromCache) {}

			@Override
			protected boolean processResult(String json) throws Exception {
				try{
					JSONObject obj = new JSONObject(json);
					downLoadUrl = obj.getString("apkUrl");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}

			@Override
			protected void initParams(Map<String, Object> requestParams) {
				requestParams.put("miyaid", miyaid);
			}
		}, true);
	}

	private void initView() {
		iv_share = (ImageView) findViewById(R.id.iv_share);
		rl_addlayout = (RelativeLayout) findViewById(R.id.rl_addlayout);
		ll_sharelayout = (LinearLayout) findViewById(R.id.ll_sharelayout);
		tv_showmessage = (TextView) findViewById(R.id.tv_showmessage);

	}

	public void initOnclick() {
		
		rl_addlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// An empty due time closes the activity. A non-numeric one throws inside the
					// try, the exception is printed, and the activity stays open.
					if (!StringUtil.isEmpty(expected)) {
						
						// 根据预产期(秒)计算当前孕周(wArray[0])和周内天数(wArray[1])
						long now = System.currentTimeMillis();
						// expected is in seconds, so the difference is computed in milliseconds
						// and divided down to whole days, truncating toward zero. For example, 10
						// days and 5 hours ahead gives 10, and 5 hours past gives 0.
						int daysLeft = (int) ((Long.valueOf(expected) * 1000L - now) / 1000L / 60L / 60L / 24L);
						String[] wArray;
						// For 1 to 280 days left, passed is 279 minus daysLeft; for 0 days left it
						// is 280. For example, 251 days left gives 28, which is week 4, day "7",
						// and 250 days left gives 29, which is week 5, day "1". Out-of-range
						// values give day "0".
						if (daysLeft >= 0 && daysLeft <= 280) {
							int passed;
							if (daysLeft > 0) {
								passed = 280 - daysLeft - 1;
							} else {
								passed = 280 - daysLeft;
							}
							if (passed % 7 == 0) {
								wArray = new String[]{String.valueOf(passed / 7), "7"};
							} else {
								wArray = new String[]{String.valueOf(passed / 7 + 1), String.valueOf(passed % 7)};
							}
						} else {
							wArray = new String[]{"0", "0"};
						}
						Log.i("进阶------->",expected+"***"+wArray[1]+"***"+wArray[0]) ;
						// A month ends on day 7 of a week divisible by 4. For example, week 8, day
						// 7 gives month 2, and the message names 2 and 3.
						if(wArray[1].equals("7")&&Integer.parseInt(wArray[0])%4==0){
							int month = Integer.parseInt(wArray[0])/4;
							rl_addlayout.setVisibility(View.GONE);
							ll_sharelayout.setVisibility(View.VISIBLE);
							tv_showmessage.setText("我已经掌握孕"+month+"月的全部知识，从米呀准妈妈学院"+month+"年纪毕业啦，即将升入"+(month+1)+"年纪，为宝宝加油~");
						} else {
							// Any other day, including the out-of-range "0" case, closes the
							// activity without showing the share layout.
							finish();
						}
					} else {
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		ll_sharelayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		iv_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initOnekeyShare();
			}
		});

	}

	final void initOnekeyShare() {
		String BookUrl = ServerConfig.BASE_URL+"front/download.html?miyaid="+miyaid ;
		Context context = getApplicationContext();
		// 创建分享对象
		ShareContent oks = new ShareContent();
		oks.setTitle("米呀进阶分享");
		oks.setTitleUrl(BookUrl);
		// The shared text is the milestone message currently in tv_showmessage, then a newline and
		// the download text that ends with the link.
		String tvMsg = tv_showmessage.getText().toString() ;
		String message = "快来下载米呀跟我交流孕育知识吧！米呀，专注孕育内容和孕育交流，下载地址：" + BookUrl;
		oks.setText(tvMsg+"\n"+message);
		oks.setSilent(false);
		oks.setComment(getString(R.string.share));
		oks.setSite(getString(R.string.app_name)); oks.setSiteUrl(BookUrl);
		oks.prepare();
		oks.commit();
		// Registers this activity as the listener, so onComplete, onError and onCancel below
		// receive the share result.
		oks.setCallback(this);
		oks.addHiddenPlatform(WechatFavorite.NAME);
		// 启动分享GUI
		oks.show(context);
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		toast("分享取消");
	}

	@Override
	public void onComplete(Platform platform, int arg1,
			HashMap<String, Object> arg2) {
		// A successful share is reported with the username and the platform's name, and then the
		// activity closes; error and cancel only show a toast.
		ShareReporter.reportShare(this, getMyApplication().getConfig().getUsername(), platform.getName(), "1", 1);
		finish();
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		toast("分享出错");
	}

	/**
	 * Posts to the Handler created in onCreate on the main thread, so the toast is shown from
	 * there whichever thread the share callback uses.
	 */
	private void toast(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplication(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
}
