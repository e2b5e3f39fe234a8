/*
 * Shows a user's orders one row per order, filling each row from the order's first Store item and
 * choosing its status text and buttons from order.status. Each button gets a click listener that
 * calls showConfirmDialog with an action code (1 delete, 2 pay, 3 confirm receipt). Confirming the
 * OrderActionDialog calls deleteOrder or updateOrder, which post to ServerConfig.BASE_URL plus a
 * path. Their callbacks change the shared orders list or an order's status and then call
 * notifyDataSetChanged, so bindView redraws the row with its new buttons.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Order;
import com.zennelio.miya.bean.Store;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.BitmapLoader;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public final class OrderListAdapter2 extends SafeViewAdapter {
   /**
    * The constructor stores the caller's list by reference, and DeleteOrderCallback removes from
    * it, so deletions show up in the caller's list too.
    */
   ArrayList<Order> orders = new ArrayList<Order>();
   /**
    * This timestamp is shared by every row, so the one-second guard in showConfirmDialog covers
    * all buttons, not just the one tapped.
    */
   long lastClickTime = 0L;
   Context context;
   Activity activity;
   String userId;
   private BitmapLoader imageLoader;

   /**
    * action is 2 for pay or 3 for received; PayOrderCallback uses it to pick the order's new
    * status.
    */
   static void updateOrder(OrderListAdapter2 adapter, int action, Order order, String path) {
      String url = ServerConfig.BASE_URL + path;
      HttpUtil.loadRemote(url, new PayOrderCallback(adapter, adapter.context, action, order, url), false);
   }

   static void showConfirmDialog(OrderListAdapter2 adapter, int action, String content, Order order) {
      // ignores clicks within a second of the previous one
      if(System.currentTimeMillis() - adapter.lastClickTime > 1000L) {
         // The time is recorded only when a dialog opens, so ignored taps don't extend the window.
         // For example, taps at 5000 ms and 5800 ms open one dialog, and a third tap at 6100 ms
         // opens another.
         adapter.lastClickTime = System.currentTimeMillis();
         BaseDialog dialog = new OrderActionDialog(adapter, adapter.activity, action, order);
         dialog.setTitle("消息提示");
         dialog.setContent(content);
         dialog.showDialog();
      }
   }

   /**
    * The URL is built the same way as in updateOrder; DeleteOrderCallback removes the order from
    * the list on success.
    */
   static void deleteOrder(OrderListAdapter2 adapter, Order order, String path) {
      String url = ServerConfig.BASE_URL + path;
      HttpUtil.loadRemote(url, new DeleteOrderCallback(adapter, adapter.context, order, url), false);
   }

   public OrderListAdapter2(Activity activity, Context context, ArrayList<Order> orders, String userId) {
      this.context = context;
      this.orders = orders;
      this.activity = activity;
      this.userId = userId;
      // The image loader comes from the application object, so the activity's application must be
      // an ApplicationUtil or this cast throws.
      this.imageLoader = ((ApplicationUtil)activity.getApplication()).getFileManager();
   }

   @Override
   public final int getCount() {
      return this.orders.size();
   }

   @Override
   public final Object getItem(int position) {
      return null;
   }

   @Override
   public final long getItemId(int position) {
      return 0L;
   }

   @Override
   protected final void bindView(Object holderObject, int position) {
      ViewHolder holder = (ViewHolder)holderObject;
      Order order = this.orders.get(position);
      // Only the first Store item is shown; an order with an empty items array would throw here.
      Store store = order.items[0];
      holder.nameView.setText(store.name);
      holder.miBiView.setText("" + store.mibi);
      holder.numberView.setText(store.number + "件");
      StringBuffer props = new StringBuffer();

      // Each non-null prop value is followed by two spaces; for example, values red, null and XL
      // give "red  XL  ".
      for(int i = 0; i < store.props.length; ++i) {
         if(store.props[i].value != null) {
            props.append(store.props[i].value + "  ");
         }
      }

      holder.propsView.setText(props.toString());
      // Both buttons are hidden and the cancel label is reset first, so a holder bound earlier
      // keeps no button from another status. PAYED and any unlisted status end with no buttons.
      holder.cancelButton.setVisibility(View.GONE);
      holder.payButton.setVisibility(View.GONE);
      holder.cancelButton.setText("取消订单");
      if("CANCEL".equals(order.status)) {
         holder.statusView.setText("已取消");
         holder.cancelButton.setVisibility(View.VISIBLE);
         holder.cancelButton.setText("删除订单");
         holder.cancelButton.setOnClickListener(new CancelOrderClickListener(this, order));
      } else if("PAYED".equals(order.status)) {
         holder.statusView.setText("待发货");
      } else if("DISPATCH".equals(order.status)) {
         holder.statusView.setText("已发货");
         holder.payButton.setVisibility(View.VISIBLE);
         holder.payButton.setText("确认收货");
         holder.payButton.setOnClickListener(new ReceiveGoodsClickListener(this, order));
      } else if("RECEIVED".equals(order.status)) {
         holder.statusView.setText("已收货");
         holder.cancelButton.setVisibility(View.VISIBLE);
         holder.cancelButton.setText("删除订单");
         holder.cancelButton.setOnClickListener(new DeleteReceivedOrderClickListener(this, order));
      } else if("UNCONFIRM".equals(order.status)) {
         holder.statusView.setText("未确认");
         holder.cancelButton.setVisibility(View.VISIBLE);
         holder.payButton.setVisibility(View.VISIBLE);
         holder.cancelButton.setOnClickListener(new DeleteUnconfirmedOrderClickListener(this, order));
         // payLabel restores the layout's own text, because the DISPATCH branch overwrites this
         // same button with the confirm-receipt label.
         holder.payButton.setText(holder.payLabel);
         holder.payButton.setOnClickListener(new ConfirmPayClickListener(this, store, order));
      }

      this.imageLoader.getChatBitmapUtils(this.activity).display(holder.picView, store.pic);
      // createTime is passed to SimpleDateFormat.format(Object) as a Long, so it is read as
      // milliseconds since the epoch.
      holder.timeView.setText("兑换时间：   " + (new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(Long.valueOf(order.createTime)));
   }

   @Override
   protected final Object createHolder(View view) {
      ViewHolder holder = new ViewHolder();
      holder.nameView = (TextView)view.findViewById(R.id.oeder_name);
      holder.miBiView = (TextView)view.findViewById(R.id.oeder_mi);
      holder.numberView = (TextView)view.findViewById(R.id.oeder_num);
      holder.picView = (ImageView)view.findViewById(R.id.oeder_pic);
      holder.statusView = (TextView)view.findViewById(R.id.oeder_status);
      holder.timeView = (TextView)view.findViewById(R.id.oeder_time);
      holder.cancelButton = (TextView)view.findViewById(R.id.cancle);
      holder.propsView = (TextView)view.findViewById(R.id.oeder_props);
      holder.payButton = (TextView)view.findViewById(R.id.pay);
      // The label is captured once from the freshly inflated layout, before any bindView changes
      // the button's text.
      holder.payLabel = holder.payButton.getText();
      return holder;
   }

   @Override
   protected final View createView(ViewGroup parent) {
      return LayoutInflater.from(this.context).inflate(R.layout.myorderform_item, (ViewGroup)null);
   }

   /**
    * One holder is created per inflated row view and keeps that row's views, so bindView needs no
    * findViewById lookups.
    */
   final class ViewHolder {
      TextView nameView;
      TextView miBiView;
      TextView numberView;
      ImageView picView;
      TextView statusView;
      TextView cancelButton;
      TextView payButton;
      CharSequence payLabel;
      TextView timeView;
      TextView propsView;
   }
}
