/*
 * Lets an activity obtain a photo. It builds bottom popups whose buttons all report to one
 * caller-supplied click listener. It launches the gallery, the camera or a crop activity with
 * fixed request codes: 201 for album, 202 for camera and 203 for crop. It compresses a chosen
 * image before uploading it. Each popup is kept in popupWindow or setPicPopup, and the package's
 * touch and cancel listeners reach back into those fields to dismiss it, so a create method or
 * constructor must fill a field before the matching show method or listener runs. Compression
 * decodes a sampled bitmap, applies its EXIF rotation and rewrites it as a quality-60 JPEG in the
 * app's image directory; that file is then sent to ServerConfig.extra plus upload1 through
 * FileTransfer.
 */
package com.zennelio.miya.uitls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.httputil.FileTransfer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 获取图片util
 */
public final class PhotoPickerPopup {

	/**
	 * Shared loader taken from the application object; only the first two constructors set it, and
	 * displayUploadedImage needs it.
	 */
	private ImageLoader imageLoader = null;
	/**
	 * Memory and disk caching, exact scaling and RGB_565, which stores two bytes per pixel instead
	 * of four.
	 */
	private DisplayImageOptions displayOptions;

	private Activity activity;
	private Context context;

	/**
	 * Package-private so PhotoPopupTouchListener and PicPopupTouchListener can dismiss it; it
	 * holds whatever the second constructor, createHostPersonPopup or createPhotoPopup stored
	 * last.
	 */
	PopupWindow popupWindow;
	private RelativeLayout relaLayout;
	private Button pickButton;
	private Button cameraButton;
	private Button cancelButton;

	/**
	 * Package-private so SetPicPopupCancelListener can dismiss it; set by the third constructor or
	 * createSetPicPopup.
	 */
	PopupWindow setPicPopup;
	private Button setPicButton;
	private Button deleteButton;
	private Button setPicCancelButton;

	/**
	 * One listener receives clicks from every button of every popup, so it has to tell them apart
	 * by the clicked view.
	 */
	private View.OnClickListener clickListener;

	/**
	 * Starts with no popup; call a create method before showing anything.
	 */
	public PhotoPickerPopup(Context ctx, Activity act) {
		this.context = ctx;
		this.activity = act;
		imageLoader = ((ApplicationUtil) ApplicationUtil.getApplication())
				.getImageLoader();
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.imageScaleType(ImageScaleType.EXACTLY);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		displayOptions = builder.build();
	}

	/**
	 * Wraps an album/camera popup built elsewhere; a later create call replaces these buttons and
	 * the popup.
	 */
	public PhotoPickerPopup(Context ctx, Activity act, PopupWindow popup,
			Button pickButton, Button cameraButton, Button cancelButton,
			RelativeLayout relaLayout, View.OnClickListener clickListener) {
		this.context = ctx;
		this.activity = act;
		this.relaLayout = relaLayout;
		this.popupWindow = popup;
		this.cameraButton = cameraButton;
		this.cancelButton = cancelButton;
		this.pickButton = pickButton;
		this.clickListener = clickListener;
		imageLoader = ((ApplicationUtil) ApplicationUtil.getApplication())
				.getImageLoader();
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.imageScaleType(ImageScaleType.EXACTLY);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		displayOptions = builder.build();
	}

	/**
	 * The trailing byte only selects this overload and is never read; this form leaves imageLoader
	 * and displayOptions unset.
	 */
	public PhotoPickerPopup(Context ctx, Activity act, PopupWindow popup,
			Button setPicButton, Button deleteButton, Button cancelButton,
			RelativeLayout relaLayout, View.OnClickListener clickListener, byte b) {
		this.context = ctx;
		this.activity = act;
		this.relaLayout = relaLayout;
		this.setPicPopup = popup;
		this.setPicButton = setPicButton;
		this.deleteButton = deleteButton;
		this.setPicCancelButton = cancelButton;
		this.clickListener = clickListener;
	}

	/**
	 * 打开相册
	 */
	public final void openAlbum() {
		// ACTION_PICK over the external images provider lets the user choose an existing picture;
		// the result returns to the activity with request code 201.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		// If no activity can handle the intent, the exception is caught and a short toast is shown
		// instead.
		try {
			activity.startActivityForResult(intent, 201);
		} catch (Exception e) {
			Toast.makeText(activity, "相册打开失败", Toast.LENGTH_SHORT).show();
			return;
		}
	}

