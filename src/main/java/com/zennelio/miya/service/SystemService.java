/*
 * Long-running chat service that owns the socket client, watches connectivity, turns pushed
 * messages into notifications and exposes an in-process binder for sending. initServices runs its
 * setup once, guarded by networkReceiver, and is called from onCreate, onStartCommand, onStart and
 * the binder's send. Every reconnect path checks for a username and the reconnecting flag under
 * serviceLock, sets the flag, then disconnects and connects; closeSocket clears the flag again.
 * Reconnects broadcast "nofity_miya", which this service's own MessageReceiver turns into a
 * NotifyFetcher request.
 */
package com.zennelio.miya.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.baidu.mobstat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.activity.AutoOpenApp;
import com.zennelio.miya.activity.ChatDetailActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.api.ChatService;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.chat2.SocketClient;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.task.SendMessageTask;
import com.zennelio.miya.uitls.task.TaskExecutor;
import com.zennelio.miya.uitls.dialog.MessageJson;
import com.zennelio.miya.uitls.dialog.MsgSyncManager;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SystemService extends Service {

	private SocketClient socketClient;

	private ApplicationUtil app = null;//应用公用区
	/**
	 * Millisecond time of the last chat notification that played sound and vibration; it starts at
	 * setup time.
	 */
	private long lastConnectTime;//上次提示音的时间,用于控制声音提示频率
	private String pendingUrl = null;
	private int flagCounter = 0;

	public SystemService() {

	}
	
	/**
	 * This lock is static, so every instance shares it. It makes the check-and-set of reconnecting
	 * atomic across the connectivity receiver and the binder calls.
	 */
	private static final Lock serviceLock = new ReentrantLock();

	private NetworkStateReceiver networkReceiver;//网络状态监听器
	private MessageReceiver messageReceiver; //推送消息接收器

	private MessageJson messageCache;
	Config config; //全局配置选项
	private MsgSyncManager loginHelper; //登陆认证操作

	private static final DateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss : ");
	/**
	 * The flag is true from the start of a reconnect until closeSocket, or send with no socket,
	 * clears it. While it is true, further reconnect attempts are skipped.
	 */
	private boolean reconnecting = false;

	Notification notification;

	@Override
	public void onCreate() {
		super.onCreate();
		initServices();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, START_STICKY, startId);
		initServices();
		return START_STICKY;
	}

	private void initServices() {
		// networkReceiver is reset to null only in onDestroy, so repeated start calls skip setup.
		if (networkReceiver == null) {
			//系统服务初始化
			app = (ApplicationUtil) getApplication();
			config = app.getConfig();
			AutoOpenApp.initStatService(this, config);
			StatService.onEvent(this, "AUTO_START", "AUTO_START",1);
			TCAgent.onEvent(this, "AUTO_START", "自动启动");
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

			this.networkReceiver = new NetworkStateReceiver();
			registerReceiver(networkReceiver, intentFilter);

			//注册消息广播接收
			messageReceiver = new MessageReceiver();
			IntentFilter messgaeFilter = new IntentFilter();
			// These actions come from other components and from NotifyFetcher; this service also
			// sends "nofity_miya" itself after reconnects.
			messgaeFilter.addAction("updateuserinfook");
			messgaeFilter.addAction("nofity_miya");
			messgaeFilter.addAction("nofity_gold");
			registerReceiver(messageReceiver, messgaeFilter);

			messageCache = new MessageJson();

			loginHelper = new MsgSyncManager(getApplicationContext());
			loginHelper.setAutoLogin(false);

			SharedPreferences preferences = getSharedPreferences(
					"isfirst", Context.MODE_PRIVATE);
			// Port 0 and a null URL are the defaults for unsaved values. Both must be set, so a
			// saved port 9000 with an empty URL still uses ServerConfig.HOST and port 8000.
			int socketPort = preferences.getInt("socketPort", 0);
			String scoketUrl = preferences.getString("scoketUrl", null);
			//先连接文件中指定的地址
			if (socketPort != 0 && !TextUtils.isEmpty(scoketUrl)) {
				socketClient = new SocketClient(this, loginHelper, 
						scoketUrl, socketPort);
			} else { //默认服务器链接地址
				socketClient = new SocketClient(this, loginHelper, 
						ServerConfig.HOST, 8000);
			}

			// Because the throttle window starts now, chat messages in the first minute notify
			// silently unless they mention the user.
			lastConnectTime = System.currentTimeMillis();
		}
	}

	@Override
	public boolean stopService(Intent name) {
		super.stopService(name);
		return true;
	}

	@Override
	public void onStart(Intent intent, int startid) {
		initServices();
		super.onStart(intent, startid);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// A new binder is created for each bind; it holds no state and works on the service's
		// fields.
		return new LocalBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		if (socketClient != null) {
			closeSocket(false);
		}
		if (this.networkReceiver != null) {
			unregisterReceiver(this.networkReceiver);
			// Nulling networkReceiver lets a later initServices run the full setup again.
			this.networkReceiver = null;
		}
		if (messageReceiver != null) {
			unregisterReceiver(messageReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Disconnects and clears reconnecting, so the next network change or binder call may
	 * reconnect.
	 */
	public void closeSocket(boolean flag) {
		if (socketClient != null) {
			socketClient.disconnect();
		}
		reconnecting = false;
	}

	/** 网络状态检测 */
	final class NetworkStateReceiver extends BroadcastReceiver {

		/**
		 * 0 means no network, 1 means wifi and 2 means mobile. Because it starts at 0, an initial
		 * no-network broadcast does nothing.
		 */
		private int lastNetworkState = 0;

		@Override
		public final void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(
					Context.CONNECTIVITY_SERVICE); 

			// 检查网络连接，如果无网络可用，就不需要进行连网操作等
			int networkState = 0;
			
			NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
				networkState = 1;
			} 
			
			// Mobile is checked after wifi, so when both are connected the state is 2.
			NetworkInfo mobileNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
			if (mobileNetInfo != null && mobileNetInfo.isConnected()) {
				networkState = 2;
			}

			// Only changes act. A wifi-to-mobile switch (1 to 2) reconnects, while a repeated
			// broadcast of the same state is ignored.
			if (networkState != lastNetworkState) {
				lastNetworkState = networkState;
				
				if (networkState > 0) {
					serviceLock.lock();
					
					try {
						// A logged-in username is required; without one, nothing reconnects and no
						// refresh is broadcast.
						if (!TextUtils.isEmpty(config.getUsername()) && !reconnecting) {
							if (socketClient != null) {
								reconnecting = true;
								socketClient.disconnect();
								socketClient.connect();
							}
							sendBroadcast(new Intent("nofity_miya")); //通知刷新Miya活动
						}
					} finally {
						serviceLock.unlock();
					}
					
					// When initDeviceId returns true, closeSocket clears the flag set above, so
					// this second block reconnects once more.
					if (config.initDeviceId(getApplicationContext(), true)) {
						closeSocket(false);
						
						serviceLock.lock();

						try {
							if (!TextUtils.isEmpty(config.getUsername()) && !reconnecting) {
								if (socketClient != null) {
									reconnecting = true;
									socketClient.disconnect();
									socketClient.connect();
								}
								sendBroadcast(new Intent("nofity_miya")); //通知刷新Miya活动
							}
						} finally {
							serviceLock.unlock();
						}
					}
				} else {
					closeSocket(false);
				}
				
				if (networkState > 0) {
					sendBroadcast(new Intent("loginauthok"));
				} else {
					//发送广播通知Activity更新状态
					final Intent intentERROR = new Intent("socket_state");
					intentERROR.putExtra("state", 2); //发送断开通知
					sendBroadcast(intentERROR);
				}
			}
		}
	}

	/** 消息接收 */
	final class MessageReceiver extends BroadcastReceiver {

		/**
		 * Key of the last notified message. Only the most recent key is remembered, so an A, B, A
		 * sequence notifies three times.
		 */
		private String lastMessageKey;

		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("updateuserinfook")) {
				// Chat notifications are posted only when the msg_notify setting is on.
				if (((ApplicationUtil) getApplication()).getAppConfig().
						getBooleanValue("msg_notify")) {//收到消息后，查看Miya设置中是否设置了消息提示
					//获取异步消息推送的数据
					Friends friend = (Friends) intent.getSerializableExtra("Friends");
					if (friend != null) {
						//若是同一条消息推送多次过来，则不提示
						String message = friend.msgtext;
						// The key joins miyaid, groupid and text. For example, miyaid "a", no
						// group and text "hi" give "a_nullhi".
						String messageKey = friend.miyaid+"_"+friend.groupid+message;
						if (message == null || messageKey.equals(lastMessageKey)) {
							return;
						} 
						lastMessageKey = messageKey;
						//查询消息中是否包含对我的个人信息
						int messgaeIndex = message.indexOf("@" + config.getName());
						String chatId = null;
						//获取聊天对象，若是群则加前缀g
						if (friend.groupid == null) {
							chatId = friend.miyaid;
						} else {
							chatId = "g" + friend.groupid;
						}
						if (chatId != null) {
							ApplicationUtil app = (ApplicationUtil) getApplication();
							// A notification is posted only when the chat is not the one in
							// app.cacheKey, and either group notify is enabled for groupid or the
							// message mentions the user.
							if ((!chatId.equals(app.cacheKey) && 
									(true == app.getAppConfig().getGroupNotify(friend.groupid))) || 
									(!chatId.equals(app.cacheKey) && messgaeIndex >= 0)) {
								app.deviceId = chatId;
								//判断是否为"@我"消息
								boolean messageAtMe = messgaeIndex >= 0 ? true : false;
								/* 去掉消息陆续推送导致频繁提示的情况 */
								long thisConnectTime = System.currentTimeMillis();
								NotificationManager manager = (NotificationManager)
										getSystemService(NOTIFICATION_SERVICE);
								RemoteViews view = new RemoteViews(getPackageName(),
										R.layout.notification_layout);
								String showContent = SendMsg.getShowContent(friend.msgtype, 
										friend.msgtext);
								if (showContent != null) {
									view.setTextViewText(R.id.notifi_text, (friend.nickname + " :" + showContent));
									view.setImageViewResource(R.id.notifi_icon, R.drawable.broadcast);
									notification = new Notification(R.drawable.broadcast, 
											showContent, System.currentTimeMillis());

									//若是"@我"消息，则一定要提示，不用考虑间隔时间
									if (messageAtMe || 
											(thisConnectTime - lastConnectTime) > 60000) {
										notification.defaults |= Notification.DEFAULT_SOUND; // 使用默认声音
										notification.defaults |= Notification.DEFAULT_VIBRATE; // 使用默认震动
										lastConnectTime = thisConnectTime; //最近接收时间
									}

									// 将此通知放到通知栏的"Ongoing"即"正在运行"组中
									notification.flags |= Notification.FLAG_ONGOING_EVENT;
									// 点击后自动清除
									notification.flags = Notification.FLAG_AUTO_CANCEL;
									//使用灯光
									notification.flags |= Notification.FLAG_SHOW_LIGHTS;
									notification.defaults |= Notification.DEFAULT_LIGHTS;
									notification.contentView = view;
									Intent intent2 = new Intent(getApplicationContext(),
											ChatDetailActivity.class);
									intent2.putExtra("friend", friend);
									/* 动作 */
									intent2.putExtra("action", friend.action);
									//根据是否"@我"选择标题
									Context context2 = getApplicationContext();
									String tickerText = messageAtMe ? "您的米呀好友喊你了" : "您的米呀好友发来新消息";
									String contentTitle = friend.nickname + " :" + showContent;
									PendingIntent contentIntent = PendingIntent.getActivity(SystemService.this,
											0, intent2, PendingIntent.FLAG_CANCEL_CURRENT);
									notification.contentIntent = contentIntent;
									notification.setLatestEventInfo(context2, tickerText, 
											contentTitle, contentIntent);
									// One fixed id is used, so each chat notification replaces the
									// previous one.
									manager.notify(328611, notification);
								}
							}
						}
					}
				}
			} else if (action.equals("nofity_miya")) {
				HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/user/notify.htm", 
						new NotifyFetcher(SystemService.this, getApplicationContext()), true);
			}
		}
	}

	/**
	 * In-process binder whose methods act directly on the outer service's socket, config and
	 * flags.
	 */
	public final class LocalBinder extends Binder implements
	ChatService {

		@Override
		protected final boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			return super.onTransact(code, data, reply, flags);
		}

		@Override
		public final boolean send(SendMsg msg) {
			// Without a socket, the message is neither sent nor queued. Setup is rerun and a
			// reconnect started, and false is returned either way.
			if (socketClient == null) {
				reconnecting = false;
				initServices();
				
				serviceLock.lock();
				try {
					if (TextUtils.isEmpty(config.getUsername()) || reconnecting) {
						return false;
					}
					
					if (socketClient != null) {
						reconnecting = true;
						socketClient.disconnect();
						socketClient.connect();
					}
					sendBroadcast(new Intent("nofity_miya")); //通知刷新Miya活动
				} finally {
					serviceLock.unlock();
				}
				
				return false;
			}
			
			// addPendingMsg runs first, so it is called even when toid is empty. A send task is
			// queued on the shared executor only when both conditions hold.
			if (loginHelper.addPendingMsg(msg) && !TextUtils.isEmpty(msg.toid)) {
				TaskExecutor.getExecutor().execute(new SendMessageTask(socketClient, msg, loginHelper, app));
			} 
			
			// True means the socket existed, not that the message was delivered.
			return true;
		}

		@Override
		public final void changePwd(boolean isEmpty) {
			// With isEmpty true, the config is refreshed and reloaded, the socket closed and a
			// reconnect attempted; otherwise the socket is only closed.
			if (isEmpty) {
				if (SystemService.this.config != null) {
					SystemService.this.config.refresh();
				}
				if (SystemService.this.socketClient != null) {
					closeSocket(true);
				}
				if (SystemService.this.config != null) {
					SystemService.this.config = ((ApplicationUtil) SystemService.this.getApplication()).getConfig();
				}
				if (SystemService.this.loginHelper != null) {
					SystemService.this.loginHelper.setAutoLogin(false);
				}
				
				serviceLock.lock();
				try {
					// When a socket existed, closeSocket above cleared reconnecting, so this step
					// proceeds whenever a username is set.
					if (TextUtils.isEmpty(config.getUsername()) || reconnecting) {
						return;
					}
					
					if (socketClient != null) {
						reconnecting = true;
						socketClient.disconnect();
						socketClient.connect();
					}
					sendBroadcast(new Intent("nofity_miya")); //通知刷新Miya活动
				} finally {
					serviceLock.unlock();
				}
			} else {
				if (SystemService.this.socketClient != null) {
					closeSocket(true);
				}
			}
		}
	}

	public static void reserved() {};
}
