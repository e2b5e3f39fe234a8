/*
 * Launch step that sets up the analytics SDKs and ShareSDK, then starts WlcomeActivity and
 * finishes at once, so onCreate is its whole lifetime. Its handler, when sent a message with what
 * 10080, inserts the Users carried in msg.obj into the per-user database.
 */
package com.zennelio.miya.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.SystemUiUtil;

/**
 * 应用程启动Activity
 */
public class StartActivity2 extends ActionActivity {

	ApplicationUtil app;

	/**
	 * Skips the insert when no user database name is set.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10080:
				final String databaseName = getMyApplication().getUserDbName();
				if (!TextUtils.isEmpty(databaseName)) {
					UserDBManager dbManager = getMyApplication().getDbManager(
							UserDBManager.class, databaseName);
					dbManager.insertUser((Users) msg.obj);
				}

				break;
			default:
				break;
			}

		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = getMyApplication();
		
		SystemUiUtil.hitkeyboard(this);
		AutoOpenApp.initStatService(this,app.getConfig());
		
		AutoOpenApp.initTalkingData(this, app.getConfig());
		TCAgent.init(this); 
		// Records a start event with both StatService and TCAgent after TCAgent.init has run.
		StatService.onEvent(this, "TYPE_START", "app_start",1);
		TCAgent.onEvent(this, "TYPE_START", "APP：启动");
		
		// Lets TCAgent report uncaught exceptions from this point on.
		TCAgent.setReportUncaughtExceptions(true);
		initStatis();
		
		MobclickAgent.updateOnlineConfig(this);
		//初始化iSharSDK
		ShareSDK.initSDK(this);
		// Both timeouts are 20000 ms, that is 20 seconds.
		ShareSDK.setConnTimeout(20000);
		ShareSDK.setReadTimeout(20000);
		// The slide transition is set right after starting the next screen, and finish removes
		// this one from the back stack.
		startActivity(new Intent(getApplicationContext(),WlcomeActivity.class));
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		finish();
	}

	/**
	 * Passes the channel from the application config to AnalyticsConfig and turns on MobclickAgent
	 * debug mode.
	 */
	private void initStatis() {
		AnalyticsConfig.setChannel(app.getConfig().getChannel());
		MobclickAgent.setDebugMode(true);
	}

}
