/*
 * Serves as the Android Application object. onCreate records the singleton and builds Config, then
 * initAppData prepares package info, storage folders, the default bitmap and the image loader
 * before the camera library and crash handler are set up. Other code reaches this shared state
 * through static fields and accessors. Per-user database managers are built lazily by reflection
 * and cached per class, and the chat service is started and bound on demand. Pending outgoing
 * messages are kept per user id in a static map guarded by class-level synchronized helpers.
 * Tracked activities can be finished in bulk, as gotoLogin does when it sends the user back to
 * login.
 */
package com.zennelio.miya.uitls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.FileAttachInfoMgr;
import com.zennelio.miya.activity.LoginActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.api.ChatService;
import com.zennelio.miya.bean.AppConfig;
import com.zennelio.miya.bean.Remind;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.bean.TypeInfo;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.service.SystemService;
import com.zennelio.miya.sqlite.dbmanger.DBManager;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.yixia.camera.c.a;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.tsz.afinal.FinalBitmap;

/**
 * 异常处理和APP入口
 *
 */
public class ApplicationUtil extends Application {
	/**
	 * Set in onCreate; getAppContext returns null and gotoLogin fails if either is used before
	 * onCreate runs.
	 */
	private static ApplicationUtil instance;
	/**
	 * 应用包名
	 */
	public static final String appPackageName = R.class.getPackage()
			.getName();
	/**
	 * Filled by addActivity and removeActivity; exitactivity finishes only from this list, so an
	 * activity that never registers is left running.
	 */
	public static List<Activity> activities = new ArrayList<Activity>();
	/**
	 * 启动时间
	 */
	public static long startTime = 0;

	private static Application application = null;
	/**
	 * Keyed by user id; the 100 is only the initial capacity, and the map keeps insertion order
	 * and never evicts entries.
	 */
	private static LinkedHashMap<String, LinkedList<SendMsg>> sendMsgCache = new LinkedHashMap<String, LinkedList<SendMsg>>(
			100);
	/**
	 * 数据字典
	 */
	public static ArrayList<TypeInfo> typeInfos = new ArrayList<TypeInfo>();
	/**
	 * Same folder that initAppData creates through getStorageFile, unless external storage is
	 * unwritable and that method falls back to the cache dir.
	 */
	public static String mp4Path = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/miya/http/mp4/";
	public FinalBitmap bitmapUtils = null;
	public FinalBitmap imageBitmap = null;
	/**
	 * 初始化消息全部完成
	 */
	public boolean dataReady = false;
	/**
	 * 必须在UI主线程加载的组件初始化
	 */
	public boolean initialized = false;
	public boolean loggedIn = false;
	public String cacheKey;
	/**
	 * 存放数据库的管理者
	 */
	private Map<Class<?>, DBManager> dbManagers = new HashMap<Class<?>, DBManager>();
	public Bitmap defaultBitmap;
	/**
	 * 全局配置文件
	 */
	private Config config;
	/**
	 * 应用程序版本
	 */
	private PackageInfo packageInfo;
	/**
	 * 文件管理器
	 */
	private BitmapLoader fileManager;
	private final FileAttachInfoMgr fileAttachInfoMgr = new FileAttachInfoMgr();
	private ImageLoader imageLoader = null;
	/**
	 * 程序数据
	 */
	private AppConfig appConfig;
	private String versionName;
	private Remind remind;

	/**
	 * 全局变量
	 */
	public final Map<String, Object> extras = new ConcurrentHashMap<String, Object>();
	/**
	 * chat接口消息token
	 */
	public String token = null;

	public String deviceId;
	@SuppressLint("HandlerLeak")
	Handler handler = new KeyResponseHandler(this);

	/**
	 * 服务状态
	 */
	@SuppressWarnings
	(
	{ "FieldCanBeLocal", "UnusedDeclaration" })
	ChatService systemService;


	/**
	 * Returned by getService in place of systemService while no bound service is set.
	 */
	MessageBuffer nullService = new MessageBuffer();

	private ServiceConnection serviceConnection = new AppServiceConnection(
			ApplicationUtil.this);
	/**
	 * Matches a lowercase s followed by three digits, such as s042.
	 */
	public String emojiPattern = "s[0-9]{3}|s10[0-7]";
	public int density = 0;
	private final float floatSize = 23f;
	/**
	 * Rounds 23f up, which gives 23.
	 */
	public final int intSize = (int) Math.ceil(floatSize);

	/**
	 * Assigned from the isfirst preferences in onCreate; getConfig and getUserDbName open the same
	 * file again themselves.
	 */
	SharedPreferences preferences;
	public boolean flag;
	/**
	 * 好友列表有变化,通讯录需重新加载
	 */
	public boolean commbookChanged;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		config = new Config(this);
		application = this;
		preferences = getSharedPreferences("isfirst", MODE_PRIVATE);
		String SESSION = preferences.getString("SESKEY", "");
		String ENCKEY = preferences.getString("ENCKEY", "");
		
