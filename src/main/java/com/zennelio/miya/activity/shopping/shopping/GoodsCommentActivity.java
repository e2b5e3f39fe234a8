/*
 * Lets the user rate one order item with stars, write up to 200 characters and attach up to four
 * pictures, then posts all of it as one JSON "param" to the appraise/create endpoint. A tap on the
 * add slot opens the PhotoPickerPopup. Its album or camera result comes back through
 * onActivityResult, which resolves a file path and passes it with the slot at currentIndex to
 * displayUploadedImage. GoodsCommentHandler then appends the returned URL to picpath and calls
 * setnewpic to redraw the slots. picpath is the shared state: the handler and the delete broadcast
 * change it, and setnewpic, the slot click listener and submit read it.
 */
package com.zennelio.miya.activity.shopping.shopping;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mama.BigImageActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.api.PictureUploadApi;
import com.zennelio.miya.bean.shoppingBean.SubmitResult;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.uitls.PhotoPickerPopup;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.FileTransfer;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.Broadcast;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单评论
 */
public class GoodsCommentActivity extends CommonActivity implements
		OnClickListener {

	/**
	 * Four picture slots whose order matches picpath; when fewer than four pictures exist, the
	 * slot at index picpath.size() shows the add image.
	 */
	private ImageView[] pics = new ImageView[4];
	LinearLayout fr_parent;
	Dialog dialog;
	/**
	 * URLs of uploaded pictures in display order; the deleteImg broadcast removes entries by index
	 * and submit sends them as "pics".
	 */
	ArrayList<String> picpath = new ArrayList<String>();
	private EditText comment_content = null;// 商品评论
	private ImageLoader imageLoader = null;
	/**
	 * Static, so every instance of this activity shares it; initData overwrites miyaId with the
	 * current user before any upload can start.
	 */
	private static final FileTransfer.UploadOptions upParam = new FileTransfer.UploadOptions();
	private RatingBar ratingBar;
	/**
	 * Receives upload results; it is given both to PictureUploadApi and to each
	 * displayUploadedImage call.
	 */
	public Handler handler = new GoodsCommentHandler(this);
	private PhotoPickerPopup photoUtil;
	public PopupWindow popupWindow;
	public RelativeLayout poprel;
	public Button popupWindow_PicButton, popupWindow_CameraButton,
			popupWindow_CancleButton;
	private ApplicationUtil app;
	private PictureUploadApi userPicfileService;
	/**
	 * Slot that the next picked picture is drawn into; setnewpic and the slot click listener set
	 * it.
	 */
	int currentIndex = 0;
	private Button submit;
	ScrollView parent_layout;
	/**
	 * Name of the camera output file; it is saved in onSaveInstanceState so case 202 can rebuild
	 * the path if the activity is recreated while the camera runs.
	 */
	String fileName = null;
	private ImageView back;
	String orderid;
	private TextView order_id;
	int goodsid;
	String groupid;
	int itemid;
	String miyaid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			fileName = savedInstanceState.getString("fileName");
		}
		setContentView(R.layout.goods_comment_layout);
		ViewInjector.inject(this);
		// initView must run first because initData writes into the order_id view that initView
		// looks up.
		initView();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("fileName", fileName);
	}

	/**
	 * 初始化popupWindow
	 */
	public void initPopupWindow() {
		photoUtil = new PhotoPickerPopup(getApplicationContext(), this,
				popupWindow, popupWindow_PicButton, popupWindow_CameraButton,
				popupWindow_CancleButton, poprel, this);
		// The created window is kept in the field; onClick dismisses it and the slot click
		// listener shows it.
		popupWindow = photoUtil.createHostPersonPopup();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		miyaid = getMyApplication().getConfig().getUsername();
		// Written into the static upload options before the upload service exists.
		upParam.miyaId = miyaid;
		app = (ApplicationUtil) this.getApplication();
		initPopupWindow();
		userPicfileService = new PictureUploadApi(handler,
				getApplicationContext());
		imageLoader = ((ApplicationUtil) ApplicationUtil.getApplication())
				.getImageLoader();
		orderid = getIntent().getStringExtra("orderid");
		// Missing int extras become 0 and missing string extras become null, so a missing orderid
		// is shown as "订单号：null".
		goodsid = getIntent().getIntExtra("goodsid", 0);
		groupid=getIntent().getStringExtra("groupid");
		itemid=getIntent().getIntExtra("itemid", 0);
		order_id.setText("订单号：" + orderid);

	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the album (201) and camera (202) request codes are handled, and resultCode is not
		// checked; any other code is ignored.
		switch (requestCode) {
		case 201: {// 从相册选取
			if (data != null) {
				try {
					Uri uri = data.getData();
					Log.i("---uri-->", uri.toString());
					if (uri.toString().startsWith("file")) {
						// This local shadows the field, so the saved camera file name is left
						// unchanged.
						String fileName = uri.toString().substring(6);
						Log.i("---uri-->", fileName);
						photoUtil.displayUploadedImage(fileName,
								pics[currentIndex], handler, app, upParam);
					} else {
						ContentResolver resolver = getContentResolver();
						Cursor cursor = null;
						try {
							cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
							// For content URIs the path is read from the DATA column; any failure
							// here ends in the "album open failed" toast.
							cursor.moveToFirst();
							photoUtil.displayUploadedImage(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)),
									pics[currentIndex], handler, app, upParam);
						} finally {
							// The cursor is closed even when the display call throws; the outer
							// catch then shows the toast.
							if (cursor != null) {
								cursor.close();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "打开相册失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
			break;
		case 202: {// 拍照返回
			// fileName was set in onClick just before the camera opened, and is kept across
			// recreation through the saved instance state.
			File output = new File(app.getFileManager().getImageDir(), fileName);
			// Display only runs when getTotalSpace, the size of the partition holding the path, is
			// above zero.
			if (output.getTotalSpace() > 0) {
				photoUtil.displayUploadedImage(output.getPath(),
						pics[currentIndex], handler, app, upParam);
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// One progress dialog per screen: submit shows it, and the submit callbacks and
		// GoodsCommentHandler cancel it.
		dialog = com.zennelio.miya.uitls.dialog.DialogHelper
				.showCancelableDialog(getApplicationContext(), this, false);
		pics[0] = (ImageView) findViewById(R.id.argue_pic0);
		pics[1] = (ImageView) findViewById(R.id.argue_pic1);
		pics[2] = (ImageView) findViewById(R.id.argue_pic2);
		pics[3] = (ImageView) findViewById(R.id.argue_pic3);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar);
		submit = (Button) findViewById(R.id.submit);
		comment_content = (EditText) findViewById(R.id.comment_content);
		order_id = (TextView) findViewById(R.id.order_id);
		// Draws the starting state; with picpath empty, only slot 0 is shown, as the add button.
		setnewpic();
		submit.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.image_back);
		back.setOnClickListener(this);
		TextView back_textview_id = (TextView) findViewById(R.id.back_textview_id);
		back_textview_id.setText("订单评价");
		parent_layout = (ScrollView) findViewById(R.id.parent_layout);
	}

	/**
	 * Rebuilds the slots from picpath: it hides all four, shows one slot per URL, and puts the add
	 * image at index size while size is under four. For example, two URLs show slots 0 and 1 as
	 * pictures, show slot 2 as the add button, and leave currentIndex at 2. Four URLs show no add
	 * button and leave currentIndex at 3, the last loop index.
	 */
	final void setnewpic() {

		for (int i = 0; i < pics.length; i++) {
			// Hiding every slot first makes a removed picture's slot disappear after a delete.
			pics[i].clearFocus();
			pics[i].setVisibility(View.GONE);
		}
		int size = picpath.size();
		if (size == 0) {
			pics[0].setImageResource(R.drawable.add_img);
			pics[0].setVisibility(View.VISIBLE);
			pics[0].setOnLongClickListener(null);
			pics[0].setOnClickListener(new AddImagsOnClickListener());
			currentIndex = 0;
		}
		for (int i = 0; i < 4 && i < size; i++) {
			pics[i].setVisibility(View.VISIBLE);
			int num = picpath.size();
			// num equals size, so each pass sets up the same add slot with the same result.
			if (num < 4) {
				pics[num].setImageResource(R.drawable.add_img);
				pics[num].setVisibility(View.VISIBLE);
				pics[num].setOnClickListener(new AddImagsOnClickListener());
				currentIndex = num;
			}
			if (size == 4) {
				currentIndex = i;
			}
			// img_default is shown until the remote image loads.
			imageLoader.displayImage(picpath.get(i), pics[i],
					ImageLoaderUtils.buildDisplayOptions(R.drawable.img_default));
		}
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			back(null);
			break;
		case R.id.submit:
			submitData();
			break;
		case R.id.hostpersonpopupwindow_picce:// 通过图片库选取
			popupWindow.dismiss();
			photoUtil.openAlbum();
			break;
		case R.id.hostpersonpopupwindow_piccamera:// 通过拍照选取
			// The current time in milliseconds plus ".jpeg" gives a fresh name for each shot; it
			// is stored in the field so case 202 can find the file.
			fileName = System.currentTimeMillis() + ".jpeg";
			popupWindow.dismiss();
			photoUtil.camera(fileName);
			break;
		case R.id.hostpersonpopupwindow_cancle:// 取消弹窗
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交商品评价
	 */
	private void submitData() {
		String content = comment_content.getText().toString();
		// Empty text only shows a prompt; text over 200 characters is rejected before any request
		// is made.
		if (TextUtils.isEmpty(content)) {
			toastText("请填写商品评价");
		} else {
			if (content.length() > 200) {
				toastText("商品评价填写过长");
				return;
			}
			// The cast truncates the rating, so 3.5 stars is sent as grade 3.
			int level = (int) ratingBar.getRating();
			submit(level, content);
		}
	}

	/**
	 * 提交数据
	 * 
	 * @param score
	 *            评价等级
	 * @param content
	 *            评价内容
	 */
	private void submit(final int score, final String content) {
		String url = ServerConfig.MALL_URL + "front/commodity/appraise/create";
		try {

			// If showing the dialog throws, the error is only logged and the request is still
			// sent.
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// initParams builds the request body; processResult and processFailed both cancel the
		// dialog before they act.
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(this, false) {
			@Override
			protected void processFailed(boolean isConnection) {
				toastNoNet();
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected boolean processResult(String response) throws Exception {
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Gson gson = new Gson();
				// Status 0 toasts the server's reason and closes the screen with a slide
				// animation; status 1 only toasts. A null result or any other status does nothing
				// further.
				SubmitResult result = gson.fromJson(response, SubmitResult.class);
				if (result != null) {
					if (result.status == 0) {
						GoodsCommentActivity.this.toastText(result.result.reason);
						finish();
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_right_out);
					} else if (1 == result.status) {
						GoodsCommentActivity.this.toastText(result.result.reason);
					}
				}

				return false;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				try {
					// The "pics" array is added only when at least one picture was uploaded;
					// "comid" carries the goodsid extra.
					JSONObject js = new JSONObject();
					js.put("miyaid", miyaid);
					js.put("orderid", orderid);
					js.put("groupid", groupid);
					js.put("comid", goodsid);
					js.put("grade", score);
					js.put("content", content);
					js.put("itemid", itemid);
					JSONArray array = new JSONArray();
					if (picpath != null && picpath.size() > 0) {
						int size = picpath.size();
						for (int i = 0; i < size; i++) {
							array.put(picpath.get(i));
						}
						js.put("pics", array);
					}
					// The whole object is sent as one string under the single "param" key.
					params.put("param", js.toString());
					params.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, true);
	}

	/**
	 * @ClassName: AddImagsOnClickListener
	 * @Description: 图片点击事件
	 */
	class AddImagsOnClickListener implements OnClickListener {

		public AddImagsOnClickListener() {
		}

		@Override
		public void onClick(View v) {
			// Finds the tapped slot. Tapping the slot at index picpath.size() opens the picker
			// popup; tapping any other slot opens the image viewer at that picture. With two
			// pictures, slot 2 opens the picker and slot 1 opens the viewer at index 1. The
			// keyboard is hidden in both cases.
			for (int i = 0; i < pics.length; i++) {
				if (v == pics[i]) {
					currentIndex = i;
				}
			}
			if (currentIndex == picpath.size()) {
				photoUtil.popupWindowShow(popupWindow);
			} else {
				BigImageActivity.show(GoodsCommentActivity.this, picpath,
						currentIndex);
			}
			setInputMethod(false);
		}
	}

	@Broadcast("deleteImg")
	private void onDeleteImg(Intent intent) {
		// pagerPosition is the index in picpath to remove; -1, which means the extra was absent,
		// is ignored.
		int index = intent.getIntExtra("pagerPosition", -1);
		if (index != -1) {
			picpath.remove(index);
			setnewpic();
		}
	}

	/**
	 * 显示或隐藏输入法
	 */
	private void setInputMethod(boolean bl) {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Shows the keyboard only when asked to and the input method is not active, and hides it
		// only when it is active; this file only calls it with false.
		if (bl && !manager.isActive()) {
			manager.showSoftInput(comment_content,
					InputMethodManager.SHOW_FORCED);
		} else if (!bl && manager.isActive()) {
			manager.hideSoftInputFromWindow(comment_content.getWindowToken(), 0);
		}
	}

	@Override
	protected void onDestroy() {
		ViewInjector.uninject(this);
		// picpath is emptied after the broadcast handlers are removed and before the activity is
		// torn down.
		picpath.clear();
		super.onDestroy();
	}
}
