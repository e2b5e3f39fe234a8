/*
 * Lets the user write and publish a post made of text from the subject field, at most one picture,
 * a public or private range and an optional group id. Pictures come from the album, the camera or
 * a multi-select broadcast, and each is handed to PhotoPickerPopup for upload. The upload's result
 * comes back through the handler, which adds the server path to picpath. allSize counts the images
 * still expected, and postdata refuses to publish until picpath has caught up with it. A
 * successful post broadcasts "updatestateok" and closes the screen. A tip dialog fetched from the
 * server is shown once per app version code.
 */
package com.zennelio.miya.activity.mama;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.adapter.EmojiGridAdapter;
import com.zennelio.miya.adapter.EmojiLoader;
import com.zennelio.miya.adapter.EmojiPagerAdapter;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.mi.ShowTaskRuleActivity;
import com.zennelio.miya.bean.AlbumPhoto;
import com.zennelio.miya.bean.RemindInfo;
import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.chat.EmojiGridClickListener;
import com.zennelio.miya.myview.ConfirmDialog;
import com.zennelio.miya.util.AppUtil;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.DensityUtil;
import com.zennelio.miya.uitls.PhotoPickerPopup;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.FileTransfer;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.ArrayViewInject;
import com.zennelio.miya.uitls.pojo.Broadcast;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WriteStateActivity extends CommonActivity implements
		OnClickListener {
	@ViewInject(R.id.add_photo_layout)
	private LinearLayout mAddPhoto;
	@ViewInject(R.id.emoji_laout)
	LinearLayout emojilayout;
	public EmojiLoader loader;
	private PhotoPickerPopup photoUtil;
	String miyaid;

	@ViewInject(R.id.back_title)
	private TextView mBackTitle;
	@ViewInject(R.id.image_id)
	private ImageView yijianback;
	@ViewInject(R.id.write_agrue_subject)
	private EditText arguesubject;
	@ViewInject(R.id.write_agrue_pictext)
	private EditText content;
	@ViewInject(R.id.write_argue_ok)
	TextView writeok;

	private PopupWindow popupWindow;
	private Button popupWindow_PicButton, popupWindow_CameraButton,
			popupWindow_CancleButton;
	private RelativeLayout poprel;
	@ViewInject(R.id.public_)
	RadioButton rangepublic;
	@ViewInject(R.id.privacy)
	private RadioButton rangeprivate;
	@ViewInject(R.id.lin_2)
	private LinearLayout lin2;

	/**
	 * Static, so it is shared by every instance of this activity; initDate writes the current
	 * miyaid into it before any upload can start.
	 */
	private static final FileTransfer.UploadOptions upParam = new FileTransfer.UploadOptions();// 上传文件时候的公共参数
	/**
	 * Only one slot exists, so every loop that looks for the tapped view can only set picIndex to
	 * 0, and uploads always draw into this single view.
	 */
	@ArrayViewInject(R.id.argue_pic0)
	private ImageView[] pics = new ImageView[1];
	int picIndex = 0;
	/**
	 * Server-side paths of finished uploads, appended in completion order; postdata joins them and
	 * setnewpic shows the first.
	 */
	ArrayList<String> picpath = new ArrayList<String>();

	private ImageLoader mImageLoader = null;
	private String groupid;

	SharedPreferences setting = null;
	int versionCode = 0;

	@ViewInject(R.id.biaoqing)
	private ImageView biaoqing;
	private ViewPager emojiviewpager;
	private EmojiPagerAdapter pageradapter;
	private ArrayList<View> viewlist;
	private ApplicationUtil app;
	/**
	 * Number of images handed to upload, minus failed and deleted ones. postdata compares it with
	 * picpath.size() to tell whether uploads are still running.
	 */
	int allSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.writestatelayout);
		// Injection must come first because every later step touches injected views. initDate must
		// run before addTextChanged, which uses the loader it creates, and before setnewpic, which
		// may use mImageLoader.
		ViewInjector.inject(this);
		initView();
		initDate();
		setOnClickListener();
		initPopupWindow();
		addTextChanged();

	}

	/**
	 * Triggered by the "selectedFinish" broadcast carrying the picked AlbumPhoto list. allSize
	 * grows by the whole list at once, before any upload finishes, so publishing stays blocked
	 * until the handler has stored every returned path.
	 */
	@Broadcast("selectedFinish")
	private void onSelectedFinish(Intent intent) {
		if (intent != null) {
			List<AlbumPhoto> selectedImageList = (List<AlbumPhoto>) intent
					.getSerializableExtra("selectedImageList");
			int size = selectedImageList.size();
			allSize = allSize + size;
			for (int i = 0; i < size; i++) {
				AlbumPhoto albumPhoto = selectedImageList.get(i);
				String filePath = albumPhoto.imagePath;
				photoUtil.displayUploadedImage(filePath, pics[picIndex],
						handler, app, upParam);
			}
		}
	}

	public void initDate() {
		// widthPixels is multiplied by the DensityUtil factor and rounded by adding 0.5 and
		// truncating. For example, 720 and 2.0 give 1440, and 480 is saved as the image size.
		int width = (int) ((int) getApplicationContext().getResources()
				.getDisplayMetrics().widthPixels
				* DensityUtil.getDensity(getApplicationContext()) + 0.5f);
		int http_image_size = width / 3;
		DensityUtil.saveIntSize(this.getApplicationContext(), http_image_size);
		mImageLoader = ((ApplicationUtil) ApplicationUtil.getApplication())
				.getImageLoader();

		miyaid = this.getIntent().getStringExtra("miyaid");
		groupid = this.getIntent().getStringExtra("groupid");
		upParam.miyaId = miyaid;
		app = (ApplicationUtil) getApplication();
		loader = new EmojiLoader(this);
		// A non-empty group id also makes postdata require a picture and add the diary type and
		// group fields.
		if (!TextUtils.isEmpty(groupid)) {
			mBackTitle.setText("分享社群");
		}

		versionCode = AppUtil.getVersionCode(getApplicationContext());
		setting = getSharedPreferences("isfirst", 0);
		// On a fresh install the stored value defaults to 0, so the tip is requested unless the
		// version code is also 0.
		int oldVersionCode = setting.getInt("remind_topic", 0);

		if (oldVersionCode != versionCode) {
			getRemindInfo();
		}
	}

	/**
	 * Asks the server for the tip of type 1. A failure is ignored silently, and a success passes
	 * the raw body to showRemindInfo.
	 */
	private void getRemindInfo() {
		String urlString = ServerConfig.BASE_URL
				+ "front/user/operationtip.htm";

		HttpUtil.loadRemote(urlString,
				new HttpUtil.RequestCallback(this, false) {

					@Override
					protected boolean processResult(String result)
							throws Exception {
						showRemindInfo(result);
						return true;
					}

					@Override
					protected void processFailed(boolean isNetworkError) {
					}

					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("type", 1);
						params.put("miyaid", miyaid);
					}
				}, false);
	}

	/**
	 * Both buttons store the current version code, so the tip does not return until the version
	 * changes. Confirm also opens ShowTaskRuleActivity with button0Url as "key", but only when
	 * that URL is non-empty.
	 */
	final void showRemindInfo(String result) {
		final RemindInfo info = JsonMapper.fromJsonString(result,
				RemindInfo.class);
		ConfirmDialog remindDialog = new ConfirmDialog(this) {

			@Override
			public void setconfirm() {
				setting.edit().putInt("remind_topic", versionCode).commit();
				if (!TextUtils.isEmpty(info.button0Url)) {
					Intent intent = new Intent();
					intent.putExtra("targetName", WriteStateActivity.class);
					intent.setClass(WriteStateActivity.this,
							ShowTaskRuleActivity.class);
					intent.putExtra("startflag", "taskView");
					intent.putExtra("miyaid", miyaid);
					intent.putExtra("key", info.button0Url);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				}
			}

			@Override
			public void setcancle() {
				setting.edit().putInt("remind_topic", versionCode).commit();
			}

		};
		remindDialog.setContent(info.content);
		remindDialog.setTitle(info.title);
		remindDialog.settv_cancle(info.button1);
		remindDialog.settv_confirm(info.button0);
		remindDialog.showDialog();
	}

	Dialog dialog;
	private DisplayImageOptions defaultOptions = null;

	/**
	 * The dialog is the progress dialog that postData shows and that the post callbacks and upload
	 * handler messages cancel. The options cache images in memory and on disk for setnewpic.
	 */
	private void initView() {
		dialog = DialogHelper.showCancelableDialog(
				this.getApplicationContext(), this, true);

		defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void setOnClickListener() {
		writeok.setOnClickListener(this);
		yijianback.setOnClickListener(this);
		biaoqing.setOnClickListener(this);
		setnewpic();
	}

	private void addTextChanged() {
		arguesubject.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// 软键盘模式未指定时隐藏表情框
				if (getWindow().getAttributes().softInputMode == 0) {
					emojilayout.setVisibility(View.GONE);
				}
			}
		});

		// The watcher passed here ignores every text change, so this only hooks the emoji loader
		// onto the subject field.
		this.loader.addEmojiWatcher(arguesubject, new FaceWatcherImpl(), true);
	}

    /**
     * Builds one eight-column GridView per page, with the page count taken from app.density. Each
     * grid is tagged with its page index, and item clicks go to EmojiGridClickListener, which is
     * given the subject field. It runs on every emoji button click, so the pages and the adapter
     * are rebuilt each time.
     */
    public void initEmojiView() {
    	emojilayout = (LinearLayout) findViewById(R.id.emoji_laout);
    	emojiviewpager = (ViewPager) findViewById(R.id.emojiviewpager);
    	viewlist = new ArrayList<View>();
    	for (int i = 0; i < app.density; i++) {
    		GridView view = new GridView(this);
    		view.setAdapter(new EmojiGridAdapter(getApplicationContext(), loader, i, app));
    		view.setPadding(25,25,25,0);
    		view.setTag(i);
    		view.setNumColumns(8);
    		view.setVerticalSpacing(25);
    		view.setOnItemClickListener(new EmojiGridClickListener(loader, i, app, arguesubject));
    		viewlist.add(view);
    	}
    	pageradapter = new EmojiPagerAdapter(viewlist);
    	emojiviewpager.setAdapter(pageradapter);
    }
    
	private void setInputMethod(boolean shown) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// isActive() guards both branches, so the keyboard is shown only when inactive and hidden
		// only when active.
		if (shown && !imm.isActive()) {
			imm.showSoftInput(arguesubject, InputMethodManager.SHOW_FORCED);
		} else if (!shown && imm.isActive()) {
			imm.hideSoftInputFromWindow(arguesubject.getWindowToken(), 0);
		}

	}

	@Override
	public void onClick(View v) {
		// The three popup button ids arrive here because initPopupWindow passes this activity to
		// PhotoPickerPopup as the click listener.
		switch (v.getId()) {
		case R.id.biaoqing:
			// The keyboard is hidden before the emoji panel is toggled so the two do not compete
			// for the lower part of the screen.
			setInputMethod(false);
			initEmojiView();// 初始化表情框
			if (emojilayout.getVisibility() == View.GONE) {// 判断表情框的显示隐藏状态
				emojilayout.setVisibility(View.VISIBLE);
			} else {
				emojilayout.setVisibility(View.GONE);
			}
			break;
		case R.id.write_argue_ok:
			// 进行上传操作的控制
			postdata();
			break;
		case R.id.image_id:
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.hostpersonpopupwindow_picce:
			popupWindow.dismiss();
			photoUtil.openAlbum();
			break;
		case R.id.hostpersonpopupwindow_piccamera:
			popupWindow.dismiss();
			photoUtil.openCamera();
			break;
		case R.id.hostpersonpopupwindow_cancle:
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Hides every slot and then either restores the "add" placeholder, with a picker click and no
	 * long-click, or shows the first uploaded path. In the second case the click listener set
	 * earlier is left in place.
	 */
	final void setnewpic() {
		int length = pics.length;
		for (int i = 0; i < length; i++) {
			pics[i].clearFocus();
			pics[i].setVisibility(View.GONE);
		}

		if (picpath.size() == 0) {
			pics[0].setImageResource(R.drawable.add_img);
			pics[0].setVisibility(View.VISIBLE);
			pics[0].setOnLongClickListener(null);
			pics[0].setOnClickListener(new AddImagsOnClickListener());
			picIndex = 0;
		} else {
			pics[0].setVisibility(View.VISIBLE);
			String string = picpath.get(0);
			mImageLoader.displayImage(string, pics[0], defaultOptions);
		}
	}

	/**
	 * If parsing fails, status stays null and nothing happens. Status 0 or 2 shows the server's
	 * reason and keeps the screen open. Any other value broadcasts "updatestateok", closes the
	 * screen and shows the reason. The duration 1 equals Toast.LENGTH_LONG.
	 */
	final void tododisposed(String result) {
		ResponseStatus status = null;
		try {
			status = JsonMapper.fromJsonString(result, ResponseStatus.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (status != null) {
			switch (Integer.valueOf(status.getStatus())) {
			case 0:
			case 2:
				// 发布失败
				Toast.makeText(this.getApplicationContext(),
						status.getReason(), 1).show();
				break;
			default:
				// 发布成功，发送更新广播
				Intent intent_s = new Intent();
				intent_s.setAction("updatestateok");
				sendBroadcast(intent_s);
				this.finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
				Toast.makeText(this.getApplicationContext(),
						status.getReason(), 1).show();

				break;
			}
		}

	}

	private void postdata() {
		// Pending uploads block publishing. For example, after picking two images with one
		// finished, allSize is 2 and picpath holds 1, so only the wait toast appears.
		if ((allSize > 0) && (picpath.size() != allSize)) {
			Toast.makeText(this.getApplicationContext(), "图片未上传完毕，请稍候", 1)
					.show();
		} else {
			HashMap<String, Object> postParams = new HashMap<String, Object>();
			postParams.put("miyaid", miyaid);
			StringBuilder stringBuilder = new StringBuilder("");
			int picSize = picpath.size();
			// Non-empty paths are joined with a trailing comma, for example "a.jpg,b.jpg,", and
			// the photos field is sent only when the first path is non-empty.
			if (picSize > 0 && picpath.get(0).length() > 0) {
				for (int i = 0; i < picSize; i++) {
					if (picpath.get(i).length() > 0) {
						stringBuilder.append(picpath.get(i) + ",");
					}
				}
				postParams.put("photos", stringBuilder.toString());
			}

			String contentString = arguesubject.getText().toString();

			// A post needs either photos or text, and the text comes from the subject field, not
			// the content field.
			if ((stringBuilder.toString().length() > 0)
					|| (contentString.length() > 0)) {
				// The limit counts Java chars, so 501 chars are rejected even if the server would
				// count them differently.
				if (contentString.length() > 500) {
					Toast.makeText(this.getApplicationContext(), "发布的内容不能超过500字",
							1).show();
				} else {
					postParams.put("content", contentString);

					if (!TextUtils.isEmpty(groupid)) {
						if (picSize <= 0) {
							Toast.makeText(this.getApplicationContext(),
									"请上传图片", 1).show();
							postParams.clear();
							return;
						}

						postParams.put("diarytype", 1);
						postParams.put("groupid", groupid);
					}

					try {
						// The publish button stays disabled until either postData callback turns
						// it back on, which stops double submission while the request runs.
						writeok.setClickable(false);
						postData(postParams);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				Toast.makeText(this.getApplicationContext(), "没有要发布的内容", 1).show();
				postParams.clear();
			}
		}
	}

	/**
	 * Sends the prepared map to the diary save endpoint and shows the progress dialog once the
	 * request has been issued.
	 */
	private void postData(final HashMap<String, Object> map) {
		final String urlString = ServerConfig.BASE_URL + "front/diary/save.htm";

		HttpUtil.loadRemote(urlString,
				new HttpUtil.RequestCallback(this, false) {

					@Override
					protected boolean processResult(String result)
							throws Exception {
						StatService.onEvent(getApplicationContext(),
								"MAMA_WRITE", "妈妈圈发布", 1);
						TCAgent.onEvent(getApplicationContext(), "MAMA_WRITE",
								"妈妈圈发布");
						try {
							if (dialog != null && dialog.isShowing()) {
								dialog.cancel();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						tododisposed(result);
						WriteStateActivity.this.writeok.setClickable(true);
						return true;
					}

					@Override
					protected void processFailed(boolean isNetworkError) {
						WriteStateActivity.this.writeok.setClickable(true);
						try {
							if (dialog != null && dialog.isShowing()) {
								dialog.cancel();
							}
						} catch (Exception e) {
						}
						if (isNetworkError) {
							Toast.makeText(getApplicationContext(), "发布失败,请检查网络",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(), "发布失败",
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					protected void initParams(Map<String, Object> params) {

						// The range is chosen when the request builds its parameters, not when
						// postdata runs: 0 if the public radio button is checked, otherwise 1.
						if (rangepublic.isChecked()) {
							map.put("range", 0);
						} else {
							map.put("range", 1);
						}
						params.putAll(map);
						Log.i("===发动态====》", urlString + params.toString());
					}
				}, false);
		try {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The popup created here is the one that onClick dismisses and AddImagsOnClickListener shows.
	 */
	public void initPopupWindow() {
		photoUtil = new PhotoPickerPopup(getApplicationContext(), this,
				popupWindow, popupWindow_PicButton, popupWindow_CameraButton,
				popupWindow_CancleButton, poprel, this);
		popupWindow = photoUtil.createHostPersonPopup();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The cursor is declared outside the switch so the finally block can close it after any
		// exception in the album branch.
		Cursor cursor = null;
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 201:
			// 从相册选择图片
			if (data != null) {
				try {
					// The picked item's URI is resolved to a file path through the media DATA
					// column, and the upload is skipped when the query returns no rows.
					Uri selectedImageUri = data.getData();
					cursor = getContentResolver().query(selectedImageUri,
							new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						// The data column of the first row of the returned cursor is taken as the
						// file path.
						String path = cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
						photoUtil.displayUploadedImage(path, pics[picIndex],
								handler, app, upParam);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(app, "打开相册失败", Toast.LENGTH_SHORT).show();
				} finally {
					if (cursor != null) {
						cursor.close();
					}

				}
			}
			break;
		case 202:
			// 拍照
			File file = new File(app.getFileManager().getImageDir(), "temp.jpeg");
			if (resultCode == RESULT_OK && file.getTotalSpace() > 0) {
				// A camera shot does not come through the selectedFinish broadcast, so it is
				// counted here. The file is only used when the camera returned a result and its
				// partition reports a nonzero total space.
				allSize++;
				photoUtil.displayUploadedImage(file.getPath(), pics[picIndex],
						handler, app, upParam);
			}
			break;
		}

	}

	/**
	 * Receives upload results from displayUploadedImage, which is given this handler in every
	 * picking path.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1343891319:
				// 图片上传完成
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
					// The second element of the message payload is the uploaded path; a null path
					// is not stored, but the slot is still redrawn.
					Object[] stats = (Object[]) message.obj;
					String path = (String) stats[1];
					if (path != null) {
						picpath.add(path);
					}
					setnewpic();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// Upload failed: the image no longer counts, so publishing is not blocked.
			case 32432891:
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				// Lowering the count lets postdata's comparison succeed without the failed image.
				allSize--;
				break;
			}
		}
	};

	/**
	 * Stores the tapped slot as picIndex. The constructor argument is kept in index, but the slot
	 * is found by comparing views.
	 */
	class ImageOnClickListener implements OnClickListener {
		int index;

		public ImageOnClickListener(int j) {
			this.index = j;
		}

		@Override
		public void onClick(View view) {
			for (int i = 0; i < pics.length; i++) {
				if (view == pics[i]) {
					picIndex = i;
				}
			}

		}

	}

	/**
	 * Sets the target slot, opens the photo source popup and hides the keyboard so it does not
	 * cover the popup.
	 */
	class AddImagsOnClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			for (int i = 0; i < pics.length; i++) {
				if (view == pics[i]) {
					picIndex = i;
				}
			}
			photoUtil.popupWindowShow(popupWindow);
			setInputMethod(false);
		}

	}

	/**
	 * Asks for confirmation before removing the picture in the pressed slot.
	 */
	class ImagsOnLongClickListener implements OnLongClickListener {

		@Override
		public boolean onLongClick(View view) {

			for (int i = 0; i < pics.length; i++) {
				if (view == pics[i]) {
					picIndex = i;
				}
			}

			setInputMethod(false);

			BaseDialog deleteDialog = new BaseDialog(WriteStateActivity.this) {

				@Override
				public void setconfirm() {
					// The path and the count are reduced together so that postdata's pending check
					// still matches, and setnewpic then restores the placeholder when no path
					// remains.
					picpath.remove(picIndex);
					allSize--;
					setnewpic();
				}

				@Override
				public void setcancle() {
				}

				@Override
				public void setdismiss() {
				}

			};

			deleteDialog.setTitle("删除图片");
			deleteDialog.setContent("确认删除这张图片吗？");
			deleteDialog.showDialog();
			// Returning false leaves the long press unconsumed, so other handlers on the view may
			// still run.
			return false;
		}

	}

	@Override
	protected void onDestroy() {
		ViewInjector.uninject(this);
		// Clears the counter when the screen is destroyed.
		allSize = 0;
		super.onDestroy();
	}

	/**
	 * Passed to addEmojiWatcher for the subject field, and its callback does nothing with the
	 * text.
	 */
	private class FaceWatcherImpl implements EmojiLoader.FaceWatcher {

		@Override
		public void afterTextChanged(String text) {
		}
	}
}
