/*
 * Shows a web page in a WebView for the URL and title passed in the intent extras "url" and TITLE.
 * A progress dialog is shown while loading and is cancelled by the WebViewClient when a page
 * finishes or when a link to a non-page resource is followed. A load error swaps the WebView for a
 * tappable error view that restarts the load. A Handler given to the dialog helper receives
 * messages that either take that same error path or pass an image path into the page's JavaScript.
 */
package com.zennelio.miya.activity.my;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.dialog.DialogHelper;

public class WebContentActivity extends CommonActivity implements
		android.view.View.OnClickListener {
	WebView view;
	public static final String TITLE = "title";
	Dialog dialog;
	private String url;
	protected String title;

	/*
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_layout);
		view = (WebView) this.findViewById(R.id.webView);
		// The settings and client must be in place before loadUrl below, and loading() creates the
		// dialog that the client callbacks cancel, so both run before the first load.
		initWebView();
		loading();
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra(TITLE);
		view.loadUrl(url);
		initView();
	}

	private void initView() {
		TextView tx = (TextView) findViewById(R.id.tv_top_nav_title);
		tx.setText(title);
		View back = findViewById(R.id.ibt_top_nav_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		ImageView nextBtn = (ImageView) findViewById(R.id.ibt_top_nav_right);
		nextBtn.setImageResource(R.drawable.next_row);
		nextBtn.setVisibility(View.GONE);
	}

	@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
	@SuppressWarnings("deprecation")
	private void initWebView() {
		view.requestFocus();
		view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	
		WebSettings set = view.getSettings();
		set.setJavaScriptEnabled(true);// 开启javaScript脚本
		set.setSavePassword(false);
		set.setSaveFormData(false);
		set.setJavaScriptCanOpenWindowsAutomatically(false);
		set.setDomStorageEnabled(true);// 开启本地DOM存储
		view.setSoundEffectsEnabled(true);
		view.setWebViewClient(new MyWebViewClient());
	}

	
	/** 加载时显示的界面 */
	private void loading() {
		// Resets the screen to the loading state: the error view is hidden and wired to
		// refreshWeb, the WebView is shown again after loadBlank hid it, and a fresh dialog is
		// stored in the field the client callbacks read.
		View err = findViewById(R.id.net_error);
		err.setVisibility(View.GONE);
		err.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshWeb();

			}
		});
		view.setVisibility(View.VISIBLE);
		dialog = DialogHelper.showDialog(WebContentActivity.this, handler);
		// A failure to show the dialog is swallowed so the page load still goes ahead.
		try {
			dialog.show();
		} catch (Exception e) {
		}
	}

	/** 重新加载 */
	public void refreshWeb() {
		loading();
		view.loadUrl(url);
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Page links scroll the view back to the top; links to stylesheets, scripts or images
			// instead cancel a showing dialog.
			if (isHtml(url)) {
				view.scrollTo(0, 0);
			} else if (dialog.isShowing()) {
				dialog.cancel();
			}
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);

		}

		private boolean isHtml(String url) {
			// The query string is dropped and the rest lowercased before the extension test, so
			// "img/a.PNG?v=2" becomes "img/a.png" and is not treated as a page.
			int idx = url.indexOf('?');// 链接带有参数？
			String _url = idx != -1 ? url.substring(0, idx) : url;
			_url = _url.toLowerCase();
			return !_url.endsWith(".css") && !_url.endsWith(".js")
					&& !_url.endsWith(".jpg") && !_url.endsWith(".png")
					&& !_url.endsWith(".gif");
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			onNetError();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (dialog.isShowing()) {
				dialog.cancel();
			}
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			// 证书错误时不继续加载
			handler.cancel();
		}
	}

	/** 网络错误 */
	final void onNetError() {
		// Stops and blanks the WebView first, then shows the error view, whose click listener from
		// loading() calls refreshWeb to retry the same url; the toast duration 0 is
		// Toast.LENGTH_SHORT.
		loadBlank();
		if (view != null)
			findViewById(R.id.net_error).setVisibility(View.VISIBLE);
		Toast.makeText(getApplicationContext(), R.string.error_net_toast, 0)
				.show();
	}

	private void loadBlank() {
		if (view != null) {
			try {
				// no more file loading
				view.stopLoading();
				view.setVisibility(View.GONE);
				view.loadUrl("about:blank");
			} catch (Exception e) {

			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// 343248566: 网络错误
			if(msg.what == 343248566){
				onNetError();
			}
			switch (msg.what) {
			case 343248566:
				onNetError();
				break;
			// 1343891319: 图片路径在 obj[1]，交给页面的 setPhoto
			case 1343891319:
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
					// msg.obj must be an Object[] of at least two elements; a wrong type, a short
					// array or a non-String element throws and is only logged by the catch below.
					Object[] obj = (Object[]) msg.obj;
					String path = (String) obj[1];
					
					Log.i("上传图片---》", "---"+path);
					if (path != null) {
						// The path is placed in single quotes inside the script URL, so the page's
						// setPhoto receives it as a string argument.
						view.loadUrl("javascript:setPhoto('" + path + "')");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}

		}

	};

	@Override
	public void onClick(View v) {
		// Only the top-left back button is handled here; the error view has its own listener.
		switch (v.getId()) {
		case R.id.ibt_top_nav_left:
			back(null);
			break;
		default:
			break;
		}
	}

}
