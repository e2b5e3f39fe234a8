/*
 * Lists store goods with an image, a name, a mibi price and the remaining stock, recycling rows
 * through StoreViewHolder. Images load through the BitmapUtils that the application's file manager
 * provides for the given activity.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Store;
import com.zennelio.miya.uitls.ApplicationUtil;

import java.util.ArrayList;

/**
 * 商品列表
 * 
 */
public final class StoreAdapter extends BaseAdapter {

	Context context;
	ArrayList<Store> stores;
	private BitmapUtils bitmapUtils;
	Activity activity;

	public StoreAdapter(ArrayList<Store> stores, Activity activity,
			Context context) {
		super();
		this.stores = stores;
		this.context = context;
		this.activity = activity;
		// context's application context must be an ApplicationUtil, or this cast throws.
		bitmapUtils = ((ApplicationUtil) context.getApplicationContext()).getFileManager().getChatBitmapUtils(activity);
		
		
	}

	@Override
	public int getCount() {
		return stores.size();
	}

	@Override
	public Object getItem(int arg0) {
		return stores.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Uses the store's own id, falling back to the position for a null entry.
		Store store = stores.get(arg0);
		if (store == null) {
			return arg0;
		} else {
			return store.id;
		}

	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		
		StoreViewHolder viewHolder;
		
		if(arg1 == null) {
			viewHolder = new StoreViewHolder();
			arg1 = LayoutInflater.from(context).inflate(R.layout.mistore_item,
					null);
			viewHolder.imageView = (ImageView) arg1.findViewById(R.id.store_img);
			viewHolder.nameText = (TextView) arg1.findViewById(R.id.store_name);
			viewHolder.mibiText = (TextView) arg1.findViewById(R.id.store_mi);
			viewHolder.surplusText = (TextView) arg1.findViewById(R.id.store_surplus);
			arg1.setTag(viewHolder);
		} else {
			viewHolder = (StoreViewHolder) arg1.getTag();
		}
		
		Store store = stores.get(arg0);
		bitmapUtils.display(viewHolder.imageView, store.pic);
		viewHolder.nameText.setText(store.name);
		viewHolder.mibiText.setText(store.mibi + "");
		
		// Zero or more shows the count, e.g. 3 gives "剩3件". Any negative inventory shows 库存充足
		// instead.
		if(store.inventory >= 0 ) {
			viewHolder.surplusText.setText("剩" + store.inventory + "件");
		} else {
			viewHolder.surplusText.setText("库存充足");
		}
		return arg1;
	}
	
	final class StoreViewHolder {
		private ImageView imageView;
		private TextView nameText;
		private TextView mibiText;
		private TextView surplusText;
	}

}
