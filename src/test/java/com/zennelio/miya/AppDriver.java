/*
 * Runs the whole app inside a Robolectric test against a BackendServer on loopback, and gives
 * tests the moves a user and the system make. The constructor starts the server, wipes
 * process-wide statics and sets up the shadows. open, launch, follow and next build each activity
 * through an ActivityController, recording the activity in opened and its controller in
 * controllers, so destroy, showAgain and stop can drive its lifecycle later. settle, await and the
 * other waits pump the main looper in small slices while sleeping, so the app's background threads
 * also get real time. A test builds one driver, uses it, then calls stop even after a failure, so
 * the next test's app starts clean.
 */
package com.zennelio.miya;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.zennelio.miya.activity.StartActivity2;
import com.zennelio.miya.activity.group.OpenQun;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.SecuBean;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.sqlite.DBHelper;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.stub.server.BackendServer;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.KeyExchanger;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as its host does: the back-end stand-in on loopback, the launcher activity, each
 * activity the app starts in turn, the main looper and the background threads given time to run.
 */
public class AppDriver {

	/**
	 * started in the constructor from the miya.server system property and stopped in stop; post,
	 * register and ChatPeer reach it through its base URL and chat port.
	 */
	public final BackendServer server;
	/** every activity that opened, in order */
	public final List<Activity> opened = new ArrayList<Activity>();
	/**
	 * the controller of each activity that open built, keyed by the activity; destroy, showAgain
	 * and stop look it up here, so for an activity made some other way get returns null and those
	 * calls throw NullPointerException.
	 */
	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<Activity, ActivityController<? extends Activity>>();

