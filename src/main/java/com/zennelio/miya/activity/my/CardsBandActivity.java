/*
 * Lets the signed-in user submit an identity check made of a real name, an ID card number and two
 * card photos. On creation it fetches any earlier submission, fills the fields from it and locks
 * them when the stored check state is 1 or 3. Photos come from an album or camera popup.
 * onActivityResult turns the result into a local path, and a ChunkUploader uploads it and reports
 * back through handler, which appends the returned address to picpath and redraws the two photo
 * tiles with setnewpic. A "deleteImg" broadcast removes a photo by index, and the submit button
 * validates the form before posting it.
 */
package com.zennelio.miya.activity.my;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mama.BigImageActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.ApplayServiceBean;
import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.myview.UploadDialog;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ChunkUploader;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.uitls.PhotoPickerPopup;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.StringUtil;
import com.zennelio.miya.uitls.SystemUiUtil;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.FileTransfer;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 证件申请
 */
public class CardsBandActivity extends CommonActivity implements View.OnClickListener {

	ImageView back;
	ImageView addPic;
	EditText username;
	EditText cardid;
	Button user_login_but_id;
	/**
	 * Two photo tiles. Tile i shows picpath entry i, and the first tile past the last entry shows
	 * the add icon.
	 */
	private ImageView[] pics = new ImageView[2];
	/**
	 * Addresses of the card photos in tile order. setnewpic and checkData treat two entries as
	 * complete, and commitData sends them comma-joined.
	 */
	ArrayList<String> picpath = new ArrayList<String>();
	/**
	 * Last submission returned by findauth, or null until that request succeeds and parses.
	 */
	ApplayServiceBean applayServiceBean;
	Dialog dialog;
	MyRecerver broadcastReceiver;
	private ApplicationUtil app;
	String miyaid;
	private ImageLoader imageLoader = null;

	/**
	 * Static, so the miyaId written in onCreate lands on one object shared by every instance of
	 * the screen.
	 */
	private static final FileTransfer.UploadOptions upParam = new FileTransfer.UploadOptions();

	public PopupWindow popupWindow;
	private PhotoPickerPopup photoUtil;
	public Button popupWindow_PicButton;
	public Button popupWindow_CameraButton;
	public Button popupWindow_CancleButton;
	public RelativeLayout poprel;

