/*
 * Lets a user compose a help request with a question text, a help type from a server-fetched list,
 * a public flag checkbox, the user's pregnancy state and baby birthday, and up to nine uploaded
 * pictures, then posts it and stores local chat messages for each recipient the server returns.
 * onCreate wires the host activity's send button, and onCreateView injects views and then runs
 * initView, initData and initPopupWindow in that order. Picture slots are driven by picpath, the
 * list of network paths from finished uploads: the handler appends to it, setnewpic redraws the
 * nine ImageViews from it, and selectedIndex tells onActivityResult which slot gets the next
 * image. A broadcast receiver registered in initData and unregistered in onDestroy refreshes the
 * user state when the user record changes. Sending runs vertifyData and then postData, whose
 * callbacks re-enable the button and either write messages and finish the activity or show the
 * server's reason.
 */
package com.zennelio.miya.activity.help;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.adapter.BaseListAdapter;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.XiuGaiActivity;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.myview.SpinnerPopWindow;
import com.zennelio.miya.sqlite.dbmanger.MsgDBManager;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.BaseDialog2;
import com.zennelio.miya.uitls.PhotoPickerPopup;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.StringUtil;
import com.zennelio.miya.uitls.BitmapLoader;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.FileTransfer.UploadOptions;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.ArrayViewInject;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;
import com.zennelio.miya.uitls.time.DateUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as click listener for the host's send button and the photo popup buttons, and as item
 * listener for the help-type spinner popup.
 */
public class AddSeekHelpFragment extends Fragment implements View.OnClickListener, BaseListAdapter.ItemClickListener {

	@ViewInject(R.id.baby_birth_layout)
	private RelativeLayout mBabyBirthLayout;

	@ViewInject(R.id.baby_birthday_text)
	private TextView mBabyBirthdayText;

	@ViewInject(R.id.baby_birthday_layout)
	private RelativeLayout mBabyBirthdayLayout;
	/**
	 * Checked sends publicflag 0 and unchecked sends 1, in postData's initParams.
	 */
	@ViewInject(R.id.public_flag)
	CheckBox mPublicFlag;

	@ViewInject(R.id.question_type_text)
	private TextView mQuestionTypeText;

	@ViewInject(R.id.help_question_edit)
	private EditText mHelpQuestionEdit;
	
	private RelativeLayout mTopLayout;
	
	private ApplicationUtil app;
	/** 上传附加的参数 */
	private final static UploadOptions upParam = new UploadOptions();
	/**
	 * Slot that the next picked or captured image goes into, and the slot a confirmed long-press
	 * delete removes; the click listeners and setnewpic set it.
	 */
	public int selectedIndex = 0;
	UserDBManager mUserDB;
	public MsgDBManager msgDBManager;
	Users users;
	/**
	 * Formats the expected date for display; vertifyData later sends that displayed text as the
	 * birth parameter.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private BitmapLoader imageUtils;

	private MyBroadcastReceiver broadcastReceiver;

	Activity mActivity;
	Context mContext;
	Dialog dialog;
	@ViewInject(R.id.state_text)
	private TextView mStateText = null;
	TextView mSendBtn = null;

	/* 存发送的图片 */
	@ArrayViewInject(value = { R.id.argue_pic0, R.id.argue_pic1, R.id.argue_pic2, R.id.argue_pic3, R.id.argue_pic4,
			R.id.argue_pic5, R.id.argue_pic6, R.id.argue_pic7, R.id.argue_pic8 })
	private ImageView[] pics = new ImageView[9];
	/**
	 * Network paths of uploaded pictures in display order; its size decides how many slots show
	 * and where the add slot sits, and it is joined with commas for the pic parameter.
	 */
	ArrayList<String> picpath = new ArrayList<String>();

	private SpinnerPopWindow mSpinerPopWindow;
	/**
	 * Display names of help types in key order, filled by getHelpTypes; while null or empty, the
	 * next tap fetches again.
	 */
	ArrayList<String> mHelpTypesList;
	/**
	 * Maps each display name back to its server key; if two keys share a name, the later key in
	 * sorted order wins.
	 */
	HashMap<String, String> mHelpTypesKeyList;
	/**
	 * Server key of the chosen type; vertifyData refuses to send while it is empty.
	 */
	String mQuestionKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		mContext = getActivity().getApplicationContext();
		// Looked up in the host activity's view rather than the fragment's, so the activity's
		// layout must already be set when the fragment is created.
		mSendBtn = (TextView) mActivity.findViewById(R.id.create_group);
		mSendBtn.setOnClickListener(this);
		TextView mSendBtn_2 = (TextView) mActivity.findViewById(R.id.title_right1);
		mSendBtn_2.setVisibility(View.GONE);
		mSendBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		helpview = inflater.inflate(R.layout.add_seek_help_layout, container, false);
		// Fills the @ViewInject and @ArrayViewInject fields from the inflated layout; every later
		// step reads those fields.
		ViewInjector.inject(this, helpview);
		initView();
		initData();
		initPopupWindow();
		// app is only assigned inside initData, so this line has to stay after it.
		imageUtils = app.getFileManager();