	public AppDriver() throws Exception {
		// the stand-in is up before the app starts (with @LazyApplication, its Application is made below)
		server = BackendServer.start(System.getProperty("miya.server"));
		// cleared on entry as well as in stop, because a thread of the previous test can set these
		// statics after that test's stop.
		forgetStatics();
		// the app's own services run when it binds them (else Robolectric only records the bind)
		System.setProperty("robolectric.bindRealServices", "true");
		// the system's connectivity broadcast is sticky: a receiver gets the current state when it registers
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// media the app plays lasts a second (Robolectric plays none until told a length)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * each step comes after whatever could still use it: activities newest first and the app's
	 * service before the server they talk to, then the databases and statics last.
	 */
	public void stop() {
		// the system destroys the activities as the app goes: their service bindings go with them (a bound chat
		// service would outlive the test, and its socket would reconnect to the next test's stand-in)
		for (int i = opened.size() - 1; i >= 0; i--)
			controllers.get(opened.get(i)).close();
		// the chat service's socket and timers would outlive the test
		((ApplicationUtil) RuntimeEnvironment.getApplication()).stopSystemService();
		// runs now, while the server still answers, the work that the closes and the service stop
		// posted to the main looper, instead of leaving it for the next test.
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
		// the app's database handles and its cache of sent messages are static: the next test's app must not find this one's
		((ApplicationUtil) RuntimeEnvironment.getApplication()).closeDbManagers();
		forgetStatics();
	}

	/**
	 * What the app keeps in statics for the process, which the next test's app must not find (a background thread of
	 * this one may still set some after its stop): the sent-message cache, the activity list, the user id of the
	 * requests, the database helper singleton (bound to this app's files) and the open databases of xUtils.
	 */
	@SuppressWarnings("unchecked")
	private static void forgetStatics() {
		ApplicationUtil.getSendMsgCache().clear();
		ApplicationUtil.activities.clear();
		HttpUtil.userId = null;
		try {
			// mInstance is nulled by reflection so the singleton no longer points at this app's
			// helper.
			Field helper = DBHelper.class.getDeclaredField("mInstance");
			helper.setAccessible(true);
			helper.set(null, null);
			// daoMap holds xUtils's open DbUtils under string keys; each one's database is closed
			// before the map is emptied, so no later DbUtils lookup returns one bound to this
			// test's files.
			Field open = DbUtils.class.getDeclaredField("daoMap");
			open.setAccessible(true);
			// closing and clearing happen while holding DbUtils.class's monitor, so code that
			// locks the same monitor sees the map either as it was or empty.
			synchronized (DbUtils.class) {
				for (DbUtils db : ((Map<String, DbUtils>) open.get(null)).values())
					db.getDatabase().close();
				((Map<String, DbUtils>) open.get(null)).clear();
			}
		} catch (ReflectiveOperationException e) {
			// a renamed or missing field stops the test here rather than leaving the statics set.
			throw new IllegalStateException(e);
		}
	}

	/** registers a user at the stand-in through its endpoints (SMS code, its confirmation, the profile); the new Miya id */
	public String register(String phone, String password, String nickname, String expected) throws Exception {
		// the three posts must go in this order: findcode confirms with the code that the server
		// recorded for the phone on regcode, read back through lastCode.
		post("front/user/regcode.htm", "phone", phone);
		post("front/user/findcode.htm", "phone", phone, "code", server.lastCode(phone));
		String reply = post("front/user/save1.htm", "phone", phone, "password", password, "nickname", nickname,
				"expected", expected);
		// save1's reply nests the new user under "user", and its miyaid is returned from there.
		return new JSONObject(reply).getJSONObject("user").getString("miyaid");
	}

	/** a user who logged in on this device before (a login reply): what the app keeps of it (credentials, user row, guide seen) */
	public Users remember(String loginReply) {
		ApplicationUtil app = (ApplicationUtil) RuntimeEnvironment.getApplication();
		// the login reply is read as a Users object at its top level, so a reply from post can be
		// handed in as it is.
		Users user = JsonMapper.fromJsonString(loginReply, Users.class);
		// USERNAME and PASSWORD hold the saved credentials, and FIRST holds the current version
		// name, which is how the guide counts as seen; commit writes them before launch reads
		// them.
		app.getSharedPreferences("isfirst", Context.MODE_PRIVATE).edit().putString("USERNAME", user.getMiyaid())
				.putString("PASSWORD", user.getPassword()).putString("FIRST", app.getVersionName()).commit();
		// the row goes into the database named by getUserDbName, the same one the tests' other
		// managers use.
		app.getDbManager(UserDBManager.class, app.getUserDbName()).insertUser(user);
		return user;
	}

	/** the session keys the start flow fetches (WlcomeActivity), for a screen opened without it */
	public void exchangeKeys() throws Exception {
		// the exchange's JSON reply is parsed as SecuBean, and its result's seskey and enckey are
		// stored in the isfirst preferences as SESKEY and ENCKEY.
		SecuBean keys = new Gson().fromJson(new KeyExchanger().exchange(ServerConfig.APPLY_URL), SecuBean.class);
		RuntimeEnvironment.getApplication().getSharedPreferences("isfirst", Context.MODE_PRIVATE).edit()
				.putString("SESKEY", keys.result.seskey).putString("ENCKEY", keys.result.enckey).commit();
	}

	/** a plain form post to the stand-in's BASE host (names and values in turn); the reply */
	public String post(String path, String... params) throws Exception {
		// params alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException
		// on the last name; values are URL-encoded in UTF-8 and names are not: ("a", "1", "b", "x
		// y") gives a=1&b=x+y.
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < params.length; i += 2)
			form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = http.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		// a status of 400 or more reads the error stream, so the server's error body comes back as
		// the reply instead of getInputStream throwing.
		InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// reads in 4096-byte chunks until end of stream and decodes only at the end, so a UTF-8
		// character split across two chunks stays whole.
		for (int n; (n = in.read(buffer)) != -1;)
			reply.write(buffer, 0, n);
		in.close();
		return reply.toString("UTF-8");
	}

	/** starts the launcher and follows the activities it opens until the screens settle */
	public Activity launch() {
		open(new Intent(RuntimeEnvironment.getApplication(), StartActivity2.class));
		return follow();
	}

