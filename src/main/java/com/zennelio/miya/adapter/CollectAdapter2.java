/*
 * Lists the user's favorites, one row per Collect, and lets a row's confirm_shop view delete that
 * favorite on the server. getView binds the pictures through the application's shared ImageLoader
 * and attaches click listeners that carry the row's position. The listener shows progressDialog
 * and starts an HttpUtil request whose FavoriteDeleteCallback reads this adapter's package-visible
 * fields to build the request and to update the list afterwards. The collects list is held by
 * reference, so entries the callback removes also disappear from the list the caller passed in.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.personcenter.ConllectFragment;
import com.zennelio.miya.bean.Collect;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.List;

/**
 * 我的收藏
 */
public final class CollectAdapter2 extends BaseAdapter
{

	Activity activity;

	ApplicationUtil app;

	ConllectFragment fragment;

	ImageLoader imageLoader;

	/**
	 * Backing rows, shared with FavoriteDeleteCallback, which reads ids from it and removes
	 * entries by index.
	 */
	List<Collect> collects;

	/**
	 * Sent with every delete request, through FavoriteDeleteCallback.initParams.
	 */
	String token;
	/**
	 * Shown when a delete starts and dismissed by the callback on success and on failure; it may
	 * be null, and every use checks for that.
	 */
	Dialog progressDialog;

	public CollectAdapter2(Activity activity, List<Collect> collects,
			String token, Dialog progressDialog, ConllectFragment fragment)
	{
		// The Activity's Application must be an ApplicationUtil, or this cast throws
		// ClassCastException.
		this.app = (ApplicationUtil) activity.getApplication();
		this.imageLoader = app.getImageLoader();
		this.collects = collects;
		this.token = token;
		this.activity = activity;
		this.progressDialog = progressDialog;
		this.fragment = fragment;

	}

	@Override
	public final int getCount()
	{

		return collects.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return null;
	}

	@Override
	public final long getItemId(int position)
	{

		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{

		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_mycollect, null);
			holder.userPic = (ImageView) convertView
					.findViewById(R.id.user_pic);
			holder.userName = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.shopPic = (ImageView) convertView
					.findViewById(R.id.tv_shop_pic);
			holder.shopName = (TextView) convertView
					.findViewById(R.id.tv_shop_name);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.logistics = (TextView) convertView
					.findViewById(R.id.look_logistics);
			holder.buyAgain = (TextView) convertView
					.findViewById(R.id.buy_again);
			holder.confirmShop = (TextView) convertView
					.findViewById(R.id.confirm_shop);
			// The logistics view is hidden once, when the row is inflated; recycled rows keep it
			// hidden, so binding never touches it again.
			holder.logistics.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		Collect collect = collects.get(position);
		if (collect != null)
		{
			imageLoader.displayImage(
					collect.sourceUserpic,
					holder.userPic,
					ImageLoaderUtils.buildRoundedOptions(R.drawable.user_pic,
							false, false));
			imageLoader.displayImage(
					collect.pic,
					holder.shopPic,
					ImageLoaderUtils.buildRoundedOptions(R.drawable.user_pic,
							false, false));
			// Text fields are mapped onto the layout's views: content goes into the shop name,
			// sourceTime into the price view and sourceNickname into the user name.
			holder.shopName.setText(collect.content);
			holder.price.setText(collect.sourceTime);
			holder.userName.setText(collect.sourceNickname);
			// New listeners are made on every bind, so a recycled row always carries its current
			// position and not the one it was first built for.
			holder.confirmShop.setOnClickListener(new ItemClickListener(
					position));
			holder.buyAgain.setOnClickListener(new ItemClickListener(position));
		}
		return convertView;
	}

	/**
	 * Caches the row's findViewById results; it is stored as the row view's tag and read back when
	 * the row is recycled.
	 */
	final class ViewHolder
	{
		ImageView userPic;
		TextView userName;
		TextView price;
		ImageView shopPic;
		TextView shopName;
		TextView logistics;
		TextView buyAgain;
		TextView confirmShop;
	}

	final class ItemClickListener implements View.OnClickListener
	{
		int position;

		public ItemClickListener(int position)
		{
			super();
			this.position = position;
		}

		@Override
		public final void onClick(View v)
		{
			// confirmShop and buyAgain both get this listener, but only the confirm_shop id starts
			// a request.
			switch (v.getId())
			{
			case R.id.confirm_shop:
				// Shows the dialog only if it is not already up, so quick repeated taps do not
				// call show again.
				if (progressDialog != null && !progressDialog.isShowing())
				{
					progressDialog.show();
				}
				// The position captured at bind time decides which collects entry the callback
				// deletes and removes.
				HttpUtil.load(ServerConfig.BASE_URL
						+ "front/favorite/delete.htm",
						new FavoriteDeleteCallback(CollectAdapter2.this,
								activity, position), false);
				break;

			default:
				break;
			}
		}
	}
}
