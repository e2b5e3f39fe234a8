/*
 * Image-loading callback that puts a finished bitmap into the group image view of one
 * MamaQuanAdapter row. Only completion does anything; start, failure and cancel are ignored.
 */
package com.zennelio.miya.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 显示图片
 */
final class ImageLoadListener implements ImageLoadingListener
{
	final com.zennelio.miya.adapter.MamaQuanAdapter.ViewHolder holder;
	
	final MamaQuanAdapter adapter;

	ImageLoadListener(final MamaQuanAdapter adapter, final MamaQuanAdapter.ViewHolder holder)
	{
		this.adapter = adapter;
		this.holder = holder;
	}
	
	@Override
	public void onLoadingStarted(String imageUri, View view)
	{
		
	}
	
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason)
	{
		
	}
	
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
	{
		// The bitmap goes to holder.groupImageView rather than to the view argument, so the holder
		// decides which view shows the image.
		holder.groupImageView.setImageBitmap(loadedImage);
	}
	
	@Override
	public void onLoadingCancelled(String imageUri, View view)
	{
		
	}
}