		// Runs before the camera setup, whose exceptions are caught below, so app data is ready
		// even if that setup fails.
		initAppData();
		/* 视频缓存地址设置 */
		try {
			instance = this;
			File mediaStorageDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			// When a.b() is true and DCIM is missing, the path is rewritten from /sdcard/ to
			// /sdcard-ext/, so /sdcard/DCIM becomes /sdcard-ext/DCIM/Camera/MiYa/.
			if (a.b()) {
				if (mediaStorageDir.exists()) {
					com.yixia.camera.m_2.setVideoCachePath(mediaStorageDir
							+ "/Camera/MiYa/");
				} else {
					com.yixia.camera.m_2
							.setVideoCachePath(mediaStorageDir.getPath()
									.replace("/sdcard/", "/sdcard-ext/")
									+ "/Camera/MiYa/");
				}
			} else {
				com.yixia.camera.m_2.setVideoCachePath(mediaStorageDir
						+ "/Camera/MiYa/");
			}
			/**
			 * 注意:请在初始化组件前调用 setDebugMode
			 */
			com.yixia.camera.m_2.setDebugMode(false);
			/**
			 * 初始化组件
			 */
			com.yixia.camera.m_2.initialize(this);
		} catch (Exception e) {
			// Failures in camera setup are only logged, so the crash handler below is still
			// installed.
			e.printStackTrace();
		}
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}

	/**
	 * Returns null before onCreate has run.
	 */
	public static Context getAppContext() {
		return instance;
	}

	/**
	 * Returns the live map shared with the synchronized helpers below; code that uses it directly
	 * does not hold their class lock.
	 */
	public static LinkedHashMap<String, LinkedList<SendMsg>> getSendMsgCache() {
		return sendMsgCache;
	}

	public static Application getApplication() {
		return application;
	}

	// 获取app相关信息
	final void initAppData() {
		// All setup below runs only while packageInfo is still null.
		if (packageInfo == null) {
			PackageManager manager = this.getPackageManager();
			try {
				packageInfo = manager.getPackageInfo(appPackageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
			}
			defaultBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.fdelete);
			// Fixed at 4, the ceiling of the constant.
			density = (int) Math.ceil(3.7391304969787598);
			// Both folders are created under external storage, or under the cache dir when
			// getStorageFile falls back to it.
			getStorageFile("miya/chat/voice").mkdirs();
			getStorageFile("/miya/http/mp4/").mkdirs();

			fileManager = new BitmapLoader(this);

			// 设置当前版本
			if (packageInfo != null)
				versionName = packageInfo.versionName;

			remind = new Remind();
			appConfig = new AppConfig(this);

			startTime = System.currentTimeMillis();

			File file = com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(this, "miya/chat/img");
			// Three threads take the newest request first (LIFO). The memory cache gets a quarter
			// of the max heap, for example 64 MB for a 256 MB heap, and disk files are named by
			// the MD5 of the image URI.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
					.diskCache(new UnlimitedDiskCache(file))
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.threadPoolSize(3)
					.diskCacheSize(50 * 1024 * 1024)
					.writeDebugLogs()
					.imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(
							this)).memoryCache(new UsingFreqLimitedMemoryCache((int) Runtime.getRuntime().maxMemory() / 4))
					.build();
			// ImageLoader is a process-wide singleton, so init configures it for every caller of
			// getImageLoader.
			imageLoader = ImageLoader.getInstance();
			// Initialize ImageLoader with configuration.
			imageLoader.init(config);
		}
	}

	public final AppConfig getAppConfig() {
		return appConfig;
	}

	/**
	 * Returns the same object as getAppConfig.
	 */
	public final AppConfig getSettings() {
		return appConfig;
	}

	public final BitmapLoader getFileManager() {
		return fileManager;
	}

	public final FileAttachInfoMgr getFileAttachInfoMgr() {
		return fileAttachInfoMgr;
	}

	public final ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * Fills an empty username from the user database. An empty password comes from the database
	 * or, failing that, from PASSWORD in the isfirst preferences. Any exception is logged and
	 * config is returned as it stands.
	 */
	public final Config getConfig() {
		try {
			if (TextUtils.isEmpty(config.getUsername())) {
				Users users = null;
				// Both lookups go through getUserDbName, so no database is opened while no
				// username can be found.
				if (!TextUtils.isEmpty(getUserDbName())) {
					UserDBManager userDBManager = getDbManager(
							UserDBManager.class, getUserDbName());
					users = userDBManager.getUser();
				}
				if (users != null)
					config.setUsername(users.getMiyaid());
			}
			if (TextUtils.isEmpty(config.getPassword())) {
				Users users = null;
				if (!TextUtils.isEmpty(getUserDbName())) {
					UserDBManager userDBManager = getDbManager(
							UserDBManager.class, getUserDbName());
					users = userDBManager.getUser();
				}
				if (users != null
						&& !TextUtils.isEmpty(users.getPassword())) {
					config.setPassword(users.getPassword());
				} else {
					SharedPreferences preferences = getSharedPreferences(
							"isfirst", Activity.MODE_PRIVATE);
					String PASSWORD = preferences.getString("PASSWORD", "");
					config.setPassword(PASSWORD);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return config;
	}

	/**
	 * Takes the username from config, or else USERNAME from the isfirst preferences, but only when
	 * a PASSWORD is stored there. For user abc it returns miyaabc.db, and it returns null when no
	 * username is found.
	 */
	public final String getUserDbName() {
		String dbName = null;
		String username = null;
		if (!(this.config == null || TextUtils.isEmpty(this.config.getUsername()))) {
			username = config.getUsername();
		} else {
			SharedPreferences preferences = getSharedPreferences("isfirst",
					Activity.MODE_PRIVATE);
			String PASSWORD = preferences.getString("PASSWORD", "");
			if (!TextUtils.isEmpty(PASSWORD)) {
				username = preferences.getString("USERNAME", "");
			}
		}
		if (!TextUtils.isEmpty(username)) {
			StringBuffer sb = new StringBuffer();
			sb.append("miya").append(username).append(".db");
			dbName = sb.toString();

		}
		return dbName;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * 关闭库连接
	 */
	public final void closeDbManagers() {
		// Every manager has close() called on it before all entries are cleared.
		if (this.dbManagers != null && this.dbManagers.size() > 0) {
			for (DBManager manager : this.dbManagers.values()) {
				manager.close();
			}
			this.dbManagers.clear();
		}
	}

	/**
	 * 获取当前用户的数据库管理对象
	 */
	@SuppressWarnings("unchecked")
	public final <T extends DBManager> T getDbManager(Class<T> cls,
			String dbName) {
		// Managers are cached by class only, so dbName is used only when the first instance for
		// that class is built. A different name has no effect until closeDbManagers clears the
		// cache.
		DBManager manager = this.dbManagers.get(cls);
		if (manager == null) {
			try {
				// Each DBManager subclass needs a (Context, String) constructor; if it is missing
				// or throws, the error is logged, nothing is cached and null is returned.
				Constructor<T> c = cls.getDeclaredConstructor(Context.class,
						String.class);
				c.setAccessible(true);
				manager = c.newInstance(this, dbName);
				this.dbManagers.put(cls, manager);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		return (T) manager;
	}

	/**
	 * Same as getDbManager.
	 */
	public final <T extends DBManager> T getDBManager(Class<T> cls, String dbName) {
		return getDbManager(cls, dbName);
	}

	// 跳转到login界面
	public static void gotoLogin() {
		final ApplicationUtil context2 = (ApplicationUtil) instance;
		android.content.Intent intent = new android.content.Intent();
		intent.setClass(context2.getApplicationContext(), LoginActivity.class);
		intent.putExtra("type", "0");
		intent.putExtra("prompt", "登录超时,请重新登录");
		// NEW_TASK is needed because the activity is started from the application context rather
		// than from an activity.
		intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
		TransitionAnim.setAnim(R.anim.push_right_in,
				R.anim.push_left_out);
		context2.getApplicationContext().startActivity(intent);
		// Finishes every tracked activity whose exact class is not LoginActivity.
		context2.exitactivity(LoginActivity.class);
	}

	/**
	 * 返回程序版本
	 */
	public final PackageInfo getPackageInfo() {
		return packageInfo;
	}

	/**
	 * 返回一个外部存储的File
	 */
	public final File getStorageFile(String name) {
		// Falls back to the app cache dir when external storage is missing or not writable; a null
		// name returns the root itself.
		File storage = Environment.getExternalStorageDirectory();
		if (storage == null || !storage.exists() || !storage.canWrite()) {
			storage = this.getCacheDir();
		}
		return name != null ? new File(storage, name) : storage;
	}

	/**
	 * Does nothing once systemService is set. Otherwise it scans running services by class name
	 * and starts and binds SystemService only when no match is found.
	 */
	private synchronized void ensureServiceRunning(Context context) {
		if (systemService != null)
			return;

		final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		final List<?> processServices = activityManager
				.getRunningServices(Integer.MAX_VALUE);

		// Enumerate the running services to check whether SystemService is running
		boolean running = false;
		for (Object activityManagerRunningServiceInfo1 : processServices) {
			//noinspection unchecked
			final ActivityManager.RunningServiceInfo activityManagerRunningServiceInfo = (ActivityManager.RunningServiceInfo) activityManagerRunningServiceInfo1;

			if (activityManagerRunningServiceInfo.service.getClassName()
					.equals(SystemService.class.getName())) {
				running = true;
				break;
			}
		}
		if (!running) {
			context.startService(new Intent(context, SystemService.class));
			bindSystemService();
		}

	}

	/**
	 * bindService returns before any connection callback arrives, so a call that finds
	 * systemService null normally gets nullService back. Exceptions from starting or binding are
	 * ignored.
	 */
	public final ChatService getService() {
		if (systemService == null) {
			try {
				ensureServiceRunning(this);
				bindSystemService();
			} catch (Exception ignored) {
			}
			return systemService == null ? nullService : systemService;
		}
		return systemService;
	}

	final synchronized void bindSystemService() {
		bindService(new Intent(this, SystemService.class), serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * unbindService throws if serviceConnection is not bound, so call this only after a bind has
	 * been made.
	 */
	public final void stopSystemService() {
		stopService(new Intent(this, SystemService.class));
		unbindService(serviceConnection);
		systemService = null;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * A null class finishes all tracked activities. Otherwise only activities of exactly that
	 * class are kept, so subclasses of it are finished too.
	 */
	public void exitactivity(Class<?> cls) {
		for (Activity a : activities) {
			if (cls == null) {
				a.finish();
			} else {
				if (cls != a.getClass()) {
					a.finish();
				}
			}
		}
	}

	public final String getVersionName() {
		return versionName;
	}

	public final Remind getRemind() {
		return remind;
	}

	public void setRemind(Remind remind) {
		this.remind = remind;
	}

	/**
	 * 更改用户信息后,更改配置信息
	 *
	 * @param user
	 */
	public void setUser(Users user) {
		// 设置用户基本
		config.setUsername(user.getMiyaid());

		config.setPassword(user.getPassword());

		config.setName(user.getNickname());
		config.setPic(user.getPic());
		config.setSessionToken(user.sessionToken);
		// The user fields are written and saved by update first; appConfig is then replaced with a
		// new instance built after the save.
		config.update();
		// 重新设置程序数据
		appConfig = new AppConfig(this);
	}

	/**
	 * Replaces any existing list for the id; the given list itself is stored, not copied.
	 */
	public static synchronized void putSendMsgs(String uid,
												LinkedList<SendMsg> sendMsgs) {
		sendMsgCache.put(uid, sendMsgs);
	}

	public static synchronized boolean containsSendMsgs(String uid) {
		return sendMsgCache.containsKey(uid);
	}

	/**
	 * Removes the first element equal to msg; unknown ids and empty lists are ignored.
	 */
	public static synchronized void removeSendMsg(String tuid, SendMsg msg) {
		LinkedList<SendMsg> msgs = sendMsgCache.get(tuid);
		if (msgs != null && msgs.size() > 0) {
			if (msgs.contains(msg)) {
				msgs.remove(msg);
			}
		}
	}

	/**
	 * Replaces in place the first message with the same id, keeping its position: for [a, b, c]
	 * and a new b, the result is [a, b', c]. Stored messages need a non-null id, since equals is
	 * called on it.
	 */
	public static synchronized void updateSendMsg(String tuid, SendMsg msg) {
		LinkedList<SendMsg> msgs = sendMsgCache.get(tuid);
		if (msgs != null && msgs.size() > 0) {
			final int count = msgs.size();
			for (int i = 0; i < count; i++) {
				if (msgs.get(i).id.equals(msg.id)) {
					msgs.remove(i);
					msgs.add(i, msg);
					return;
				}

			}
		}

	}

	public static synchronized LinkedList<SendMsg> getSendMsgs(String uid) {
		return sendMsgCache.get(uid);
	}

	/**
	 * 判断发送消息队列是否为空
	 *
	 * @param uid
	 */
	public static synchronized boolean hasSendMsgs(String uid) {
		// True only for a mapped, non-empty list.
		return getSendMsgs(uid) != null
				&& getSendMsgs(uid).size() > 0 ? true : false;
	}

	/**
	 * 移除该用户的发送消息队列
	 *
	 * @param uid
	 */
	public static synchronized void removeAll(String uid) {
		// An empty list is left mapped, so containsSendMsgs still returns true for that id
		// afterwards.
		LinkedList<SendMsg> msgs = sendMsgCache.get(uid);
		if (msgs != null && msgs.size() > 0) {
			sendMsgCache.remove(uid);
		}
	}
}
