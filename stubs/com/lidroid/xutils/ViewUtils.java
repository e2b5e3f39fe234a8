// A working replacement of xUtils 2 (ViewUtils), written for this app: fills @ViewInject fields and binds @OnClick, @OnItemClick, @OnItemLongClick and @OnTouch methods of a holder from a view tree.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;
import com.lidroid.xutils.view.annotation.event.OnTouch;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(View view) {
		inject(view, view);
	}

	// Only the holder's own fields and methods; ids not found under root are skipped.
	public static void inject(final Object holder, View root) {
		Class<?> type = holder.getClass();
		for (Field field : type.getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null) {
				continue;
			}
			View view = root.findViewById(inject.value());
			if (view != null) {
				try {
					field.setAccessible(true);
					field.set(holder, view);
				} catch (Exception e) {
					Log.e("ViewUtils", field.getName(), e);
				}
			}
		}
		// Only these four event annotations are bound. Others that xUtils handles, such as
		// @OnLongClick, have no effect here.
		for (final Method method : type.getDeclaredMethods()) {
			method.setAccessible(true);
			OnClick click = method.getAnnotation(OnClick.class);
			if (click != null) {
				for (int id : click.value()) {
					View view = root.findViewById(id);
					if (view != null) {
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								call(method, holder, v);
							}
						});
					}
				}
			}
			OnItemClick itemClick = method.getAnnotation(OnItemClick.class);
			if (itemClick != null) {
				for (int id : itemClick.value()) {
					View view = root.findViewById(id);
					if (view != null) {
						((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) {
								call(method, holder, parent, v, position, rowId);
							}
						});
					}
				}
			}
			OnItemLongClick itemLongClick = method.getAnnotation(OnItemLongClick.class);
			if (itemLongClick != null) {
				for (int id : itemLongClick.value()) {
					View view = root.findViewById(id);
					if (view != null) {
						((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long rowId) {
								return (Boolean) call(method, holder, parent, v, position, rowId);
							}
						});
					}
				}
			}
			OnTouch touch = method.getAnnotation(OnTouch.class);
			if (touch != null) {
				for (int id : touch.value()) {
					View view = root.findViewById(id);
					if (view != null) {
						view.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								return (Boolean) call(method, holder, v, event);
							}
						});
					}
				}
			}
		}
	}

	// What the handler throws is thrown on.
	private static Object call(Method method, Object holder, Object... args) {
		try {
			return method.invoke(holder, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
