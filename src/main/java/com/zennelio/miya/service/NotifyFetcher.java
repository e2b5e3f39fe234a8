/*
 * Fetches the user's event list from the server and turns it into stored events, broadcasts and a
 * status-bar notification. initParams sends the miyaid, appType 2 and the deviceId. processResult
 * parses the JSON body into MiyaEvent objects, sorts them and inserts them into the user's friends
 * database. Only when the insert reports a positive result does it broadcast the update and notify
 * about the last event.
 */
package com.zennelio.miya.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.MiyaEventActivity;
import com.zennelio.miya.bean.MiyaEvent;
import com.zennelio.miya.sqlite.dbmanger.FriendsDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

final class NotifyFetcher extends HttpUtil.RequestCallback {
	final SystemService service;
	
	NotifyFetcher(SystemService s, Context c) {
		super(c, true);
		service = s;
	}
	
	@Override
	protected final void processFailed(boolean exception) {}
	
	@Override
	protected final boolean processResult(String body) throws Exception {
		ArrayList<MiyaEvent> dataList = (ArrayList<MiyaEvent>) JsonMapper.listFromJson(
				body, MiyaEvent.class);
		
		// Nothing is stored when the list is empty or when its first event has type "ad". Only the
		// first element is checked, so [ad, notice] is skipped whole while [notice, ad] is stored.
		if (dataList.size() != 0 && !dataList.get(0).type.equals("ad")) {
			// Sorting uses MiyaEvent's own ordering, which decides which event ends up last and is
			// shown below.
			Collections.sort(dataList);
			String userId = ((ApplicationUtil) service.getApplication()).getUserDbName();
			long isOk = ((ApplicationUtil) service.getApplication()).getDBManager(
					FriendsDBManager.class, userId).inserttEvent(dataList, 
							service.config.getUsername());
			
			// A zero or negative insert result skips both broadcasts and the notification.
			if (isOk > 0L) {
				//更新数据完成，发广播通知activity更新数据
				service.sendBroadcast(new Intent("inserteventok"));
				// SystemService's MessageReceiver also listens for this action, but it finds no
				// Friends extra here and posts nothing.
				Intent intent = new Intent("updateuserinfook");
				service.sendBroadcast(intent);
				
				if (dataList.size() > 0) {
					MiyaEvent event = dataList.get(dataList.size() - 1);
					NotificationManager manager = (NotificationManager)
							service.getSystemService(service.NOTIFICATION_SERVICE);
					RemoteViews view = new RemoteViews(service.getPackageName(),
							R.layout.notification_layout);
					String showContent = event.desc;
					view.setTextViewText(R.id.notifi_text, (event.title + " :" + event.desc));
					view.setImageViewResource(R.id.notifi_icon, R.drawable.broadcast);
					// This is stored on the service's shared notification field, the same one that
					// its chat notifications use.
					service.notification = new Notification(R.drawable.broadcast, 
							showContent, System.currentTimeMillis());
					service.notification.defaults |= Notification.DEFAULT_SOUND; // 使用默认声音
					service.notification.defaults |= Notification.DEFAULT_VIBRATE; // 使用默认震动
					// 将此通知放到通知栏的"Ongoing"即"正在运行"组中
					service.notification.flags |= Notification.FLAG_ONGOING_EVENT;
					// 点击后自动清除
					service.notification.flags = Notification.FLAG_AUTO_CANCEL;
					//使用灯光
					service.notification.flags |= Notification.FLAG_SHOW_LIGHTS;
					//使用默认灯光提示
					service.notification.defaults |= Notification.DEFAULT_LIGHTS;
					service.notification.contentView = view;
					Intent intent2 = new Intent(service.getApplicationContext(), MiyaEventActivity.class);
					intent2.putExtra("miyaEvent", event);
					Context context = service.getApplicationContext();
					String tickerText = event.title;
					String contentTitle = event.title + " :" + event.desc;
					// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent,
					// so a tap always opens the newest event.
					PendingIntent contentIntent = PendingIntent.getActivity(service, 0, intent2, PendingIntent.FLAG_CANCEL_CURRENT);
					service.notification.contentIntent = contentIntent;
					service.notification.setLatestEventInfo(context, tickerText, contentTitle, contentIntent);
					// The fixed id makes each new event replace the previous event notification
					// without touching the chat notification, which uses a different id.
					manager.notify(83812111, service.notification);
				}
				
			}
		}
		
		// True is returned even when nothing was stored.
		return true;
	}
	
	@Override
	protected final void initParams(Map<String, Object> params) {
		params.put("miyaid", service.config.getUsername());
		params.put("appType", 2);
		params.put("deviceId", service.config.getDeviceId());
		
		Log.i("测试活动------>", ServerConfig.BASE_URL + "front/user/notify.htm" + params.toString());
	}		
}
