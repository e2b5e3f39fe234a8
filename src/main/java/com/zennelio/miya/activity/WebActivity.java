/*
 * Hosts one web page in a WebView, links the page to native code through a JsInterface bridge, and
 * lets the page upload an album photo and share itself. onCreate reads the extras and builds the
 * loading dialog, then sets up the views and the WebView, which shows the dialog and loads the
 * url. Links to the app's own hosts stay in the view, and all others go to an outside viewer. A
 * photo picked from the album comes back through onActivityResult and is uploaded, and the handler
 * then passes its address to the page.
 */
package com.zennelio.miya.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.favorite.WechatFavorite;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.onekeyshare.ShareContent;
import com.zennelio.miya.onekeyshare.ShareReporter;
import com.zennelio.miya.uitls.PhotoPickerPopup;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.FileTransfer;
import com.zennelio.miya.web.JsInterface;

import java.util.HashMap;

/**
 * Shows the page named by the "url" extra under the "title" extra. The page reaches the app through
 * the JsInterface bridge ("app"); the share button shares "share_title", "image" and the url, and a
 * completed share is reported with "objid"/"objtype".
 */
public class WebActivity extends CommonActivity implements View.OnClickListener {
	WebView web;
	String url;
	String title;
	String shareTitle;
	String image;
	String objid;
	int objtype;
	Dialog dialog;
	JsInterface js;
	/**
	 * 上传图片参数
	 */
	private static final FileTransfer.UploadOptions upParam = new FileTransfer.UploadOptions();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web);
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		shareTitle = getIntent().getStringExtra("share_title");
		image = getIntent().getStringExtra("image");
		objid = getIntent().getStringExtra("objid");
		objtype = getIntent().getIntExtra("objtype", 0);
		upParam.miyaId = getMyApplication().getConfig().getUsername();
		// Built before initWebView, which shows it and relies on the page finishing to cancel it.
		dialog = DialogHelper.showCancelableDialog(getApplicationContext(), this, true);
		initView();
		initWebView();
	}

	private void initView() {
		findViewById(R.id.image_back).setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.back_textview_id);
		titleView.setText(title);
		View share = findViewById(R.id.share);
		// Only a page that came with a share title can be shared.
		if (TextUtils.isEmpty(shareTitle)) {
			share.setVisibility(View.GONE);
		} else {
			share.setOnClickListener(this);
		}
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView() {
		web = (WebView) findViewById(R.id.webview);
		web.getSettings().setJavaScriptEnabled(true);
		// Nothing typed into pages is kept, and a page cannot open windows on its own or read
		// local files.
		web.getSettings().setSavePassword(false);
		web.getSettings().setSaveFormData(false);
		web.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		web.getSettings().setDomStorageEnabled(true);
		web.getSettings().setAllowFileAccess(false);
		// initInterface returns null when the bridge class cannot be loaded or built.
		js = initInterface();
		web.addJavascriptInterface(js, "app");
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A link without a host, such as a mailto: address, gives a null host and goes to
				// the outside viewer.
				String host = Uri.parse(url).getHost();
				// Only the app's own hosts get the "app" bridge; other links open in the browser.
				if (host != null && (host.equalsIgnoreCase(Uri.parse(ServerConfig.BASE_URL).getHost())
						|| host.equalsIgnoreCase(Uri.parse(ServerConfig.MALL_URL).getHost())
						|| host.equalsIgnoreCase(Uri.parse(ServerConfig.RED_URL).getHost()))) {
					view.loadUrl(url);
				} else {
					try {
						// When no app can open the link, the exception is swallowed and the tap
						// does nothing.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
					}
				}
				// Both branches return true, so the WebView never follows a link on its own.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				cancelDialog();
			}
		});
		try {
			// show can throw when the window cannot be added; the error is ignored and loading
			// goes on.
			dialog.show();
		} catch (Exception e) {
		}
		web.loadUrl(url);
	}

	/**
	 * 4.2起的页面只能调用带@JavascriptInterface的方法
	 */
	private JsInterface initInterface() {
		String package1 = JsInterface.class.getPackage().getName();
		String classType;
		// The class is picked by name at run time, so both variants must exist in JsInterface's
		// package and have a constructor taking WebActivity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			classType = package1 + ".JsInterfaceAfter4_2";
		} else {
			classType = package1 + ".JsInterfaceBefore4_2";
		}
		JsInterface bind = null;
		try {
			bind = (JsInterface) JsInterface.class.getClassLoader().loadClass(classType)
					.getConstructor(WebActivity.class).newInstance(WebActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bind;
	}

	/**
	 * 打开另一个页面: className 是承载页面的界面, htmlPath 是 BASE_URL 下的页面
	 */
	public void loadUrl(String className, String htmlPath) {
		Intent intent = new Intent();
		intent.setClassName(this, className);
		// htmlPath is appended to BASE_URL unchanged, so "a.htm" gives BASE_URL + "a.htm". The new
		// screen keeps this page's title.
		intent.putExtra("url", ServerConfig.BASE_URL + htmlPath);
		intent.putExtra("title", title);
		intent.putExtra("targetClassName", WebActivity.class.getName());
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * 从相册选一张照片上传, 上传后的地址交给页面的 setPhoto
	 */
	public void upload(boolean isUploadCover) {
		new PhotoPickerPopup(getApplicationContext(), this).openAlbum();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 201 with a returned Uri is handled; a cancelled pick carries no data and is
		// ignored.
		if (requestCode != 201 || data == null || data.getData() == null) {
			return;
		}
		try {
			Uri originalUri = data.getData();
			String filePath;
			// A file: Uri already holds the path, and any other Uri is resolved through the
			// MediaStore DATA column.
			if (originalUri.toString().startsWith("file")) {
				filePath = originalUri.getPath();
			} else {
				ContentResolver resolver = getContentResolver();
				Cursor cursor = resolver.query(originalUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				try {
					// An empty or null cursor makes these lines throw, and the outer catch then
					// shows the album error toast.
					cursor.moveToFirst();
					filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				} finally {
					cursor.close();
				}
			}
			try {
				dialog.show();
			} catch (Exception e) {
			}
			// The upload reports to handler, which also cancels the dialog shown just above.
			PhotoPickerPopup.uploadPhoto(filePath, handler, getMyApplication(), upParam);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "打开相册失败", Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 上传完成, obj[1] 为图片地址
			case 1343891319:
				cancelDialog();
				try {
					// The message carries an Object array whose second item is the path; a wrong
					// shape is caught and logged.
					String path = (String) ((Object[]) msg.obj)[1];
					if (path != null) {
						// The path is placed inside single quotes in the script, so the page's
						// setPhoto receives it as a string.
						web.loadUrl("javascript:setPhoto('" + path + "')");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Shared by page loading and uploading; errors from a dialog whose window is gone are ignored.
	 */
	private void cancelDialog() {
		try {
			if (dialog.isShowing()) {
				dialog.cancel();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 分享当前页面
	 */
	private void share() {
		ShareContent qs = new ShareContent();
		qs.setTitle(shareTitle);
		qs.setTitleUrl(url);
		// The text is the share title and the url joined with nothing between them.
		qs.setText(shareTitle + url);
		qs.setImageUrl(image);
		qs.setSilent(false);
		qs.setUrl(url);
		qs.setSite(getString(R.string.app_name));
		qs.setComment(shareTitle);
		qs.prepare();
		qs.commit();
		qs.setCallback(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
				Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_LONG).show();
				// Only pages opened with an objid are reported, and objtype falls back to 0 when
				// that extra is absent.
				if (objid != null) {
					ShareReporter.reportShare(WebActivity.this, getMyApplication().getConfig()
							.getUsername(), platform.getName(), objid, objtype);
				}
			}

			@Override
			public void onError(Platform platform, int action, Throwable error) {
				Toast.makeText(getApplicationContext(), "分享出错", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Toast.makeText(getApplicationContext(), "分享取消", Toast.LENGTH_LONG).show();
			}
		});
		// 屏蔽微信收藏
		qs.addHiddenPlatform(WechatFavorite.NAME);
		qs.show(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			back(null);
			break;
		case R.id.share:
			share();
			break;
		}
	}
}