	/** launches as a new user and taps the guide's last page: the register-or-login screen */
	public Activity launchPastGuide() {
		// launch returns the activity showing once the app settled, and that activity must hold
		// contentPager.
		ViewPager pager = (ViewPager) launch().findViewById(R.id.contentPager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		// the page change gets looper time before its views are clicked.
		settle(500);
		// every child of the pager that is not an ImageView is clicked; ImageView children are
		// left alone.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (!(pager.getChildAt(i) instanceof ImageView))
				pager.getChildAt(i).performClick();
		return follow();
	}

	/** opens one activity from its intent (a manifest's activity-alias: its target activity, as the package manager resolves it) */
	public Activity open(Intent intent) {
		try {
			// the package manager resolves the intent first, so that for an alias its
			// targetActivity is the one built.
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			// an intent for an alias with targetActivity X builds X; a plain activity has
			// targetActivity null, and so does an intent that resolves to nothing, so its
			// component's class is built and the intent must name one.
			String name = info != null && info.activityInfo.targetActivity != null ? info.activityInfo.targetActivity : intent.getComponent().getClassName();
			// asSubclass throws ClassCastException for a class that is not an Activity; a name
			// missing from the classpath ends as IllegalStateException below.
			Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
			// shown, it takes the window focus, as on a device
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true);
			Activity activity = controller.get();
			opened.add(activity);
			controllers.put(activity, controller);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** takes an opened activity through pause, stop and destroy, as the system does when it goes */
	public void destroy(Activity activity) {
		// the activity stays in opened and controllers afterwards, so last still finds it and stop
		// closes its controller as well.
		controllers.get(activity).pause().stop().destroy();
	}

	/** shows an opened activity again, as when the one above it goes: it pauses and resumes */
	public void showAgain(Activity activity) {
		controllers.get(activity).pause().resume();
	}

	/** opens the activity of the current tab (Robolectric's TabHost keeps the tabs' intents but starts none) */
	public Activity openTab(TabActivity host) {
		// the tab's content intent is opened as a separate activity, not inside the host's window.
		return open(shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
	}

	/** runs the app until it is quiet, opening each activity it starts; the last one opened */
	public Activity follow() {
		// the loop ends after ten rounds in a row with no new start, each round giving 500 ms of
		// looper time; a start resets the count, so after an activity starts in round 3 at least
		// ten more rounds run before the return.
		for (int quiet = 0; quiet < 10;) {
			settle(500);
			// getNextStartedActivity takes the intent off the recorded list, so each start is
			// opened once.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// an intent with no component is taken and dropped, and its round counts as quiet.
			if (next == null || next.getComponent() == null) {
				quiet++;
				continue;
			}
			quiet = 0;
			open(next);
		}
		return current();
	}

	/** follows the app until an activity of the class opened (at most ten seconds more); the last one, or null */
	public <T extends Activity> T followTo(Class<T> cls) {
		// the deadline is checked only between follows, and each follow runs at least ten rounds,
		// so the call can outlast ten seconds; an activity of the class opened before the call
		// ends the loop after one follow.
		long end = System.nanoTime() + 10000000000L;
		do
			follow();
		while (last(cls) == null && System.nanoTime() < end);
		// last searches every opened activity, so the result may be one that opened before this
		// call.
		return last(cls);
	}

	/** lets the app run until it starts an activity (at most ten seconds) and opens that one; it, or null when none started */
	public Activity next() {
		// a one-element array lets the lambda hand out the intent it took, as captured locals must
		// be effectively final.
		Intent[] next = new Intent[1];
		// the first recorded start ends the wait, with or without a component, and the poll has
		// already taken it off the list.
		await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		if (next[0] == null)
			return null;
		Activity activity = open(next[0]);
		// 300 ms of looper time let the new activity's posted work run before it is returned.
		settle(300);
		return activity;
	}

	/** a group's chat as its page (as the group lists open it) opens it with 进入聊天 for a member; its input has the focus, as on a device */
	public Activity groupChat(String groupid) {
		Activity page = open(new Intent(RuntimeEnvironment.getApplication(), OpenQun.class).putExtra("flag", "qunzu")
				.putExtra("Groupsid", groupid));
		// tapText stays false until a shown view with that text exists, so the tap is retried
		// while the page loads; after ten seconds without a tap, next still waits for a start.
		await(() -> tapText(page.getWindow().getDecorView(), "进入聊天"));
		Activity chat = next();
		// only the shadow's current focus is set; no key or touch event reaches editText1.
		shadowOf(chat).setCurrentFocus(chat.findViewById(R.id.editText1));
		return chat;
	}

	/** the last opened activity of the class, or null when none opened */
	public <T extends Activity> T last(Class<T> cls) {
		for (int i = opened.size() - 1; i >= 0; i--)
			if (cls.isInstance(opened.get(i)))
				return cls.cast(opened.get(i));
		return null;
	}

	/** the last opened activity that is not finishing */
	public Activity current() {
		for (int i = opened.size() - 1; i >= 0; i--)
			if (!opened.get(i).isFinishing())
				return opened.get(i);
		// when every opened activity is finishing, the newest is returned; with none opened,
		// get(-1) throws IndexOutOfBoundsException.
		return opened.get(opened.size() - 1);
	}

	/** the day that many days from now (a due date or a birthday), as the forms write it */
	public static String dayFromNow(int days) {
		// the L literal makes the product a long, so large day counts don't overflow int: days = 1
		// adds 86,400,000 ms and days = -1 goes back a day; the date is formatted in the default
		// time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
	}

	/** lets the main looper run for the given time, with the background threads running beside it */
	public static void settle(long millis) {
		// each slice sleeps 20 ms of real time and moves the looper's clock 50 ms, so settle(500)
		// is ten slices and about 200 ms of wall time; a time that is not a multiple of 50 rounds
		// up: settle(120) runs slices at 0, 50 and 100, which is 150 ms of looper time.
		for (long t = 0; t < millis; t += 50) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// the interrupt flag is kept, so later sleeps in the loop throw at once and the
				// looper still advances while background threads get no real time.
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** a call through the app's gateway (HttpUtil.loadRemote, with the keys the app holds) to url, params as names and values in turn; the reply, or null when the call failed */
	public static String load(String url, String... params) {
		// params alternate name and value as in post, here into the map that initParams copies
		// into the request.
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < params.length; i += 2)
			map.put(params[i], params[i + 1]);
		// one-element arrays let the callbacks write back from wherever HttpUtil runs them; await
		// pumps the main looper, so callbacks posted to it run too.
		String[] reply = new String[1];
		boolean[] done = new boolean[1];
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(RuntimeEnvironment.getApplication(), false) {
			@Override
			protected void initParams(Map<String, Object> p) {
				p.putAll(map);
			}

			@Override
			protected boolean processResult(String result) {
				reply[0] = result;
				done[0] = true;
				return false;
			}

			@Override
			protected void processFailed(boolean offline) {
				// a failure ends the wait with reply[0] still null, the same result as no answer
				// within ten seconds.
				done[0] = true;
			}
		}, true);
		await(() -> done[0]);
		return reply[0];
	}

	/** lets the app run until a dialog that shows the text is showing and laid out (at most ten seconds); the last such dialog, or an error */
	public static Dialog dialogWith(String text) {
		Dialog[] found = new Dialog[1];
		await(() -> {
			List<Dialog> dialogs = ShadowDialog.getShownDialogs();
			// dialogs are scanned newest first and the first match wins; a dialog counts only
			// while it is showing, once layout has given its decor a width, and when one of its
			// visible texts equals text after trimming.
			for (int i = dialogs.size() - 1; i >= 0 && found[0] == null; i--)
				if (dialogs.get(i).isShowing() && dialogs.get(i).getWindow().getDecorView().getWidth() > 0
						&& texts(dialogs.get(i).getWindow().getDecorView()).contains(text))
					found[0] = dialogs.get(i);
			return found[0] != null;
		});
		// the wait ran its ten seconds without a match.
		if (found[0] == null)
			throw new AssertionError("no dialog shows " + text);
		return found[0];
	}

	/** the phone's mobile network goes down or comes back, and the system says so */
	public static void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// the mobile info is rebuilt as connected or disconnected, and the active network becomes
		// that info when up and none when down, which is what a receiver querying
		// ConnectivityManager after the broadcast finds.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(up ? mobile : null);
		// a plain broadcast here, unlike the constructor's sticky one, so only receivers already
		// registered hear it.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// 2000 ms of looper time, forty slices, for the app to react.
		settle(2000);
	}

	/** the texts the user sees on the activity */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	/** lets the app run until the condition holds (a reply came, a code was sent), at most ten seconds */
	public static void await(BooleanSupplier condition) {
		// the condition is checked before each 100 ms settle, so one already true returns without
		// pumping; the limit is ten seconds of wall time, and running out returns silently,
		// leaving the caller to check.
		long end = System.nanoTime() + 10000000000L;
		while (!condition.getAsBoolean() && System.nanoTime() < end)
			settle(100);
	}

	/** does what the user does, then lets the app run until it shows a toast; the toast's text, or null when none came */
	public static String toastAfter(Runnable action) {
		// the count taken before the action means only a toast that came after it counts; if
		// several came, the latest one's text is returned.
		int shown = ShadowToast.shownToastCount();
		action.run();
		await(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.shownToastCount() > shown ? ShadowToast.getTextOfLatestToast() : null;
	}

	/** the texts the user sees in the view (a dialog's window, a row of a list) */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	/** types the text into the field as a user does: a field that takes typing and shows, with a size */
	public static void type(View field, String text) {
		// setText puts the text in directly, with no key events; the checks turn an invisible or
		// zero-size field into a failed test.
		if (!(field instanceof EditText && field.isShown() && field.getWidth() > 0 && field.getHeight() > 0))
			throw new AssertionError("a user can't type into " + field);
		((EditText) field).setText(text);
	}

	/** types a password into the field, which hides what is typed */
	public static void typeSecret(View field, String text) {
		// the field must hide its text with a PasswordTransformationMethod, and then type's own
		// checks still apply.
		if (!(field instanceof EditText && ((EditText) field).getTransformationMethod() instanceof PasswordTransformationMethod))
			throw new AssertionError("the field shows the password typed into it: " + field);
		type(field, text);
	}

	/** the text view that shows the text and that a user sees: shown, with a size, inside its window */
	public static TextView seen(View root, String text) {
		TextView view = withText(root, text);
		// withText also accepts an empty field that shows text as its hint; getGlobalVisibleRect
		// is false when the view is wholly clipped or outside its window.
		if (view == null || !view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || !view.getGlobalVisibleRect(new Rect()))
			throw new AssertionError("a user doesn't see " + text);
		return view;
	}

	/** taps the shown text (a menu entry, a button) in the view tree, or the clickable view around it; whether one did */
	public static boolean tapText(View root, String text) {
		// a hidden view drops its whole subtree from the search.
		if (!root.isShown())
			return false;
		// the text must equal the view's text after trimming; the search goes depth first in child
		// order, and the first match decides.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
			// from the matched view upward, itself included, the first clickable view is clicked
			// and its performClick result is returned.
			for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
				if (v.isClickable())
					return v.performClick();
			// a match with no clickable view above it returns false for this branch only, and the
			// caller's loop goes on to later siblings.
			return false;
		}
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				if (tapText(((ViewGroup) root).getChildAt(i), text))
					return true;
		return false;
	}

	/** a finger's tap at the point (in the coordinates of the window that holds the view): down and up, handed to the window as the screen does */
	public static void touch(View inWindow, float x, float y) {
		// the root view gets the events in window coordinates, as the window would, and both
		// events share one down time.
		View window = inWindow.getRootView();
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
			window.dispatchTouchEvent(event);
			event.recycle();
		}
		// a list hands on a row's click once the row's pressed state has shown
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
	}

