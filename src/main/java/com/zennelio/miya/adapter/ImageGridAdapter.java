/*
 * Shows a grid of pictures from an array of URLs, loading a small variant of each into
 * gridview_img_item. A tap opens ImagePagerActivity over all the full URLs, starting at the tapped
 * one. The thumbnails and the pager both use the bitmap utility from
 * loader.getChatBitmapUtils(activity).
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zennelio.miya.activity.image.ImagePagerActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.BitmapLoader;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 九宫格图片：显示小图，点击后大图浏览
 */
public class ImageGridAdapter extends BaseAdapter {

	private Activity activity;
	private Context context;
	private String[] urls;
	private BitmapLoader loader;
	/** 大图浏览的类型 */
	private int type;

	public ImageGridAdapter(Activity activity, Context context, String[] urls, BitmapLoader loader,
			int type) {
		this.activity = activity;
		this.context = context;
		this.urls = urls;
		this.loader = loader;
		this.type = type;
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public Object getItem(int position) {
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_img_item, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.pic);
		// 小图在扩展名前加 "_b"
		String url = urls[position];
		// The small URL puts _b before the last dot, so p.jpg becomes p_b.jpg. Each URL is
		// expected to contain a dot before its extension.
		int dotIndex = url.lastIndexOf('.');
		String smallUrl = url.substring(0, dotIndex) + "_b" + url.substring(dotIndex);
		loader.getChatBitmapUtils(activity).display(imageView, smallUrl);
		// A new listener is set on every bind, so a recycled view opens the pager at its current
		// position. position is final so the anonymous class can capture it.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For each tap, the URL array is copied into a new ArrayList, and type is passed
				// through unchanged.
				ImagePagerActivity.show(activity, loader.getChatBitmapUtils(activity), type,
						new ArrayList<String>(Arrays.asList(urls)), position);
			}
		});
		return convertView;
	}
}
