/*
 * Backs the shopping cart list. Each row shows one ShopCarModle with its image, name, options,
 * price, stock state, quantity, and a subtotal that counts only while the item is selected. Taps
 * go through ItemClickListener, which toggles selection, opens the product detail screen, or
 * changes the quantity locally and sends it to the server through UpdateCartCallback. The host
 * must be a ShoppingCarActivity: the constructor casts to it, and the listener reads its isdelete
 * flag and calls its totleMoney after a selection tap.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.shopping.ShoppingCarActivity;
import com.zennelio.miya.activity.shopping.shopping.ShoppingDetaileActivity;
import com.zennelio.miya.bean.shoppingBean.ShopCarModle;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.NetworkUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

/** 购物车适配器 */
public final class ShoppingCarAdapter extends BaseAdapter {
    /** 上下文 */
    ShoppingCarActivity activity;
    /** 商品数据集 */
    ArrayList<ShopCarModle> items;
    /** 记录点击的商品 */
    int touchedPosition;
    /** 点击数量框的商品位置 */
    int clickedPosition;
    /** 图片加载器 */
    ImageLoader imageLoader;
    /** 进度条 */
    Dialog loadingDialog;

    /**
     * 
     * @param items
     *            数据集
     * @param activity
     *            上下文
     */
    public ShoppingCarAdapter(final ArrayList<ShopCarModle> items,
	    final Activity activity, final Dialog loadingDialog) {
	this.loadingDialog = loadingDialog;
	this.items = items;
	// Passing any other Activity type throws ClassCastException here.
	this.activity = (ShoppingCarActivity) activity;
	this.imageLoader = ((ApplicationUtil) ApplicationUtil.getApplication())
		.getImageLoader();
    }

    /** 获取数据集 */
    public final ArrayList<ShopCarModle> getItems() {
	return this.items;
    }

    /** 刷新数据 */
    public final void addData(final ArrayList<ShopCarModle> data) {
	// Replaces the list reference with data rather than appending to it, then redraws every row.
	this.items = data;
	this.notifyDataSetChanged();
    }

    /**
     * 全选和全不选
     * 
     * @param is
     *            true 全选 false 全不选
     */
    public final void setSelectAll(final boolean is) {
	// When selecting all outside delete mode, only in-stock items whose statusVal is "1" get selected; the
	// others keep their current flag.
	for (int i = 0; i < this.items.size(); i++) {
	    // In delete mode every item is selected regardless of status or stock, and passing false
	    // always clears every item's flag.
	    ShopCarModle item = this.items.get(i);
	    if (is) {
		if (this.activity.isdelete) {
		    item.isSelect = true;
		} else {
		    if ("1".equals(item.statusVal) && item.inventory > 0)
			item.isSelect = true;
		}
	    } else
		item.isSelect = false;
	}
	// Only the rows are redrawn here; the cart total is not recomputed, unlike the selection tap
	// path, which also calls totleMoney.
	this.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
	return this.items.size();
    }

    @Override
    public final Object getItem(final int position) {
	// Rows are not exposed through getItem; getItems returns the whole list instead.
	return null;
    }

    @Override
    public final long getItemId(final int position) {
	return position;
    }

