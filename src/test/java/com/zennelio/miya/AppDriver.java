package com.zennelio.miya;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennelio.miya.activity.StartActivity2;
import com.zennelio.miya.stub.server.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app as its host does: the back-end stand-in on loopback, the launcher activity, each
 * activity the app starts in turn, the main looper and the background threads given time to run.
 */
public class AppDriver {

	public final BackendServer server;
	/** every activity that opened, in order */
	public final List<Activity> opened = new ArrayList<Activity>();

	public AppDriver() throws Exception {
		server = BackendServer.start(System.getProperty("miya.server"));
	}

	public void stop() {
		for (Activity a : opened)
			if (!a.isFinishing())
				a.finish();
		server.stop();
	}

	/** starts the launcher and follows the activities it opens until the screens settle */
	public Activity launch() {
		open(new Intent(RuntimeEnvironment.getApplication(), StartActivity2.class));
		return follow();
	}

	/** opens one activity from its intent */
	public Activity open(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			opened.add(activity);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** runs the app until it is quiet, opening each activity it starts; the last one opened */
	public Activity follow() {
		for (int quiet = 0; quiet < 10;) {
			settle(500);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null || next.getComponent() == null) {
				quiet++;
				continue;
			}
			quiet = 0;
			open(next);
		}
		return current();
	}

	/** the last opened activity that is not finishing */
	public Activity current() {
		for (int i = opened.size() - 1; i >= 0; i--)
			if (!opened.get(i).isFinishing())
				return opened.get(i);
		return opened.get(opened.size() - 1);
	}

	/** lets the main looper run for the given time, with the background threads running beside it */
	public static void settle(long millis) {
		for (long t = 0; t < millis; t += 50) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** the texts the user sees on the activity */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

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
