/*
 * Lists the image folders of an album picker. Each row shows the folder's first image, its name,
 * its image count and a selection mark. Rows are recycled through a holder stored in the view tag.
 * The first row hides its count. A row shows the mark when its index equals selectedPos or when
 * the folder's own isSelected flag is set.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.ImageFloder;

import java.util.ArrayList;

public final class FolderAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private int selectedPos = 0;
	private ImageLoader imageLoader = null;
	private ArrayList<ImageFloder> floders = null;
	
	public FolderAdapter(ImageLoader imageLoader, Activity context, ArrayList<ImageFloder> floders,int selectedPos)
	{
		this.floders = floders;
		// The inflater keeps the application context, not the activity.
		inflater = LayoutInflater.from(context.getApplicationContext());
		// Fixed at construction; the adapter has no other place that changes it.
		this.selectedPos = selectedPos;
		this.imageLoader=imageLoader;
	}
	
	public final int getCount()
	{
		// A null list gives zero rows, so getItem and getView are not asked for any position.
		return floders == null ? 0 : floders.size();
	}
	
	public final Object getItem(int position)
	{
		return floders.get(position);
	}
	
	public final long getItemId(int position)
	{
		return position;
	}
	
	@SuppressWarnings("static-access")
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		FolderViewHolder holder = null;
		if (convertView == null)
		{
			// Passing the parent with attach set to false gives the row its layout params without
			// adding it to the list.
			convertView = inflater.inflate(R.layout.album_floder_item, parent, false);
			holder = new FolderViewHolder();
			holder.floderImage = (ImageView) convertView.findViewById(R.id.floder_img);
			holder.floderName = (TextView) convertView.findViewById(R.id.floder_name);
			holder.imageCount = (TextView) convertView.findViewById(R.id.image_count);
			holder.selectedImage = (ImageView) convertView.findViewById(R.id.selected_img);
			holder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.parent_layout);
			convertView.setTag(holder);
		}
		else
		{
			holder = (FolderViewHolder) convertView.getTag();
		}
		ImageFloder floder = floders.get(position);
		if (floder != null)
		{
			try
			{
				String filePath=floder.firstImagePath;
				imageLoader.displayImage("file://" + filePath, holder.floderImage);
				
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			holder.floderName.setText(floder.name);
			 holder.imageCount.setVisibility(View.VISIBLE);
			 // Visibility is set on every bind, so a recycled first row does not leave its count
			 // hidden for later rows. For example, imageCount 12 shows "12张".
			 if(position!=0){
				 holder.imageCount.setVisibility(View.VISIBLE);
				 holder.imageCount.setText(floder.imageCount+"张");	 
			 }else{
				 holder.imageCount.setVisibility(View.GONE);
			 }
			 
			// Either condition marks the row, so several rows can show the mark if several folders
			// have isSelected set.
			if (selectedPos == position || floder.isSelected)
			{
				holder.selectedImage.setVisibility(View.VISIBLE);
			} else
			{
				holder.selectedImage.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	final class FolderViewHolder
	{
		ImageView floderImage;
		TextView floderName;
		TextView imageCount;
		ImageView selectedImage;
		RelativeLayout parentLayout;
		
	}
	
}