		return helpview;
	}

	public void initPopupWindow() {
		// The popup field is replaced by the one createHostPersonPopup returns; this fragment is
		// passed along, and its onClick handles the album, camera and cancel button ids.
		photoUtil = new PhotoPickerPopup(mContext, mActivity, popupWindow, popupWindow_PicButton,
				popupWindow_CameraButton, popupWindow_CancleButton, poprel, this);
		popupWindow = photoUtil.createHostPersonPopup();

	}

	/**
	 * Status bar height in pixels, used as the y offset so the type popup opens below the status
	 * bar.
	 */
	private int mStatusBarHeight = 0;
	
	private void initView() {
		// Looks up the platform's own status_bar_height dimension by name in the system resources.
		int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
		mStatusBarHeight = Resources.getSystem().getDimensionPixelSize(resourceId);

		// Loading dialog created once and shown during uploads and sending; the handler and both
		// postData callbacks cancel it.
		dialog = DialogHelper.showCancelableDialog(mContext, mActivity, true);
		mTopLayout = (RelativeLayout) mActivity.findViewById(R.id.top_layout);
        
	}

	private void initData() {
		app = (ApplicationUtil) mActivity.getApplication();
		String dbName = app.getUserDbName();
		mUserDB = app.getDbManager(UserDBManager.class, dbName);
		msgDBManager = app.getDbManager(MsgDBManager.class, dbName);
		// When no local user exists, the state, birthday and upload id stay untouched and the send
		// button does nothing.
		users = mUserDB.getUser();
		if (users != null) {
			// upParam is static, so this user id is shared by every instance of this fragment.
			upParam.miyaId = users.getMiyaid();
			mSendBtn.setText(R.string.send);
			if (!StringUtil.isEmpty(users.getExpected())) {
				Date bornDate = DateUtil.parseDate(users.getExpected(), false);
				mBabyBirthdayText.setText(dateFormat.format(bornDate));
				setUserState(bornDate);
			} else {
				setUserState(null);
			}
		}
		// Starts with a single add slot at index 0 that opens the photo popup and has no delete on
		// long press.
		pics[0].setOnLongClickListener(null);
		pics[0].setOnClickListener(new AddImagsOnClickListener());
		selectedIndex = 0;

		broadcastReceiver = new MyBroadcastReceiver();
		// Registers for the updateuser action; onDestroy unregisters it, so the two calls must
		// stay paired.
		registerBoradcastReceiver();
		mSpinerPopWindow = new SpinnerPopWindow(mActivity, "求助类型", mStatusBarHeight);
	}

	/** 图片的长按 */
	class ImagsOnLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// Finds the pressed slot by comparing view identity against the nine slots.
			for (int i = 0; i < pics.length; i++) {
				if (v == pics[i]) {
					selectedIndex = i;
				}
			}
			setInputMethod(false);
			BaseDialog delimgdialog = new BaseDialog(mActivity) {

				@Override
				public void setconfirm() {

					// Slots map one-to-one to picpath indexes, so later pictures shift down by one
					// and setnewpic redraws them.
					picpath.remove(selectedIndex);
					setnewpic();
				}

				@Override
				public void setdismiss() {

				}

				@Override
				public void setcancle() {

				}
			};
			delimgdialog.setTitle("删除图片");
			delimgdialog.setContent("确认删除这张图片吗？");
			delimgdialog.showDialog();
			// Returning false leaves the long press unconsumed, so Android may also deliver a
			// click to the slot when the finger lifts.
			return false;
		}

	}

	/** 图片的点击 */
	class AddImagsOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			for (int i = 0; i < pics.length; i++) {
				if (v == pics[i]) {
					selectedIndex = i;
				}
			}
			// Opens the album, camera and cancel popup; the chosen image later reaches
			// pics[selectedIndex] through onActivityResult.
			photoUtil.popupWindowShow(popupWindow);
			setInputMethod(false);

		}
	}

	public RelativeLayout poprel;
	public PopupWindow popupWindow;
	public Button popupWindow_PicButton;
	public Button popupWindow_CameraButton;
	public Button popupWindow_CancleButton;
	private PhotoPickerPopup photoUtil;

	/**
	 * A date inside the due range gives the pregnant label, a past date the born label, and
	 * anything else or no date the preparing label, which also hides the birthday row.
	 */
	private void setUserState(Date dueDate) {
		try {
			if (dueDate != null) {
				// If a range check throws, the label and row keep their previous values.
				try {
					// This is the uitls DateUtil, not the time.DateUtil imported for parsing.
					if (com.zennelio.miya.uitls.DateUtil.isWithinDueRange(dueDate)) {
						mStateText.setText(R.string.pregnant);
						mBabyBirthLayout.setVisibility(View.VISIBLE);
					} else if (com.zennelio.miya.uitls.DateUtil.isPast(dueDate)) {
						// 孩子出生
						mStateText.setText(R.string.baby_borns);
						mBabyBirthLayout.setVisibility(View.VISIBLE);
					} else {
						mStateText.setText(R.string.prepare_preg);
						mBabyBirthLayout.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// 准备怀孕
				mStateText.setText(R.string.prepare_preg);
				mBabyBirthLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		} 

	}

	@OnClick({ R.id.user_state_layout, R.id.baby_birthday_layout })
	public void gotoUserInfo(View v) {

		// Both rows open XiuGaiActivity with the user and a flag naming the field to edit; the
		// receiver re-reads the user when an updateuser broadcast arrives.
		switch (v.getId()) {
		case R.id.user_state_layout:
			Intent intent = new Intent(mActivity, XiuGaiActivity.class);
			intent.putExtra("users", users);
			intent.putExtra("flag", "setState");
			intent.putExtra("targetClassName", HelpMainActivity.class.getName());
			startActivity(intent);
			mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;

		case R.id.baby_birthday_layout:
			Intent intent2 = new Intent(mActivity, XiuGaiActivity.class);
			intent2.putExtra("users", users);
			intent2.putExtra("flag", "setExcepted");
			intent2.putExtra("targetClassName", HelpMainActivity.class.getName());
			startActivity(intent2);
			mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		}
	}

	private View helpview;

	@OnClick(R.id.question_type_layout)
	public void showHelpTypes(View v) {
		// A fetch opens the popup itself from its callback; an empty server object leaves the list
		// empty, so each tap fetches again.
		if (null == mHelpTypesList || mHelpTypesList.size() == 0) {
			getHelpTypes();
		} else {
			showPopWindow();
		}
	}

	// 显示选项名称
	final void showPopWindow() {
		// Refreshed on every show so the popup lists the current types and reports the picked
		// position back to onItemClick.
		mSpinerPopWindow.refreshData(mHelpTypesList);
		mSpinerPopWindow.setItemListener(this);
		try {
			// Any exception while showing is swallowed, leaving the popup closed.
			mSpinerPopWindow.showAtLocation(mTopLayout, Gravity.TOP, 0, mStatusBarHeight);
		} catch (Exception e) {
		}
	}

	// 在PopupWindow单击选项名称后显示到此Spinner上
	@Override
	public void onItemClick(int pos) {
		// pos indexes mHelpTypesList, so the key is found through the display name.
		String name = mHelpTypesList.get(pos);
		mQuestionTypeText.setText(name);
		mQuestionKey = mHelpTypesKeyList.get(name);
	}

	private void getHelpTypes() {
		// The reply is a flat JSON object of key to display name, and initParams adds no
		// parameters.
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/user/helptypes.htm", new RequestCallback(mContext, "helpTypes") {

			@Override
			protected boolean processResult(String rspContent) throws Exception {
				JSONObject rspObj = new JSONObject(rspContent);
				JSONArray jsonArray = rspObj.names();
				// A TreeMap orders entries by key string whatever the server's order; for example
				// keys "2" and "10" list as "10" then "2".
				TreeMap<String, String> map = new TreeMap<String, String>();
				int size = jsonArray.length();
				for (int i = 0; i < size; ++i) {
					String key = jsonArray.get(i).toString();
					map.put(key, rspObj.get(key).toString());
				}

				// Both collections are rebuilt on each fetch, replacing any earlier list.
				mHelpTypesList = new ArrayList<String>();
				mHelpTypesKeyList = new HashMap<String, String>();

				if (map.size() > 0) {
					for (String key : map.keySet()) {
						mHelpTypesList.add(map.get(key));
						mHelpTypesKeyList.put(map.get(key), key);
					}
				}
				showPopWindow();
				return true;
			}

			@Override
			protected void processFailed(boolean noNetWork) {
				// Failures with a network present stay silent.
				if (noNetWork) {
					toastNoNet();
				}
			}

			@Override
			protected void initParams(Map<String, Object> params) {
			}
		}, false);
	}

	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Repeats the label and birthday setup from initData for the fresh user record, then
			// also sets the send button label.
			users = mUserDB.getUser();
			if (users != null) {
				
				// Records an analytics event each time the user record is refreshed here.
				StatService.onEvent(mContext, "HELP_UPDATE_BIRTH", "求助-发求助-怀孕中状态，生日修改", 1);
				TCAgent.onEvent(mContext, "HELP_UPDATE_BIRTH", "求助-发求助-怀孕中状态，生日修改");
				if (!StringUtil.isEmpty(users.getExpected())) {
					Date bornDate = DateUtil.parseDate(users.getExpected(), false);
					mBabyBirthdayText.setText(dateFormat.format(bornDate));
					setUserState(bornDate);
				} else {
					setUserState(null);
				}

				// A nickname containing 游客 switches the button to the perfect_info label, and
				// onClick then routes to goToUserInfo instead of sending.
				if (!TextUtils.isEmpty(users.getNickname()) && users.getNickname().indexOf("游客") >= 0) {
					mSendBtn.setText(R.string.perfect_info);
				} else {
					mSendBtn.setText(R.string.send);
				}
			}
		}
	}

	/** 广播注册 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// App-defined action; any broadcast of it makes this fragment reload the user.
		myIntentFilter.addAction("updateuser");

		mActivity.registerReceiver(broadcastReceiver, myIntentFilter);
	}

	final void setnewpic() {

		// Hides all nine slots, then shows one per stored picture plus an add slot at index
		// picpath.size() while fewer than nine; with 3 pictures, slots 0 to 2 get delete on long
		// press, slot 3 shows the add image, and selectedIndex ends at 3.
		for (int i = 0, lock = pics.length; i < lock; i++) {
			pics[i].clearFocus();
			pics[i].setVisibility(View.GONE);
		}
		int picSize = picpath.size();
		// With no pictures only slot 0 shows, as the add slot.
		if (picSize == 0) {
			pics[0].setImageResource(R.drawable.add_img);
			pics[0].setVisibility(View.VISIBLE);
			pics[0].setOnLongClickListener(null);
			pics[0].setOnClickListener(new AddImagsOnClickListener());
			selectedIndex = 0;
		}
		for (int i = 0; i < 9 && i < picSize; i++) {
			pics[i].setVisibility(View.VISIBLE);
			if (picpath.size() < 9) {
				pics[picpath.size()].setImageResource(R.drawable.add_img);
				pics[picpath.size()].setVisibility(View.VISIBLE);
				pics[picpath.size()].setOnClickListener(new AddImagsOnClickListener());
				pics[picpath.size()].setOnLongClickListener(null);
				selectedIndex = picpath.size();
				pics[i].setOnLongClickListener(new ImagsOnLongClickListener());
			}
			// With nine pictures there is no add slot and selectedIndex ends at 8.
			if (picSize == 9) {

				pics[i].setOnLongClickListener(new ImagsOnLongClickListener());
				selectedIndex = i;
			}
			// Loads each stored picture from its network path into its slot.
			imageUtils.getChatBitmapUtils(mActivity).display(pics[i], picpath.get(i));

		}
	}

	/** 选择图片之后的结果 */
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 201 is the album pick and 202 the camera capture; both pass the image path, the
		// target slot and this fragment's handler to displayUploadedImage.
		super.onActivityResult(requestCode, resultCode, data);
		// 如果返回数据
		switch (requestCode) {
		case 201: {
			// Album results are handled whenever data is present, without checking resultCode.
			if (data != null) {
				Cursor cursor = null;
				try {
					Uri originalUri = data.getData();
					cursor = mActivity.getContentResolver().query(originalUri, null, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						// The query uses no projection, so the path column is looked up by
						// name for the picked image.
						String imgagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

						photoUtil.displayUploadedImage(imgagePath, pics[selectedIndex], handler, app, upParam);
						
						// Nulling the cursor after closing keeps the finally block from closing it
						// again.
						cursor.close();
						cursor = null;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					// Any failure reading the picked image, a missing DATA column included, ends
					// with this toast.
					Toast.makeText(app, "打开相册失败", Toast.LENGTH_SHORT).show();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
			break;
		case 202:
			if (resultCode == Activity.RESULT_OK) {
				// The camera was given this fixed file as its output in onClick, so the path is
				// rebuilt here instead of read from data.
				File f = new File(app.getFileManager().getImageDir(), "temp.jpeg");
				if ((f.getTotalSpace()) > 0) {
					photoUtil.displayUploadedImage(f.getPath(), pics[selectedIndex], handler, app, upParam);
					
				}
			}
			break;
		default:
			break;
		}
	}

	private void setInputMethod(boolean flag) {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only the false form is called in this class; it hides the keyboard for the question box
		// when isActive reports true.
		if (flag && !imm.isActive()) {
			imm.showSoftInput(mHelpQuestionEdit, InputMethodManager.SHOW_FORCED); // 打开软键盘
		} else if (!flag && imm.isActive()) {
			imm.hideSoftInputFromWindow(mHelpQuestionEdit.getWindowToken(), 0); // 强制隐藏键盘
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; a message with this what
	 * code carries an Object[] whose index 1 is the uploaded picture's network path.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1343891319:

				try {
					// Closes the loading dialog whether or not the upload produced a path.
					if (dialog.isShowing()) {
						dialog.cancel();
					}
					Object[] objs = (Object[]) msg.obj;
					// 获取到网络图片的路径
					String imgNetPath = (String) objs[1];
					// A null path adds nothing, but the slots are still redrawn.
					if (imgNetPath != null) {
						picpath.add(imgNetPath);
					}
					setnewpic();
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
		switch (v.getId()) {
		case R.id.create_group:
			// Without a local user the send button does nothing.
			if (users == null) {
				break;
			}
			if (!TextUtils.isEmpty(users.getNickname()) && users.getNickname().indexOf("游客") >= 0 ) {
				goToUserInfo();
			} else {
				vertifyData();
			}
			break;
		case R.id.hostpersonpopupwindow_picce:
			popupWindow.dismiss();
			// Opens a picker over external images; the result returns under request code 201.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			try {
				startActivityForResult(intent, 201);
			} catch (Exception e) {
				Toast.makeText(mContext, "无相机程序或相机被其它程序占用", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.hostpersonpopupwindow_piccamera:
			popupWindow.dismiss();
			// Capture needs writable external storage; the camera writes to temp.jpeg in the app's
			// image directory, read back under request code 202.
			File sdDir = Environment.getExternalStorageDirectory();
			if (sdDir != null && sdDir.exists() && sdDir.canWrite()) {
				Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri imageUri = Uri.fromFile(new File(app.getFileManager().getImageDir(), "temp.jpeg"));
				intent2.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				try {
					startActivityForResult(intent2, 202);
				} catch (Exception e) {
					Toast.makeText(mContext, "无相机程序或相机被其它程序占用", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, "SD卡不存在", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.hostpersonpopupwindow_cancle:
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	private void goToUserInfo() {
		// Confirm opens XiuGaiActivity with the setExcepted flag, the same screen the birthday row
		// opens; cancel does nothing.
		BaseDialog2 dialog2 = new BaseDialog2(mActivity) {

			@Override
			public void setconfirm() {

				Intent intent2 = new Intent(mActivity, XiuGaiActivity.class);
				intent2.putExtra("users", users);
				intent2.putExtra("flag", "setExcepted");
				intent2.putExtra("targetClassName", HelpMainActivity.class.getName());
				startActivity(intent2);
				mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

			}

			@Override
			public void setcancle() {
				
			}
		};

		dialog2.tv_confirm.setText("马上去完善资料");
		dialog2.setContent("完善资料后可发送");
		dialog2.showDialog(true);

	}

	private void vertifyData() {
		// Stops at the first failing check with a toast: birthday unless preparing, then empty
		// text, then length, then type.
		String content = mHelpQuestionEdit.getText().toString();
		String birthday = mBabyBirthdayText.getText().toString();

		String preparePreg = getResources().getString(R.string.prepare_preg);
		// The state is read back from the label text, so preparing is recognised only when the
		// label equals the prepare_preg string; birthday is then sent empty and postData omits
		// birth.
		if (mStateText.getText().equals(preparePreg)) {
			birthday = "";
		} else {
			if (TextUtils.isEmpty(birthday)) {
				Toast.makeText(mContext, "宝宝生日不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(mContext, "问题描述不能为空", Toast.LENGTH_SHORT).show();
		} else if (content.length() < 20) {
			Toast.makeText(mContext, "问题描述不能少于20个字符", Toast.LENGTH_SHORT).show();
		} else if (content.length() > 200) {
			Toast.makeText(mContext, "问题描述不能大于200个字符", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mQuestionKey)) {
			Toast.makeText(mContext, "问题类型不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// Joins picture paths with commas, so [a, b, c] gives a,b,c; no pictures gives an
			// empty string, which is still sent as pic.
			StringBuffer pic = new StringBuffer();

			if (picpath != null && picpath.size() > 0) {
				int size = picpath.size();
				int lastIndex = size - 1;

				for (int i = 0; i < size; i++) {

					pic.append(picpath.get(i));
					if (i < lastIndex) {
						pic.append(",");
					}
				}
			}

			try {
				if (!dialog.isShowing()) {
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The button stays unclickable until one of postData's callbacks runs, which blocks
			// repeated sends.
			mSendBtn.setClickable(false);
			postData(content, birthday, pic.toString());

		}
	}

	private void postData(final String content, final String birthday, final String imagePath) {
		// initParams builds the form from the captured arguments and current fields; both
		// callbacks close the dialog and make the button clickable again.
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/user/findhelp1.htm", new RequestCallback(mActivity, false) {

			@Override
			protected boolean processResult(String rspContent) throws Exception {
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				StatService.onEvent(mContext, "ADD_HELP", "求助-发求助", 1);
				TCAgent.onEvent(mContext, "ADD_HELP", "求助-发求助");
				mSendBtn.setClickable(true);

				StatusBean statusBean = JsonMapper.fromJsonString(rspContent, StatusBean.class);
				String status = statusBean.getStatus();
				// Status "1" means success; any other status shows the server's reason and keeps
				// the screen open.
				if ("1".equals(status)) {
					// For each recipient id, one text row of type 1 and one picture row of type 3
					// per path are stored, so 2 recipients and 3 pictures give 8 rows.
					String[] arr = statusBean.users;
					if (arr != null && arr.length > 0) {
						SendMsg msg;
						int length = arr.length;
						for (int i = 0; i < length; i++) {

							msg = new SendMsg();
							msg.sendflag = "2";
							msg.action = "msg";
							msg.fromid = users.getMiyaid();
							msg.text = content;
							msg.type = 1;
							msg.userid = users.getMiyaid();
							msg.sid = arr[i];
							msg.toid = arr[i];
							msg.time = System.currentTimeMillis();
							msgDBManager.insertmsg(msg);

							if (picpath != null && picpath.size() > 0) {
								int size = picpath.size();
								for (int j = 0; j < size; j++) {
									SendMsg sendMsg = new SendMsg();

									sendMsg.sendflag = "2";
									sendMsg.action = "msg";
									sendMsg.fromid = users.getMiyaid();

									sendMsg.text = picpath.get(j);
									sendMsg.type = 3;
									sendMsg.userid = users.getMiyaid();
									sendMsg.sid = arr[i];
									sendMsg.toid = arr[i];
									sendMsg.time = System.currentTimeMillis();
									msgDBManager.insertmsg(sendMsg);

								}
							}

						}
					}

					Toast.makeText(mContext, "发送成功", Toast.LENGTH_LONG).show();
					// Closing the host activity also ends this fragment, and its onDestroy
					// unregisters the receiver.
					mActivity.finish();
					mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				} else {
					Toast.makeText(mContext, statusBean.getReason(), Toast.LENGTH_LONG).show();
				}

				return true;
			}

			@Override
			protected void processFailed(boolean isNoNetwork) {
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				mSendBtn.setClickable(true);
				if (isNoNetwork) {
					toastNoNet();
				} else {
					Toast.makeText(mContext, "发送失败", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", users.getMiyaid());
				params.put("type", mQuestionKey);
				params.put("question", content);
				params.put("pic", imagePath);
				// birth is added only when vertifyData kept a birthday.
				if (!TextUtils.isEmpty(birthday)) {
					params.put("birth", birthday);
				}

				if (mPublicFlag.isChecked()) {
					params.put("publicflag", 0);
				} else {
					params.put("publicflag", 1);
				}
			}
		}, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the single registration in initData.
		mActivity.unregisterReceiver(broadcastReceiver);
	}
}