	/**
	 * 打开相机
	 */
	public final void openCamera() {
		// External storage must exist and be writable, because the camera app is told to write its
		// picture into the app's image directory.
		File file = Environment.getExternalStorageDirectory();
		if (file == null || !file.exists() || !file.canWrite()) {
			Toast.makeText(context, "SD卡不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		ApplicationUtil app = (ApplicationUtil) activity.getApplication();
		// EXTRA_OUTPUT makes the camera save the full-size photo to temp.jpeg, so each capture
		// overwrites the previous one.
		Uri uri = Uri.fromFile(new File(app.getFileManager().getImageDir(),
				"temp.jpeg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		try {
			activity.startActivityForResult(intent, 202);
		} catch (Exception e) {
			Toast.makeText(activity, "无相机程序或相机被其它程序占用",
					Toast.LENGTH_SHORT).show();
			return;
		}
	}

	/**
	 * 打开相机
	 */
	public final void camera(String newHeadPhotoName) {
		// Same as openCamera, but the caller picks the file name, so separate captures can be
		// kept; the result still arrives with code 202.
		File file = Environment.getExternalStorageDirectory();
		if (file == null || !file.exists() || !file.canWrite()) {
			Toast.makeText(context, "SD卡不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		ApplicationUtil app = (ApplicationUtil) activity.getApplication();
		Uri uri = Uri.fromFile(new File(app.getFileManager().getImageDir(),
				newHeadPhotoName));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		try {
			activity.startActivityForResult(intent, 202);
		} catch (Exception e) {
			Toast.makeText(activity, "无相机程序或相机被其它程序占用",
					Toast.LENGTH_SHORT).show();
			return;
		}
	}

	/**
	 * 截取、缩放图片
	 */
	public final void startPhotoZoom(Uri uri) {
		// Requests a 1:1 crop scaled to 300x300; with return-data true the cropped bitmap comes
		// back inside the result intent rather than as a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// scale and scaleUpIfNeeded let the crop activity enlarge images smaller than the
		// requested output size.
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", true);
		try {
			activity.startActivityForResult(intent, 203);
		} catch (Exception e) {
			Toast.makeText(activity, "无相机程序或相机被其它程序占用",
					Toast.LENGTH_SHORT).show();
			return;
		}
	}

	/**
	 * 截取,缩放图片
	 */
	public final void startPhotoZoomS(Uri uri) {
		// Like startPhotoZoom but with a 2:1 aspect and a 300x150 output size.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 150);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", true);
		try {
			// Both crop methods use code 203, so the result handler cannot tell the 1:1 crop from
			// the 2:1 crop by code alone.
			activity.startActivityForResult(intent, 203);
		} catch (Exception e) {
			Toast.makeText(activity, "无相机程序或相机被其它程序占用",
					Toast.LENGTH_SHORT).show();
			return;
		}
	}

	/**
	 * 显示popuwindow
	 */
	public final void popupWindowShow(PopupWindow popup) {
		// Anchors the popup to the bottom of the view with id fr_parent, so the activity's layout
		// must contain that view.
		popup.showAtLocation((View) activity.findViewById(R.id.fr_parent),
				Gravity.BOTTOM, 0, 0);
	}

	public final void showSetPicPopup() {
		// Needs setPicPopup from createSetPicPopup or the third constructor first.
		setPicPopup.showAtLocation((View) activity.findViewById(R.id.fr_parent),
				Gravity.BOTTOM, 0, 0);
	}

	/**
	 * HostPerson 获取图片popuwindow
	 */
	public final PopupWindow createHostPersonPopup() {
		// Inflates the three-button layout, wires each button to clickListener and stores the
		// views in the shared fields, replacing any passed to a constructor.
		View popupView = LinearLayout.inflate(context,
				R.layout.hostpersonpopupwindow, null);

		pickButton = (Button) popupView
				.findViewById(R.id.hostpersonpopupwindow_picce);
		pickButton.setOnClickListener(clickListener);
		cameraButton = (Button) popupView
				.findViewById(R.id.hostpersonpopupwindow_piccamera);
		cameraButton.setOnClickListener(clickListener);
		cancelButton = (Button) popupView
				.findViewById(R.id.hostpersonpopupwindow_cancle);
		cancelButton.setOnClickListener(clickListener);
		relaLayout = (RelativeLayout) popupView.findViewById(R.id.pop_relaname);

		// Full width and content height; the final true makes the popup focusable so it takes key
		// and touch input.
		popupWindow = new PopupWindow(popupView,
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT, true);

		// A non-null background is what lets outside touches and the back key dismiss a
		// PopupWindow.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.update();
		popupWindow.setAnimationStyle(R.style.popwindow_anim_style);

		LinearLayout parent = (LinearLayout) popupView.findViewById(R.id.parent_layout);
		// A touch anywhere on the root layout dismisses popupWindow, and the listener consumes it.
		parent.setOnTouchListener(new PicPopupTouchListener(this));
		return popupWindow;
	}

	/**
	 * 从相册选择或拍照的popupwindow
	 */
	public final PopupWindow createPhotoPopup() {
		// Full-screen popup with only album and camera buttons and no cancel button, so touching
		// the layout is how it closes.
		View popupView = LinearLayout.inflate(context,
				R.layout.photo_popupwindow, null);

		pickButton = (Button) popupView.findViewById(R.id.album_photo);
		pickButton.setOnClickListener(clickListener);
		cameraButton = (Button) popupView.findViewById(R.id.camera_photo);
		cameraButton.setOnClickListener(clickListener);

		popupWindow = new PopupWindow(popupView,
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.update();
		popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
		LinearLayout parent = (LinearLayout) popupView.findViewById(R.id.parent_layout);
		parent.setOnTouchListener(new PhotoPopupTouchListener(this));
		popupWindow.setOnDismissListener(new PopupDismissListener());
		return popupWindow;
	}

	public final PopupWindow createSetPicPopup() {
		// Unlike the other two builders this one skips update(), and clicks on the view with id
		// lin dismiss setPicPopup.
		View popupView = LinearLayout.inflate(context,
				R.layout.setpicpopupwindow, null);

		setPicButton = (Button) popupView.findViewById(R.id.setpic_picce);
		setPicButton.setOnClickListener(clickListener);
		deleteButton = (Button) popupView.findViewById(R.id.setpic_delete);
		deleteButton.setOnClickListener(clickListener);
		setPicCancelButton = (Button) popupView.findViewById(R.id.setpic_cancle);
		setPicCancelButton.setOnClickListener(clickListener);
		relaLayout = (RelativeLayout) popupView.findViewById(R.id.pop_relaname);

		setPicPopup = new PopupWindow(popupView,
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT, true);

		setPicPopup.setBackgroundDrawable(new BitmapDrawable());
		setPicPopup.setOutsideTouchable(true);
		setPicPopup.setTouchable(true);
		setPicPopup.setFocusable(true);
		setPicPopup.setAnimationStyle(R.style.popwindow_anim_style);

		View lin_setPic = (View) popupView.findViewById(R.id.lin);
		lin_setPic.setOnClickListener(new SetPicPopupCancelListener(this));
		return setPicPopup;
	}

	/**
	 * 压缩、上传并显示图片
	 */
	public final void displayUploadedImage(String uri, ImageView imageView,
			Handler handler, ApplicationUtil practiceTopicApplication,
			FileTransfer.UploadOptions options) {
		// uri becomes the compressed file's path; if decoding yields null or the output file
		// cannot be opened, the original path is uploaded and shown.
		try {
			uri = compressToFile(uri, new File(uri).getName(),
					practiceTopicApplication);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		File file = new File(uri);
		FileTransfer.uploadFile(handler,ServerConfig.extra + "upload1", file, options);
		// The image is displayed from the local path right after uploadFile is called, not from
		// the server copy.
		imageLoader.displayImage(uri, imageView, displayOptions);
	}
	
	/**
	 * 上传图片
	 */
	public static String uploadPhoto(String uri, Handler handler,
			ApplicationUtil app, FileTransfer.UploadOptions options) {
		try {
			uri = compressToFile(uri, new File(uri).getName(), app);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		File file = new File(uri);
		FileTransfer.uploadFile(handler,ServerConfig.extra + "upload1", file, options);
		return uri;
	}
	
	/**
	 * The output keeps the input's file name but sits in the image directory, e.g. a photo taken
	 * by camera("head.jpg") is decoded first and then rewritten over itself.
	 */
	private static String compressToFile(String file, String newHeadPhotoName,
			ApplicationUtil app) throws FileNotFoundException {
		Bitmap photo = ImageUtils.decodeSampledBitmap(file);
		if (photo != null) {
			// Rotating by the EXIF angle bakes orientation into the pixels, since the JPEG that
			// Bitmap.compress writes carries no EXIF orientation tag.
			int degree = ImageUtils.getExifRotation(file);
			if (degree != 0) {
				Bitmap bm = ImageUtils.rotateBitmap(photo, degree);
				photo = bm;
			}
			File file1 = app.getFileManager().getImageDir();
			File newHeadPhoto = new File(file1, newHeadPhotoName);
			FileOutputStream newHeadFos = new FileOutputStream(newHeadPhoto);
			try {
				// Quality 60 trades detail for size; the stream is closed in finally even if
				// compress throws, and a failure to close is only logged.
				photo.compress(Bitmap.CompressFormat.JPEG, 60, newHeadFos);
			} finally {
				try {
					newHeadFos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The returned path switches to the new file only when a bitmap was decoded.
			file = newHeadPhoto.getPath();
		}
		return file;
	}

	final class PopupDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public final void onDismiss() {
		}
	}

}
