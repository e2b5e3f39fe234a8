/*
 * Lets the user fill in and send an identity application for a group: name, ID number, two ID
 * photos and a description. On start it loads any existing application with the user and group
 * IDs, pre-fills the form and history list, and may disable submit. Album or camera photos go
 * through ChunkUploader, whose messages reach handler and append URLs to picpath; a "deleteImg"
 * broadcast removes one by index. setnewpic redraws the two photo slots from picpath, and j tracks
 * the tapped slot so the slot listener knows whether to add or view. vertify checks the form, then
 * submitData posts it.
 */
package com.zennelio.miya.activity.shopping.goodservice;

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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.adapter.ApplyServiceAdapter;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mama.BigImageActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.ApplayServiceBean;
import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.myview.NoScrollListView;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.uitls.ChunkUploader;
import com.zennelio.miya.uitls.PhotoPickerPopup;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.StringUtil;
import com.zennelio.miya.uitls.SystemUiUtil;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.FileTransfer;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ApplyGoodsService extends CommonActivity implements
		View.OnClickListener {

	Dialog dialog;
	private ImageView image_back;
	private EditText username;// 姓名
	private EditText identity_no;// 身份证号
	/**
	 * Two photo slots whose indices match those of picpath.
	 */
	private ImageView[] pics = new ImageView[2];// 图片
	EditText explain;// 申请说明
	/**
	 * Camera photo name; it is saved in onSaveInstanceState and restored in onCreate so a camera
	 * result that arrives after the activity is recreated still finds its file.
	 */
	private String fileName;
	/**
	 * Photo URLs in slot order; they are joined with commas when submitted, and the form needs at
	 * least two.
	 */
	ArrayList<String> picpath = new ArrayList<String>();
	private ImageLoader imageLoader = null;
	private Button submit;
	// 拍照
	private PhotoPickerPopup photoUtil;
	public PopupWindow popupWindow;
	public Button popupWindow_CameraButton, popupWindow_PicButton,
			popupWindow_CancleButton;
	public RelativeLayout poprel;
	// 上传
	ChunkUploader mViedioSendUtils;
	private ApplicationUtil app;
	/**
	 * Static upload options shared by all instances; its miyaId is set from the logged-in user in
	 * initView.
	 */
	private static final FileTransfer.UploadOptions upParam = new FileTransfer.UploadOptions();
	TextView text_count;
	MyRecerver broadcastReceiver;
	private TextView back_textview_id;
	String groupid;
	String miyaid;
	NoScrollListView listview;
	ScrollView mPullToRefreshScrollView;
	/**
	 * The loaded application, or null until findauth returns; vertify reads its check state to
	 * choose the submit endpoint.
	 */
	ApplayServiceBean applayServiceBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			fileName = savedInstanceState.getString("fileName");
		}
		setContentView(R.layout.apply_goods_service);
		SystemUiUtil.hitkeyboard(this);
		// The receiver must exist before registration, because registerBoradcastReceiver registers
		// this instance; onDestroy unregisters it.
		broadcastReceiver = new MyRecerver();
		registerBoradcastReceiver();
		// initView must run before initData, because it creates the dialog and reads miyaid, which
		// getData sends along with groupid.
		initView();
		initListener();
		initData();

	}

	/**
	 * Fetches the existing application for this user and group, and shows the progress dialog
	 * until a result or failure arrives.
	 */
	private void getData() {
		if (dialog != null && !dialog.isShowing()) {

			dialog.show();
		}

		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/group/findauth.htm",
				new HttpUtil.RequestCallback(this, false) {

					@Override
					protected void processFailed(boolean isNetEmpty) {
						toastNoNet();
						if (dialog != null && dialog.isShowing()) {

							dialog.dismiss();
						}
					}

					@Override
					protected boolean processResult(String json)
							throws Exception {

						if (dialog != null && dialog.isShowing()) {

							dialog.dismiss();
						}
						// An empty body leaves the current bean unchanged; a parse error is
						// printed and nothing is filled in.
						if (!TextUtils.isEmpty(json)) {
							try {
								Gson gson = new Gson();
								applayServiceBean = gson.fromJson(json,
										ApplayServiceBean.class);
								setData();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						return false;
					}

					@Override
					protected void initParams(Map<String, Object> map) {
						map.put("miyaid", miyaid);
						map.put("groupid", groupid);
					}
				}, true);

	}

	/**
	 * Fills the form from the loaded bean. Any exception in the try block stops the remaining
	 * steps silently, so a null idcardpic, for example, also skips the state check and history
	 * list.
	 */
	final void setData() {
		if (applayServiceBean == null) {
			return;
		}

		try {
		username.setText(applayServiceBean.realname);
		// 设置光标到文本末尾
		username.setSelection(((username.getText().toString().trim()).length()));

		identity_no.setText(applayServiceBean.idcard);

		String str = applayServiceBean.idcardpic;
		// Example: "a.jpg,b.jpg" splits into two entries and both are appended to picpath; one
		// entry or three add nothing.
		String[] str_s = str.split(",");
		if (str_s.length == 2) {
			picpath.add(str_s[0]);
			picpath.add(str_s[1]);
			setnewpic();
		}
		// The literal text "null" counts as no state; state "4" or "5" disables submit and marks
		// it selected.
		if (!TextUtils.isEmpty(applayServiceBean.groupCheckstateVal) && !"null".equals(applayServiceBean.groupCheckstateVal)) {
			if (applayServiceBean.groupCheckstateVal.equals("4")||applayServiceBean.groupCheckstateVal.equals("5")) {
				submit.setEnabled(false);
				submit.setSelected(true);
				
				
			} 
		}
		if (applayServiceBean.hist != null && applayServiceBean.hist.size() > 0) {
			ApplyServiceAdapter adapter = new ApplyServiceAdapter(
					imageLoader, this, applayServiceBean.hist);
			listview.setAdapter(adapter);
		}
		} catch (Exception e) {
		}

	}

	private void initView() {
		// The same dialog is shown for loading, for submitting and during uploads, and dismissed
		// when each one ends.
		dialog = DialogHelper.showCancelableDialog(getApplicationContext(),this,
				false);
		back_textview_id = (TextView) findViewById(R.id.back_textview_id);
		image_back = (ImageView) findViewById(R.id.image_back);
		username = (EditText) findViewById(R.id.username);
		identity_no = (EditText) findViewById(R.id.identity_no);
		explain = (EditText) findViewById(R.id.explain);
		pics[0] = (ImageView) findViewById(R.id.image_1);
		pics[1] = (ImageView) findViewById(R.id.image_2);
		mPullToRefreshScrollView = (ScrollView) findViewById(R.id.mPullToRefreshScrollView);
		listview = (NoScrollListView) findViewById(R.id.listview);
		listview.setDivider(null);
		listview.setDividerHeight(0);
		text_count = (TextView) findViewById(R.id.text_count);
		submit = (Button) findViewById(R.id.submit);
		initPopupWindow();
		app = (ApplicationUtil) getApplication();
		miyaid = getMyApplication().getConfig().getUsername();

		upParam.miyaId = miyaid;

		imageLoader = ((ApplicationUtil) ApplicationUtil.getApplication())
				.getImageLoader();
		// Draws the empty state first: only slot 0, showing the add icon.
		setnewpic();
	}

	private void initListener() {
		submit.setOnClickListener(this);
		image_back.setOnClickListener(this);

		// The counter shows the current length out of 200, e.g. 35 characters gives "35/200"; it
		// does not stop longer input.
		explain.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(explain.getText().toString())) {
					text_count.setText(explain.getText().length() + "/200");
				} else {
					text_count.setText("0/200");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/* 初始化数据 */
	private void initData() {
		// The group ID and name come from the starting intent; the name is used as the title text.
		groupid=getIntent().getStringExtra("groupid");
		String groupname=getIntent().getStringExtra("groupname");
		back_textview_id.setText(groupname);
		getData();
	}

	/* 申请提交数据 */
	private void submitData(Map<String, Object> maps,String url) {
		// Posts the application and shows the server's reason. Status "1" closes the activity with
		// a slide animation; any other status keeps the form open.
		try {
			
			if (dialog != null && !dialog.isShowing()) {

				dialog.show();
			}
		} catch (Exception e1) {
			
			e1.printStackTrace();
		}
		HttpUtil.loadRemote(url,
				new HttpUtil.RequestCallback(this, false) {

					@Override
					protected void initParams(Map<String, Object> params) {

						params.put("miyaid", miyaid);
						params.put("groupid", groupid);

						params.put("session-debug-flags", true);
						// The caller's map is added last, so its keys replace any fixed key with
						// the same name.
						params.putAll(maps);
					}

					@Override
					protected boolean processResult(String json)
							throws Exception {
						try {
							
							if (dialog != null && dialog.isShowing()) {

								dialog.cancel();
							}
						} catch (Exception e) {
							
							e.printStackTrace();
						}

						try {
							Gson gson = new Gson();
							StatusBean status = gson.fromJson(json,
									StatusBean.class);
							
							if (status != null) {
								if ("1".equals(status.getStatus())) {
									toastText(status.getReason());
									finish();
									overridePendingTransition(
											R.anim.push_right_in,
											R.anim.push_left_out);
								} else {
									toastText(status.getReason());

								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						return true;
					}

					@Override
					protected void processFailed(boolean isNetEmpty) {
						try {
							if (dialog != null && dialog.isShowing()) {

								dialog.cancel();

							}
						} catch (Exception e) {
							
							e.printStackTrace();
						}
						toastNoNet();
					}
				}, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			back(null);
			break;
		case R.id.submit:
			vertify();
			break;
		case R.id.hostpersonpopupwindow_picce:
			popupWindow.dismiss();
			photoUtil.openAlbum();
			break;
		case R.id.hostpersonpopupwindow_piccamera:
			// The name is the current time in milliseconds plus ".jpeg". It is stored before the
			// camera opens so that request 202 can rebuild the file path.
			fileName = System.currentTimeMillis() + ".jpeg";
			popupWindow.dismiss();
			photoUtil.camera(fileName);
			break;
		case R.id.hostpersonpopupwindow_cancle:
			popupWindow.dismiss();
			break;
		default:
			break;

		}

	}

	/* 验证数据 */
	private void vertify() {
		// Checks run in order, and only the first failure is shown. The ID pattern accepts 15 or
		// 18 characters: 14 or 17 digits followed by one letter or digit, such as 17 digits and an
		// X.
		String usernametext = username.getText().toString().trim();
		String identity_notext = identity_no.getText().toString().trim();
		String explaintext = explain.getText().toString().trim();
		if (TextUtils.isEmpty(usernametext)) {
			toastText("请填写姓名");
		} else if (TextUtils.isEmpty(identity_notext)) {
			toastText("请填写身份证号");
		} else if (!TextUtils.isEmpty(identity_notext)
				&& !Pattern.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])")
						.matcher(identity_notext).matches()) {
			Toast.makeText(getApplicationContext(), "请输入正确的身份证号码", Toast.LENGTH_LONG)
					.show();
		} else if (picpath == null || picpath.size() < 2) {
			toastText("请上传身份证正反面照片");
		} else if (TextUtils.isEmpty(explaintext)) {
			toastText("请填写申请描述");
		} else {
			// A new application posts name, ID, description and comma-joined photo URLs to
			// submitauth. Only check state 3 switches to the group endpoint with the description
			// alone.
			String url=ServerConfig.BASE_URL+"front/user/submitauth.htm";
			Map<String,Object> maps = new HashMap<String,Object>();
			// With no loaded application the form is sent as a normal application.
			// Check state 3 means reapplying: a different endpoint and only the description
			// are sent.
			if (applayServiceBean != null && applayServiceBean.checkstateVal == 3) {
				// 重新申请
				url=ServerConfig.BASE_URL+"front/group/addgroupcomm.htm";
				maps.put("desc", explaintext);
			} else {
				// 普通提交申请
				maps.put("realname", usernametext);
				maps.put("idcard", identity_notext);
				maps.put("casedesc", explaintext);
				maps.put("idcardpic", StringUtil.join(picpath, ","));
			}
			submitData(maps,url);

		}
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// Only "deleteImg" broadcasts reach MyRecerver, carrying the index of the photo to remove.
		myIntentFilter.addAction("deleteImg");
		// 注册广播
		registerReceiver(broadcastReceiver, myIntentFilter);
	}

	class MyRecerver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 means no index was sent, so nothing changes. An out-of-range index removes
			// nothing, but the slots are still redrawn.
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

	/**
	 * Hides both slots, then shows one slot per photo plus the add icon in the next free slot.
	 * Trace: one photo shows it in slot 0 and the add icon in slot 1, with j = 1; two photos show
	 * both and end with j = 1; none shows the add icon in slot 0 with j = 0.
	 */
	final void setnewpic() {
		for (int i = 0, length = pics.length; i < length; i++) {
			pics[i].clearFocus();
			pics[i].setVisibility(View.GONE);

		}
		int len = picpath.size();
		if (len == 0) {
			pics[0].setImageResource(R.drawable.add_img);
			pics[0].setVisibility(View.VISIBLE);
			pics[0].setOnLongClickListener(null);
			pics[0].setOnClickListener(new AddImagsOnClickListener());
			j = 0;
		}
		for (int i = 0; i < 2; i++) {
			if (i < len) {
				pics[i].setVisibility(View.VISIBLE);
				int pos = picpath.size();
				if (pos < 2) {
					pics[pos].setImageResource(R.drawable.add_img);
					pics[pos].setVisibility(View.VISIBLE);
					pics[pos].setOnClickListener(new AddImagsOnClickListener());
					j = pos;
				}
				if (len == 2) {
					j = i;
				}
				imageLoader.displayImage(picpath.get(i), pics[i],
						ImageLoaderUtils.buildDisplayOptions(R.drawable.img_default));

				if (pics.length > 1) {
					pics[1].setOnClickListener(new AddImagsOnClickListener());
					pics[0].setOnClickListener(new AddImagsOnClickListener());
				}
			}

		}
	}

	/**
	 * Index of the last slot drawn or tapped; a value equal to picpath.size() means the add slot.
	 */
	int j = 0;

	class AddImagsOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Sets j to the tapped slot. Tapping the add slot opens the picker popup; any other
			// slot opens the photo viewer at that index.
			for (int i = 0; i < pics.length; i++) {
				if (v == pics[i]) {
					j = i;
				}
			}
			if(j==picpath.size()){
				photoUtil.popupWindowShow(popupWindow);
			}else{
			BigImageActivity.show(ApplyGoodsService.this, picpath, j);
			}
			setInputMethod(false);
		}
	}

	/**
	 * Uses isActive to decide whether the keyboard must be shown or hidden, so it is shown only
	 * when inactive and hidden only when active.
	 */
	private void setInputMethod(boolean b) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		if (b && !isOpen) {
			imm.showSoftInput(username, InputMethodManager.SHOW_FORCED);
		} else if (!b && isOpen) {
			imm.hideSoftInputFromWindow(username.getWindowToken(), 0);
		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 201 is an album pick and 202 a camera shot; each starts an upload whose results come
		// back to handler.
		switch (requestCode) {
		case 201:// 上传相册选择的文件
			if (data != null) {
				try {
					Uri vtemp = data.getData();

					Log.i("---uri-->", vtemp.toString());
					// A file URI is used directly, with its first six characters ("file:/")
					// removed; any other URI is resolved to a path through the media store.
					if (vtemp.toString().startsWith("file")) {

						Log.i("---uri-->", vtemp.toString().substring(6));
						String path = vtemp.toString().substring(6);
						mViedioSendUtils = new ChunkUploader();
						mViedioSendUtils.startUpload(handler, path, 4);

					} else {
						ContentResolver contentResolver = getContentResolver();
						Cursor cursor=null;
						try {
							cursor = contentResolver.query(vtemp,
									new String[] { MediaStore.Images.Media.DATA }, null, null, null);
							// The media data column of the query row is taken as the file path; an
							// empty cursor throws and is reported as an album failure.
							cursor.moveToFirst();
							String path = cursor.getString(0);
							Log.i("---uri-->", path);
							mViedioSendUtils = new ChunkUploader();

							mViedioSendUtils.startUpload(handler,
									path, 4);
						} finally {
							if (cursor!=null) {
								cursor.close();
							}
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "打开相册失败",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 202:// 上传 使用相机照片
			// The camera file is rebuilt from the image directory and the saved fileName; the
			// upload starts only if getTotalSpace on it is above zero.
			File file = new File(app.getFileManager().getImageDir(), fileName);
			if (file.getTotalSpace() > 0) {
				mViedioSendUtils = new ChunkUploader();
				Log.i("---uri-->", file.getPath());
				mViedioSendUtils.startUpload(handler, file.getPath(), 4);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Receives ChunkUploader messages on the main thread, so picpath and the slots are changed
	 * only here and in the receiver.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1343891319:

				try {
					if (dialog.isShowing()) {

						dialog.cancel();
					}
					// The uploaded URL is element 1 of the message's object array; an empty URL
					// adds nothing, but the slots are redrawn anyway.
					Object[] obs = (Object[]) msg.obj;
					String url = (String) obs[1];
					if (!TextUtils.isEmpty(url)) {
						picpath.add(url);
					}
					setnewpic();
				} catch (Exception e1) {

					e1.printStackTrace();
				}

				break;
			case 98381389:
				Object obs = msg.obj;

				break;
			case 134389131:
				String str = (String) msg.obj;
				// A string result is appended only while fewer than two photos are stored.
				if (!TextUtils.isEmpty(str) && picpath.size() < 2) {
					picpath.add(str);
				}
				setnewpic();
			default:
				break;
			}
		};
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("fileName", fileName);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pauses any upload still running before the receiver is unregistered.
		if (mViedioSendUtils != null) {
			mViedioSendUtils.pause();
		}
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Builds the picker helper and keeps the popup it creates; the popup's album, camera and
	 * cancel ids are handled in onClick.
	 */
	public void initPopupWindow() {
		photoUtil = new PhotoPickerPopup(getApplicationContext(), this,
				popupWindow, popupWindow_PicButton, popupWindow_CameraButton,
				popupWindow_CancleButton, poprel, this);
		popupWindow = photoUtil.createHostPersonPopup();

	}

}
