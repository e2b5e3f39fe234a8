/*
 * Renders one row per order and wires the row's buttons to this package's listener classes
 * according to order.status. Orders with one item show its title, image, quantity, first attribute
 * and price. Orders with several items show a HorizontalListView backed by GoodsImageAdapter
 * instead. Listeners keep this adapter as outer and read its package-private fields, so context,
 * activity, imageLoader, userName, loadingDialog, payDialog and the two MyAllOrderActivity
 * references are the state shared by the pay, receipt and comment flows. payDialog is created on
 * the first pay tap and then reused for all rows.
 */
package com.zennelio.miya.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.shopping.MyAllOrderActivity;
import com.zennelio.miya.bean.shoppingBean.Goods;
import com.zennelio.miya.bean.shoppingBean.OrderDetailInfo;
import com.zennelio.miya.bean.shoppingBean.PropInfoAttrs;
import com.zennelio.miya.myview.HorizontalListView;
import com.zennelio.miya.myview.PayTypeDialog;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.uitls.dialog.DialogHelper;

import java.util.ArrayList;

/**
 * 全部订单适配器
 */
public final class OrderListAdapter extends BaseAdapter {

    Context context;	// 上下文对象
    ArrayList<OrderDetailInfo> orders = null;		// 存放订单数据
    /**
     * Taken from the application object, so all rows and the thumbnail adapters share one loader.
     */
    ImageLoader imageLoader = null;	// 图片加载对象
    Activity activity = null;
    int pageType = 0;		 // 页面类型
    /**
     * Read once from application config; sent as "miyaid" when opening order details.
     */
    String userName = null;	// 用户账号
    /**
     * Created here and shown by the pay and confirm-receipt flows, not by this adapter.
     */
    Dialog loadingDialog = null;		// 加载进度框

    /**
     * Null until the first pay tap; each later tap rebinds its targets to the tapped row's order.
     */
    PayTypeDialog payDialog = null;	// 支付方式对话框
    /**
     * The payment listeners write orderid and totalprice here when set, otherwise into
     * orderListActivity.
     */
    MyAllOrderActivity allOrderActivity = null;
    MyAllOrderActivity orderListActivity = null;
	
    public OrderListAdapter(MyAllOrderActivity allOrderActivity, MyAllOrderActivity orderListActivity, 
    		int pageType, Activity activity, Context context, ArrayList<OrderDetailInfo> orderList){
		this.context = context;
		this.orders = orderList;
		this.activity = activity;
		this.pageType = pageType;
		this.imageLoader = ((ApplicationUtil)ApplicationUtil.getApplication()).getImageLoader();
		// The activity's application must be an ApplicationUtil, or this cast throws during
		// construction.
		this.userName = ((ApplicationUtil)activity.getApplication()).getConfig().getUsername();
		loadingDialog = DialogHelper.showCancelableDialog(context, activity, false);
		this.allOrderActivity = allOrderActivity;
		this.orderListActivity = orderListActivity;
	}
    
	@Override
	public final int getCount() {
		// A null order list yields an empty list view rather than a crash.
		return orders == null ? 0 : orders.size();
	}

