/*
 * Loads page data off the UI thread when the activity is created. onCreate is final, so subclasses
 * hook in only through beforeInitData, initData and afterInitData and the noAnim flag. initData
 * runs on a pool thread, and afterInitData receives its result on the UI thread. A loading flag
 * blocks overlapping loads. A cancellable animated dialog covers the first load, and onLoadFailed
 * overlays a tap-to-reload view that runs loadData again.
 */
package com.zennelio.miya.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.mi.R;

/**
 * <p>
 * 本类提供异步初始化页面数据处理，在界面初始化进行异步请求，然后再初始化界面,显示初始化跳转界面和进度条，加强用户体验
 * </p>
 * 
 * 使用场景：本类适用于第一次进入该界面的数据加载初始化中，例如浏览数据，在跳转之前提前加载页面需要的数据
 * 
 * @param <T>
 *            异步初始化的数据的类型，该数据不需要必须类型
 * 
 */
public class AsyncActivity<T> extends CommonActivity {
	/** 是否正在加载数据 */
	private boolean loading;
	/** 是否不进行动画加载 */
	protected boolean noAnim;
	/** 是否进行加载数据动画 */
	boolean anim;
	
	protected void beforeInitData(Bundle savedInstanceState) {
	}

	protected T initData() {
		return null;
	}

	protected void afterInitData(T t) {
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		beforeInitData(savedInstanceState);
		// Derived after beforeInitData, so a subclass that sets noAnim there suppresses the dialog
		// for the first load.
		anim = !noAnim;
		loadData();
	}
	
	final Dialog initDialog() {
		//解析布局文件 
		View loadingView = LayoutInflater.from(this).inflate(R.layout.dialog_layout1, null);
		ImageView imgView = (ImageView) loadingView.findViewById(R.id.dialog_toast_img);
		// The cast requires the image's background in dialog_layout1 to be an AnimationDrawable.
		AnimationDrawable an = (AnimationDrawable) imgView.getBackground();
		final Dialog dialog = new Dialog(this, R.style.selectorDialog);
		//设定叠加的布局文件
		dialog.setContentView(loadingView);
		DialogListenerImpl listener = new DialogListenerImpl();
		listener.animation = an;
		//设置显示监听事件
		dialog.setOnShowListener(listener);
		//支持取消
		dialog.setCancelable(true);
		return dialog;
	}
	
	private class DialogListenerImpl implements DialogInterface.OnCancelListener, DialogInterface.OnShowListener {
		private AnimationDrawable animation;
		@Override
		public void onShow(DialogInterface dialog) {
			// Starts the frame animation when the dialog appears, unless it is already running.
			if (!animation.isRunning()) {
				animation.start();
			}
		}
		@Override
		public void onCancel(DialogInterface dialog) {
			if (animation.isRunning()) {
				animation.stop();
			}
		}
	}
	
	final synchronized void setLoading(boolean loading) {
		this.loading = loading;
	}
		
	protected final void loadData() {
		// A call made while a load is pending is ignored, so repeated reloads do not stack tasks.
		if (!loading) {
			setLoading(true);
			new AsyncTask<Void, Void, Object>() {
				private Dialog dialog ;
				@Override
				protected Object doInBackground(Void... params) {
					// Runs on a THREAD_POOL_EXECUTOR thread, so initData must not touch views.
					return initData();
				}

				@Override
				protected void onCancelled() {
					try {
						if(dialog != null){
							dialog.cancel();
						}
					} catch (Exception ignore) {
					}
					setLoading(false);
				}

				@Override
				protected void onPreExecute() {
					// The dialog shows only while anim is true, which is the first load and
					// reloads from onLoadFailed unless noAnim is set, because onPostExecute clears
					// it.
					if(anim){
						try {
							dialog = initDialog() ;
							dialog.show();
						} catch (Exception ignore) {
						}
					}
				}

				@Override
				protected void onPostExecute(Object o) {
					try{
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
						// Unchecked cast of whatever initData returned, which may be null. If
						// afterInitData throws, the next two lines are skipped and loading stays
						// true.
						afterInitData((T) o);
						anim = false;
						setLoading(false);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public static interface OnReloadListener {
		void onReload();
	}

	private static class ErrorViewHolder {
		private OnReloadListener listener;
		private View errorView;

		@OnClick(R.id.load_error_layout)
		public void onClick(View v) {
			// Hides the overlay before calling back, so a failing reload can show it again.
			errorView.setVisibility(View.GONE);
			listener.onReload();
		}
	}

	public static void onLoadFailed(Activity activity, OnReloadListener listener) {
		View errorView = activity.findViewById(R.id.error_layout);
		// With no view of id error_layout, refresh_click is inflated with a holder tag and added
		// full-size over the content; otherwise the found view is only made visible again, and the
		// new listener is not used.
		if (errorView == null) {
			errorView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.refresh_click, null);
			ErrorViewHolder holder = new ErrorViewHolder();
			holder.errorView = errorView;
			holder.listener = listener;
			ViewUtils.inject(holder, errorView);
			errorView.setTag(holder);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			activity.addContentView(errorView, params);
		} else {
			errorView.setVisibility(View.VISIBLE);
		}
	}

	public final void onLoadFailed() {
		onLoadFailed(this, new OnReloadListener() {
			@Override
			public void onReload() {
				// Restores anim so the reload shows the dialog again unless noAnim is set.
				anim = !noAnim;
				loadData();
			}
		});
	}
}
