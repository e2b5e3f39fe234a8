/*
 * Order confirmation screen. onCreate counts the items in shopInfos, shows the empty address
 * state, then fetches the address list. A default or first address fills the address block unless
 * one was already chosen. Choosing an address opens AddressMangerList, whose "updateaddress"
 * broadcast replaces the current one. Submit is debounced to one second and blocked when there is
 * no address. It posts the items as a JSON "param" to orders/create: status 0 opens
 * MyShopOrderDetaleActivity and finishes, any other status shows the server's reason.
 */
package com.zennelio.miya.activity.shopping.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.AddressMangerList;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Address;
import com.zennelio.miya.bean.shoppingBean.CreateOrder;
import com.zennelio.miya.bean.shoppingBean.PropInfos;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.Broadcast;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 确认订单: 选择收货地址, 把 shopInfos 里的商品提交成订单, 成功后打开订单详情去支付
 */
public class GoodsSubmitOrderActivity extends CommonActivity {
	@ViewInject(R.id.back_textview_id)
	private TextView mTitle;
	@ViewInject(R.id.address_lin)
	private LinearLayout address_lin;
	@ViewInject(R.id.add_name)
	private TextView add_name;
	@ViewInject(R.id.add_phone)
	private TextView add_phone;
	@ViewInject(R.id.add_address)
	private TextView add_address;
	@ViewInject(R.id.select_address)
	private TextView select_address;
	@ViewInject(R.id.goods_count)
	private TextView goods_count;
	@ViewInject(R.id.submit)
	private TextView submit;

	String miyaid;
	ArrayList<PropInfos> shopInfos;
	ArrayList<Address> addresses;
	Address address;
	private long currentTime = 0;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_submit_order_layout);
		ViewInjector.inject(this);
		mTitle.setText("确认订单");
		miyaid = getIntent().getStringExtra("miyaid");
		// shopInfos must be in the intent, because the loop below iterates it right away.
		shopInfos = (ArrayList<PropInfos>) getIntent().getSerializableExtra("shopInfos");
		// Sums quantities, not entries: two entries with counts 2 and 3 show "共5件商品".
		int count = 0;
		for (PropInfos info : shopInfos) {
			count += info.count;
		}
		goods_count.setText("共" + count + "件商品");
		// address is still null here, so this first shows the prompt; getAddress may fill it in
		// later.
		setAddress();
		getAddress();
	}

	private void setAddress() {
		if (address != null) {
			address_lin.setVisibility(View.VISIBLE);
			add_name.setText(address.name);
			add_phone.setText(address.phone);
			add_address.setText(address.address);
			select_address.setVisibility(View.GONE);
		} else {
			address_lin.setVisibility(View.GONE);
			select_address.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 收货地址列表, 默认地址优先
	 */
	private void getAddress() {
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/mall/address.htm",
				new RequestCallback(this, false) {

			@Override
			protected void processFailed(boolean isShowToast) {
				if (isShowToast) {
					toastNoNet();
				}
			}

			@Override
			protected boolean processResult(String data) throws Exception {
				addresses = (ArrayList<Address>) JsonMapper.listFromJson(data, Address.class);
				// The address == null check stops the fetch from overwriting an address already
				// chosen through the broadcast before the reply arrived.
				if (addresses != null && addresses.size() > 0 && address == null) {
					// Starts with the first entry. The loop then takes every entry with flag 1, so
					// the last flagged one wins: flags [0,1,0,1] pick index 3. With no flagged
					// entry, the first one stays.
					address = addresses.get(0);
					for (Address a : addresses) {
						if (a.flag == 1) {
							address = a;
						}
					}
					setAddress();
				}
				return true;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaid);
			}
		}, false);
	}

	@OnClick({ R.id.address_lin, R.id.select_address })
	private void selectAddress(View v) {
		Intent intent = new Intent(this, AddressMangerList.class);
		intent.putExtra("targetClassName", GoodsSubmitOrderActivity.class.getName());
		intent.putExtra("miyaid", miyaid);
		// addresses is still null if the fetch has not finished or has failed.
		intent.putExtra("addresses", addresses);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Broadcast("updateaddress")
	private void onUpdateAddress(Intent intent) {
		// Replaces the address even when the extra is missing; a null address puts the screen back
		// into the prompt state.
		address = (Address) intent.getSerializableExtra("address");
		setAddress();
	}

	@OnClick(R.id.image_back)
	private void onBack(View v) {
		back(null);
	}

	@OnClick(R.id.submit)
	private void onSubmit(View v) {
		// Same one-second debounce. A tap with no address also restarts the window.
		if (System.currentTimeMillis() - currentTime > 1000) {
			currentTime = System.currentTimeMillis();
			if (address == null) {
				Toast.makeText(getApplicationContext(), "您还未填写收货地址", Toast.LENGTH_LONG).show();
			} else {
				// The button is re-enabled in both processFailed and processResult.
				submit.setClickable(false);
				createOrder();
			}
		}
	}

	/**
	 * 下单, 成功后进入订单详情
	 */
	private void createOrder() {
		HttpUtil.loadRemote(ServerConfig.MALL_URL + "front/orders/create", new RequestCallback(this,
				false) {

			@Override
			protected void processFailed(boolean isTimeOut) {
				submit.setClickable(true);
				toastNoNet();
			}

			@Override
			protected boolean processResult(String result) throws Exception {
				submit.setClickable(true);
				CreateOrder order = new Gson().fromJson(result, CreateOrder.class);
				// A null order or missing result shows nothing, but the button has already been
				// re-enabled.
				if (order != null && order.result != null) {
					if (order.status == 0) {
						Intent intent = new Intent(GoodsSubmitOrderActivity.this,
								MyShopOrderDetaleActivity.class);
						intent.putExtra("orderid", order.result.orderid);
						intent.putExtra("miyaid", miyaid);
						intent.putExtra("targetClassName", GoodsSubmitOrderActivity.class.getName());
						startActivity(intent);
						// Finishing removes this screen, so back from the order detail skips it.
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					} else {
						toastText(order.result.reason);
					}
				}
				return true;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				try {
					JSONObject param = new JSONObject();
					param.put("miyaid", miyaid);
					// address is non-null here, because onSubmit only calls createOrder after
					// checking it.
					param.put("addressid", address.id);
					JSONArray items = new JSONArray();
					for (PropInfos info : shopInfos) {
						JSONObject item = new JSONObject();
						item.put("id", info.id);
						item.put("count", info.count);
						item.put("groupid", info.groupid);
						item.put("propid", info.propid);
						item.put("propvalue", info.propvalue);
						items.put(item);
					}
					param.put("items", items);
					// 从购物车结算的商品下单后移出购物车
					if (getIntent().getBooleanExtra("isshopcar", false)) {
						param.put("shopcar", true);
					}
					// The whole order goes out as one string field, "param". A JSON error is only
					// logged, and the request then has no "param".
					params.put("param", param.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, true);
	}

	@Override
	protected void onDestroy() {
		ViewInjector.uninject(this);
		super.onDestroy();
	}
}
