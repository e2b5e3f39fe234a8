/*
 * Drives the chat socket protocol: it sends connect and auth requests, receives batches of server
 * messages as JSON, and routes each object to a public method named after its '#' field, plus '_'
 * and its type for report, set and notify. Routing uses a table built by reflection in the
 * constructor, and each handler runs on TaskExecutor instead of the receiving thread. Incoming
 * private and group messages are buffered with their highest ids until msg_ack stores them, caches
 * recent ones, refreshes the friend list and broadcasts the result. syncState, moved by msg_psh,
 * msg_ack and report_sync_fin, tracks sync rounds. Results reach the UI as broadcast Intents.
 */
package com.zennelio.miya.uitls.dialog;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.WebActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Auth;
import com.zennelio.miya.bean.ChatUserInfo;
import com.zennelio.miya.bean.Conn;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.GroupUsers;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.chat2.SocketClient;
import com.zennelio.miya.sqlite.dbmanger.ChatUserInfoDBManager;
import com.zennelio.miya.sqlite.dbmanger.FriendsDBManager;
import com.zennelio.miya.sqlite.dbmanger.MsgDBManager;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.LogUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.thread.MethodInvokeTask;
import com.zennelio.miya.uitls.task.TaskExecutor;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.util.AppUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息管理器类
 */
public final class MsgSyncManager {
	Context context;

	private SocketClient connection;// 连接服务器对象
	private Map<String, Method> handlerMap = new HashMap<String, Method>();// 处理器
	/**
	 * Sent messages awaiting a server report, keyed by id; report_msg and set_gmsg remove entries,
	 * and a resend in setConnection marks and drops them all.
	 */
	private Map<String, SendMsg> pendingSendMsgs = new ConcurrentHashMap<String, SendMsg>();// 挂起发送的消息
	private Lock lock = new ReentrantLock();// 锁的同步
	private UserDBManager userDBManager = null;// 用户数据库管理对象
	private ChatUserInfoDBManager chatUserInfoDBManager = null;// 聊天者数据库管理对象
	public FriendsDBManager friendsDBManager;// 好友数据库
	public MsgDBManager msgDBManager;// 消息数据库
	private int pendingCount = 0;// 挂起数据数量
	/**
	 * Messages parsed by msg and gmsg, held until msg_ack writes them to the database in one
	 * batch.
	 */
	private ArrayList<SendMsg> pendingMsgList = new ArrayList<SendMsg>();// 挂起发送的消息
	/**
	 * Highest private-message id since the last msg_ack, which sends it back under the msg key.
	 */
	private int maxMsgId = 0;// 最大消息id
	/**
	 * Highest message id per group since the last msg_ack; cleared once reported.
	 */
	private Map<String, Integer> groupMaxIds = new HashMap<String, Integer>();// 群组最大消息id
	private boolean started = true;// 是否启动
	/**
	 * 0 means no sync round is in flight, 1 a sync request is out, 2 another round is needed,
	 * which report_sync_fin then starts.
	 */
	private int syncState = 0;// 同步状态
	public MessageJson serializer = new MessageJson();// 序列化对象
	private boolean autoLogin;// 自动登录
	private Timer syncTimer;// 同步Timer
	ApplicationUtil appUtil;
	/**
	 * Assigned only in setConnection with a non-null connection; parseMsg, conn and cacheMsgs read
	 * it, so a connection must be set first.
	 */
	Config config;// 配置

	
	public MsgSyncManager(Context context) {
		this.context = context;
		appUtil = (ApplicationUtil) context.getApplicationContext();
		String userDbName = appUtil.getUserDbName();
		friendsDBManager = appUtil.getDbManager(FriendsDBManager.class,
				userDbName);
		msgDBManager = appUtil.getDbManager(MsgDBManager.class, userDbName);
		chatUserInfoDBManager = appUtil.getDbManager(
				ChatUserInfoDBManager.class, userDbName);
		
		
		// Any public method taking exactly one JSONObject becomes a server-callable handler under
		// its own name, so renaming such a method changes routing.
		for (Method method : getClass().getMethods()) {
			Class[] paramTypes = method.getParameterTypes();
			if (paramTypes.length == 1 && paramTypes[0] == JSONObject.class) {
				handlerMap.put(method.getName(), method);
			}
		}
		userDBManager = appUtil.getDbManager(UserDBManager.class, userDbName);
	}

