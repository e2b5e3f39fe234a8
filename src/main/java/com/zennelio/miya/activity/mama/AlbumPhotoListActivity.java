/*
 * Shows the device's images in a three-column grid and lets the user pick some of them. onCreate
 * calls loadImages once, which fills mAllPhotos newest first and groups the images into
 * mImageFloders by parent directory. The grid shows mPhotos, a filtered copy of mAllPhotos that
 * the adapter holds by reference. The adapter also writes picks into mSelectedPhotos, and the
 * finish button broadcasts that list. Tapping the album name opens AlbumFloderListActivity, whose
 * "updateDir" broadcast refilters mPhotos and refreshes the grid.
 */
package com.zennelio.miya.activity.mama;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.adapter.AlbumPhotoAdapter;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.AlbumPhoto;
import com.zennelio.miya.bean.ImageFloder;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.pojo.Broadcast;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 相册图片列表: 选择照片, 完成时发 "selectedFinish" 广播(selectedImageList), 可切换到某个文件夹
 */
public class AlbumPhotoListActivity extends CommonActivity {

	@ViewInject(R.id.gridview)
	private GridView mGridView = null;

	@ViewInject(R.id.back_textview_id)
	private TextView mBackTitle = null;

	@ViewInject(R.id.finish_btn)
	private TextView mFinishButton = null;

	@ViewInject(R.id.album_name)
	private TextView mAlbumName = null;

	AlbumPhotoAdapter mAlbumPhotoAdapter = null;

	/** 所有图片 */
	ArrayList<AlbumPhoto> mAllPhotos = new ArrayList<AlbumPhoto>();
	/** 当前显示的图片 */
	ArrayList<AlbumPhoto> mPhotos = new ArrayList<AlbumPhoto>();
	ArrayList<AlbumPhoto> mSelectedPhotos = new ArrayList<AlbumPhoto>();
	ArrayList<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
	/** 文件夹列表里当前选中的位置, 0 为所有图片 */
	int mFloderPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_list_layout);
		ViewInjector.inject(this);
		mBackTitle.setText("所有图片");
		mAlbumName.setText("所有图片");
		mFinishButton.setText(R.string.finish);
		// 每行三张图片
		int imageSize = getResources().getDisplayMetrics().widthPixels / 3;
		// A 1080-pixel-wide screen gives 360 pixels per cell. Integer division drops any
		// remainder, so 1081 also gives 360.
		ImageLoader imageLoader = ImageLoaderUtils.getImageLoader(getApplicationContext(), imageSize);
		// loadImages must finish before mPhotos is filled so the grid starts with every image. The
		// adapter keeps this same mPhotos list, so later filtering must change it in place.
		loadImages();
		mPhotos.addAll(mAllPhotos);
		// selectedCount defaults to 0. Multi-select is on only when the "type" extra is exactly 1;
		// any other value, or no extra, gives single select.
		int selectedCount = getIntent().getIntExtra("selectedCount", 0);
		boolean multiSelect = getIntent().getIntExtra("type", 0) == 1;
		mAlbumPhotoAdapter = new AlbumPhotoAdapter(mGridView, imageLoader, this, mPhotos,
				mFinishButton, selectedCount, mSelectedPhotos, imageSize, multiSelect);
		mGridView.setAdapter(mAlbumPhotoAdapter);
	}

	/**
	 * 读取手机里的图片, 新的在前, 并按所在文件夹分组
	 */
	private void loadImages() {
		// Only the DATA column (the file path) is read, sorted by DATE_MODIFIED descending so the
		// newest image comes first. If the query returns null, every list stays empty and the grid
		// shows nothing.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor == null) {
			return;
		}
		// LinkedHashMap keeps folders in the order they are first seen. Because rows arrive newest
		// first, the folder holding the most recent image comes first, and each folder's
		// firstImagePath is its newest image.
		LinkedHashMap<String, ImageFloder> floders = new LinkedHashMap<String, ImageFloder>();
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				File parent = new File(path).getParentFile();
				// A path with no parent directory is skipped entirely and is not added to
				// mAllPhotos either.
				if (parent == null) {
					continue;
				}
				AlbumPhoto photo = new AlbumPhoto();
				photo.imagePath = path;
				mAllPhotos.add(photo);
				ImageFloder floder = floders.get(parent.getPath());
				if (floder == null) {
					floder = new ImageFloder();
					floder.dir = parent.getPath();
					floder.name = parent.getName();
					floder.firstImagePath = path;
					floders.put(floder.dir, floder);
				}
				// This runs for every image, including the one that created the folder, so a
				// folder with three images ends at 3.
				floder.imageCount++;
			}
		} finally {
			// The cursor is closed even if reading a row throws.
			cursor.close();
		}
		mImageFloders.addAll(floders.values());
	}

	@OnClick(R.id.back_image_id)
	public void backMain(View v) {
		back(null);
	}

	@OnClick(R.id.finish_btn)
	public void onFinish(View v) {
		// With nothing selected, no broadcast is sent, but the screen still closes.
		if (mSelectedPhotos.size() > 0) {
			Intent intent = new Intent("selectedFinish");
			intent.putExtra("selectedImageList", mSelectedPhotos);
			sendBroadcast(intent);
		}
		back(null);
	}

	@OnClick(R.id.album_name)
	public void selectFloder(View v) {
		Intent intent = new Intent(this, AlbumFloderListActivity.class);
		// 文件夹页面会改动这个列表, 所以传一份拷贝
		intent.putExtra("imageFloderList", new ArrayList<ImageFloder>(mImageFloders));
		// position tells the folder page which entry is current; 0 is all images. firstImagePath
		// is the newest image overall, or null when there are no images.
		intent.putExtra("position", mFloderPosition);
		intent.putExtra("firstImagePath", mAllPhotos.isEmpty() ? null : mAllPhotos.get(0).imagePath);
		intent.putExtra("targetClassName", AlbumPhotoListActivity.class.getName());
		TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Broadcast("updateDir")
	private void onUpdateDir(Intent intent) {
		// A missing position falls back to 0, the all-images entry.
		mFloderPosition = intent.getIntExtra("position", 0);
		String dir = intent.getStringExtra("dir");
		mAlbumName.setText(intent.getStringExtra("dirName"));
		mPhotos.clear();
		// The directory string from the broadcast is compared with File.getParent of each path,
		// the same form loadImages stored in floder.dir.
		for (AlbumPhoto photo : mAllPhotos) {
			// 没有 dir 时为所有图片
			if (dir == null || dir.equals(new File(photo.imagePath).getParent())) {
				mPhotos.add(photo);
			}
		}
		// The list is refilled in place rather than replaced, because the adapter still points at
		// this mPhotos object.
		mAlbumPhotoAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		ViewInjector.uninject(this);
		super.onDestroy();
	}
}