	/**
	 * Uploader for the most recent photo, kept so onDestroy can pause it.
	 */
	ChunkUploader mViedioSendUtils;
	UploadDialog uploadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cards_band);
		if (savedInstanceState != null) {
			fileName = savedInstanceState.getString("fileName");
		}

		broadcastReceiver = new MyRecerver();

		app = (ApplicationUtil) getApplicationContext();
		miyaid = getMyApplication().getConfig().getUsername();
		upParam.miyaId = miyaid;
		SystemUiUtil.hitkeyboard(this);
		dialog = DialogHelper.showCancelableDialog(getApplicationContext(),
				this, false);
		// initView must run before setLinsener and getData, since both use the views it looks up.
		initView();
		setLinsener();
		getData();
		// 注册一个android 广播
		registerBoradcastReceiver();
		uploadDialog = new UploadDialog(this);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.image_back);
		((TextView) findViewById(R.id.back_textview_id)).setText("证件绑定");
		pics[0] = (ImageView) findViewById(R.id.argue_pic0);
		pics[1] = (ImageView) findViewById(R.id.image_2);
		username = (EditText) findViewById(R.id.username);
		cardid = (EditText) findViewById(R.id.cardid);
		user_login_but_id = (Button) findViewById(R.id.user_login_but_id);
		imageLoader = ((ApplicationUtil) ApplicationUtil.getApplication())
				.getImageLoader();
		initPopupWindow();
		setnewpic();
	}

	/**
	 * Shows the progress dialog and asks the server for this user's earlier submission; the dialog
	 * is dismissed on both failure and result. A response that is empty or fails to parse is only
	 * logged, leaving the form blank and editable.
	 */
	private void getData() {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/user/findauth.htm",
				new HttpUtil.RequestCallback(this, false) {
					/**
					 * 上传参数
					 */
					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", miyaid);
						String log = ServerConfig.BASE_URL
								+ "front/group/findauth.htm  map=====" + params;
					}

					@Override
					protected void processFailed(boolean isError) {
						toastNoNet();
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}

					/**
					 * 网络请求返回时调用
					 */
					@Override
					protected boolean processResult(String returnData)
							throws Exception {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						if (!TextUtils.isEmpty(returnData)) {
							try {
								applayServiceBean = new Gson().fromJson(returnData,
										ApplayServiceBean.class);
								setData();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						return false;
					}
				}, true);
	}

	final void setData() {
		if (applayServiceBean != null) {
			username.setText(applayServiceBean.realname);
			username.setSelection(username.getText().toString().trim().length());
			cardid.setText(applayServiceBean.idcard);
			// States 3 and 1 get the same treatment: the submit button is marked selected and
			// disabled, and both fields become read-only. Any other state leaves the form
			// editable.
			if (applayServiceBean.checkstateVal == 3) {
				user_login_but_id.setSelected(true);
				user_login_but_id.setEnabled(false);
				username.setEnabled(false);
				cardid.setEnabled(false);
			} else if (applayServiceBean.checkstateVal == 1) {
				user_login_but_id.setSelected(true);
				user_login_but_id.setEnabled(false);
				username.setEnabled(false);
				cardid.setEnabled(false);
			}
			// Stored photos arrive as one comma-joined string, the same shape commitData sends.
			// They are used only when the string splits into exactly two parts, e.g. "a.jpg,b.jpg"
			// fills both tiles, while a single address is ignored.
			String[] paths = applayServiceBean.idcardpic.split(",");
			if (paths.length == 2) {
				picpath.add(paths[0]);
				picpath.add(paths[1]);
				setnewpic();
			}
		}

	}

	private void setLinsener() {
		back.setOnClickListener(this);
		user_login_but_id.setOnClickListener(this);
	}

	/**
	 * Index of the tile being handled. setnewpic sets it to the add slot, and
	 * AddImagsOnClickListener overwrites it with the tapped tile before comparing it with
	 * picpath.size().
	 */
	int j = 0;

	/**
	 * Redraws the tiles from picpath. All tiles are hidden first, then each stored path is shown
	 * in its tile and the next free tile gets the add icon. With one path, tile 0 shows that image
	 * and tile 1 shows the add icon with j set to 1. With two paths, both show images and j ends
	 * at 1. With none, only tile 0 shows the add icon.
	 */
	final void setnewpic() {
		final int MAX = 2;
		final int length = pics.length;

		for (int i = 0; i < length; i++) {
			pics[i].clearFocus();
			pics[i].setVisibility(View.GONE);
		}
		int size = picpath.size();

		// The empty case needs its own branch because the loop below does not run when size is 0.
		if (size == 0) {
			pics[0].setImageResource(R.drawable.add_img);
			pics[0].setVisibility(View.VISIBLE);
			pics[0].setOnLongClickListener(null);
			pics[0].setOnClickListener(new AddImagsOnClickListener());
			j = 0;
		}
		for (int i = 0; i < MAX && i < size; i++) {
			pics[i].setVisibility(View.VISIBLE);
			int size1 = picpath.size();
			// size1 equals size here, so this runs only when one path is stored, placing the add
			// icon in tile 1.
			if (size1 < 2) {
				pics[size1].setImageResource(R.drawable.add_img);
				pics[size1].setVisibility(View.VISIBLE);
				pics[size1].setOnClickListener(new AddImagsOnClickListener());
				j = size1;
			}
			if (size == 2) {
				j = i;

			}

			imageLoader.displayImage(picpath.get(i), pics[i],
					ImageLoaderUtils.buildDisplayOptions(R.drawable.img_default));

		}

	}

	/**
	 * Shows the keyboard on the name field only if no input method is active, and hides it only if
	 * one is.
	 */
	private void setInputMethod(boolean isShow) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isShow && !inputMethodManager.isActive()) {
			inputMethodManager
					.showSoftInput(username, InputMethodManager.SHOW_FORCED);// 显示输入法
		} else if (!isShow && inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(
					username.getWindowToken(), 0);
		}
	}

	/**
	 * Name of the camera output file. It is set when the camera is launched and carried through
	 * onSaveInstanceState, so the result can still find it after recreation.
	 */
	private String fileName;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("fileName", fileName);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// A null Intent is ignored.
		case 201:
			if (null != data) {
				try {
					Uri originalUri = data.getData();
					Log.i("---uri-->", originalUri.toString());
					// For a file Uri, the first six characters of its text are cut off and the
					// remainder is used as the path. Any other Uri is resolved through the content
					// resolver below. An exception in either route shows a toast instead of
					// uploading.
					if (originalUri.toString().startsWith("file")) {
						Log.i("---uri-->", originalUri.toString().substring(6));
						String filePath = originalUri.toString().substring(6);

						mViedioSendUtils = new ChunkUploader();
						mViedioSendUtils.startUpload(handler, filePath, 4);

					} else {

						ContentResolver resolver = getContentResolver();
						Cursor cursor = null;
						try {
							// For content URIs, the path is read from the DATA column of the first
							// row of the query result.
							cursor = resolver.query(originalUri,
									new String[] { MediaStore.Images.Media.DATA }, null,
									null, null);
							cursor.moveToFirst();
							String filePath;

							filePath = cursor.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
							mViedioSendUtils = new ChunkUploader();
							mViedioSendUtils.startUpload(handler, filePath, 4);

						} finally {
							if (cursor != null)
								cursor.close();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "打开相册失败",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case 202:
			// Rebuilds the camera output path from fileName, which onClick sets just before
			// launching the camera; it is restored if the screen was recreated in between.
			File file = new File(app.getFileManager().getImageDir(), fileName);
			// getTotalSpace reports the size of the partition holding the path, and 0 when the
			// path does not exist, so the upload starts only when the path resolves.
			if (file.getTotalSpace() > 0) {
				mViedioSendUtils = new ChunkUploader();
				mViedioSendUtils.startUpload(handler, file.getPath(), 4);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// 销毁广播实例对象
		unregisterReceiver(broadcastReceiver);
		// The uploader is null if no photo was chosen on this screen.
		if (mViedioSendUtils != null)
			mViedioSendUtils.pause();
		super.onDestroy();

	}

	/**
	 * Registers for the "deleteImg" action. onDestroy unregisters the same receiver, so each
	 * registration here needs that matching call.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("deleteImg");
		// 注册广播
		registerReceiver(broadcastReceiver, myIntentFilter);
	}

	/**
	 * The popup fields passed here are still null at this point. The popup itself is built by
	 * createHostPersonPopup and kept in popupWindow for the later show and dismiss calls.
	 */
	public void initPopupWindow() {
		photoUtil = new PhotoPickerPopup(getApplicationContext(), this,
				popupWindow, popupWindow_PicButton, popupWindow_CameraButton,
				popupWindow_CancleButton, poprel, this);
		popupWindow = photoUtil.createHostPersonPopup();
	}

	// 广播接收器 接收被删除图片的位置
	class MyRecerver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra yields -1 and does nothing. An index outside picpath is skipped, but
			// the tiles are still redrawn.
			int pagerPosition = intent.getIntExtra("pagerPosition", -1);
			if (pagerPosition != -1) {
				if (picpath != null && pagerPosition >= 0
						&& pagerPosition < picpath.size()) {
					picpath.remove(pagerPosition);
				}
				setnewpic();

			}

		}
	}

	class AddImagsOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Records which tile was tapped; j then equals picpath.size() only for the add-icon
			// tile. For example, with one path stored, tapping tile 1 opens the picker, while
			// tapping tile 0 opens the full-size viewer at index 0.
			for (int i = 0; i < pics.length; i++) {
				if (v == pics[i])
					j = i;

			}

			if (j == picpath.size()) {

				photoUtil.popupWindowShow(popupWindow);
			} else
				BigImageActivity.show(CardsBandActivity.this, picpath, j);
			setInputMethod(false);

		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.argue_pic0:
			photoUtil.popupWindowShow(popupWindow);
			break;
		case R.id.user_login_but_id:
			commitData();
			break;

		case R.id.image_back:
			back(null);
			break;
		case R.id.hostpersonpopupwindow_picce:
			popupWindow.dismiss();
			photoUtil.openAlbum();
			break;
		case R.id.hostpersonpopupwindow_piccamera:
			// The name is built from the current time in milliseconds plus ".jpeg" and stored
			// before the camera starts, so the result branch in onActivityResult can rebuild the
			// file path.
			fileName = System.currentTimeMillis() + ".jpeg";
			popupWindow.dismiss();
			photoUtil.camera(fileName);
			break;
		case R.id.hostpersonpopupwindow_cancle:
			popupWindow.dismiss();
			break;
		}
	}

	/**
	 * Built on the main thread as an activity field, so the uploader's messages are handled where
	 * the tiles can be changed.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1343891319:
				// 上传完成, obj[1] 为图片地址
				try {
					if (dialog.isShowing()) {
						dialog.cancel();

					}

					// Expects obj to be an Object array whose second item is the uploaded address;
					// any other shape is caught and only logged. setnewpic shows at most the first
					// two entries.
					String url = (String) ((Object[]) msg.obj)[1];
					if (!TextUtils.isEmpty(url))
						picpath.add(url);
					setnewpic();

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 98381389:
				Object arrs = msg.obj;
				break;
			case 134389131:
				String path1 = (String) msg.obj;
				// Appends a non-empty path only while fewer than two are stored, then redraws in
				// any case.
				if (!TextUtils.isEmpty(path1) && picpath.size() < 2)
					picpath.add(path1);
				setnewpic();
				break;
			}
		}

	};

	/**
	 * Checks run in order and stop at the first failure with a toast: an empty name, then an empty
	 * ID number, then an ID number that is not 15 or 18 characters, then fewer than two photos. An
	 * ID number must be all digits except a last character that may be a letter. So
	 * "12345678901234567X" passes and "1234567890123456" fails.
	 */
	private boolean checkData() {
		if (TextUtils.isEmpty(username.getText().toString().trim())) {
			super.toastText("用户名不能为空");
		} else if (TextUtils.isEmpty(cardid.getText().toString().trim())) {
			super.toastText("身份证号码不能为空");
		} else if (!Pattern
				.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])")
				.matcher(cardid.getText().toString().trim()).matches()) {
			Toast.makeText(getApplicationContext(), "请输入正确的身份证号码",
					Toast.LENGTH_LONG).show();

		} else if (picpath.size() < 2) {
			super.toastText("请上传证件照正反面");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Does nothing unless checkData passes. Otherwise it shows the dialog and posts the trimmed
	 * name and number, the comma-joined photo addresses and the user id.
	 */
	private void commitData() {
		if (!checkData()) {
			return;
		}
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}

		HttpUtil.loadRemote(ServerConfig.BASE_URL
				+ "front/user/submitauth.htm", new HttpUtil.RequestCallback(
				this, false) {
			/**
			 * 上传参数
			 */
			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("realname", username.getText().toString().trim());
				params.put("idcard", cardid.getText().toString().trim());
				params.put("idcardpic", StringUtil.join(picpath, ","));
				params.put("miyaid", miyaid);

			}

			@Override
			protected void processFailed(boolean isError) {
				super.toastNoNet();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			/**
			 * 网络请求返回时调用
			 */
			@Override
			protected boolean processResult(String returnData) throws Exception {

				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					Gson gson = new Gson();
					StatusBean statusBean = gson.fromJson(returnData,
							StatusBean.class);
					if (statusBean != null) {
						// Status "1" shows the server's reason and closes the screen with a slide
						// transition. Any other status only shows the reason and leaves the form
						// open. A null or unparsable body does neither.
						if ("1".equals(statusBean.getStatus())) {
							CardsBandActivity.this.toastText(statusBean.getReason());
							finish();
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_left_out);
						} else {
							CardsBandActivity.this.toastText(statusBean.getReason());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return false;
			}
		}, false);
	}

}
