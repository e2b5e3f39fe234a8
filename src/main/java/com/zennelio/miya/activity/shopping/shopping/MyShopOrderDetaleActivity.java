/*
 * Shows one shop order fetched from the mall server and lets the user act on it according to its
 * status. onCreate runs initView, then initData, then initLisener. initView shows the loading
 * dialog and hides the content. initData resolves miyaid and orderid and calls getDetails, whose
 * reply setOrderData turns into filled views and a status-dependent set of buttons. The button
 * handlers in MyOnclick start further requests that share the loading dialog, miyaid and orderid:
 * confirm receipt, delete, and pay. Paying runs payorders, then an external payment activity, then
 * onActivityResult and billresult. Most actions read goodsOrderInfo, which is set only once the
 * detail reply has been parsed.
 */
package com.zennelio.miya.activity.shopping.shopping;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zennelio.miya.adapter.SubmitOrderGoodsAdapter;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.WebContentActivity;
import com.zennelio.miya.bean.shoppingBean.BillResult;
import com.zennelio.miya.bean.shoppingBean.Goods;
import com.zennelio.miya.bean.shoppingBean.GoodsOrder;
import com.zennelio.miya.bean.shoppingBean.GoodsOrderInfo;
import com.zennelio.miya.bean.shoppingBean.PayOrder;
import com.zennelio.miya.bean.shoppingBean.PropInfoAttrs;
import com.zennelio.miya.bean.shoppingBean.PropInfos;
import com.zennelio.miya.bean.shoppingBean.SubmitResult;
import com.zennelio.miya.myview.ImageCommissionDialog;
import com.zennelio.miya.myview.NoScrollListView;
import com.zennelio.miya.myview.PayTypeDialog;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Relies on inherited helpers such as back, toastText, toastNoNet and getMyApplication; every
 * request here is a RequestCallback that wraps its body in a JSON string stored under the map key
 * "param".
 */
