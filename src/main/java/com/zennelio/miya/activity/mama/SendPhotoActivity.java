package com.zennelio.miya.activity.mama;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.mob.tools.util.h;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.adapter.EmojiGridAdapter;
import com.zennelio.miya.adapter.EmojiLoader;
import com.zennelio.miya.adapter.EmojiPagerAdapter;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.api.UserAddressApi;
import com.zennelio.miya.bean.AlbumPhoto;
import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.bean.TypeInfo;
import com.zennelio.miya.chat.EmojiGridClickListener;
import com.zennelio.miya.myview.FlowRadioGroup;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.PhotoPickerPopup;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendPhotoActivity extends CommonActivity implements
		View.OnClickListener {
	ImageView mBack;
	RadioButton rangepublic;
	private RadioButton rangeprivate;
	RelativeLayout mPublishPhoto;// 发布照片
	/** 图片显示 */
	private ImageView mImagePage;

	public Dialog dialog;
	private FlowRadioGroup mFlowRadioGroup;
	TextView mCurentTextView;
	/**
	 * Static, so every instance shares it and it outlives the activity. addTypeView resets it to
	 * the first category, but if the list never loads it keeps its last value (0 at first), and
	 * that value is what postData sends as videotype.
	 */
	static int checkedId = 0;// 选中类型id

	LinearLayout emojilayout;
	public EmojiLoader loader;
	private ViewPager emojiviewpager;

	/**
	 * Rebuilt on each initEmojiView call, with one grid per emoji page.
	 */
	private ArrayList<View> viewlist;

	private PhotoPickerPopup photoUtil;
	private PopupWindow popupWindow;
	private Button popupWindow_PicButton;
	private Button popupWindow_CameraButton;
	private Button popupWindow_CancleButton;

	private RelativeLayout poprel;
	private EmojiPagerAdapter pageradapter;
	private Activity context;
	private ApplicationUtil app;

	BaseDialog mMyDialog;

	/**
	 * Counts images handed to the uploader that have neither failed nor been deleted, and postdata
	 * compares it with picpath.size() to tell whether uploads are still pending. Example:
	 * selecting three album images raises it to 3, and one failure message drops it to 2. Once two
	 * paths are in picpath, publishing is allowed.
	 */
	private int allSize = 0;

	/** 我的米亚id */
	String miyaid = null;

	/**
	 * Nine grid slots that are never looked up with findViewById; their views come from the ids in
	 * this annotation, so pics[i] is the view with the i-th id.
	 */
	@ArrayViewInject({ R.id.argue_pic0, R.id.argue_pic1, R.id.argue_pic2,
			R.id.argue_pic3, R.id.argue_pic4, R.id.argue_pic5, R.id.argue_pic6,
			R.id.argue_pic7, R.id.argue_pic8 })
	private ImageView[] pics = new ImageView[9];

	/** 存放图片路径 */
	ArrayList<String> picpath = new ArrayList<String>();

	/** 图片加载及缓存类 */
	private ImageLoader mImageLoader = null;
	/**
	 * The slot the next image goes to. setnewpic points it at the add slot, which is
	 * picpath.size() while fewer than nine images exist, and AddImagsOnClickListener points it at
	 * the tapped slot.
	 */
	private int picIndex = 0;
	private DisplayImageOptions defaultOptions = null;
	/** 写照片说明 */
	private EditText mImgintroduce = null;
	ScrollView scroll;
	EditText mImageTitle = null; //照片标题
	private ImageView mImageBack = null;

	// 表情按钮
	private ImageView biaoqing;

	/**
	 * The name of the pending camera capture. It is saved and restored through the instance state
	 * so that onActivityResult can still find the file if the activity was recreated while the
	 * camera was open.
	 */
	String fileName = null;
	
	/**
	 * Static and shared by every instance; initDate writes the current user's id into it before
	 * any upload from the intent starts.
	 */
	private static final FileTransfer.UploadOptions upParam = new FileTransfer.UploadOptions();

	/**
	 * Created while the activity is built on the UI thread, so its messages run there and may
	 * touch views and picpath directly.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// obj must be an Object[] whose element 1 is the uploaded path. A null path is not
			// added, but the grid is still redrawn.
			case 1343891319:
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}

					String photo = (String) ((Object[]) msg.obj)[1];
					if (photo != null) {
						picpath.add(photo);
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
				allSize--;
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			fileName = savedInstanceState.getString("fileName");
		}
		setContentView(R.layout.activity_send_photo);
		// Runs after setContentView so the layout's views exist when pics is filled from its
		// annotation; onDestroy undoes it with uninject.
		ViewInjector.inject(this);

		context = this;

		// initView must come first: initDate uses photoUtil and pics, initLinsener attaches
		// listeners to views found there, and addTextChanged uses the loader created there.
		initView();
		initDate();
		initLinsener();
		addTextChanged();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("fileName", fileName);
	}

	private void initView() {
		app = (ApplicationUtil) getApplication();
		
		scroll = (ScrollView) findViewById(R.id.scroll);
		mBack = (ImageView) findViewById(R.id.image_back);
		emojiviewpager = (ViewPager) findViewById(R.id.emojiviewpager);
		emojilayout = (LinearLayout) findViewById(R.id.emoji_laout);
		biaoqing = (ImageView) findViewById(R.id.biaoqing);

		TextView mtv = (TextView) findViewById(R.id.back_textview_id);
		mtv.setText("发布照片");
		photoUtil = new PhotoPickerPopup(getApplicationContext(), this,
				popupWindow, popupWindow_PicButton, popupWindow_CameraButton,
				popupWindow_CancleButton, poprel,this);
		// Used as the progress dialog: postData shows it, and the upload handler and both request
		// callbacks cancel it.
		dialog = DialogHelper.showCancelableDialog(getApplicationContext(),
				this, true);
		// 初始化图片加载类
		mImageLoader = ((ApplicationUtil) ApplicationUtil.getApplication())
				.getImageLoader();
		// 图片显示选项
		defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// onClick dismisses this popup before starting the camera or the album, and
		// AddImagsOnClickListener shows it.
		popupWindow = photoUtil.createPhotoPopup();
		mImgintroduce = (EditText) findViewById(R.id.img_introduce);
		rangepublic = (RadioButton) findViewById(R.id.public_);
		rangeprivate = (RadioButton) findViewById(R.id.privacy);
		mImagePage = (ImageView) findViewById(R.id.image_page);
		mImageTitle = (EditText) findViewById(R.id.image_title);
		mPublishPhoto = (RelativeLayout) findViewById(R.id.write_argue_ok);
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mFlowRadioGroup = (FlowRadioGroup) findViewById(R.id.mFlowRadioGroup);
		initType();
		loader = new EmojiLoader(this);
	}

	/**
	 * Uses the cached category list when it has entries; otherwise it requests the list, and the
	 * group stays empty until getClassfySuccece fills it.
	 */
	private void initType() {
		ArrayList<TypeInfo> typeInfoList = ApplicationUtil.typeInfos;
		if (typeInfoList != null && typeInfoList.size() > 0) {
			addTypeView(typeInfoList);
		} else {
			initData();
		}
	}

	/**
	 * Rebuilds the category row with a plain label first, then one selectable entry per TypeInfo.
	 * The first entry is preselected and its id becomes checkedId, so a category is chosen
	 * whenever the list has items. Ids must be integer strings, because both this loop and the
	 * click handler pass them to Integer.parseInt.
	 */
	private void addTypeView(ArrayList<TypeInfo> typeInfoList) {
		mFlowRadioGroup.removeAllViews();
		mFlowRadioGroup.addView(getTextView("照片分类:", ""));
		int j = typeInfoList.size();
		for (int i = 0; i < j; i++) {
			TypeInfo showInfo = typeInfoList.get(i);
			TextView mView = getTextView(" " + showInfo.name, showInfo.id);
			if (i == 0) {
				mCurentTextView = mView;
				checkedId = Integer.parseInt(showInfo.id);
				mCurentTextView.setSelected(true);
			}
			mFlowRadioGroup.addView(mView);
		}
	}

	/**
	 * An empty id marks the label, which gets no tag, selector icon or click listener. Any other
	 * id is stored as the tag. A click deselects mCurentTextView, selects this entry and copies
	 * its parsed tag into checkedId. addTypeView sets mCurentTextView before any entry can be
	 * clicked.
	 */
	private TextView getTextView(String text, String id) {
		int paddingLeft = h.a(getApplicationContext(), 5);
		int paddingRight = h.a(getApplicationContext(), 5);
		TextView mTextView = new TextView(this);
		mTextView.setText(text);
		mTextView.setTextColor(getResources().getColor(R.color.light_gray24));
		mTextView.setTextSize(15);
		mTextView.setPadding(paddingLeft, 0, paddingRight, 0);
		if (!TextUtils.isEmpty(id)) {
			mTextView.setTag(id);
			Resources r = getResources();
			Drawable mImg = r.getDrawable(R.drawable.setviedeopage_selector);
			mImg.setBounds(0, 0, mImg.getMinimumWidth(),
					mImg.getMinimumHeight());
			mTextView.setCompoundDrawables(mImg, null, null, null);
			mTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mCurentTextView.setSelected(false);
					checkedId = Integer.parseInt(v.getTag().toString());
					mCurentTextView = (TextView) v;
					mCurentTextView.setSelected(true);
				}

			});
		}
		return mTextView;
	}

	@Override
	public void onClick(View v) {
		// Handles the bar's own buttons and also the picker popup's camera_photo and album_photo
		// buttons.
		switch (v.getId()) {
		case R.id.camera_photo:// 拍照
			// The current time in milliseconds followed by .jpeg gives each capture its own name;
			// onActivityResult reads this field back to find the file.
			fileName = System.currentTimeMillis() + ".jpeg";
			popupWindow.dismiss();
			photoUtil.camera(fileName);
			break;
		case R.id.album_photo:// 相册
			popupWindow.dismiss();
			// The album opens only when external storage is mounted; otherwise a toast reports
			// that the card is missing.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Intent mIntent = new Intent(SendPhotoActivity.this,
						AlbumPhotoListActivity.class);
				// Passes the number of finished uploads (picpath), not allSize, so images still
				// uploading are not counted here.
				mIntent.putExtra("selectedCount",
						picpath.size());
				mIntent.putExtra("type", 1);
				mIntent.putExtra("targetClassName",
						WriteStateActivity.class.getName());
				TransitionAnim.setAnim(R.anim.push_right_in,R.anim.push_left_out);
				startActivity(mIntent);
				
				overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
			} else {
				Toast.makeText(getApplicationContext(), "SD卡不存在",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.image_back:// 返回
			back(null);
			break;
		case R.id.image_id:// 返回
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			break;

		case R.id.biaoqing:// 打开或关闭表情
			setInputMethod(false);// 收起键盘
			// The emoji pages are rebuilt on every tap, whether the panel is opening or closing.
			initEmojiView();
			if (emojilayout.getVisibility() == View.GONE) {
				emojilayout.setVisibility(View.VISIBLE);
				// Posted rather than run at once, so the scroll happens after the panel that just
				// became visible has been laid out.
				handler.post(new Runnable() {

					@Override
					public void run() {
						scroll.fullScroll(ScrollView.FOCUS_DOWN);
					}

				});
			} else {
				emojilayout.setVisibility(View.GONE);
			}
			break;

		case R.id.write_argue_ok:// 发布
			postdata();
			break;
		default:
			break;
		}
	}

	// 初始化表情页

	public void initEmojiView() {
		emojilayout = (LinearLayout) findViewById(R.id.emoji_laout);
		emojiviewpager = (ViewPager) findViewById(R.id.emojiviewpager);
		viewlist = new ArrayList<View>();
		for (int i = 0; i < app.density; i++) {
			GridView emojigv = new GridView(this);
			emojigv.setAdapter(new EmojiGridAdapter(getApplicationContext(),
					loader, i, app));
			emojigv.setPadding(25, 25, 25, 0);
			emojigv.setTag(i);
			emojigv.setNumColumns(8);
			emojigv.setVerticalSpacing(25);
			emojigv.setOnItemClickListener(new EmojiGridClickListener(loader,
					i, app, mImgintroduce));
			viewlist.add(emojigv);

		}
		pageradapter = new EmojiPagerAdapter(viewlist);

		emojiviewpager.setAdapter(pageradapter);
	}

	/**
	 * Tapping the introduction field hides the emoji panel only when the window's softInputMode is
	 * 0. The emoji watcher added to the same field has a callback that does nothing.
	 */
	private void addTextChanged() {
		mImgintroduce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getWindow().getAttributes().softInputMode == 0) {
					emojilayout.setVisibility(View.GONE);
				}
			}
		});
		loader.addEmojiWatcher(mImgintroduce, new FaceWatcherImpl(), true);
	}

	/**
	 * Sets the user id, then starts uploads for images passed in by the launching intent: a
	 * selectedImageList, a single path, or both. Each image is added to allSize before its upload
	 * starts, so postdata already sees it as pending.
	 */
	private void initDate() {
		miyaid = getMyApplication().getConfig().getUsername();
		UserAddressApi.uploadAddress(getApplicationContext(), miyaid);
		upParam.miyaId = miyaid;
		@SuppressWarnings("unchecked")
		List<AlbumPhoto> lstPhoto = (List<AlbumPhoto>) getIntent().getSerializableExtra(
				"selectedImageList");
		if (lstPhoto != null && lstPhoto.size() > 0) {
			setPhotoList(lstPhoto);
		}
		String path = getIntent().getStringExtra("path");
		if (!TextUtils.isEmpty(path)) {
			allSize ++;
			photoUtil.displayUploadedImage(path, pics[picIndex], handler, app, upParam);
		}
	}

	/**
	 * Receives a selection broadcast carrying the same selectedImageList extra that initDate
	 * reads. Each image in it is counted and handed to the uploader the same way.
	 */
	@Broadcast("selectedFinish")
	private void onSelectedFinish(Intent intent) {
		if (intent != null) {
			@SuppressWarnings("unchecked")
			List<AlbumPhoto> lstPhoto = (List<AlbumPhoto>) intent
					.getSerializableExtra("selectedImageList");
			setPhotoList(lstPhoto);
		}
	}
	
	/**
	 * A pagerPosition of -1 means the extra was absent, and nothing changes. Otherwise the path at
	 * that index leaves picpath and allSize drops with it, so the pending-upload comparison stays
	 * balanced. The grid is then redrawn, and the large preview returns to the default picture
	 * when no image remains.
	 */
	@Broadcast("deleteImg")
	private void onDeleteImg(Intent intent) {
		int pagerPosition = intent.getIntExtra("pagerPosition", -1);
		if(pagerPosition != -1) {
			picpath.remove(pagerPosition);
			allSize--;
			setnewpic();
			if(picpath.size() == 0) {
				mImagePage.setImageResource(R.drawable.img_default);
			}
		}
	}

	/**
	 * Adds the whole batch to allSize first, then hands each image to the uploader. Every call
	 * passes pics[picIndex] as it stands on entry; the grid itself is redrawn from picpath by
	 * setnewpic as each success message arrives.
	 */
	private void setPhotoList(List<AlbumPhoto> lstPhoto) {
		int size = lstPhoto.size();
		allSize += size;
		for (int i = 0; i < size; i++) {
			photoUtil.displayUploadedImage(lstPhoto.get(i).imagePath,
					pics[picIndex], handler, app, upParam);
		}
	}
	
	/**
	 * 设置照片显示
	 */
	private void setImagePage() {
		// With an empty picpath the preview is left unchanged, which is why onDeleteImg resets it
		// itself.
		if (picpath != null && picpath.size() > 0) {
			mImageLoader.displayImage(picpath.get(0), mImagePage,
					defaultOptions);
		}
	}

	/**
	 * 显示照片
	 */
	final void setnewpic() {
		// Redraws the grid from picpath: it hides every slot, shows the filled ones in order, and
		// turns the slot right after them into the add button, where picIndex ends up. Example:
		// three paths show images in slots 0 to 2 and the add icon in slot 3, with picIndex = 3.
		// With nine paths there is no add slot, and picIndex ends at 8.
		setImagePage();
		int size = pics.length;
		for (int i = 0; i < size; i++) {
			pics[i].clearFocus();
			pics[i].setVisibility(View.GONE);
		}
		size = picpath.size();
		// With no images, only slot 0 is shown, as the add button, and its long-click listener is
		// removed.
		if (size == 0) {
			pics[0].setImageResource(R.drawable.add_img);
			pics[0].setVisibility(View.VISIBLE);
			pics[0].setOnLongClickListener(null);
			pics[0].setOnClickListener(new AddImagsOnClickListener());
			picIndex = 0;
		} else {
			pics[0].setOnClickListener(new AddImagsOnClickListener());
			for (int i = 0; i < 9 && i < size; i++) {
				pics[i].setVisibility(View.VISIBLE);
				int index = picpath.size();
				if (index < 9) {
					pics[index].setImageResource(R.drawable.add_img);
					pics[index].setVisibility(View.VISIBLE);
					pics[index].setOnClickListener(new AddImagsOnClickListener());
					picIndex = index;
				}
				if (size == 9) {
					picIndex = i;
				}
				mImageLoader.displayImage(picpath.get(i), pics[i],
						defaultOptions);
			}
		}
	}

	// 发布数据
	private void postdata() {
		// Blocks publishing while uploads are pending, since allSize counts started images and
		// picpath only finished ones. With no images at all, allSize is 0 and a post without
		// photos goes ahead.
		if (allSize > 0 && picpath.size() != allSize) {
			Toast.makeText(getApplicationContext(), "图片未上传完毕，请稍候", Toast.LENGTH_LONG).show();
			return;
		}
		HashMap<String, Object> parameter = new HashMap<String, Object>();
		parameter.put("miyaid", miyaid);
		StringBuilder mStringBuilder = new StringBuilder();
		// 把要发布的图片按顺序存放到parameter
		if (picpath.size() > 0 && picpath.get(0).length() > 0) {
			// Joins the non-empty paths with a comma after each one, so a.jpg and b.jpg give
			// "a.jpg,b.jpg,". The photos key is added only when the first path is non-empty.
			for (int i = 0; i < picpath.size(); i++) {
				if (picpath.get(i).length() > 0) {
					mStringBuilder.append(picpath.get(i) + ",");
				}
			}
			parameter.put("photos", mStringBuilder.toString());
		}
		//解析照片标题
		String sTitle = mImageTitle.getText().toString();
		// The title must have 1 to 16 characters as counted by String.length, and the introduction
		// 1 to 500. The first failing check shows a toast and returns, so nothing is sent.
		if(TextUtils.isEmpty(sTitle)) {
			Toast.makeText(getApplicationContext(), "请输入图标标题", Toast.LENGTH_LONG).show();
			parameter.clear();
			return;
		}else if(sTitle.length() > 16) {
			Toast.makeText(getApplicationContext(), "图片标题不能超过16字", Toast.LENGTH_LONG).show();
			return;
		}else {
			parameter.put("title", sTitle);
		}
		String image_Introduce = mImgintroduce.getText().toString();
		if(TextUtils.isEmpty(image_Introduce)) {
			Toast.makeText(getApplicationContext(), "请输入图片内容介绍", Toast.LENGTH_LONG).show();
			parameter.clear();
			return;
		}else if (image_Introduce.length() > 500) {
			Toast.makeText(getApplicationContext(), "图片内容介绍不能超过500字", Toast.LENGTH_LONG).show();
			return;
		}else {
			parameter.put("content", image_Introduce);
		}
		try {
			// The publish button is disabled before the request so a second tap cannot send the
			// post twice; both request callbacks enable it again.
			mPublishPhoto.setClickable(false);
			postData(parameter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Starts the request with HttpUtil.loadRemote, then shows the progress dialog. range and
	 * videotype are added in initParams rather than by postdata, and the whole parameter map is
	 * then copied into the request params.
	 */
	private void postData(final HashMap<String, Object> parameter) {
		final String url = ServerConfig.BASE_URL + "front/diary/save.htm";
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(this,false) {

			@Override
			protected boolean processResult(String json) throws Exception {
				StatService.onEvent(getApplicationContext(), "MAMA_WRITE", "妈妈圈发布", 1);
				TCAgent.onEvent(getApplicationContext(), "MAMA_WRITE", "妈妈圈发布");
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				tododisposed(json);
				mPublishPhoto.setClickable(true);
				return true;
			}

			@Override
			protected void processFailed(boolean networkError) {
				// A network error changes only the toast text; either way the button is enabled
				// again and the dialog is closed.
				mPublishPhoto.setClickable(true);
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
				}
				if (networkError) {
					Toast.makeText(getApplicationContext(), "发布失败,请检查网络",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), "发布失败",
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				if (rangepublic.isChecked()) {
					parameter.put("range", 0);// 0公开
				} else {
					parameter.put("range", 1);// 1不公开
				}
				parameter.put("videotype", checkedId);// 照片分类
				params.putAll(parameter);
				Log.i("===发动态====》", url + params.toString());
			}

		},false);
		try {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 服务器数据成功返回时进行处理
	 */
	final void tododisposed(String json) {
		// If the reply cannot be parsed into a ResponseStatus, status stays null and nothing is
		// shown. Status 0 or 2 shows the server's reason and keeps the screen open. Any other
		// value broadcasts updatestateok, closes the screen with the slide animation and shows the
		// reason.
		ResponseStatus status = null;
		try {
			status = JsonMapper.fromJsonString(json, ResponseStatus.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (status != null) {
			switch (Integer.valueOf(status.getStatus())) {
			case 0:
			case 2:
				Toast.makeText(getApplicationContext(), status.getReason(), Toast.LENGTH_LONG).show();
				break;

			default:
				sendBroadcast(new Intent("updatestateok"));
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
				Toast.makeText(getApplicationContext(), status.getReason(), Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	private void initLinsener() {
		// Routes the emoji, back-arrow and publish clicks to onClick; the two text watchers added
		// below have empty callbacks.
		biaoqing.setOnClickListener(this);
		mImageBack.setOnClickListener(this);
		mPublishPhoto.setOnClickListener(this);

		mImgintroduce.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mImageTitle.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 图片处理
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case 202:// 拍照

			// fileName is set when the camera button is clicked, and this reads the same name
			// back. The file is only handed to the uploader, and counted in allSize, when
			// the capture succeeded and the file is not empty.
			if (resultCode != Activity.RESULT_OK) {
				break;
			}
			File file = new File(app.getFileManager().getImageDir(), fileName);
			// length reports the size of the file itself.
			if (file.length() > 0) {
				allSize++;
				photoUtil.displayUploadedImage(file.getPath(), pics[picIndex],
						handler, app, upParam);
			}
			break;
		}

	}

	private void initData() {
		// Requests the category list. A failure is ignored, which leaves the category row empty
		// and checkedId at its previous value.
		final String url = ServerConfig.BASE_URL + "front/diary/listclassify.htm";
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(context, false) {

			@Override
			protected boolean processResult(String jsonData)
			throws Exception {
				getClassfySuccece(jsonData);
				return true;
			}

			@Override
			protected void processFailed(boolean networkError) {
			}

			@Override
			protected void initParams(Map<String, Object> params) {
			}

		}, false);
	}

	/**
	 * Expects a JSON array of objects with string id and name fields. Only a non-empty list is
	 * cached in ApplicationUtil.typeInfos and shown, so an empty array changes nothing. A reply
	 * that is not an array, or an item missing either field, raises JSONException, and the whole
	 * list is dropped.
	 */
	final void getClassfySuccece(String json) {
		try {
			JSONArray array = new JSONArray(json);

			int len = array.length();
			ArrayList<TypeInfo> typeInfoList = new ArrayList<TypeInfo>();
			if (len > 0) {
				int j = array.length();
				for (int i = 0; i < j; i++) {
					TypeInfo showInfo = new TypeInfo();
					JSONObject mJsonObject = (JSONObject) array.get(i);
					showInfo.id = mJsonObject.getString("id");
					showInfo.name = mJsonObject.getString("name");
					typeInfoList.add(showInfo);
				}

				ApplicationUtil.typeInfos = typeInfoList;
			}

			if (typeInfoList.size() > 0) {
				addTypeView(typeInfoList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 键盘管理器
	private void setInputMethod(boolean isshow) {
		// Shows the keyboard for the introduction field only when the input method is not active,
		// and hides it only when it is. Callers here always pass false, to hide it.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (isshow && !imm.isActive()) {
			imm.showSoftInput(mImgintroduce, InputMethodManager.SHOW_FORCED);
		} else if (!isshow && imm.isActive()) {
			imm.hideSoftInputFromWindow(mImgintroduce.getWindowToken(), 0);
		}
	}

	@Override
	protected void onDestroy() {
		ViewInjector.uninject(this);
		// Resets the pending-upload count and the path list when the screen is destroyed.
		allSize = 0;
		picpath.clear();
		super.onDestroy();
	}

	/**
	 * 返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always intercepted and opens a confirmation dialog instead; returning true stops
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showDialog() {
		// Only the confirm button closes the screen, with the slide-back animation; cancel and
		// dismiss leave it open.
		mMyDialog = new BaseDialog(this) {
			@Override
			public void setcancle() {//取消
			}

			@Override
			public void setconfirm() {//退出
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}

			@Override
			public void setdismiss() {
			}
		};
		mMyDialog.setContent("是否退出图片编辑页面？");
		mMyDialog.settv_cancle("取消");
		mMyDialog.settv_confirm("退出");
		mMyDialog.showDialog();
	}
	
	
	/**
	 * Finds the tapped slot and stores it in picIndex. The add slot is the one at picpath.size(),
	 * so tapping it opens the camera/album popup, and tapping a filled slot opens BigImageActivity
	 * at that position. Example: with three images, slot 3 opens the popup and slot 1 previews the
	 * second image. The keyboard is hidden either way.
	 */
	class AddImagsOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			for (int i = 0; i < pics.length; i++) {
				if (v == pics[i]) {
					picIndex = i;
				}
			}
			if (picIndex == picpath.size()) {
				photoUtil.popupWindowShow(popupWindow);
			} else {
				BigImageActivity.show(SendPhotoActivity.this, picpath, picIndex);
			}
			setInputMethod(false);
		}
	}
	
	/**
	 * Receives the introduction text after emoji changes but ignores it.
	 */
	private class FaceWatcherImpl implements EmojiLoader.FaceWatcher {
		@Override
		public void afterTextChanged(String text) {
		}
	}
}