	/** taps the word that a user sees by a touch at its middle */
	public static void touchWord(View root, String word) {
		TextView view = seen(root, word);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// the point is the view's centre in window coordinates: a view at (100, 40) sized 80 by 30
		// is touched at (140, 55).
		touch(view, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
	}

	/** the shown row of the list that shows the text */
	public static View row(ViewGroup list, String text) {
		// only rows that exist as children, the laid-out ones, are searched, and a row's texts
		// must contain text exactly.
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		throw new AssertionError("no row shows " + text);
	}

	/** taps the shown row of the list (or grid) that shows the text; whether one did */
	public static boolean tapRow(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> texts = new ArrayList<String>();
			collect(list.getChildAt(i), texts);
			// the adapter position is the first visible position plus the child index: with
			// position 3 first on screen, child 2 is position 5; header views count as positions.
			int position = list.getFirstVisiblePosition() + i;
			// performItemClick returns whether an item click listener was called.
			if (texts.contains(text))
				return list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
		}
		return false;
	}

	/** long-presses the shown row of the list that shows the text, as the list hands a long press on; whether one took it */
	public static boolean longPressRow(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> texts = new ArrayList<String>();
			collect(list.getChildAt(i), texts);
			int position = list.getFirstVisiblePosition() + i;
			// the long-click listener is called directly, with no touch events; with no listener
			// set no row qualifies and the result is false.
			if (texts.contains(text) && list.getOnItemLongClickListener() != null)
				return list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), position,
						list.getItemIdAtPosition(position));
		}
		return false;
	}

	/** taps the entry that shows the text in a menu list (a popup's or a dialog's), laid out or not: the text when it takes taps, else the row; whether one did */
	public static boolean tapEntry(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			// each row is built fresh from the adapter with no convert view, so entries that are
			// not laid out or are off screen are found too.
			View row = list.getAdapter().getView(i, null, (ViewGroup) list);
			TextView entry = withText(row, text);
			// a clickable text view takes the tap itself; otherwise the list's item click gets the
			// freshly built row and its position.
			if (entry != null)
				return entry.isClickable() ? entry.performClick() : list.performItemClick(row, i, list.getItemIdAtPosition(i));
		}
		return false;
	}

	/** the text view that shows the text, or shows it as its hint while empty */
	private static TextView withText(View view, String text) {
		// the text matches after trimming; an empty field matches on its hint, and a field with no
		// hint gives String.valueOf(null), the string "null".
		if (view instanceof TextView && (text.equals(((TextView) view).getText().toString().trim())
				|| ((TextView) view).length() == 0 && text.equals(String.valueOf(((TextView) view).getHint()))))
			return (TextView) view;
		// children are searched depth first and the first match is returned; visibility is not
		// checked here, and seen checks it afterwards.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * collects the trimmed, non-empty texts of shown views, a parent before its children in child
	 * order, which is the order tests compare rows in; a hidden view drops its whole subtree.
	 */
	private static void collect(View view, List<String> texts) {
		if (!view.isShown())
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0)
				texts.add(text.toString().trim());
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