public class MyShopOrderDetaleActivity extends CommonActivity{
	private ImageView back;
	final String TAG=MyShopOrderDetaleActivity.class.getSimpleName();
	/**
	 * Both ids go into the JSON param of every request; they are set once in initData and then
	 * only read.
	 */
	String miyaid=null,orderid=null;
	/**
	 * The one loading dialog shared by all requests: each request shows it if it is hidden, and
	 * both its success and failure callbacks cancel it.
	 */
	Dialog dialog=null;
	private ScrollView parent_layout=null;
	private RelativeLayout bottom_layout = null;
	private TextView show_level_info,comment_goods=null,addressName=null,addressPhone=null,address=null
			,dispatchWay=null,allLeaveWord=null,orderNum=null,orderTime=null
			,buyAgain=null,total_price=null,total_mi=null,addressDetaile=null;//全部留言
	private ImageView status_img;
	private TextView status_text;
	TextView confirmShop,pay_goods,lookLogistics,delete_order=null;//确认收货
	private NoScrollListView goods_list_view =null;
	SubmitOrderGoodsAdapter adapter =null;
	/**
	 * Stays null until a detail reply with status 0 arrives; later actions such as logistics, buy
	 * again and the success screen read it.
	 */
	GoodsOrderInfo goodsOrderInfo=null;
	/**
	 * Passed to the adapter when the goods list is built and set to "RECEIVED" after a confirmed
	 * receipt; on the first load it is still null, because only ordersconfirm assigns it.
	 */
	String orderstatus;
	private ApplicationUtil applicationUtil;
	/**
	 * The same list object as goodsOrderInfo.commodities, so a click position in the goods list
	 * indexes straight into it.
	 */
	ArrayList<Goods> commodities=null;
	/**
	 * Created on the first pay tap and then reused; its three click listeners are attached again
	 * on every tap.
	 */
	PayTypeDialog orderPaySelectPopup=null;
	ImageCommissionDialog dialog2 = null;
	/**
	 * When true, both the back arrow and the back key broadcast "OperorderSUCCESS" before leaving;
	 * it starts false.
	 */
	boolean commentFlag=false;
	public int index=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, because the asynchronous detail reply writes into the
		// views it looks up.
		setContentView(R.layout.activity_my_shop_order_detale);
		applicationUtil=(ApplicationUtil)getApplication();
		initView();
		initData();
		initLisener();
	}
	private void initView() {
		// The loading dialog appears at once, before any request is sent; if show throws, the
		// error is only logged and the page carries on.
		dialog=DialogHelper.showCancelableDialog(getApplicationContext(), this, false);
		try {
			if(!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		show_level_info = (TextView)findViewById(R.id.show_level_info);
		status_img = (ImageView)findViewById(R.id.status_img);
		status_text = (TextView)findViewById(R.id.status_text);
		goods_list_view = (NoScrollListView)findViewById(R.id.goods_list_view);
		parent_layout = (ScrollView)findViewById(R.id.parent_layout);
		bottom_layout = (RelativeLayout)findViewById(R.id.bottom_layout);
		// Content and bottom bar stay hidden until setOrderData fills them, so the user never sees
		// empty fields.
		parent_layout.setVisibility(View.GONE);
		bottom_layout.setVisibility(View.GONE);
		back=(ImageView)findViewById(R.id.image_back);
		TextView title=(TextView)findViewById(R.id.back_textview_id);
		title.setText("订单详情");
		pay_goods=(TextView)findViewById(R.id.pay_goods);
		delete_order=(TextView)findViewById(R.id.delete_order);
		addressDetaile=(TextView ) findViewById(R.id.address_detaile);
		comment_goods=(TextView)findViewById(R.id.comment_goods);
		addressName=(TextView)findViewById(R.id.address_name);
		total_price=(TextView)findViewById(R.id.total_price);
		total_mi=(TextView)findViewById(R.id.total_mi);
		addressPhone=(TextView)findViewById(R.id.address_phone);
		address=(TextView)findViewById(R.id.address);
		dispatchWay=(TextView)findViewById(R.id.dispatch_way);
		allLeaveWord=(TextView)findViewById(R.id.all_leave_word);
		orderNum=(TextView)findViewById(R.id.order_num);
		orderTime=(TextView)findViewById(R.id.order_time);
		lookLogistics=(TextView) findViewById(R.id.look_logistics);
		buyAgain=(TextView)findViewById(R.id.buy_again);
		confirmShop = (TextView)findViewById(R.id.confirm_shop);
	}

	private void initData() {
		// The logged-in username takes priority; the "miyaid" intent extra is used only when that
		// name is null or empty.
		miyaid = getMyApplication().getConfig().getUsername();
		if(TextUtils.isEmpty(miyaid)) {
			miyaid=this.getIntent().getStringExtra("miyaid");
		}
		orderid=this.getIntent().getStringExtra("orderid"); 
		// Returns right away, because the request is asynchronous and the views are filled later
		// in its callback.
		getDetails();
	}
	private void initLisener() {
		MyOnclick lisener = new MyOnclick();
		show_level_info.setOnClickListener(lisener);
		back.setOnClickListener(lisener);
		lookLogistics.setOnClickListener(lisener);
		pay_goods.setOnClickListener(lisener);
		comment_goods.setOnClickListener(lisener);
		buyAgain.setOnClickListener(lisener);
		confirmShop.setOnClickListener(lisener);
		delete_order.setOnClickListener(lisener);
		goods_list_view.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the product page with the goods id, url and groupid, plus this class name
				// as targetClassName. An exception, such as a click before commodities is set, is
				// caught and only logged.
				try {
					Goods goods =  commodities.get(position);
					if(goods!=null) {
						Intent intent =new Intent(MyShopOrderDetaleActivity.this,ShoppingDetaileActivity.class);
						intent.putExtra("id",goods.id);
						intent.putExtra("url", goods.url);
						intent.putExtra("groupid", goods.groupid);
						intent.putExtra("targetClassName",MyShopOrderDetaleActivity.class.getName());
						startActivity(intent);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	/**
	 * A single listener shared by all the buttons, which picks its action by view id.
	 */
	class MyOnclick implements OnClickListener {
		/**
		 * Reused by the cases that start a new screen; each of them assigns a new Intent before
		 * using it.
		 */
		Intent intent=null;
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.show_level_info:
				// The commission dialog is built on the first tap only; its background is set
				// then, and later taps just show it again.
				if(dialog2 == null){
					dialog2 = new ImageCommissionDialog(MyShopOrderDetaleActivity.this){

						@Override
						public void setdismiss() {
						}};
						dialog2.image_bg.setBackgroundResource(R.drawable.discount_bg);
					}
				dialog2.showDialog();
				break;
			case R.id.look_logistics:
				// Does nothing when the order carries no logistics value.
				if (!TextUtils.isEmpty(goodsOrderInfo.logistics )) {
					String url = goodsOrderInfo.logistics;//物流链接地址
					intent =new Intent(getApplicationContext(),PackageActivity.class);
					intent.putExtra("targetClassName", MyShopOrderDetaleActivity.class.getName());
					intent.putExtra("url", goodsOrderInfo);
					intent.putExtra("title", "物流详情");
					startActivity(intent);
					intent =new Intent(getApplicationContext(), WebContentActivity.class);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
				break;
			case R.id.confirm_shop:
				// Asks before confirming receipt; only the confirm button sends the request, using
				// the orderid field.
				BaseDialog baseDialog=new BaseDialog(MyShopOrderDetaleActivity.this){
					@Override
					public void setdismiss() {
						
					}

					@Override
					public void setconfirm() {
						ordersconfirm(orderid);
					}

					@Override
					public void setcancle() {
						dismissDialog();
					}
				};
				baseDialog.settv_confirm("确定");
				baseDialog.settv_cancle("取消");
				baseDialog.setTitle("消息提示");
				baseDialog.setContent("您确认要收货吗？");
				baseDialog.showDialog();
				break;
			case R.id.buy_again:
				// Starts a new submit-order screen for the same goods, rebuilt by
				// createShopOrderData, and passes the user id along.
				intent =new Intent(getApplicationContext(),GoodsSubmitOrderActivity.class);
				intent.putExtra("targetClassName", MyShopOrderDetaleActivity.class.getName());
				intent.putExtra("shopInfos", createShopOrderData());
				intent.putExtra("miyaid", miyaid);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;
			case R.id.pay_goods:
				if(orderPaySelectPopup == null){
					orderPaySelectPopup = new PayTypeDialog(getApplicationContext(), MyShopOrderDetaleActivity.this);
				}
				if(orderPaySelectPopup != null){
					orderPaySelectPopup.show();
					// Both channel buttons disable the pay button before sending, so a second tap
					// cannot start a second pay request. payorders enables it again on network
					// failure or on status 1.
					orderPaySelectPopup.weixinPayLayout.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {

							if(!TextUtils.isEmpty(orderid)){
								pay_goods.setEnabled(false);
								payorders("wx", orderid);
							}
						}
						
					});
					orderPaySelectPopup.alipayLayout.setOnClickListener(new OnClickListener(){
	
						@Override
						public void onClick(View v) {
							if(!TextUtils.isEmpty(orderid)){
								pay_goods.setEnabled(false);
								payorders("alipay", orderid);
							}
						}
						
					});

					// Cancelling payment does not close the popup directly; it first asks whether
					// to leave the page.
					orderPaySelectPopup.cancelButton.setOnClickListener(new OnClickListener(){
	
						@Override
						public void onClick(View v) {
							showrefDialog();
						}
						
					});
				}
				break;
			case R.id.delete_order:
				// Asks before deleting; only confirm sends the request.
				BaseDialog baseDialog2=new BaseDialog(MyShopOrderDetaleActivity.this){
					@Override
					public void setdismiss() {
						
					}

					@Override
					public void setconfirm() {
						deleteOrder();
					}

					@Override
					public void setcancle() {
						dismissDialog();
					}
				};
				baseDialog2.setTitle("消息提示");
				baseDialog2.setContent("你确定要删除该订单吗？");
				baseDialog2.showDialog();
				break;
			case R.id.image_back:
				// Uses the same broadcast-then-leave step as the back key in onKeyDown.
				if(commentFlag){
					sendBroadcast(new Intent("OperorderSUCCESS"));
				}
				back(null);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Parses the detail reply into a GoodsOrder. On status 0 it fills the views, otherwise it
	 * shows the server reason and leaves. A null parse also leaves, and any exception is only
	 * logged, so the views keep their earlier state.
	 */
	final void setOrderData(String result) {
		try {
			GoodsOrder order = new Gson().fromJson(result, GoodsOrder.class);
			if(order != null) {
				if(order.status == 0) {
					goodsOrderInfo  = order.result;
					if(goodsOrderInfo != null) {
						if(goodsOrderInfo.address != null) {
							addressName.setText(goodsOrderInfo.address.receiver);
							addressPhone.setText(goodsOrderInfo.address.phone);
							address.setText(goodsOrderInfo.address.address);
						}
						// The adapter is built only when there is at least one item; it receives
						// the order id and the current orderstatus.
						if((goodsOrderInfo.commodities != null)&&(goodsOrderInfo.commodities.size()>0)) {
							commodities = goodsOrderInfo.commodities;
							adapter = new SubmitOrderGoodsAdapter(MyShopOrderDetaleActivity.this, this, commodities, orderid,orderstatus);
							goods_list_view.setAdapter(adapter);
						}
						if(goodsOrderInfo.deliver != null) {
							// The delivery line joins name and value with two spaces, for example
							// name "express" and value "10" give "express  10".
							dispatchWay.setText(goodsOrderInfo.deliver.name+"  "+goodsOrderInfo.deliver.value);
						}
						// For example, totalprice 12.5 and totalmicount 30 show as "￥12.5" and
						// "30米".
						total_price.setText("￥"+goodsOrderInfo.totalprice);
						total_mi.setText(goodsOrderInfo.totalmicount+"米");
					}
					// The content is revealed only after the fields above are filled.
					parent_layout.setVisibility(View.VISIBLE);
					bottom_layout.setVisibility(View.VISIBLE);
					orderNum.setText(goodsOrderInfo.orderid);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:mm");
					String time = sdf.format(goodsOrderInfo.time);
					orderTime.setText(time);
					allLeaveWord.setText(goodsOrderInfo.comment);
					// The adapter's remark tracks the order status, so the list rows can depend on
					// it.
					String status = goodsOrderInfo.status;
					adapter.remark = status;
					// Picks the buttons: UNCONFIRM shows only pay; DISPATCH or PAYED show
					// logistics, confirm and buy again; RECEIVED shows delete, logistics, buy
					// again and the received badge. Any other value, null included, shows the
					// commented badge with buy again and delete.
					if(TextUtils.equals(status, "UNCONFIRM")){
						pay_goods.setVisibility(View.VISIBLE);
					}else if (TextUtils.equals(status, "DISPATCH")||TextUtils.equals(status, "PAYED")) {
						lookLogistics.setVisibility(View.VISIBLE);
						confirmShop.setVisibility(View.VISIBLE);
						buyAgain.setVisibility(View.VISIBLE);
					}else if(TextUtils.equals(status, "RECEIVED")){
						delete_order.setVisibility(View.VISIBLE);
						lookLogistics.setVisibility(View.VISIBLE);
						buyAgain.setVisibility(View.VISIBLE);
						status_img.setVisibility(View.VISIBLE);
						status_text.setVisibility(View.VISIBLE);
						status_text.setText("已收货");
						status_img.setBackgroundResource(R.drawable.receice_status);
					}else {
						status_img.setVisibility(View.VISIBLE);
						status_text.setVisibility(View.VISIBLE);
						status_img.setBackgroundResource(R.drawable.comment_status);
						status_text.setText("已评价");
						buyAgain.setVisibility(View.VISIBLE);
						delete_order.setVisibility(View.VISIBLE);
					}
					// The first chain shows no badge for PAYED or DISPATCH, so this second chain
					// adds one. For example, "PAYED" gets the logistics, confirm and buy-again
					// buttons from above and the paid image and text from here.
					if (TextUtils.equals(status,"PAYED")) {
						status_img.setVisibility(View.VISIBLE);
						status_text.setVisibility(View.VISIBLE);
						status_img.setBackgroundResource(R.drawable.pay_status);
						status_text.setText("已支付");
					}else if (TextUtils.equals(status,"DISPATCH")) {
						status_img.setVisibility(View.VISIBLE);
						status_img.setBackgroundResource(R.drawable.send_status);
						status_img.setVisibility(View.VISIBLE);
						status_text.setVisibility(View.VISIBLE);
						status_text.setText("已发货");
					} 
				}else {
					// A status other than 0 still carries a result object, whose reason is shown
					// before leaving.
					toastText(order.result.reason);
					back(null);
				}
			}else {
				back(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void getDetails() {
		// Posts {"miyaid":…, "orderid":…} to the detail endpoint. A network failure shows the
		// no-network toast and closes the page, since there is nothing to display.
		String url=ServerConfig.MALL_URL+"front/orders/detail";
		RequestCallback callBack = new RequestCallback(this,false) {

			@Override
			protected void initParams(Map<String, Object> map) {
				try {
					JSONObject object = new JSONObject();
					object.put("miyaid",miyaid);
					object.put("orderid", orderid);
					map.put("param", object.toString());
					map.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void processFailed(boolean isLocalData) {
				toastNoNet();
				try {
					if(dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e){
					e.printStackTrace();
				}
				back(null);
			}

			@Override
			protected boolean processResult(String result)
					throws Exception {
				// The dialog is cancelled before parsing, so it closes even if setOrderData leaves
				// the page.
				if(dialog!=null&&dialog.isShowing()) {
					dialog.cancel();
				}
				setOrderData(result);
				return false;
			}
		};
		HttpUtil.loadRemote(url, callBack, true);
	}
	/**
	 * 创建订单数据
	 * @return
	 */
	private ArrayList<PropInfos> createShopOrderData() {
		// Builds one PropInfos per goods item with its count, groupid and id. Only the first
		// attribute supplies propid and propvalue, and items without attributes leave both unset.
		// With no goods, or on any exception (goodsOrderInfo still null, for example), the list
		// comes back empty.
		ArrayList<PropInfos> list=new ArrayList<PropInfos>();
		try {
			if ((goodsOrderInfo.commodities != null)&&(goodsOrderInfo.commodities.size()>0)) {
				ArrayList<Goods> commodities= goodsOrderInfo.commodities;
				int length = commodities.size();
				for (int i = 0; i < length; i++) {
					Goods lsgoods = commodities.get(i);
					PropInfos propinfo = new PropInfos();
					propinfo.count = lsgoods.count;
					propinfo.groupid = lsgoods.groupid;
					propinfo.id = lsgoods.id;
					if(lsgoods.attrs !=null && lsgoods.attrs.size()>0) {
						PropInfoAttrs attr = lsgoods.attrs.get(0);
						propinfo.propid = attr.id;
						propinfo.propvalue = attr.value;
					}
					list.add(propinfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Confirms receipt, then switches the page to the received state locally without reloading the
	 * detail. It hides confirm, shows logistics and delete, sets orderstatus and the adapter
	 * remark to "RECEIVED", redraws the list and broadcasts "ReceiveorderSUCCESS". A non-zero
	 * status shows the reason as a long toast.
	 */
	final void ordersconfirm(final String orderid){
		String url=ServerConfig.MALL_URL+"front/orders/confirm";
		try {
			// Shows the shared loading dialog only if it is not already visible, so overlapping
			// requests reuse one dialog.
			if(dialog != null){
				if(!dialog.isShowing()){
					dialog.show();
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		RequestCallback callBack = new RequestCallback(this,false) {

			@Override
			protected void initParams(Map<String, Object> map) {
				try {
					JSONObject object = new JSONObject();
					object.put("miyaid", miyaid);
					object.put("orderid", orderid);
					map.put("param", object.toString());
					map.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void processFailed(boolean isLocalData) {
				toastNoNet();
				try {
					if(dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected boolean processResult(String result)
					throws Exception {
				try {
					if(dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e1) {
					try {
						e1.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
				}
				try {
					SubmitResult order = new Gson().fromJson(result, SubmitResult.class);
					if(order !=null) {
						if(order.status == 0) {
							confirmShop.setEnabled(true);
							confirmShop.setVisibility(View.GONE);
							lookLogistics.setVisibility(View.VISIBLE);
							delete_order.setVisibility(View.VISIBLE);
							// orderstatus and adapter.remark are kept equal so the list rows and
							// the activity agree on the new status.
							orderstatus = "RECEIVED";
							adapter.remark =("RECEIVED");
							adapter.notifyDataSetChanged();
							Intent intent=new Intent("ReceiveorderSUCCESS");
							sendBroadcast(intent);
							toastText(order.result.reason);
						}else {
							Toast.makeText(getApplicationContext(), order.result.reason, Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		};
		HttpUtil.loadRemote(url, callBack, true);
	}
	/**
	 * Deletes the order. Status 0 toasts, broadcasts "DeleterorderSUCCESS" and leaves the page;
	 * status 1 only toasts the reason; any other status does nothing visible.
	 */
	final void deleteOrder() {
		String url=ServerConfig.MALL_URL+"front/orders/delete";
		try {
			if(dialog != null){
				if(!dialog.isShowing()){
					dialog.show();
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		RequestCallback callBack = new RequestCallback(this,false) {

			@Override
			protected void initParams(Map<String, Object> map) {
				try {
					JSONObject object = new JSONObject();
					object.put("miyaid", miyaid);
					
					// Sends the same miyaid and orderid pair as the other order requests.
					object.put("orderid", orderid);
					map.put("param", object.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void processFailed(boolean isLocalData) {
				toastNoNet();
				try {
					if(dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected boolean processResult(String result)
					throws Exception {
				try {
					if(dialog != null && dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					SubmitResult order = new Gson().fromJson(result, SubmitResult.class);
					if(order !=null) {
						if(order.status == 0) {
							toastText(order.result.reason);
							sendBroadcast(new Intent("DeleterorderSUCCESS"));
							back(null);
						}else if(1 == order.status){
							toastText(order.result.reason);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		};
		HttpUtil.loadRemote(url, callBack, true);
	}

	/**
	 * 取消支付时提示是否离开
	 */
	final void showrefDialog(){
		// Confirm closes the pay popup and leaves the page, and does nothing if the popup was
		// never created. Cancel keeps the user here to pay; the text warns that the order is
		// cancelled 30 minutes after it is placed.
		BaseDialog baseDialog = new BaseDialog(MyShopOrderDetaleActivity.this) {
			
			@Override
			public void setdismiss() {
				
			}
			
			@Override
			public void setconfirm() {
				if(orderPaySelectPopup != null){
					orderPaySelectPopup.dismissDialog();
					back(null);
				}
			}
			
			@Override
			public void setcancle() {
				dismissDialog();
			}
		};
		baseDialog.settv_confirm("确认离开");
		baseDialog.settv_cancle("继续支付");
		baseDialog.setTitle("消息提示");
		baseDialog.setContent("下单后30分钟订单被取消，请尽快完成支付");
		baseDialog.showDialog();
	}
	/**
	 * Links the startActivityForResult call in payorders to the matching case in onActivityResult.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_PAYMENT:
			// Only RESULT_OK leads to billresult, which asks the server for the bill outcome; any
			// other result code leaves the page unchanged.
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				   billresult();
			}
			break;

		default:
			break;
		}
	}
	private void billresult(){
		// Posts miyaid, orderid, the package name as appid and apptype "android". Status 0 opens
		// the success screen with totalprice and orderid and finishes this page, so back does not
		// return to it. Status 1 toasts and leaves; other values do nothing.
		String billresultUrl = ServerConfig.MALL_URL +"front/orders/bill/result";
		try {
			if(dialog != null) {
				if(!dialog.isShowing()){
					dialog.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestCallback callBack = new RequestCallback(this,false) {

			@Override
			protected void initParams(Map<String, Object> map) {
				try {
					JSONObject object = new JSONObject();
					object.put("miyaid", miyaid);
					object.put("orderid", orderid);
					object.put("appid", getPackageName());
					object.put("apptype", "android");
					map.put("param", object.toString());
					map.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}

			@Override
			protected void processFailed(boolean isLocalData) {
				toastNoNet();
				try {
					if(dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected boolean processResult(String result)
					throws Exception {
				try {
					if(dialog != null && dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This parse sits outside any local try, unlike the other replies, so a malformed
				// reply goes out of processResult as an exception.
				BillResult resultData = new Gson().fromJson(result, BillResult.class);
				if(resultData !=null) {
					switch (resultData.status) {
					case 0:
						Intent intent=new Intent(MyShopOrderDetaleActivity.this,OrderPaySuccessActivity.class);
						intent.putExtra("totalprice", goodsOrderInfo.totalprice);
						intent.putExtra("orderid", orderid);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						break;
					case 1:
						toastText(resultData.result.reason);
						back(null);
						break;
					default:
						break;
					}
				}
				return false;
			}
		};
		HttpUtil.loadRemote(billresultUrl, callBack, true);	
	}
	/**
	 * 订单支付
	 */
	final void payorders(final String channel,final String orderid){
		// Asks the server to start a payment on the given channel, "wx" or "alipay". Status 0
		// opens packageName + ".wxapi.WXPayEntryActivity" with the returned charge and waits for
		// its result; for package "a.b" the target is "a.b.wxapi.WXPayEntryActivity". Status 1
		// enables the pay button again and toasts. Status 2 toasts and goes straight to the
		// success screen.
		String billUrl = ServerConfig.MALL_URL + "front/orders/pay";
		try {
			if(dialog != null) {
				if(!dialog.isShowing()){
					dialog.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestCallback callBack = new RequestCallback(this,false) {

			@Override
			protected void initParams(Map<String, Object> map) {
				try {
					JSONObject object = new JSONObject();
					object.put("miyaid", miyaid);// 米芽ID
					object.put("orderid",orderid);
					object.put("channel", channel);
					object.put("appid", getPackageName());
					object.put("apptype", "android");
					map.put("param", object.toString());
					map.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void processFailed(boolean isLocalData) {
				// Enables the pay button again so the user can retry after a network failure.
				pay_goods.setEnabled(true);
				toastNoNet();
				try {
					if(dialog != null && dialog.isShowing()){
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected boolean processResult(String result)
					throws Exception {
				try {
					if(dialog != null && dialog.isShowing()){
						dialog.cancel();
					}
				} catch (Exception e1) {
					try {
						e1.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
				}
				try {
					PayOrder order = new Gson().fromJson(result,
							PayOrder.class);
					if (order != null) {
						switch (order.status) {
						case 0:// 成功
							Intent intent = new Intent();        
							String packageName = getPackageName();
							// The component is built from this app's own package name, so the
							// target activity must exist inside this app.
							ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity"); 
							intent.setComponent(componentName);
							intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", order.result.charge);
							// The reply comes back in onActivityResult under REQUEST_CODE_PAYMENT;
							// the pay button stays disabled meanwhile.
							startActivityForResult(intent, REQUEST_CODE_PAYMENT);
							break;
						case 1:// 失败
							pay_goods.setEnabled(true);
							toastText(order.result.reason);
							break;
						case 2:
							toastText(order.result.reason);
							// On this status no payment screen is opened; the page goes straight
							// to the success screen and finishes.
							Intent intent1=new Intent(MyShopOrderDetaleActivity.this,OrderPaySuccessActivity.class);
							intent1.putExtra("totalprice", goodsOrderInfo.totalprice);
							intent1.putExtra("orderid", orderid);
							startActivity(intent1);
							finish();
							overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				return false;
			}
		};
		HttpUtil.loadRemote(billUrl, callBack, true);
	}
	
	@Override
	public  boolean onKeyDown(int keyCode, KeyEvent event) {
		// Matches the back arrow: it optionally broadcasts, then leaves through back. Returning
		// true consumes the key, so the default back handling does not also run.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(commentFlag){
				sendBroadcast(new Intent("OperorderSUCCESS"));
			}
			back(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