    @Override
    public final View getView(final int pos, View view, final ViewGroup arg2) {
	ItemViewHolder holder = null;
	if (view == null) {
	    holder = new ItemViewHolder();
	    view = View.inflate(this.activity, R.layout.item_shop_car, null);
	    holder.checkBox = (CheckBox) view.findViewById(R.id.check_box);
	    holder.carCheckBox = (CheckBox) view.findViewById(R.id.check_car);
	    holder.groupNameText = (TextView) view.findViewById(R.id.grou_name);
	    holder.picImage = (ImageView) view.findViewById(R.id.iv_shoping_pic);
	    holder.colorText = (TextView) view.findViewById(R.id.shop_color);
	    holder.nameText = (TextView) view.findViewById(R.id.shop_name);
	    holder.priceText = (TextView) view.findViewById(R.id.shop_price);
	    holder.numEdit = (EditText) view.findViewById(R.id.shop_num);
	    holder.itemLayout = (RelativeLayout) view.findViewById(R.id.layout);
	    holder.sizeText = (TextView) view.findViewById(R.id.shop_size);
	    holder.stockLabel = (TextView) view.findViewById(R.id.no_shop);
	    // The label and the mask get 0.8 alpha only when inflated; recycled rows keep it because
	    // nothing later changes it.
	    holder.stockLabel.setAlpha(0.8f);
	    holder.linLayout = (LinearLayout) view.findViewById(R.id.lin);
	    holder.plusText = (TextView) view.findViewById(R.id.tv_add_one);
	    holder.minusText = (TextView) view.findViewById(R.id.tv_pl_one);
	    holder.totalText = (TextView) view.findViewById(R.id.totle);
	    holder.maskView = view.findViewById(R.id.view_bj);
	    holder.maskView.setAlpha(0.8f);
	    view.setTag(holder);
	} else
	    holder = (ItemViewHolder) view.getTag();
	ShopCarModle item = this.items.get(pos);
	if (item != null) {
	    try {
		if (!TextUtils.isEmpty(item.pic))
		    this.imageLoader.displayImage(
			    item.pic,
			    holder.picImage,
			    ImageLoaderUtils.buildRoundedOptions(
				    R.drawable.user_pic, true, true));
		if (!TextUtils.isEmpty(item.name))
		    holder.nameText.setText(item.name);

		// The unit line joins money and 米: a price of 12.5 with mibi 20 reads "￥:12.5 + 20米".
		holder.priceText.setText("￥:" + item.price + " + "
			+ item.mibi + "米");
		// The group name uses INVISIBLE so the row keeps that space, while the color and size
		// fields below collapse with GONE.
		if (!TextUtils.isEmpty(item.groupname)) {
		    holder.groupNameText.setVisibility(View.VISIBLE);
		    holder.groupNameText.setText(item.groupname);
		} else
		    holder.groupNameText.setVisibility(View.INVISIBLE);

		if (!TextUtils.isEmpty(item.commpropval)) {
		    holder.colorText.setVisibility(View.VISIBLE);
		    holder.colorText.setText(item.commpropval);
		} else
		    holder.colorText.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(item.commpropname)) {
		    holder.sizeText.setVisibility(View.VISIBLE);
		    holder.sizeText.setText(item.commpropname);
		} else
		    holder.sizeText.setVisibility(View.GONE);
		// Only statusVal "1" with inventory above zero shows the count as "× n" with no mask; zero
		// or negative stock shows "无货", any other status shows "下架", and both of these cover the
		// row with the mask.
		if ("1".equals(item.statusVal)) {
		    if (item.inventory <= 0) { /** 没有库存 */
			holder.maskView.setVisibility(View.VISIBLE);
			holder.stockLabel.setText("无货");
		    } else { /** 在售 */
			holder.maskView.setVisibility(View.GONE);
			holder.stockLabel.setText("× " + item.commnumber);
		    }
		} else { /** 下架*/
		    holder.maskView.setVisibility(View.VISIBLE);
		    holder.stockLabel.setText("下架");
		}
		// The subtotal multiplies by the count: commnumber 3, price 12.5 and mibi 20 give 37.5,
		// formatted "#0.00" to "37.50", and 60, so the text is "小计:￥37.50 + 60米". Unselected rows
		// show zero, and both checkboxes mirror isSelect.
		if (item.isSelect) { /** 选中 */
		    double price = item.commnumber * item.price;
		    DecimalFormat df = new DecimalFormat("#0.00");
		    int mibi = item.commnumber * item.mibi;
		    holder.totalText.setText("小计:￥" + df.format(price) + " + "
			    + mibi + "米");
		    holder.checkBox.setChecked(true);
		    holder.carCheckBox.setChecked(true);
		} else { /** 未选中 */
		    holder.totalText.setText("小计:￥0.00 + 0米");
		    holder.checkBox.setChecked(false);
		    holder.carCheckBox.setChecked(false);
		}
		holder.numEdit.setText(item.commnumber + "");

		// A fresh listener bound to this position replaces whatever a recycled view held from an
		// earlier row, so each tap acts on the item now shown.
		ItemClickListener listenr = new ItemClickListener(pos);
		holder.checkBox.setOnClickListener(listenr);
		holder.carCheckBox.setOnClickListener(listenr);
		holder.groupNameText.setOnClickListener(listenr);
		holder.itemLayout.setOnClickListener(listenr);
		holder.linLayout.setOnClickListener(listenr);
		holder.plusText.setOnClickListener(listenr);
		holder.minusText.setOnClickListener(listenr);
		holder.numEdit.setOnClickListener(listenr);
		holder.numEdit.setOnTouchListener(new ItemTouchListener(this,
			pos));
		// Drops any focus the recycled field still holds from an earlier row before it shows this
		// item's count.
		holder.numEdit.clearFocus();
		holder.numEdit.setInputType(InputType.TYPE_CLASS_NUMBER); /** 数字键盘 */
	    } catch (Exception e) {
	    }
	}
	return view;
    }

    final class ItemViewHolder {
	/* 选中状态的复选框 */
	CheckBox checkBox, carCheckBox;
	/* 分割组的group名 */
	TextView groupNameText;
	/* 商品图片,名称、颜色、尺寸、价格、数量、小计 */
	ImageView picImage;
	TextView nameText, colorText, priceText, sizeText,
		stockLabel, totalText;
	/* 遮罩 */
	View maskView;
	/* plus 一个 减一个、商品的数量 */
	TextView plusText, minusText;
	EditText numEdit;
	/* 整体的item */
	RelativeLayout itemLayout;
	/* checkbox的整体 */
	LinearLayout linLayout;
    }

    /**
     * item监听
     */
    final class ItemClickListener implements View.OnClickListener {
	private int position;

	public ItemClickListener(final int position) {
	    this.position = position;
	}

	@Override
	public final void onClick(final View v) {
	    // The item is looked up by the captured position, so the list must not have shrunk since
	    // the row was bound.
	    ShopCarModle item = ShoppingCarAdapter.this.items
		    .get(this.position);
	    switch (v.getId()) {
	    case R.id.check_box:
	    case R.id.check_car:
	    case R.id.lin:
	    case R.id.grou_name:
		// In delete mode a tap toggles any item. Otherwise only items with statusVal "1" and stock
		// above zero toggle, and the others get a toast. The list redraws and totleMoney runs
		// after every tap here, even when nothing changed.
		if (ShoppingCarAdapter.this.activity.isdelete)
		    item.isSelect = !item.isSelect;
		else {
		    if ("1".equals(item.statusVal)) {
			if (item.inventory <= 0) {
			    Toast.makeText(ShoppingCarAdapter.this.activity,
				    "该商品无货", Toast.LENGTH_LONG).show();
			}else{
			    item.isSelect = !item.isSelect;
			}
		    } else {
			Toast.makeText(ShoppingCarAdapter.this.activity,
				"该商品已经下架", Toast.LENGTH_LONG).show();
		    }
		}
		ShoppingCarAdapter.this.notifyDataSetChanged();
		ShoppingCarAdapter.this.activity.totleMoney();
		break;
	    case R.id.shop_num: /** 记录下点击商品数量的position */
		// Only the position is recorded; no quantity is read or sent here.
		ShoppingCarAdapter.this.clickedPosition = this.position;
		break;
	    case R.id.layout:/** 跳转详情 */
		Intent intent = new Intent(ShoppingCarAdapter.this.activity,
			ShoppingDetaileActivity.class);
		// commid must be a decimal integer string; Integer.parseInt throws NumberFormatException
		// otherwise, and nothing here catches it.
		intent.putExtra(
			"id",
			Integer.parseInt(ShoppingCarAdapter.this.items.get(
				this.position).commid));
		intent.putExtra("groupid",
			ShoppingCarAdapter.this.items.get(this.position).groupid);
		intent.putExtra("targetClassName",
			ShoppingDetaileActivity.class.getName());
		TransitionAnim.setAnim(R.anim.push_right_in,
			R.anim.push_left_out);
		ShoppingCarAdapter.this.activity.startActivity(intent);
		ShoppingCarAdapter.this.activity.overridePendingTransition(
			R.anim.push_right_in, R.anim.push_left_out);
		break;
	    case R.id.tv_pl_one:/** 点击商品数量-1 */
		InputMethodManager imm = (InputMethodManager) ShoppingCarAdapter.this.activity
			.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
		    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
		// The network check comes before any local change, so when offline the count stays as it
		// was.
		if (!NetworkUtil
			.isNetworkConnected(ShoppingCarAdapter.this.activity)) {
		    Toast.makeText(ShoppingCarAdapter.this.activity, "网络连接异常",
			    Toast.LENGTH_LONG).show();
		    break;
		}
		if ("1".equals(item.statusVal)) {
		    // Decreasing stops at 1: a count of 1 does nothing and shows no message. A count of 2
		    // becomes 1, the item is selected, the row redraws, and "1" is sent with the item id.
		    // The local count changes before the server replies.
		    if (item.commnumber > 1) {
			item.commnumber--;
			item.isSelect = true;
			ShoppingCarAdapter.this.notifyDataSetChanged();
			// The dialog is shown only if it is not already showing; UpdateCartCallback closes it
			// when the reply or the failure arrives.
			if (null != ShoppingCarAdapter.this.loadingDialog
				&& !ShoppingCarAdapter.this.loadingDialog
					.isShowing()) {
			    ShoppingCarAdapter.this.loadingDialog.show();
			}

			HttpUtil.loadRemote(ServerConfig.BASE_URL
				+ "front/mall/updateShoppingCart.htm",
				new UpdateCartCallback(
					ShoppingCarAdapter.this,
					ShoppingCarAdapter.this.activity,
					item.id, item.commnumber + ""), false);
		    }
		} else {
		    Toast.makeText(ShoppingCarAdapter.this.activity, "该商品已经下架",
			    Toast.LENGTH_LONG).show();
		}
		break;
	    case R.id.tv_add_one:/** 点击商品数量+1 */
		InputMethodManager imm1 = (InputMethodManager) ShoppingCarAdapter.this.activity
			.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm1 != null)
		    imm1.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘

		if (!NetworkUtil
			.isNetworkConnected(ShoppingCarAdapter.this.activity)) {
		    Toast.makeText(ShoppingCarAdapter.this.activity, "网络连接异常",
			    Toast.LENGTH_LONG).show();
		    break;
		}

		if ("1".equals(item.statusVal)) {
		    // Increasing is capped by stock: with inventory 5, a count of 4 becomes 5 and is sent,
		    // while at 5 the "库存不足" toast appears and nothing is sent.
		    if (item.commnumber < item.inventory) {
			item.isSelect = true;
			item.commnumber++;
			ShoppingCarAdapter.this.notifyDataSetChanged();
			if (null != ShoppingCarAdapter.this.loadingDialog
				&& !ShoppingCarAdapter.this.loadingDialog
					.isShowing()) {
			    ShoppingCarAdapter.this.loadingDialog.show();
			}
			HttpUtil.loadRemote(ServerConfig.BASE_URL
				+ "front/mall/updateShoppingCart.htm",
				new UpdateCartCallback(
					ShoppingCarAdapter.this,
					ShoppingCarAdapter.this.activity,
					item.id, item.commnumber + ""), false);
		    } else{
			Toast.makeText(ShoppingCarAdapter.this.activity, "库存不足",
				Toast.LENGTH_LONG).show();
		    }
		} else {
		    Toast.makeText(ShoppingCarAdapter.this.activity, "该商品已经下架",
			    Toast.LENGTH_LONG).show();
		}
		break;
	    }
	}
    }
}
