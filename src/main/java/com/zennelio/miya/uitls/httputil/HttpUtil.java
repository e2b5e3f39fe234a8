/*
 * Sends HTTP form posts for an Android app in two ways: plain synchronous posts through a lazily
 * built shared client, and a cached asynchronous pipeline driven by RequestCallback objects. In
 * that pipeline, loadRemote reads a disk cache named by the md5 of key plus url. It may hand the
 * cached text to CacheTask, starts a TimeoutTask that waits on the callback's own monitor, and
 * passes a RequestHelper to HttpPostTask on the ThreadPool executor. loadSync instead runs the
 * same steps inline in a RequestThread. Each request wraps the real URL, callback params and
 * session fields in a JSON envelope, encrypts it, and posts it to ServerConfig.INVOKE_URL.
 * Responses are decoded into callback.result, and a final CacheTask routes them to onSuccess; the
 * static userId and appVersionHeader are shared header values, filled lazily under the
 * HttpUtil.class lock.
 */
package com.zennelio.miya.uitls.httputil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zennelio.miya.activity.LoginActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.FileUtils;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.util.AppUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class HttpUtil {

	/**
	 * Null, the same value post and get return when the status is not 200 or there is no entity.
	 */
	public final static String FAILED_RESULT = null;
	/**
	 * Milliseconds; the default from RequestCallback.getTimeout, used both as the per-request
	 * client timeout and as the TimeoutTask wait.
	 */
	protected static final Integer DEFAULT_TIMEOUT = 10000;

	/**
	 * Sent as the "miyaid" header and as a default "miyaid" param; the code here assigns it from
	 * the app config username only while it is still null.
	 */
	public static String userId;

	private static String appVersionHeader;

	/**
	 * When empty or zero, buildParams falls back to AppUtil's version name and version code
	 * instead.
	 */
	private static String appVersion = null;
	private static int developmentVersion = 0;

	/**
	 * Shared-client timeouts in milliseconds: 1 s to get a pooled connection, 3 s to connect, 3 s
	 * between reads.
	 */
	private final int poolTimeout = 1000 * 1;

	private final int connectTimeout = 1000 * 3;

	private final int socketTimeout = 1000 * 3;

	/**
	 * httpClient实例
	 */
	private HttpClient httpClient;

	/**
	 * 按指定超时创建新的HttpClient
	 */
	static HttpClient createClient(int timeout) {
		// Each call builds an independent client with its own thread-safe connection pool; the
		// single timeout value bounds pool wait, connect and socket read alike.
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

		ConnManagerParams.setTimeout(params, timeout);
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);

		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		ClientConnectionManager conManager = new ThreadSafeClientConnManager(params, schReg);
		return new DefaultHttpClient(conManager, params);
	}

	/**
	 * Changes the caller's map by adding a "t" millisecond timestamp, so each body differs. Sends
	 * the pairs form-encoded in UTF-8 through the shared client and returns the body text only for
	 * status 200 with an entity, otherwise null; transport exceptions propagate to the caller.
	 */
	public final String post(String requestUrl, HashMap<String, String> params)
			throws Exception {
		params.put("t", System.currentTimeMillis() + "");
		HttpClient httpClient = getClient();
		HttpPost httpPost = new HttpPost(requestUrl);
		httpPost.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		Set<String> keySet = params.keySet();
		if (null != keySet) {
			if (requestUrl.lastIndexOf('?') == -1) {
				requestUrl += "?";
			}
			for (String key : keySet) {
				String val = params.get(key);
				nvps.add(new BasicNameValuePair(key, val));
				requestUrl += "&" + key + "=" + val;
			}
		}
		httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

		HttpResponse response = httpClient.execute(httpPost);

		int statusCode = response.getStatusLine().getStatusCode();
		HttpEntity resEntity = response.getEntity();
		String result = null;
		if (statusCode == 200 && resEntity != null) {
			result = readString(resEntity.getContent());
		}

		return result;
	}

	/**
	 * Sends a POST with no body to requestUrl through the shared client. Any exception is
	 * swallowed, so null means a failure, a non-200 status or a missing entity.
	 */
	public final String get(String requestUrl) {
		String result = null;
		HttpResponse response;
		try {
			HttpClient httpClient = getClient();
			HttpPost httpPost = new HttpPost(requestUrl);
			response = httpClient.execute(httpPost);

			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity resEntity = response.getEntity();
			if (statusCode == 200 && resEntity != null) {
				result = readString(resEntity.getContent());
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
		return result;
	}

	// 读取HttpClient实例
	private synchronized HttpClient getClient() {
		// Built on first use and kept per HttpUtil instance; the method lock makes concurrent
		// first calls share one client, and the thread-safe connection manager lets it serve many
		// threads.
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

			// 设置连接超时和 Socket 超时
			ConnManagerParams.setTimeout(params, poolTimeout);
			HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
			HttpConnectionParams.setSoTimeout(params, socketTimeout);

			// 设置 http https 支持
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
			ClientConnectionManager conManager = new ThreadSafeClientConnManager(
					params, schReg);
			httpClient = new DefaultHttpClient(conManager, params);
		}
		return httpClient;
	}

	/**
	 * 从流中读取数据
	 */
	public static byte[] readBytes(InputStream in, int length) {
		// Reads at most length bytes in chunks of up to 4096 and stops early at end of stream. For
		// example, length 10000 reads 4096, 4096 and then 1808. A zero or negative length, which
		// HttpEntity reports when the length is unknown, skips the loop and yields an empty array.
		// A read error leaves body null, a null stream returns null, and the stream is closed in
		// every other case.
		byte[] body = null;
		if (in != null) {
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int nTotal;
				for (nTotal = 0; nTotal < length;) {
					int nNeed = length - nTotal;
					int nRead = buffer.length > nNeed ? nNeed : buffer.length;
					nRead = in.read(buffer, 0, nRead);
					if (nRead < 0) {
						break;
					}
					bos.write(buffer, 0, nRead);
					nTotal += nRead;
				}
				body = bos.toByteArray();
			} catch (Exception e) {

			} finally {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return body;
	}

	/**
	 * A null stream gives null; an IOException keeps the lines read so far; the stream is closed
	 * either way.
	 */
	private static String readString(InputStream in) {
		if (in == null) {
			return null;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));

		StringBuilder sb = new StringBuilder();
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are joined with "\r\n", and the reader uses the platform default charset.
				sb.append(sb.length() == 0 ? "" : "\r\n").append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Does no background work, so its only job is to run onPostExecute on the main thread with the
	 * callback's current result or cache.
	 */
	private static final class CacheTask extends AsyncTask<RequestCallback, Object, RequestCallback> {

		/**
		 * 
		 * 只使用缓存
		 */
		private boolean offline;

		public CacheTask(boolean offline) {
			this.offline = offline;
		}

		@Override
		protected final RequestCallback doInBackground(RequestCallback... params) {
			RequestCallback callback = params[0];

			return callback;
		}

		@Override
		protected final void onPostExecute(RequestCallback callback) {
			// Offline mode: with no cached text the callback gets processFailed(true); otherwise
			// the cache is delivered with cache=false so it is not rewritten.
			if (offline) {// 使用缓存.
				if (callback.cacheResult == null) {
					callback.processFailed(true);
				} else {
					callback.onSuccess(callback.cacheResult, false);
				}
			} else {
				// Once show is true, the sentinel CACHED means the cached text is delivered. The
				// first online pass sets show, then delivers a fresh result (written to disk) if
				// one exists, or falls back to cacheResult. Example: loadRemote with a cache and
				// an unfinished request sees result null, so the cache is shown; the later pass
				// from the worker delivers the new result.
				if (callback.show && RequestCallback.CACHED.equals(callback.result)) {
					callback.onSuccess(callback.cacheResult, false);
				} else {
					callback.show = true;
					if (callback.result != null && !RequestCallback.CACHED.equals(callback.result)) {
						callback.onSuccess(callback.result, true);
					} else {
						callback.onSuccess(callback.cacheResult, false);
					}
				}
			}
		}
	}

	/**
	 * Carries one asynchronous request's URL, callback and timeout task. The Handler binds to the
	 * thread that creates the helper, so that thread needs a Looper.
	 */
	static final class RequestHelper {

		String requestUrl;
		RequestCallback callback;
		public TimeoutTask timeoutTask;
		Handler handler = new Handler();

		/**
		 * 执行请求并解析返回报文
		 */
		static void execute(RequestHelper helper, HttpClient client, HttpUriRequest req, RequestCallback callback)
				throws ClientProtocolException, IOException {
			// Exceptions from execute propagate to the caller. The first log runs before parsing,
			// so it shows the result value from before this request. A non-200 status or a missing
			// entity leaves callback.result unchanged.
			HttpResponse resp = client.execute(req);
			callback.responseCode = resp.getStatusLine().getStatusCode();

			Log.i("http", "response:" + callback.responseCode + ", result: " + callback.result);

			HttpEntity entity = resp.getEntity();
			if (callback.responseCode == HttpURLConnection.HTTP_OK && entity != null) {
				byte[] data = readBytes(entity.getContent(), (int) entity.getContentLength());

				CryptoUtil.Response result = null;
				try {
					if (data == null) {
						callback.result = "";
					} else {
						// Status -1 and -2 open the login screen, and status 1 only reads a
						// "reason" field. In these cases callback.result is not set here; any
						// parse or decode failure sets it to "".
						result = CryptoUtil.parseResponse(data);

						int status = result.getStatus();
						new StringBuilder().append(status);

						switch (status) {
						case -2:
							// 跳转到登录界面
							helper.relogin();
							break;
						case -1:
							// 跳转到登录界面
							helper.relogin();
							break;
						case 1:
							// 服务器异常
							try {
								JSONObject object = new JSONObject((String) result.getData());
								String reason = object.getString("reason");
								new StringBuilder(" 服务器异常").append(reason);
							} catch (Exception e) {
							}

							break;
						case 0:
							// Status 0 is the success case. Flag 1 means the data is encrypted
							// bytes, decrypted with the ENCKEY from the "isfirst" preferences;
							// otherwise the data is used as a string directly.
							SharedPreferences isFirstPreferences = ((ApplicationUtil) ApplicationUtil.getAppContext()).getSharedPreferences("isfirst", Context.MODE_PRIVATE);
							String ENCKEY = isFirstPreferences.getString("ENCKEY", "");
							if(null != result.getFlag() && result.getFlag().intValue()==1){
								byte[] encryptData = (byte[]) (result.getData());
								callback.result = new String(CryptoUtil.decrypt(encryptData, ENCKEY), CryptoUtil.ENCODING);
							}else{
								callback.result = (String) (result.getData());
							}
							break;
						}
					}
				} catch (Exception e) {
					callback.result = "";
				}
			}

			if (callback.debug) {
				Log.i("http", "response:" + callback.responseCode + ", result: " + callback.result);
			}
		}

		/**
		 * 设置版本号和用户id请求头
		 */
		static void setHeaders(RequestHelper helper, HttpUriRequest req) {
			// Computes the version header only when a context is present. userId is only filled
			// from an ApplicationUtil reachable through an Activity or Application context; other
			// contexts leave both the field and the header unset.
			RequestCallback callback = helper.callback;
			if (appVersionHeader == null) {
				if (callback.context != null) {
					synchronized (HttpUtil.class) {
						HttpUtil.appVersionHeader = getAppVersion(callback.context) + "@android";
					}
				}
			}
			if (appVersionHeader != null) {
				req.setHeader("version", appVersionHeader);
			}

			if (userId == null) {
				ApplicationUtil app = null;
				if (callback.context instanceof Activity) {
					app = (ApplicationUtil) ((Activity) callback.context).getApplication();
				} else if (callback.context instanceof Application) {
					app = (ApplicationUtil) callback.context;
				}

				if (app != null && app.getConfig() != null) {
					synchronized (HttpUtil.class) {
						HttpUtil.userId = app.getConfig().getUsername();
					}
				}
			}
			if (userId != null) {
				req.setHeader("miyaid", userId);
			}
		}
	
		/**
		 * 封装参数并加密
		 */
		final HttpPost buildPost(String requestUrl, RequestCallback callback2) throws UnsupportedEncodingException {

			int begin = requestUrl.indexOf("http://");
			String schema = requestUrl.substring(0, 4);
			int num = requestUrl.indexOf("/", 7);
			String host = requestUrl.substring(7, num);
			String url = requestUrl.substring(num);

			HttpPost httpPost = new HttpPost(ServerConfig.INVOKE_URL);
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			HashMap<String, Object> hashMap = new HashMap<String, Object>();

			// Order matters: callback params go in first, then the default miyaid and debug flag,
			// then buildParams, whose putAll overwrites any same-named key the callback set.
			callback2.initParams(hashMap);
			if (!hashMap.containsKey("miyaid")) {
				if (HttpUtil.userId != null) {
					hashMap.put("miyaid", userId);
				}
			}
			if (requestUrl.contains(ServerConfig.defaultKey)) {
				hashMap.put("session-debug-flags", true);
			}

			HashMap<String, Object> map = buildParams();
			hashMap.putAll(map);

			ApplicationUtil app = null;
			if (callback2.context instanceof Activity) {
				app = (ApplicationUtil) ((Activity) callback2.context).getApplication();
			} else if (callback2.context instanceof Application) {
				app = (ApplicationUtil) callback2.context;
			}

			// The callback context must be an Activity or Application backed by ApplicationUtil;
			// otherwise app is null and this call throws.
			SharedPreferences preferences = app.getSharedPreferences("isfirst", Context.MODE_PRIVATE);
			String SESKEY = preferences.getString("SESKEY", "");
			String ENCKEY = preferences.getString("ENCKEY", "");

			// Missing preference keys fall back to empty strings, for both the header and the
			// encryption key.
			httpPost.setHeader("seskey", SESKEY);
			try {
				// The envelope holds method, schema, host and url, plus the merged params as a
				// nested JSON string. The whole JSON text is encrypted and sent as the single form
				// field "param". If encryption throws, the error is printed and the post goes out
				// with an empty form body.
				Map<String, Object> hashMap1 = new HashMap<String, Object>();
				hashMap1.put("method", "post");
				hashMap1.put("schema", schema);
				hashMap1.put("host", host);
				hashMap1.put("url", url);

				JSONObject obj1 = new JSONObject(hashMap);
				hashMap1.put("param", obj1.toString());

				JSONObject obj = new JSONObject(hashMap1);
				String post_url = obj.toString();

				String encrypt = CryptoUtil.encrypt(post_url, ENCKEY);

				nvps.add(new BasicNameValuePair("param", encrypt));
			} catch (Exception e) {
				e.printStackTrace();
			}

			httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			return httpPost;
		}

		/**
		 * Session values are read from the in-memory config under the HttpUtil.class lock. Each
		 * empty value falls back to the "miya_config" preferences, and then to "".
		 * developmentversion is an Integer when the static field is set but a String in the
		 * fallback.
		 */
		private HashMap<String, Object> buildParams() {

			HashMap<String, Object> map = new HashMap<String, Object>();

			String token = null;
			String currentUserId = null;

			ApplicationUtil app = null;
			if (callback.context instanceof Activity) {
				app = (ApplicationUtil) ((Activity) callback.context).getApplication();
			} else if (callback.context instanceof Application) {
				app = (ApplicationUtil) callback.context;
			}

			if (app != null && app.getConfig() != null) {
				synchronized (HttpUtil.class) {
					token = app.getConfig().getSessionToken();
					currentUserId = app.getConfig().getUsername();
				}
			}
			if (!TextUtils.isEmpty(currentUserId))
				map.put("currentUserId", currentUserId);
			else
				map.put("currentUserId", callback.context.getSharedPreferences("miya_config", Context.MODE_PRIVATE).getString("username", ""));

			if (!TextUtils.isEmpty(token)) {
				map.put("sessiontoken", token);
			} else {
				map.put("sessiontoken", callback.context.getSharedPreferences("miya_config", Context.MODE_PRIVATE).getString("sessionToken", ""));
			}

			map.put("applogintype", "1");

			if (!TextUtils.isEmpty(appVersion)) {
				map.put("appversion", appVersion);
			} else {
				map.put("appversion", AppUtil.getVersionName(callback.context));
			}

			if (developmentVersion != 0) {
				map.put("developmentversion", developmentVersion);
			} else {
				map.put("developmentversion", String.valueOf(AppUtil.getVersionCode(callback.context)));
			}
			return map;

		}

		/**
		 * Starts LoginActivity with a timeout prompt from the worker thread.
		 * FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity. Afterwards
		 * the application's exitactivity is called with LoginActivity.class.
		 */
		final void relogin(){
			ApplicationUtil app = (ApplicationUtil)ApplicationUtil.getAppContext();
			Intent intent = new Intent();
			intent.setClass(callback.context,LoginActivity.class);
			intent.putExtra("type","0");
			intent.putExtra("prompt","登录超时,请重新登录");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			callback.context.startActivity(intent);
			app.exitactivity(LoginActivity.class);
		}
		static String getAppVersion(Context context) {
			PackageManager pm = context.getPackageManager();
			String version = "";
			try {
				PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
				version = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			return version;
		}
	}

	/**
	 * Stores the raw response text in result and returns true, so onSuccess writes it to the cache
	 * when asked; failures are ignored.
	 */
	public static abstract class StringCallback extends RequestCallback {

		public StringCallback(Context context, String cacheKey) {
			super(context, cacheKey);
		}

		@Override
		protected void processFailed(boolean isOffline) {
			// failed 不做任何处理
		}

		/**
		 * String类型的回调，业务自行解析
		 */
		@Override
		protected boolean processResult(String result) {
			this.result = result;
			return true;
		}
	}

	/**
	 * Per-request state shared across threads: the worker writes result and responseCode,
	 * CacheTask reads them on the main thread, and the object itself is the monitor that
	 * TimeoutTask waits on and the worker notifies.
	 */
	public static abstract class RequestCallback {

		/**
		 * Sentinel result value meaning "show the cached text instead of a new result".
		 */
		protected static final String CACHED = "cached";

		/**
		 * When false, isNeedGet always returns true, so the network is used even when a fresh
		 * cache exists.
		 */
		boolean get = true;

		public boolean debug;

		private Context context;

		private String key;

		/**
		 * Modification time of the cache file, set by isCached; File.lastModified gives 0 when the
		 * file is absent.
		 */
		private long lastModi;

		String cacheResult;

		String result;

		boolean show;

		private String url;

		/**
		 * Copied from loadRemote's show argument; in onFailure it forces a failure report even
		 * when cached data exists.
		 */
		private boolean refresh;

		private int responseCode;

		static String getKey(RequestCallback callback) {
			return callback.key;
		}

		/**
		 * This constructor leaves key null, which turns off both cache reads and cache writes for
		 * the callback.
		 */
		public RequestCallback(Context context, boolean get) {
			this.context = context;
			this.get = get;
		}

		public RequestCallback(Context context, String key) {
			this.context = context;
			this.key = key;
		}

		/**
		 * cacheTime 单位是ms
		 */
		protected Long getCacheTime() {
			// Null means no freshness window, so isNeedGet always asks for a network fetch.
			return null;
		}

		/**
		 * Example: a cacheTime of 60000 with a file written 20 s ago gives 20000 < 60000, so no
		 * fetch. With no file, lastModi is 0, the difference is huge, and a fetch is needed.
		 */
		private boolean isNeedGet() {
			if (!get)
				return true;
			Long cacheTime = getCacheTime();
			if (cacheTime == null) {
				return true;
			}
			if (System.currentTimeMillis() - lastModi < cacheTime) {
				return false;
			}
			return true;
		}

		protected int getTimeout() {
			return DEFAULT_TIMEOUT;
		}

		/**
		 * lastModi is updated before the existence check; an existing file is read whole into
		 * cacheResult.
		 */
		private boolean isCached() {
			if (key != null) {
				File file = getCacheFile();
				lastModi = file.lastModified();
				if (file.exists()) {
					cacheResult = FileUtils.readString(file);
					return true;
				}
			}
			return false;
		}

		private File getCacheFile() {
			File parent = ((ApplicationUtil) context.getApplicationContext()).getStorageFile("miya/http");

			// The file name is the hex md5 of key + url under "miya/http"; an unset url is
			// concatenated as "null".
			String md5 = md5(key + url);

			return new File(parent, md5);
		}

		protected void toastNoNet() {
			// Duration 0 is Toast.LENGTH_SHORT.
			Toast.makeText(context, "访问网络异常", 0).show();
		}

		/**
		 * Hands the json text to ObjectLoadTask on the thread pool. The return value is always
		 * true, so a processResult that returns it gets the result cached by onSuccess.
		 */
		protected final boolean processTask(String json) {
			ObjectLoadTask task = new ObjectLoadTask(this);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { json });
			return true;
		}

		protected Object toObject(String json) throws Exception {
			return json;
		}

		protected void processObject(Object object) throws Exception {

		}

		protected abstract void initParams(Map<String, Object> params);

		protected abstract boolean processResult(String result) throws Exception;

		/**
		 * Writes only when a key is set; callbacks without a key never touch the disk.
		 */
		private final void cache(String result) {
			if (key != null) {
				File file = getCacheFile();
				FileUtils.writeString(result, file);
			}
		}

		/**
		 * 失败处理
		 */
		protected abstract void processFailed(boolean isOffline);

		/**
		 * Called by TimeoutTask with 408. If a cache exists and this is not a refresh, the failure
		 * is not reported and the cached view stays.
		 */
		void onFailure(int responseCode) {
			if (cacheResult == null || refresh) {// 没有缓存或者是刷新请求，都要failed.
				processFailed(false);
			}
		}

		/**
		 * Order: a session-timeout marker leads to exit and nothing else. The CACHED sentinel
		 * skips processResult. A false return from processResult skips caching but does not count
		 * as failure. Null, empty text or an exception ends in processFailed(false).
		 */
		void onSuccess(String result, boolean cache) {
			try {
				if (result != null && result.length() > 0) {
					if (isSessionTimeout(result)) {
						// 跳转到登录界面
						exit();
						return;
					}
					if (!CACHED.equals(result)) {
						if (processResult(result) && cache) {
							cache(result);
						}
					} else {
						if (cache) {
							cache(result);
						}
					}
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("HttpUtil", "http result : " + result);
			}
			processFailed(false);

		}

		/**
		 * Same login redirect as relogin, but reaches the application through this callback's
		 * context, does nothing for other context types, and swallows any exception.
		 */
		void exit() {
			try {

				ApplicationUtil app = null;
				if (context instanceof Activity) {
					app = (ApplicationUtil) ((Activity) context).getApplication();
				} else if (context instanceof Application) {
					app = (ApplicationUtil) context;
				}
				if (app != null) {
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					intent.putExtra("type", "0");
					intent.putExtra("prompt", "登录超时,请重新登录");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
					context.startActivity(intent);
					app.exitactivity(LoginActivity.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 超时处理任务
	 */
	static final class TimeoutTask extends AsyncTask<RequestCallback, Object, RequestCallback> {

		/**
		 * Written by the worker thread and read in onPostExecute after the wait ends.
		 */
		boolean finished;

		static boolean markFinished(TimeoutTask task) {
			task.finished = true;
			return true;
		}

		@Override
		protected RequestCallback doInBackground(RequestCallback... params) {
			return waitForTimeout(params);
		}

		@Override
		protected void onPostExecute(RequestCallback callback) {
			// Reached either after notify from the worker or after the full wait; only an
			// unfinished request is reported as a failure, with 408.
			if (!finished) {
				callback.onFailure(HttpURLConnection.HTTP_CLIENT_TIMEOUT);
			}
		}

		/**
		 * Waits on the callback's monitor for up to getTimeout milliseconds; the worker's notify
		 * on the same object ends the wait early. A timeout of 0 would make Object.wait block
		 * until notified.
		 */
		private static RequestCallback waitForTimeout(RequestCallback... params) {
			RequestCallback callback = params[0];
			try {
				synchronized (callback) {
					callback.wait(callback.getTimeout());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return callback;
		}
	}
	
	/**
	 * Runs one request entirely on its own thread for loadSync, with a fresh client per request.
	 * It follows the same steps as RequestHelper.
	 */
	private static final class RequestThread extends Thread {

		private String requestUrl;
		private RequestCallback callback;

		public TimeoutTask timeoutTask;

		public final void run() {

			HttpClient client = createClient(callback.getTimeout());
			try {

				boolean get = callback.get;
				HttpUriRequest req = buildPost(requestUrl, callback);

				// Sets the version and miyaid headers the same way setHeaders does, filling the
				// static values on first use.
				if (appVersionHeader == null) {
					if (callback.context != null) {
						synchronized (HttpUtil.class) {
							HttpUtil.appVersionHeader = getAppVersion(callback.context) + "@android";
						}
					}
				}
				if (appVersionHeader != null) {
					req.setHeader("version", appVersionHeader);
				}

				if (userId == null) {
					ApplicationUtil app = null;
					if (callback.context instanceof Activity) {
						app = (ApplicationUtil) ((Activity) callback.context).getApplication();
					} else if (callback.context instanceof Application) {
						app = (ApplicationUtil) callback.context;
					}

					if (app != null && app.getConfig() != null) {
						synchronized (HttpUtil.class) {
							HttpUtil.userId = app.getConfig().getUsername();
						}
					}
				}
				if (userId != null) {
					req.setHeader("miyaid", userId);
				}
				// From here on, response handling matches RequestHelper.execute: status -1 or -2
				// opens the login screen, status 0 sets result, and any decode failure sets it to
				// "".
				HttpResponse resp = client.execute(req);
				callback.responseCode = resp.getStatusLine().getStatusCode();

				Log.i("http", "response:" + callback.responseCode + ", result: " + callback.result);

				HttpEntity entity = resp.getEntity();
				if (callback.responseCode == HttpURLConnection.HTTP_OK && entity != null) {
					byte[] data = readBytes(entity.getContent(), (int) entity.getContentLength());

					CryptoUtil.Response result = null;
					try {
						if (data == null) {
							callback.result = "";
						} else {
							result = CryptoUtil.parseResponse(data);

							int status = result.getStatus();
							new StringBuilder().append(status);

							switch (status) {
							case -2:
								// 跳转到登录界面
								relogin();
								break;
							case -1:
								// 跳转到登录界面
								relogin();
								break;
							case 1:
								// 服务器异常
								try {
									JSONObject object = new JSONObject((String) result.getData());
									String reason = object.getString("reason");
									new StringBuilder(" 服务器异常").append(reason);
								} catch (Exception e) {
								}

								break;
							case 0:
								SharedPreferences isFirstPreferences = ((ApplicationUtil) ApplicationUtil.getAppContext()).getSharedPreferences("isfirst", Context.MODE_PRIVATE);
								String ENCKEY = isFirstPreferences.getString("ENCKEY", "");
								if(null != result.getFlag() && result.getFlag().intValue()==1){
									byte[] encryptData = (byte[]) (result.getData());
									callback.result = new String(CryptoUtil.decrypt(encryptData, ENCKEY), CryptoUtil.ENCODING);
								}else{
									callback.result = (String) (result.getData());
								}
								break;
							}
						}
					} catch (Exception e) {
						callback.result = "";
					}
				}

				if (callback.debug) {
					Log.i("http", "response:" + callback.responseCode + ", result: " + callback.result);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				// Marks the request finished before notify, so the waiting TimeoutTask sees it
				// done. loadSync never sets timeoutTask, so that path has no notify.
				if (timeoutTask != null) {
					timeoutTask.finished = true;
					// 通知timeouttask
					synchronized (callback) {
						callback.notify();
					}
				}
				// Runs after success or failure, so the callback always gets either the new result
				// or its cached text on the main thread.
				new CacheTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, callback);

			}
		}

		/**
		 * Same envelope as RequestHelper.buildPost, but without the "session-debug-flags"
		 * parameter.
		 */
		private HttpPost buildPost(String requestUrl, RequestCallback callback2) throws UnsupportedEncodingException {

			int begin = requestUrl.indexOf("http://");
			String schema = requestUrl.substring(0, 4);
			int num = requestUrl.indexOf("/", 7);
			String host = requestUrl.substring(7, num);
			String url = requestUrl.substring(num);

			HttpPost httpPost = new HttpPost(ServerConfig.INVOKE_URL);
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			HashMap<String, Object> hashMap = new HashMap<String, Object>();

			callback2.initParams(hashMap);
			if (!hashMap.containsKey("miyaid")) {
				if (userId != null) {
					hashMap.put("miyaid", userId);
				}
			}

			HashMap<String, Object> map = buildParams();
			hashMap.putAll(map);

			ApplicationUtil app = null;
			if (callback2.context instanceof Activity) {
				app = (ApplicationUtil) ((Activity) callback2.context).getApplication();
			} else if (callback2.context instanceof Application) {
				app = (ApplicationUtil) callback2.context;
			}

			SharedPreferences preferences = app.getSharedPreferences("isfirst", Context.MODE_PRIVATE);
			String SESKEY = preferences.getString("SESKEY", "");
			String ENCKEY = preferences.getString("ENCKEY", "");

			httpPost.setHeader("seskey", SESKEY);
			try {
				Map<String, Object> hashMap1 = new HashMap<String, Object>();
				hashMap1.put("method", "post");
				hashMap1.put("schema", schema);
				hashMap1.put("host", host);
				hashMap1.put("url", url);

				JSONObject obj1 = new JSONObject(hashMap);
				hashMap1.put("param", obj1.toString());

				JSONObject obj = new JSONObject(hashMap1);
				String post_url = obj.toString();

				String encrypt = CryptoUtil.encrypt(post_url, ENCKEY);

				nvps.add(new BasicNameValuePair("param", encrypt));
			} catch (Exception e) {
				e.printStackTrace();
			}

			httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			return httpPost;

		}

		/**
		 * Same session fields and fallbacks as RequestHelper.buildParams.
		 */
		private HashMap<String, Object> buildParams() {

			HashMap<String, Object> map = new HashMap<String, Object>();

			String token = null;
			String currentUserId = null;

			ApplicationUtil app = null;
			if (callback.context instanceof Activity) {
				app = (ApplicationUtil) ((Activity) callback.context).getApplication();
			} else if (callback.context instanceof Application) {
				app = (ApplicationUtil) callback.context;
			}

			if (app != null && app.getConfig() != null) {
				synchronized (HttpUtil.class) {
					token = app.getConfig().getSessionToken();
					currentUserId = app.getConfig().getUsername();
				}
			}
			if (!TextUtils.isEmpty(currentUserId))
				map.put("currentUserId", currentUserId);
			else
				map.put("currentUserId", callback.context.
						getSharedPreferences("miya_config", Context.MODE_PRIVATE).getString("username", ""));

			if (!TextUtils.isEmpty(token)) {
				map.put("sessiontoken", token);
			} else {
				map.put("sessiontoken", callback.context.
						getSharedPreferences("miya_config", Context.MODE_PRIVATE).getString("sessionToken", ""));
			}

			map.put("applogintype", "1");
			
			if (!TextUtils.isEmpty(appVersion)) {
				map.put("appversion", appVersion);
			} else {
				map.put("appversion", AppUtil.getVersionName(callback.context));
			}

			if (developmentVersion != 0) {
				map.put("developmentversion", developmentVersion);
			} else {
				map.put("developmentversion", String.valueOf(AppUtil.getVersionCode(callback.context)));
			}
			return map;

		}
		private static String getAppVersion(Context context) {
			PackageManager pm = context.getPackageManager();
			String version = "";
			try {
				PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
				version = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			return version;
		}

		/**
		 * Same redirect as RequestHelper.relogin, run from this worker thread.
		 */
		private final void relogin(){
			ApplicationUtil app = (ApplicationUtil)ApplicationUtil.getAppContext();
			// 跳转到登录页面
			Intent intent = new Intent();
			intent.setClass(callback.context, LoginActivity.class);
			intent.putExtra("type","0");
			intent.putExtra("prompt","登录超时,请重新登录");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			callback.context.startActivity(intent);
			app.exitactivity(LoginActivity.class);
		}
	}

	/**
	 * With a cache file on disk, the cached text is delivered on the calling thread and no request
	 * is made; otherwise a refresh is loaded remotely.
	 */
	public static void load(String url, RequestCallback callback) {
		if (callback.isCached()) {
			callback.onSuccess(callback.cacheResult, false);
		} else {
			loadRemote(url, callback, true);
		}
	}

	public static void load(String url, RequestCallback callback, boolean show) {
		loadRemote(url, callback, show);
	}

	/**
	 * 异步远程加载
	 */
	@SuppressLint("NewApi")
	public static void loadRemote(String url, RequestCallback callback, boolean show) {

		// show both becomes the refresh flag and decides whether cached data may be shown before
		// the network.
		callback.url = url;
		callback.refresh = show;

		boolean cached = callback.isCached();

		boolean connected = NetworkUtil.isNetworkConnected(callback.context);
		// Cases: show false and offline gives CacheTask(true) and a return. show false, online and
		// cached shows the cache, then fetches only if isNeedGet. show true goes straight to the
		// network.
		if (!show && (!connected || callback.cacheResult != null)) {
			// 不刷新时，离线或者已有缓存，先回调缓存数据.
			CacheTask task = new CacheTask(!connected);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, callback);
			if(!connected || !callback.isNeedGet()){
				// 离线，或者缓存数据还有效，则不用运行下面代码
				return;
			}
		} 
		
		// Started before the request so the timeout clock covers the whole call; it waits on the
		// same callback the worker later notifies.
		TimeoutTask timeoutTask = new TimeoutTask();
		timeoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, callback);
		
		RequestHelper helper = new RequestHelper();
		helper.requestUrl = url;
		helper.callback = callback;
		helper.timeoutTask = timeoutTask;
		
		ThreadPool.getExecutor().execute(new HttpPostTask(helper));
	}

	/**
	 * Blocks the caller until the thread ends, with no TimeoutTask. An interrupt is ignored and
	 * the current result, possibly null, is returned. The CacheTask scheduled by the thread can
	 * still call processResult after this returns.
	 */
	public static String loadSync(String url, StringCallback callback){
		((RequestCallback) callback).url = url;
		RequestThread thread = new RequestThread();
		thread.requestUrl = url;
		thread.callback = callback;
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
		}
		return callback.result;
	}

	/**
	 * Gives 32 lowercase hex characters, with each byte padded to two digits, so 0x0a becomes
	 * "0a". The bytes come from the platform default charset. If MD5 is missing, the decimal
	 * hashCode is used instead.
	 */
	private static String md5(String str) {
		String result = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(str.getBytes());
			byte[] bytes = messageDigest.digest();
			StringBuilder hexValue = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				int val = bytes[i] & 0xff;
				if (val < 16) {
					hexValue.append('0');
				}
				hexValue.append(Integer.toHexString(val));
			}
			result = hexValue.toString();
		} catch (NoSuchAlgorithmException e) {
			result = String.valueOf(str.hashCode());
		}
		return result;
	}

	/**
	 * A plain substring search for the marker text. A null result throws inside the try, is
	 * printed and gives false.
	 */
	public static boolean isSessionTimeout(String result) {
		boolean ret = false;
		try {
			if (result.indexOf("app_session_time_out_statusCode") != -1) {
				ret = true;
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return ret;
	}
}
