/*
 * Shows local image files as square grid cells for choosing photos, and tracks which ones are
 * chosen up to a limit. getView binds each AlbumPhoto to a recycled cell and loads the file
 * through the shared ImageLoader. It tags both the image and its check mark with the photo's path
 * so they can be found later, and attaches an AlbumPhotoClickListener carrying the photo and
 * position. The static updatePhotoSelection toggles one photo: it edits the caller's
 * selectedPhotos list and the photo's isChecked flag, then redraws the check mark (found by tag)
 * and the finish button's count.
 */
package com.zennelio.miya.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.AlbumPhoto;

import java.util.ArrayList;

/************
 * 相册适配器
 * 
 */
public final class AlbumPhotoAdapter extends BaseAdapter {

	/**
	 * Built once in the constructor and shared by every cell: cached in memory and on disk, scaled
	 * to the exact view size, and decoded as RGB_565, which uses 2 bytes per pixel instead of 4.
	 */
	private DisplayImageOptions displayOptions;
	ArrayList<AlbumPhoto> photos = null;
	/**
	 * Held by reference, not copied: additions and removals in updatePhotoSelection change the
	 * caller's list in place.
	 */
	public ArrayList<AlbumPhoto> selectedPhotos = null;	// 选中的图片列表
	/**
	 * Read only in the constructor, where it is reduced by the caller's current count to give
	 * remainingCount.
	 */
	private int maxSelectCount = 9;		// 限制最多选中9张图片
	private LayoutInflater inflater;
	Context context = null;
	/**
	 * With the cap of 9 and currentSelectCount 3, this is 6, so a seventh pick is refused with a
	 * toast; it is also the denominator on the finish button. A currentSelectCount above 9 makes
	 * it negative, and then every pick is refused, since size 0 >= a negative value.
	 */
	int remainingCount = 0;		// 还剩余可选中的图片数量
	private ImageLoader imageLoader = null;
	TextView finishButton;	// 完成按钮
	boolean multiSelect = false;
	/**
	 * Pixel length applied to both width and height of each cell's ImageView, which keeps every
	 * cell square.
	 */
	private int imageSize = 0;	// 图片显示的大小
	/**
	 * Searched with findViewWithTag to reach a visible cell's check mark; a cell that is off
	 * screen is not found, and it takes its look from isChecked on its next getView.
	 */
	GridView gridView;

