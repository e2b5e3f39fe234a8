/*
 * Broadcast receiver that starts SystemService unless a service of that class is already running.
 * It also has static helpers that configure the StatService and TCAgent analytics agents using the
 * channel from a Config.
 */
package com.zennelio.miya.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.service.SystemService;

import java.util.List;

public class AutoOpenApp extends BroadcastReceiver {
	static final String BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ActivityManager activityManger = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans every running service; a class-name match for SystemService returns before a
		// second start.
		List<ActivityManager.RunningServiceInfo> list = activityManger.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0; i < list.size(); ++i) {
			String className = list.get(i).service.getClassName();
			if (SystemService.class.getName().equals(className)) { // 判断服务是否已经开启
				return;
			}
		}
		Intent serviceInent = new Intent(context, SystemService.class); // 开启服务
		serviceInent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(serviceInent);
	}

	public static void initStatService(Context context, Config config) { // 统计初始化
		// 百度移动统计
		StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
		String channel = config.getChannel();
		// An empty channel is reported to StatService as "test"; TCAgent.init gets the channel
		// unchanged.
		channel = channel.length() == 0 ? "test" : channel;
		StatService.setAppChannel(context, channel, true);
		StatService.setSessionTimeOut(30);
		StatService.setLogSenderDelayed(10);
		// Logs are sent at app start.
		StatService.setSendLogStrategy(context, SendStrategyEnum.APP_START, 0, false);
		StatService.setDebugOn(false);
	}

	public static void initTalkingData(Context context, Config config) {

		TCAgent.init(context, "YOUR_TALKINGDATA_APP_ID", config.getChannel());

	}

}