	/**
	 * 设置自动登录
	 * 
	 * @param flag
	 *            true或false
	 */
	public final void setAutoLogin(boolean flag) {
		autoLogin = flag;
	}

	/**
	 * 设置connection对象
	 * 
	 * @param _connection
	 * @param resend
	 */
	public final synchronized void setConnection(SocketClient _connection,
			boolean resend) {
		// On resend, every unacknowledged sent message is marked with send flag 3 in the database
		// and dropped from the map, and listeners are told via updatemsgok.
		if (resend) {
			ArrayList<SendMsg> msgs = new ArrayList<SendMsg>(pendingSendMsgs
					.values());
			msgDBManager.updateMsgSendFlat(msgs, "3");
			pendingSendMsgs.clear();
			Intent intent1 = new Intent("updatemsgok");
			context.sendBroadcast(intent1);
		}
		connection = _connection;
		// A non-null connection starts the handshake with a conn request carrying the username
		// with an @android suffix and the app version code; conn() later answers with auth.
		if (connection != null) {
			int code = AppUtil.getVersionCode(context);// 获得版本号
			config = appUtil.getConfig();
			Conn conn = new Conn();
			conn.setAction("conn");
			conn.setUser(config.getUsername() + "@android");
			conn.setId("1");
			conn.setVersion(String.valueOf(code));
			String str = MessageJson.connToJson(conn);// 转换成json格式字符串
			connection.sendIfConnected(str);
		} else {
			// Clearing the connection cancels the sync timer if one exists.
			if (syncTimer != null) {
				syncTimer.cancel();
			}
		}
	}

	/**
	 * 挂起消息
	 * 
	 * @param m
	 * @return 是否已挂起
	 */
	public final boolean addPendingMsg(SendMsg m) {
		boolean flag = false;
		// A duplicate id is rejected; otherwise the send time is stamped and the message waits in
		// the map for its report.
		if (pendingSendMsgs.containsKey(m.id)) {
			return false;
		}
		m.sendTime = System.currentTimeMillis();
		pendingSendMsgs.put(m.id.toString(), m);
		flag = true;
		return flag;
	}