	@Override
	public final Object getItem(int position) {
		return orders == null ? null : orders.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public final View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// Views are looked up only when the row is first inflated; a recycled row reuses its
		// holder from the tag.
		if(view == null){
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.item_myorder_list, null);
			holder.goodsListLayout = (RelativeLayout)view.findViewById(R.id.goods_list_layout);
			holder.moreGoodsLayout = (LinearLayout)view.findViewById(R.id.more_goods_layout);
			holder.orderStateView = (TextView)view.findViewById(R.id.tv_order_state);
			holder.leftButton = (TextView) view.findViewById(R.id.left_btn);
			holder.rightButton = (TextView) view.findViewById(R.id.right_btn);
			holder.shopNameView = (TextView)view.findViewById(R.id.shopping_name);
			holder.goodsPropertyView = (TextView) view.findViewById(R.id.goods_property);
			holder.payMoneyView = (TextView)view.findViewById(R.id.tv_pay_money);
			holder.shopImageView = (ImageView)view.findViewById(R.id.iv_shop_pic);
			holder.totalPriceView = (TextView) view.findViewById(R.id.total_price);
			holder.groupNameView = (TextView) view.findViewById(R.id.tv_group_name);
			holder.buyNumView = (TextView) view.findViewById(R.id.buy_num);
			holder.goodsListView = (HorizontalListView)view.findViewById(R.id.goods_list_view);
			view.setTag(holder);
		}else{
			holder = (ViewHolder)view.getTag();
		}
		try{
			// All binding runs inside this try, so a failure leaves the row partly bound, still
			// showing fields from the order it was recycled from.
			final OrderDetailInfo order = orders.get(position);
			// 显示订单总金额
			holder.totalPriceView.setText("交易金额：￥"  + order.totalprice + "+" + order.totalmicount +"米");
			// 开团名称
			holder.groupNameView.setText(order.groupname);
			// When commodities is null or empty, neither layout's visibility is touched, so the
			// recycled row's last state stays visible.
			if(order.commodities != null && order.commodities.size() > 0){
				int count = order.commodities.size();
				if(count == 1){
					holder.goodsListLayout.setVisibility(View.VISIBLE);
					holder.moreGoodsLayout.setVisibility(View.GONE);
					final Goods orderGoods = order.commodities.get(0);
					holder.shopNameView.setText(orderGoods.title);
					String url = orderGoods.pic;
					imageLoader.displayImage(url, holder.shopImageView, ImageLoaderUtils.buildRoundedOptions(R.drawable.img_default, false, false));
					
					// 显示购买数量和第一个属性的 value、name
					holder.buyNumView.setText("x" + orderGoods.count);
					// The attribute text is value then name, joined by a space: value "red" and
					// name "L" give "red L", and an empty value gives just "L". With no attributes
					// the view keeps its previous text.
					if(orderGoods.attrs != null && orderGoods.attrs.size() > 0){
						PropInfoAttrs attrs = orderGoods.attrs.get(0);	// 获得分类属性
						StringBuffer stringBuffer = new StringBuffer();
						if(!TextUtils.isEmpty(attrs.value) && !"".equals(attrs.value)){
							stringBuffer.append(attrs.value).append(" ");
						}
						if(!TextUtils.isEmpty(attrs.name) && !"".equals(attrs.name)){
							stringBuffer.append(attrs.name);
						}
						holder.goodsPropertyView.setText(stringBuffer.toString());
						
					}
					// Shows the goods' price field with the order-wide totalmicount appended.
					holder.payMoneyView.setText("￥" + orderGoods.price+"+" + order.totalmicount + "米");
				}else{
					// 显示多个商品图标
					holder.goodsListLayout.setVisibility(View.GONE);
					holder.moreGoodsLayout.setVisibility(View.VISIBLE);
					// A new adapter and listener are set on each bind, so the strip always follows
					// the order now in this row; count is fixed from the current size.
					holder.goodsListView.setAdapter(new GoodsImageAdapter(this, count, order));
					holder.goodsListView.setOnItemClickListener(new OrderItemClickListener(this, order));
				}
				
			}
			
			// TextUtils.equals accepts null, so an order with a null status falls through to the
			// last branch.
			String status = order.status;
			
			// Awaiting payment: only the right button shows, and it opens the payment-type dialog.
			if(TextUtils.equals(status, "UNCONFIRM")){	// 等待付款
				Resources resource = context.getResources();
				int color = resource.getColor(R.color.title_color);
				holder.orderStateView.setText("等待付款");
				holder.orderStateView.setTextColor(color);
				holder.leftButton.setVisibility(View.GONE);
				holder.rightButton.setVisibility(View.VISIBLE);
				holder.rightButton.setText("去支付");	// 跳到支付页面
				holder.rightButton.setOnClickListener(new PayButtonClickListener(this, order, holder));
				holder.orderStateView.setVisibility(View.GONE);
				
			} else if (TextUtils.equals(status, "DISPATCH") || TextUtils.equals(status, "PAYED")) {
				// 待收货
				holder.leftButton.setVisibility(View.GONE);
				// 设置rightButton
				holder.rightButton.setVisibility(View.VISIBLE);
				// ConfirmReceiptClickListener checks for this exact text before opening its
				// dialog, so changing the label here stops the receipt flow.
				holder.rightButton.setText("确认收货");
				holder.rightButton.setOnClickListener(new ConfirmReceiptClickListener(this, order, holder, position));
				holder.orderStateView.setVisibility(View.GONE);
				
			} else if (TextUtils.equals(status, "RECEIVED")) {	// 已签收
				
				// Received: the right button leads to commenting, and the left button stays
				// hidden.
				holder.orderStateView.setVisibility(View.VISIBLE);
				holder.orderStateView.setText("交易成功");
				holder.leftButton.setVisibility(View.GONE);
				holder.leftButton.setText("晒单评价");

				holder.orderStateView.setText("交易成功");
				// The payment listeners disable rightButton, and a recycled row may come from such
				// an order, so it is enabled again here.
				holder.rightButton.setEnabled(true); //可点击 rightButton
				holder.rightButton.setText("晒单评价");
				holder.rightButton.setVisibility(View.VISIBLE);
				// Replaces any listener the recycled left button still carried.
				holder.leftButton.setOnClickListener(new EmptyClickListener(this));
				holder.rightButton.setOnClickListener(new CommentClickListener(this, order, position));
				
			} else {	// 其它状态
				// Any other status, including null, gets a button that opens the order details.
				holder.orderStateView.setVisibility(View.VISIBLE);
				holder.orderStateView.setText("交易成功");
				holder.leftButton.setVisibility(View.GONE);
				holder.rightButton.setText("查看订单");
				holder.rightButton.setVisibility(View.VISIBLE);
				holder.rightButton.setOnClickListener(new ViewOrderClickListener(this, order));
			}
			
			
		}catch(Exception e){
			// The error is printed and the row is returned as bound so far.
			e.printStackTrace();
		}
		return view;
	}

	/******
	 * 订单列表项的Holder
	 ****/
	final class ViewHolder{
		TextView orderStateView;	// 订单状态
		RelativeLayout goodsListLayout;	// 单件商品
		LinearLayout moreGoodsLayout;	// 多件商品
		ImageView shopImageView;	// 商品图片
		TextView shopNameView;	// 商品标题
		TextView goodsPropertyView;	// 商品属性
		TextView payMoneyView;	// 商品的实际支付金额
		TextView buyNumView;	// 购买的商品数量
		TextView totalPriceView;	// 商品交易金额
		TextView groupNameView;	// 开团名称
		TextView leftButton;	// 左边按钮
		TextView rightButton;	// 右边的按钮
		HorizontalListView goodsListView; // 商品缩略图的ListView
	}

	/* 商品缩略图的Holder */
	final class ImageHolder {
		/**
		 * One thumbnail per cell; created by GoodsImageAdapter through an OrderListAdapter
		 * instance.
		 */
		ImageView image;
	}

}
