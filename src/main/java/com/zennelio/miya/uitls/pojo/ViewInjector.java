/*
 * Adds reflection-based injection on top of ViewUtils. It fills array and red-point view fields
 * and shows red points at once. It also builds one BroadcastReceiver per holder, which refreshes
 * the red points on "remind" and calls @Broadcast methods by action. The receiver, and the context
 * it was registered with, are kept in two static maps keyed by holder so that uninject can
 * unregister it. Until then the holder stays referenced.
 */
package com.zennelio.miya.uitls.pojo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.zennelio.miya.bean.Remind;
import com.zennelio.miya.uitls.ApplicationUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 在ViewUtils注入@ViewInject控件和@OnClick方法之外，注入@ArrayViewInject、@RedPoint控件，并注册@Broadcast方法和
 * 红点的广播接收器，uninject时注销。只处理holder自身类中声明的成员。
 */
public final class ViewInjector {
	/** 每个holder只注册一个接收器 */
	private static final Map<Object, BroadcastReceiver> receivers = new HashMap<Object, BroadcastReceiver>();
	/**
	 * Stores the context each receiver was registered on, so the receiver is unregistered from the
	 * same one.
	 */
	private static final Map<Object, Context> contexts = new HashMap<Object, Context>();

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void injectView(Object holder, View root) {
		inject(holder, root);
	}

	public static void inject(final Object holder, View root) {
		// Runs first so that @ViewInject fields are already set when red points keep their
		// existing value.
		ViewUtils.inject(holder, root);
		Class<?> clazz = holder.getClass();
		boolean hasRedPoint = false;
		try {
			for (Field field : clazz.getDeclaredFields()) {
				ArrayViewInject arrayInject = field.getAnnotation(ArrayViewInject.class);
				RedPoint redPoint = field.getAnnotation(RedPoint.class);
				// A field that carries both annotations is handled only as a red point.
				if (redPoint != null) {
					hasRedPoint = true;
					View view = redPoint.resId() == 0 ? null : root.findViewById(redPoint.resId());
					// 找不到时保留原值，如先注入Activity再注入头部布局
					if (view != null) {
						field.setAccessible(true);
						field.set(holder, view);
					}
				} else if (arrayInject != null) {
					int[] ids = arrayInject.value();
					// The field must be an array. For example, ids {a, b, c} with only b found
					// give [null, view, null]; if none is found, the field is left untouched.
					Object views = Array.newInstance(field.getType().getComponentType(), ids.length);
					boolean found = false;
					for (int i = 0; i < ids.length; i++) {
						View view = root.findViewById(ids[i]);
						found |= view != null;
						Array.set(views, i, view);
					}
					if (found) {
						field.setAccessible(true);
						field.set(holder, views);
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}

		// Maps each action to a method. If two methods name the same action, the one seen last
		// wins, and the order of declared methods is not fixed.
		final Map<String, Method> handlers = new HashMap<String, Method>();
		for (Method method : clazz.getDeclaredMethods()) {
			Broadcast broadcast = method.getAnnotation(Broadcast.class);
			if (broadcast != null) {
				method.setAccessible(true);
				for (String action : broadcast.value()) {
					handlers.put(action, method);
				}
			}
		}

		// A holder that is itself a Context registers on itself; otherwise the root view's context
		// is used.
		Context context = holder instanceof Context ? (Context) holder : root.getContext();
		if (hasRedPoint) {
			showRedPoints(holder, context);
		}
		// A second inject for the same holder updates the views but keeps the first receiver, with
		// the actions from that first call.
		if ((handlers.isEmpty() && !hasRedPoint) || receivers.containsKey(holder)) {
			return;
		}
		final boolean refreshRedPoints = hasRedPoint;
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A method annotated with @Broadcast for "remind" also runs, after the refresh.
				if (refreshRedPoints && "remind".equals(intent.getAction())) {
					showRedPoints(holder, context);
				}
				Method method = handlers.get(intent.getAction());
				if (method != null) {
					Class<?>[] types = method.getParameterTypes();
					Object[] args = new Object[types.length];
					for (int i = 0; i < types.length; i++) {
						// Each Intent-typed parameter gets the intent; every other parameter gets
						// the context.
						args[i] = types[i] == Intent.class ? intent : context;
					}
					invoke(method, holder, args);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		for (String action : handlers.keySet()) {
			filter.addAction(action);
		}
		if (hasRedPoint) {
			filter.addAction("remind");
		}
		context.registerReceiver(receiver, filter);
		receivers.put(holder, receiver);
		contexts.put(holder, context);
	}

	public static void uninject(Activity activity) {
		// Removing both entries releases the holder; if nothing was registered, nothing is
		// unregistered.
		BroadcastReceiver receiver = receivers.remove(activity);
		Context context = contexts.remove(activity);
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}

	/**
	 * 按Remind中对应的条数显示或隐藏红点
	 */
	private static void showRedPoints(Object holder, Context context) {
		// The application context must be an ApplicationUtil, or this cast throws.
		Remind remind = ((ApplicationUtil) context.getApplicationContext()).getRemind();
		try {
			for (Field field : holder.getClass().getDeclaredFields()) {
				RedPoint redPoint = field.getAnnotation(RedPoint.class);
				if (redPoint == null) {
					continue;
				}
				field.setAccessible(true);
				View view = (View) field.get(holder);
				if (view == null) {
					continue;
				}
				// With no Remind, or no entry for this key, the point is hidden. A count of 3
				// shows it, and a TextView then reads "3".
				Integer count = remind == null ? null : remind.getValue(redPoint.value());
				if (count != null && count > 0) {
					view.setVisibility(View.VISIBLE);
					if (view instanceof TextView) {
						((TextView) view).setText(String.valueOf(count));
					}
				} else {
					view.setVisibility(View.GONE);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void invoke(Method method, Object holder, Object[] args) {
		try {
			method.invoke(holder, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			// A RuntimeException thrown by the handler is rethrown unchanged; other exceptions are
			// wrapped.
			throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
