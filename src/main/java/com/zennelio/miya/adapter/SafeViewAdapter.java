/*
 * Base adapter whose subclasses supply createView, createHolder and bindView. Exceptions thrown
 * while binding are caught. A row whose bind fails is hidden and reported to the server through
 * ErrorReportCallback, at most once per adapter class and position for the whole process. Views
 * are cached by position and convertView is ignored.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public abstract class SafeViewAdapter extends BaseAdapter {
	
	/**
	 * Keys are class name, "_" and position. The set is static, so it is shared by all instances
	 * and kept for the life of the process.
	 */
	private static final Set<String> reportedErrors = new HashSet<String>();
	private static final String packageName;

	static {
		String name = SafeViewAdapter.class.getPackage().getName();
		// Drops the last package segment, so com.zennelio.miya.adapter becomes com.zennelio.miya and
		// stack traces keep frames from all app packages.
		packageName = name.substring(0, name.lastIndexOf('.'));
	}
	
	/**
	 * Null until the first getView resolves app, then false. Being private and only ever set to
	 * false, it keeps every later bind inside the try block below.
	 */
	private Boolean initialized;
	/**
	 * Holds one view per position for the adapter's lifetime.
	 */
	private HashMap<Integer, View> viewCache = new HashMap<Integer, View>();

	protected abstract View createView(ViewGroup parent);

	protected abstract Object createHolder(View view);

	protected abstract void bindView(Object holder, int position);

	/**
	 * Resolved from the first view's context. It stays null if that context is neither an Activity
	 * nor an ApplicationUtil, in which case no errors are reported.
	 */
	ApplicationUtil app;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		Object holder;
		if (viewCache.get(position) == null) {
			view = createView(parent);
			holder = createHolder(view);
			view.setTag(holder);
			viewCache.put(position, view);
		} else {
			view = viewCache.get(position);
			holder = view.getTag();
		}
		if (initialized == null) {
			Context context = view.getContext();
			if (context instanceof Activity) {
				app = (ApplicationUtil) ((Activity) context).getApplication();
			} else if (context instanceof ApplicationUtil) {
				app = (ApplicationUtil) context;
			}
			initialized = false;
		}
		if (initialized) {
			bindView(holder, position);
		} else {
			try {
				bindView(holder, position);
				view.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ex.printStackTrace();
				view.setVisibility(View.GONE);
				// 错误处理
				if (app != null) {
					Class<?> cls = getClass();
					String key = cls.getName() + "_" + position;
					// add returns false for a key already present, which limits each class and
					// position to one report.
					if (reportedErrors.add(key)) {
						String url = ServerConfig.BASE_URL + "front/exp.jsp";
						HttpUtil.loadRemote(url, new ErrorReportCallback(
								this, app, ex), false);
					}
				}
			}
		}
		return view;
	}

	/**
	 * Keeps only frames whose class name starts with the parent package. Each frame goes on its
	 * own CRLF-terminated line as class.method(file:line). With no such frames the result is an
	 * empty string.
	 */
	public static String formatStackTrace(Throwable e) {
		StringBuilder sb = new StringBuilder();
		StackTraceElement[] elements = e.getStackTrace();
		for (StackTraceElement el : elements) {
			String cn = el.getClassName();
			if (cn.startsWith(packageName)) {
				sb.append(cn + "." + el.getMethodName()
						+ "(" + el.getFileName() 
						+ ":" + el.getLineNumber() + ")\r\n");
			}
		}
		return sb.toString();
	}
}
