/*
 * Lets the user pick a new background from the album or the camera. openAlbum and openCamera start
 * the pick, and the results come back to onActivityResult by request code. Codes 201 (album) and
 * 202 (camera) both go to startPhotoZoomS. Code 203 carries the cropped bitmap, which is broadcast
 * as "mum_head_bg" before the screen closes.
 */
package com.zennelio.miya.activity.mama;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.PhotoPickerPopup;

import java.io.File;

/**
 * 更换妈妈圈头部背景: 从相册或相机取图, 按 2:1 裁剪后以 "mum_head_bg" 广播(bitmap)交给妈妈圈
 */
public class MumUpdateHeadBgActivity extends CommonActivity implements View.OnClickListener {
	private PhotoPickerPopup photoUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mum_update_head_bg);
		photoUtil = new PhotoPickerPopup(getApplicationContext(), this);
		TextView title = (TextView) findViewById(R.id.back_textview_id);
		title.setText("更换背景");
		findViewById(R.id.image_back).setOnClickListener(this);
		findViewById(R.id.album_photo).setOnClickListener(this);
		findViewById(R.id.camera_photo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			back(null);
			break;
		case R.id.album_photo:// 相册
			photoUtil.openAlbum();
			break;
		case R.id.camera_photo:// 拍照
			photoUtil.openCamera();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 201:// 相册
			// A cancelled pick gives no data or URI and is ignored.
			if (data != null && data.getData() != null) {
				photoUtil.startPhotoZoomS(data.getData());
			}
			break;
		case 202:// 拍照, 照片在 temp.jpeg
			// The camera result is found by checking that the fixed temp.jpeg file exists in the
			// image directory, not by reading data.
			File file = new File(getMyApplication().getFileManager().getImageDir(), "temp.jpeg");
			if (file.exists()) {
				photoUtil.startPhotoZoomS(Uri.fromFile(file));
			}
			break;
		case 203:// 裁剪
			if (data != null && data.getExtras() != null) {
				// The screen broadcasts and closes only when a bitmap is present; otherwise it
				// stays open.
				Bitmap photo = data.getExtras().getParcelable("data");
				if (photo != null) {
					Intent intent = new Intent("mum_head_bg");
					intent.putExtra("bitmap", photo);
					sendBroadcast(intent);
					back(null);
				}
			}
			break;
		}
	}
}