	/**
	 * 广播群消息匹配
	 * 
	 * @param json
	 */
	public final void gmat(JSONObject json) {
		try {
			String groupids;
			groupids = json.getString("");
			Intent intent1 = new Intent("GroupDataMatch");
			intent1.putExtra("groupid", groupids);
			context.sendBroadcast(intent1);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 接收消息操作
	 * 
	 * @param json
	 * @throws JSONException
	 */
	private SendMsg parseMsg(JSONObject json) throws JSONException {
		Integer mid = json.getInt("");// 消息id
		String from = json.getString("");// 来自用户名
		SendMsg msg = new SendMsg();
		msg.fromid = from;
		msg.msgid = mid.toString();
		msg.action = json.getString("#");
		msg.text = json.getString("text");
		msg.toid = json.getString("");
		msg.type = Integer.parseInt(json.getString("type"));// 消息类型
		// Type 2 messages get send flag 4, all others flag 2.
		if (msg.type == 2) {
			msg.sendflag = "4";
		} else {
			msg.sendflag = "2";
		}
		// For private messages sid is the other party: the recipient when the current user sent
		// it, else the sender; any other action is stored as a group message keyed by toid.
		if ("msg".equals(json.getString("#"))) {
			msg.sid = config.getUsername().equals(msg.fromid) ? msg.toid
					: msg.fromid;
		} else {
			msg.gid = msg.toid;
		}
		msg.userid = config.getUsername();// 发送消息用户名
		// A missing or non-numeric timestamp falls back to the local clock instead of failing the
		// parse.
		try {
			msg.time = Long.parseLong(json.getString(""));
		} catch (Exception e) {
			msg.time = System.currentTimeMillis();
		}
		return msg;
	}

	/** 收到消息后过滤处理的 方法走这里 */
	public final void msg(JSONObject json) throws JSONException {
		Log.i("", json.toString());
		SendMsg msg = parseMsg(json);// 接收消息操作
		int mmid = json.getInt("");// 消息id
		// Only buffers; the highest id lets msg_ack acknowledge the whole batch at once, and
		// nothing is stored until then.
		if (mmid > maxMsgId) {
			maxMsgId = mmid;
		}
		pendingMsgList.add(msg);
	}

	/** 接受到群消息的 方法在这里 */
	public final void gmsg(JSONObject json) throws JSONException {
		json.toString();
		SendMsg msg = parseMsg(json);// 接收消息操作
		int mmid = json.getInt("");
		String gid = json.getString("");
		Integer gMaxId = groupMaxIds.get(gid);
		// The first message of a group sets its entry; later ones replace it only when larger.
		if (gMaxId == null || mmid > gMaxId.intValue()) {
			groupMaxIds.put(gid, mmid);
		}
		pendingMsgList.add(msg);

	}

	/**
	 * ------------------------------------------event指令
	 * start-----------------------------------------------------
	 */
	// 推送消息通知 通知状态
	public final void msg_psh(JSONObject json) {
		json.toString();
		// A push during a running round queues another one (1 to 2); when idle it starts a round
		// (0 to 1) and sends the sync request.
		if (1 == syncState) {
			syncState = 2;
		} else if (syncState == 0) {
			syncState = 1;
			if (connection != null) {
				connection.sendIfConnected("");// 回复同步指令
			}
		}
	}

	/** 收取离线消息结果 */
	public final void msg_ack(JSONObject json) {
		try {
			int remain = json.getInt("remain");

			JSONObject maxIds = json.getJSONObject("");
			if (maxIds == null) {
				maxIds = new JSONObject();
			}
			boolean hasMsg = false;

			// This client's highest ids are added to the id object, e.g. after private ids 5 and 9
			// and group g id 3 it gains msg 9 and g 3.
			if (maxMsgId > 0) {
				maxIds.put("msg", maxMsgId);
				hasMsg = true;
			}
			Iterator<String> itor = groupMaxIds.keySet().iterator();
			while (itor.hasNext()) {
				String gid = itor.next();
				maxIds.put(gid, groupMaxIds.get(gid));
				hasMsg = true;
			}
			
			// Messages still waiting on the server queue another round, which report_sync_fin
			// starts.
			if (remain > 0) {
				syncState = 2;
			}
			if (connection != null) {
				String maxId = maxIds.toString();
				if (maxId.length() == 0) {
					maxId = "";
				}
				
				if (maxId.length() > 0) {
					
					connection.sendIfConnected(""
							+ maxId
							+ "}");
				}

				// An empty id object means nothing arrived, so the round is closed locally through
				// report_sync_fin.
				if (maxId.equals("{}")) {// 最大消息id为空的时候发送
					report_sync_fin(null);
				}
			}
			// Counters reset here so ids from the next batch start from zero.
			maxMsgId = 0;
			groupMaxIds.clear();
			if (hasMsg) {
				try {
					if (pendingMsgList.size() > 0) {
						ArrayList<SendMsg> msgs = msgDBManager
								.insertmsgs(pendingMsgList,
										config.getUsername());
						if (msgs != null && msgs.size() > 0) {
							cacheMsgs(msgs);// 缓存在线消息
							// The broadcast carries a clone, separate from the list passed to
							// syncFriendList; both are cleared afterwards.
							ArrayList<SendMsg> msgs2 = (ArrayList<SendMsg>) msgs
									.clone();
							syncFriendList(msgs);// 消息与好友同步
							Intent intent1 = new Intent("insertmsgok");
							intent1.putExtra("msglist", msgs2);
							context.sendBroadcast(intent1);// 广播加入消息数据库成功
							msgs.clear();
							msgs2.clear();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The buffer is emptied even when storing threw, so a failed batch is not stored
				// again here.
				pendingMsgList.clear();
				try {
					// The executor thread running this handler then sleeps one second before
					// returning.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		maxMsgId = 0;
	}

	// 消息读取结束
	public final void report_sync_fin(JSONObject json) {
		// If another round was queued (2) it starts it, back to 1, and sends the sync request;
		// otherwise 1 becomes 0. msg_ack calls it with null, so json is not read.
		if (2 == syncState) {
			syncState = 1;
			if (connection != null) {
				connection.sendIfConnected("");
			}
		} else if (1 == syncState) {
			syncState = 0;
		}
	}

	/**
	 * 缓存消息
	 * 
	 * @param msgs
	 */
	private void cacheMsgs(ArrayList<SendMsg> msgs) {
		// Keeps recent incoming messages per conversation in ApplicationUtil, private ones keyed
		// by sender and the other action keyed by toid; the user's own messages are skipped.
		for (SendMsg sendMsg : msgs) {
			if (TextUtils.equals(config.getUsername(), sendMsg.fromid)) {
				continue;
			}
			if (sendMsg.action.equals("msg")) {
				if (!ApplicationUtil.containsSendMsgs(sendMsg.fromid)) {
					LinkedList<SendMsg> sendMsgs = new LinkedList<SendMsg>();
					sendMsgs.add(sendMsg);
					ApplicationUtil.putSendMsgs(sendMsg.fromid, sendMsgs);
				} else {
					LinkedList<SendMsg> sendMsgs = ApplicationUtil
							.getSendMsgs(sendMsg.fromid);
					// At ten or more entries the list is sorted with MsgTimeComparator and its
					// first entry removed, so a full list of 10 stays at 10 unless the new message
					// is already present.
					if (sendMsgs.size() >= 10) {
						Collections.sort(sendMsgs, new MsgTimeComparator());
						sendMsgs.remove(0);
					}
					if (!sendMsgs.contains(sendMsg)) {
						sendMsgs.add(sendMsg);
					}
					ApplicationUtil.putSendMsgs(sendMsg.fromid, sendMsgs);
				}
			} else if (sendMsg.action.equals("")) {
				if (!ApplicationUtil.containsSendMsgs(sendMsg.toid)) {
					LinkedList<SendMsg> sendMsgs = new LinkedList<SendMsg>();
					sendMsgs.add(sendMsg);
					ApplicationUtil.putSendMsgs(sendMsg.toid, sendMsgs);
				} else {
					LinkedList<SendMsg> sendMsgs = ApplicationUtil
							.getSendMsgs(sendMsg.toid);
					if (sendMsgs.size() >= 10) {
						Collections.sort(sendMsgs, new MsgTimeComparator());
						sendMsgs.remove(0);
					}
					if (!sendMsgs.contains(sendMsg)) {
						sendMsgs.add(sendMsg);
					}
					ApplicationUtil.putSendMsgs(sendMsg.toid, sendMsgs);
				}
			}
		}
	}

	/**
	 * ------------------------------------------event指令
	 * end-----------------------------------------------------
	 */

	/**
	 * --------------------------------report转制
	 * start--------------------------------------------
	 */

	// 配置连接
	public final void conn(JSONObject json) {
		// Answers the server's conn reply with auth carrying the stored password, device id and
		// the autoLogin flag; needs config from setConnection.
		Auth auth = new Auth();
		auth.setId("");
		auth.setAction("auth");// 用户身份验证
		auth.setPass(config.getPassword());
		auth.setSsl("");
		auth.setD(config.getDeviceId());
		auth.setAutoLogin(autoLogin);
		connection.sendIfConnected(MessageJson.authToJson(auth));
	}

	// 验证失败
	public final void auth(JSONObject json) {
		// Auth rejected: the connection is marked unauthenticated and released, and the UI is told
		// through loginautherror.
		connection.setAuth(false);
		connection = null;
		Intent intent1 = new Intent("loginautherror");
		intent1.putExtra("autherrorjson", "");
		context.sendBroadcast(intent1);
	}

	// 验证成功
	public final void set_auth(JSONObject json) {
		// Reuses setConnection with resend, so pending sends get flag 3 and a new conn request
		// goes out.
		setConnection(connection, true);
	}

	// 群消息
	public final void set_gmsg(JSONObject json) throws JSONException {
		// A set reply whose id matches a pending send removes it and broadcasts OutOfGroup with
		// that message's group id.
		SendMsg msg = pendingSendMsgs.remove(json.get(""));
		if (msg != null) {
			Intent intent1 = new Intent("OutOfGroup");
			intent1.putExtra("groupids", msg.gid);
			context.sendBroadcast(intent1);
		}
	}

	// 获取与报告相关的消息
	public final void report_auth(JSONObject json) {
		// Auth accepted: later auth requests ask for auto login, and a first sync round starts in
		// state 1.
		connection.setAuth(true);// 是否已获得身份验证
		autoLogin = true;// 自动登录
		syncState = 1;
		connection.sendIfConnected("");// 发送同步指令
	}

	// 获取消息相关的报告
	public final void report_msg(JSONObject json) throws JSONException {
		String id = json.getString("");
		Long time = Long.valueOf(json.getLong(""));
		String status = json.getString("type");
		String ids = json.getString("");
		// The message leaves the pending map and its row is updated with the reported type and
		// value.
		pendingSendMsgs.remove(id);
		updateSendStatus(id, status, ids);
	}

	/**
	 * 修改消息状态
	 */
	public final void updateSendStatus(String id, String msgType, String time) {
		boolean b = msgDBManager.updatemsg(id, "2", null,
				msgType, time);
		// chatsendok is broadcast only when the database update succeeded.
		if (b) {
			Intent intent1 = new Intent("chatsendok");
			context.sendBroadcast(intent1);
		}
	}

	// 与服务器断开连接
	public final void disconn(JSONObject json) {
		LogUtil.log("=======", json.toString());
		// The connection is closed and dropped before the code is read; only code 409 is broadcast
		// as disconn.
		connection.disconnect();
		connection = null;
		try {
			int code = json.getInt("");
			if (409 == code) {
				Intent intent1 = new Intent("disconn");
				context.sendBroadcast(intent1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 广告报告
	public final void ad(JSONObject json) throws JSONException {
		String title = json.getString("title");
		String url = json.getString("url");
		NotificationManager mNM = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posts a status-bar notification that opens WebActivity with the title and url; the fixed
		// notify id makes a newer one replace an older one.
		Notification notification = new Notification();// 状态栏显示通知
		notification.icon = R.drawable.broadcast;
		notification.tickerText = title;
		notification.defaults = Notification.DEFAULT_SOUND;
		Intent i = new Intent(context, WebActivity.class);
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putString("url", url);
		b.putString("broadcase", Integer.toString(1341238328));
		i.putExtras(b);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i,
				0);
		notification.setLatestEventInfo(context, title, "", contentIntent);
		mNM.notify(1341238328, notification);
	}

	// 群消息
	public final void report_gmsg(JSONObject json) throws JSONException {
		// Group acknowledgements go through the same path as private ones.
		report_msg(json);
	}

	// 系统修改
	public final void notify_all(JSONObject json) throws JSONException {
		try {
			json.toString();
			String notifyId = json.optString("notifyId");// 通知id
			String usetType = json
					.optString("userType");// 用户类型
			// Broadcast only when a notifyId is present; any failure is ignored.
			if (!TextUtils.isEmpty(notifyId)) {
				Intent intent1 = new Intent();
				intent1.putExtra("userType", usetType);
				intent1.putExtra("notifyId", notifyId);
				intent1.setAction("notify_all");
				context.sendBroadcast(intent1);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 系统提醒
	 */

	public final void notify_remind(JSONObject json) throws JSONException {
		context.sendBroadcast(new Intent("nofity_remind"));
	}

	/**
	 * 喜豆提醒
	 */
	public final void notify_gold(JSONObject json) throws JSONException {
		Log.i("", json.toString());
		context.sendBroadcast(new Intent("nofity_gold"));

	}

	/**
	 * 喜音提醒
	 */
	public final void notify_miya(JSONObject json) throws JSONException {

		context.sendBroadcast(new Intent("nofity_miya"));

	}

	/**
	 * 系统消息提醒
	 */
	public final void notify_title(JSONObject json) throws JSONException {

		// Sends the same nofity_miya broadcast as notify_miya.
		context.sendBroadcast(new Intent("nofity_miya"));

	}

	/**
	 * -----------------------------report------------end--------------------
	 * -----------
	 */

	/**
	 * 非标准json格式转换
	 */
	private void dispatchLegacy(String json) {
		try {
			char[] text = json.toCharArray();
			int n = text.length;
			ArrayList<String> jsonStrArray = new ArrayList<String>();
			int endIndex = 0;
			int startIndex = 0;
			for (int i = 0; i < n; i++) {
				String str = String.valueOf(text[i]);
				/* 左括号 */
				if ("[".equals(str) && "[{".equals(json.substring(i, i + 2))) {
					startIndex = i;
				}

				/* 右括号 */
				if ("]".equals(str) && "}]".equals(json.substring(i - 1, i + 1))) {
					endIndex = i;
				}

				// A span is cut as soon as its closing bracket is found, starting at the last '[{'
				// seen before it.
				if (endIndex != 0) {
					jsonStrArray.add(json.substring(startIndex, endIndex + 1));
					endIndex = 0;
				}
			}

			if (jsonStrArray.size() > 0) {
				int n2 = jsonStrArray.size();
				int i2 = 0;
				for (; i2 < n2; i2++) {
					JSONArray jsonArray = new JSONArray(jsonStrArray.get(i2));
					int n3 = jsonArray.length();
					int i3 = 0;

					for (; i3 < n3; i3++) {
						JSONObject msgObj = (JSONObject) jsonArray.get(i3);

						String type = msgObj.getString("#");
						Method handler;

						if ("report".equals(type) || "set".equals(type)
								|| "notify".equals(type)) {
							String subType = msgObj.getString("type");
							handler = handlerMap.get(type + "_"
									+ subType.replace('-', '_'));
						} else {
							handler = handlerMap.get(type.replace('-', '_'));
						}

						invokeHandler(handler, msgObj);

					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 自动转制
	 */
	public final void toDOReport(String jsonStr) {
		try {
			JSONArray json = new JSONArray(jsonStr);
			int size = json.length();
			int i = 0;
			for (; i < size; i++) {
				JSONObject msg = (JSONObject) json.get(i);
				String type = msg.getString("#");

				Method handler;
				// '-' becomes '_', e.g. '#':'msg-ack' routes to msg_ack and '#':'report' with type
				// 'auth' to report_auth.
				if ("report".equals(type) || "set".equals(type)
						|| "notify".equals(type)) {
					String subType = msg.getString("type");

					handler = handlerMap.get(type + "_"
							+ subType.replace('-', '_'));
				} else {
					handler = handlerMap.get(type.replace('-', '_'));
				}

				invokeHandler(handler, msg);
			}
		} catch (Exception e) {
			// If the text is not an array or any element fails, the whole string goes to
			// dispatchLegacy.
			e.printStackTrace();
			dispatchLegacy(jsonStr);
		}

	}

	private void invokeHandler(final Method handler, final JSONObject msgData) {
		if (handler == null) {
			LogUtil.log("msg-error", msgData.toString());
		} else {
			TaskExecutor.getExecutor().execute(new MethodInvokeTask(this, handler, msgData));
		}
	}

	/**
	 * 消息-好友列表同步
	 * 
	 * @param msgs
	 */
	private void syncFriendList(ArrayList<SendMsg> msgs) {
		String userId = config.getUsername();
		// Falls back to the stored user's id when config has no username.
		if (TextUtils.isEmpty(userId)) {
			userId = userDBManager.getUser().getMiyaid();
		}
		long resultCode = friendsDBManager.insertfriendlistMsg(msgs, userId);// /插入修改数据库
		// Further work only when the insert returns a positive result.
		if (resultCode > 0) {
			Friends friends2 = null;
			List<Friends> flist = friendsDBManager.getFriends(userId, true);
			// 给没有取到昵称和头像的FRIENDS实例赋值数据
			for (Friends friends : flist) {
				// Private rows without a nickname are filled from the local ChatUserInfo cache
				// (type 0), else fetched over HTTP and then cached.
				if ("msg".equals(friends.action) && friends.nickname == null) {
					try {
						ChatUserInfo chatUserInfo = chatUserInfoDBManager
								.getChatUserInfo(friends.miyaid, 0);
						if (chatUserInfo != null) {
							// 从缓存中取到数据
							friends.nickname = chatUserInfo.nickName;
							friends.pic = chatUserInfo.userPic;
							friendsDBManager.update(friends);
						} else {
							Users users = fetchUser(friends.miyaid);// 辅助方法
							if (users != null) {
								friends.nickname = users.getNickname();
								friends.pic = users.getPic();
								friendsDBManager.update(friends);
								// 将数据存入缓存
								ChatUserInfo bean = new ChatUserInfo();
								bean.miyaid = friends.miyaid;
								bean.nickName = friends.nickname;
								bean.userPic = friends.pic;
								bean.type = 0;
								chatUserInfoDBManager.saveChatUserInfo(bean, 0);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("".equals(friends.action) && friends.nickname == null) {
					try {
						ChatUserInfo chatUserInfo = chatUserInfoDBManager
								.getChatUserInfo(friends.groupid, 1);
						if (chatUserInfo != null) {
							// 从缓存中取到数据
							friends.nickname = chatUserInfo.nickName;
							friends.pic = chatUserInfo.userPic;
							friendsDBManager.update(friends);
						} else {
							GroupUsers groupUsers = fetchGroup(friends.groupid);
							if (groupUsers != null) {
								friends.nickname = groupUsers.getGroupname();
								friends.pic = groupUsers.getPic();
								friendsDBManager.update(friends);
								// 将数据存入缓存
								ChatUserInfo bean = new ChatUserInfo();
								bean.miyaid = friends.groupid;
								bean.nickName = groupUsers.getGroupname();
								bean.userPic = groupUsers.getPic();
								bean.type = 1;
								chatUserInfoDBManager.saveChatUserInfo(bean, 1);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// 所有好友列表数据
			if (flist.size() > 0) {
				// Only the first private or group row is checked; a count above zero broadcasts it
				// as updateuserinfook.
				for (Friends fend : flist) {
					if ("msg".equals(fend.action) || "".equals(fend.action)) {// 单人或群消息
						friends2 = fend;
						break;
					}
				}
				if (friends2 != null
						&& Integer.parseInt(friends2.count) > 0) {// 拿到该数据说明有新消息
					Intent intent1 = new Intent("updateuserinfook");
					intent1.putExtra("Friends", friends2);
					context.sendBroadcast(intent1);
				}
			}
		}
	}

	/**
	 * 获取个人信息
	 * 
	 * @param userId
	 */
	private Users fetchUser(String userId) {
		// Blocking HTTP request on the calling thread; a null response or a parse failure yields
		// null.
		String result = HttpUtil.loadSync(ServerConfig.BASE_URL + "front/user/baseinfo.htm",
				new UserInfoTask(this, context, userId, userId));
		if (result == null)
			return null;
		try {
			return JsonMapper.fromJsonString(result, Users.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取群组信息
	 * 
	 * @param groupId
	 */
	private GroupUsers fetchGroup(String groupId) {
		// Blocking request like fetchUser; returns null on a null response or a JSON parse error.
		String result = HttpUtil.loadSync(ServerConfig.BASE_URL
				+ "front/group/baseinfo.htm", new GroupInfoTask(this, context, groupId,
				groupId));
		if (result == null)
			return null;
		GroupUsers groupUsers = null;
		try {
			JSONObject JObject = new JSONObject(result);
			groupUsers = JsonMapper.fromJsonObject(JObject, GroupUsers.class);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return groupUsers;
	}
}