	/**
	 * currentSelectCount is the number of photos already chosen elsewhere; it is subtracted from
	 * the cap of 9.
	 */
	public AlbumPhotoAdapter(GridView gridView, ImageLoader imageLoader, Context context, ArrayList<AlbumPhoto> photos, TextView finishButton, int currentSelectCount, ArrayList<AlbumPhoto> selectedPhotos, int imageSize, boolean multiSelect){
		this.inflater = LayoutInflater.from(context);
		this.finishButton = finishButton;
		this.selectedPhotos = selectedPhotos;
		this.context = context;
		this.remainingCount = maxSelectCount - currentSelectCount;
		this.photos = photos;
		this.imageSize = imageSize;
		this.multiSelect = multiSelect;
		this.imageLoader = imageLoader;
		this.gridView = gridView;

		displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_default)
			.showImageForEmptyUri(R.drawable.img_default)
			.showImageOnFail(R.drawable.download_error)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();		
	}
	
	/**
	 * Caches the two views looked up once per inflated cell, so a recycled cell skips
	 * findViewById.
	 */
	final class ViewHolder{
		ImageView imageView = null;
		ImageView checkBox = null;
	}

	@Override
	public final int getCount() {
		// A null photo list yields an empty grid rather than a crash.
		return photos == null ? 0 : photos.size();
	}

	@Override
	public final Object getItem(int position) {
		// Returns null only when the list is null; a position out of range still throws from get.
		return photos == null ? null : photos.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public final View getView(final int position, View view, ViewGroup group) {
		ViewHolder holder = null;
		// Only a new cell is inflated and looked up; a recycled one gets its holder back from the
		// tag set below.
		if(view == null){
			view = inflater.inflate(R.layout.album_list_item, group, false);
			holder = new ViewHolder();		
			holder.imageView = (ImageView)view.findViewById(R.id.image_view);
			holder.checkBox = (ImageView)view.findViewById(R.id.check_box);
			view.setTag(holder);
		}else{
			holder = (ViewHolder)view.getTag();
		}
		try{
			final AlbumPhoto photo = photos.get(position);
			String imagePath = photo.imagePath;	// 获取图片路径
			// Tags are reset on every bind, so a recycled cell is found only under the path of the
			// photo it now shows.
			holder.imageView.setTag(imagePath);	// 为每一个图片的添加一个路径
			// The "@" suffix keeps this tag distinct from the image's tag; updatePhotoSelection
			// searches gridView for exactly path + "@".
			holder.checkBox.setTag(imagePath + "@");	// 给每一个checkBox加上一个tag
			// The cast requires the image to sit in a RelativeLayout in album_list_item; any other
			// parent throws, which the catch below prints, and the cell is returned unbound.
			RelativeLayout.LayoutParams	layoutParams = (RelativeLayout.LayoutParams)holder.imageView.getLayoutParams();
			layoutParams.width = this.imageSize;
			layoutParams.height = this.imageSize;
			holder.imageView.setLayoutParams(layoutParams);
			imageLoader.displayImage("file://" + imagePath, holder.imageView, displayOptions);

			// 根据底层图片判断是否改变checkBox
			if(photo.isChecked){	// 改变
				// Check state comes from the photo's isChecked flag, not from the view, so a
				// recycled cell doesn't keep the previous photo's mark.
				holder.checkBox.setBackgroundResource(R.drawable.l_checked);
			}else{
				holder.checkBox.setBackgroundResource(R.drawable.un_checked);
			}

			// 刷新一下选中的图片
			if(selectedPhotos.size() > 0){
				// The label is rebuilt on every bind; with 2 photos selected and remainingCount 6
				// it reads "完成(2/6)", and with none it falls back to the finish string resource.
				StringBuffer temp  = new StringBuffer();
				temp.append("完成").append("(").append(selectedPhotos.size()).append("/").append(remainingCount).append(")");
				this.finishButton.setText(temp.toString());
			}else{
				this.finishButton.setText(R.string.finish);
			}

			// 为图片添加点击监听
			holder.imageView.setOnClickListener(new AlbumPhotoClickListener(this, photo, position));

		}catch(Exception e){
			// Any failure while binding, such as a position outside photos, is printed, and the
			// view is returned as it stands.
			e.printStackTrace();
		}
		return view;
	}

	// 切换图片的选中状态，并刷新完成按钮的文字
	static void updatePhotoSelection(AlbumPhotoAdapter adapter, String imagePath, boolean checked, int position) {
		// checked is the photo's state before the tap: true removes it, false tries to add it.
		try {
			// Null when the cell is scrolled off screen; the list and flag are still updated, and
			// only the drawable change is skipped.
			ImageView checkBox = (ImageView)adapter.gridView.findViewWithTag(imagePath + "@");
			if(checked){	// 取消选中
				int size = adapter.selectedPhotos.size();
				// Only the first entry with a matching path is removed; breaking right after
				// remove also keeps the cached size from running past the shortened list.
				for(int index = 0; index < size; index++){
					if(adapter.selectedPhotos.get(index).imagePath.equals(imagePath)){
						adapter.selectedPhotos.remove(index);
						break;
					}
				}
				adapter.photos.get(position).isChecked = false;
				if(checkBox != null){
					checkBox.setBackgroundResource(R.drawable.un_checked);
				}
			}else if(adapter.selectedPhotos.size() >= adapter.remainingCount){	// 超过可选数量
				// Reached when the list already holds remainingCount entries; for example, 6
				// chosen with remainingCount 6 shows the limit toast and adds nothing.
				Toast.makeText(adapter.context, "你最多只能选择" + adapter.remainingCount + "张照片", Toast.LENGTH_SHORT).show();
				adapter.photos.get(position).isChecked = false;
			}else if(!adapter.selectedPhotos.contains(imagePath)){	// 选中
				// The flag and the list entry change together, so the next getView shows the same
				// state as the list.
				adapter.photos.get(position).isChecked = true;
				adapter.selectedPhotos.add(adapter.photos.get(position));
				if(checkBox != null){
					checkBox.setBackgroundResource(R.drawable.l_checked);
				}
			}
			// Uses the same label rule as getView, so the count stays right whether a bind or a
			// tap happened last.
			if(adapter.selectedPhotos.size() > 0){
				adapter.finishButton.setText("完成(" + adapter.selectedPhotos.size() + "/" + adapter.remainingCount + ")");
			}else{
				adapter.finishButton.setText(R.string.finish);
			}
		} catch (Exception e) {
			// Errors such as a stale position are printed and swallowed, so they don't propagate
			// out of the click handler.
			e.printStackTrace();
		}
	}

}
