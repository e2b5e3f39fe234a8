/*
 * Shows the user's saved delivery addresses, fetched from the server for the miyaid in the
 * starting intent, and lets the user add, edit, delete, mark a default or pick one. Each request
 * shows the shared progress dialog and then either reloads or patches the addresses field, which
 * the adapter reads directly, before refreshing the list. Adding and editing open SaveAddress, and
 * a broadcast with action updateaddresslist triggers a full reload. Tapping a row opens it for
 * editing when source is MyOrderListActivity; otherwise it sends the chosen address back and
 * closes.
 */
package com.zennelio.miya.activity.mi;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.bean.Address;
import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.uitls.LogUtil;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.ServerConfig;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class AddressMangerList extends CommonActivity implements View.OnClickListener  {
	AddressListAdapter  adapter = new AddressListAdapter();
	@ViewInject(R.id.addresslistview)
	ListView addresslistview;
	/**
	 * Shared by the adapter, the click handlers and every request callback; getdata replaces the
	 * instance, while delete and setDefAddress change it in place.
	 */
	ArrayList<Address> addresses;
	String miyaid;
	/**
	 * Time of the last accepted add tap in milliseconds; starting at zero lets the first tap
	 * through.
	 */
	private long      currentTime = 0;
	RelativeLayout no_data;
	TextView add_address;
	private TextView add_address1;
	private int type = 0;
	private MyBroadcastReceiver broadcastReceiver;
	Dialog dialog;
	String source;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addresslist_layout);
		// Created before initdata because getdata shows it straight away.
		dialog = DialogHelper.showCancelableDialog(getApplicationContext(),this,false);
		source = this.getIntent().getStringExtra("source");
		ViewUtils.inject(this);
		initView();
		initdata();
		// Set only after inject has filled addresslistview and initdata has created addresses,
		// since getCount reads addresses.size().
		addresslistview.setAdapter(adapter);
		broadcastReceiver = new 	MyBroadcastReceiver();
		// The receiver stays registered until onDestroy, so an update broadcast reloads the list
		// even while another screen such as SaveAddress is on top.
		registerBoradcastReceiver();
		addresslistview.setOnItemClickListener(new Onitemclick());
	}

	private void initView() {
		no_data = (RelativeLayout) findViewById(R.id.no_data);
		add_address = (TextView) findViewById(R.id.add_address);//有数据时的增加地址按钮
		add_address1 = (TextView) findViewById(R.id.add_address1);//无数据时的增加地址按钮
		add_address.setOnClickListener(this);
		add_address1.setOnClickListener(this);

	}

	private void initdata() {
		miyaid = getIntent().getStringExtra("miyaid");
		type = getIntent().getIntExtra("type", 0);
		addresses = new ArrayList<Address>();
		getdata();
	}
	@OnClick(R.id.back)
	private void back1(View v){
		this.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);// 动画效果
	}
	private void getdata() {
		// Shown only if not already visible, so overlapping requests share the one dialog.
		if(dialog != null && !dialog.isShowing()){
			dialog.show();
		}
		final String url = ServerConfig.BASE_URL + "front/mall/address.htm";
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(getApplicationContext(),false) {

					@Override
					protected void processFailed(boolean isTimeout) {
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
						}
						toastNoNet();
					}

					@Override
					protected boolean processResult(String result)
							throws Exception {

						try {
							if(dialog != null && dialog.isShowing()){
								dialog.dismiss();
							}
							// The list is replaced rather than filled, and the adapter reads the
							// field on each call. If parsing returns null, an empty list is used.
							addresses.clear();
							addresses = (ArrayList<Address>) JsonMapper.listFromJson(
									result, Address.class);
							if (addresses == null) addresses = new ArrayList<Address>();
							Log.i("----地址列表---addresses-->", result);
							// The empty state hides both the list and the top add button, leaving
							// only the no-data view with its own add button.
							if (addresses == null || addresses.size() == 0) {
								no_data.setVisibility(View.VISIBLE);
								add_address.setVisibility(View.GONE);
								addresslistview.setVisibility(View.GONE);
							} else {
								no_data.setVisibility(View.GONE);
								addresslistview.setVisibility(View.VISIBLE);
								add_address.setVisibility(View.VISIBLE);
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}

						return true;
					}

					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", miyaid);
						Log.i("----地址列表----->",url+params.toString());
					}
				}, false);

	}
	//监听方法
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_address://添加
		case R.id.add_address1:
			// Taps within one second of the last accepted one are ignored to prevent double
			// launches: taps at 5000 ms and 5600 ms open only one screen, because 600 is not over
			// 1000.
			if (System.currentTimeMillis() - currentTime > 1000) {
				currentTime = System.currentTimeMillis();
				Intent intent = new Intent(this, SaveAddress.class);
				// Both add buttons share this path, and no address extra is passed, unlike the
				// edit path in the adapter.
				intent.putExtra("targetClassName",AddressMangerList.class.getName());
				intent.putExtra("miyaid", miyaid);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);

			}
			break;

		default:
			break;
		}

	}

	//注册广播
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();// 注册广播
		myIntentFilter.addAction("updateaddresslist");
		registerReceiver(broadcastReceiver, myIntentFilter);
	}

	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("updateaddresslist".equals(intent.getAction())) {
				// Reloads the full list from the server rather than patching it locally.
				getdata();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerBoradcastReceiver in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	final void showrefDialog(final Address address) {//显示删除对话框
		BaseDialog afDialog = new BaseDialog(this) {
			@Override
			public void setconfirm() {
				// Runs before the dialog closes; the captured address is the one the row showed
				// when its delete button was bound.
				delete(address);
			}
			@Override
			public void setcancle() {
				dismissDialog();
			}
			@Override
			public void setdismiss() {
			}
		};
		afDialog.setTitle("删除确认");
		afDialog.setContent("你确认要删除该收货地址吗？");
		afDialog.showDialog();
	}

	final void delete(final Address address) {//删除地址方法
		final String url = ServerConfig.BASE_URL + "front/mall/deladdress.htm";
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(AddressMangerList.this,false) {

			@Override
			protected void processFailed(boolean isTimeout) {

			}

			@Override
			protected boolean processResult(String result)
					throws Exception {
				ResponseStatus mResponseStatus = JsonMapper
						.fromJsonString(result, ResponseStatus.class);
				if (mResponseStatus != null) {
					if ("1".equals(mResponseStatus.getStatus())) {
						// The list changes only after the server reports status 1, and remove
						// finds the same object the row was built from, so no reload is needed.
						// Any other status shows the server's reason, a null parse does nothing,
						// and a failed request leaves the list as it was.
						addresses.remove(address);
						adapter.notifyDataSetChanged();
						LogUtil.log("删除地址", result);
					} else {
						Toast.makeText(getApplication(),
								mResponseStatus.getReason(),
								Toast.LENGTH_SHORT).show();

					}
				}
				return true;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("id", address.id);
				LogUtil.log("删除地址", url + params.toString());
			}
		}, false);
	}
	//地址的配置器
	class AddressListAdapter extends BaseAdapter {
		private int selectItem = 0;

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}
		@Override
		public int getCount() {
			return addresses.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a fresh view is inflated and its children cached in a ViewHolder
			// tag only when no view is passed in.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.address_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);//姓名
				holder.phone = (TextView) convertView.findViewById(R.id.phone);//电话
				holder.add_status = (TextView) convertView
						.findViewById(R.id.add_status);//默认地址
				holder.edit_add = (TextView) convertView
						.findViewById(R.id.edit_add);//编辑
				holder.delete_add = (TextView) convertView
						.findViewById(R.id.delete_add);//删除
				holder.detail = (TextView) convertView
						.findViewById(R.id.address_detail);//地址
				holder.cardid = (TextView) convertView
						.findViewById(R.id.cardid);//身份证号
				holder.cardid_layout = (LinearLayout) convertView
						.findViewById(R.id.cardid_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Address address = addresses.get(position);
			holder.name.setText(address.name);
			holder.phone.setText(address.phone);
			// With a city, the two parts are joined with no separator, so city X and address Y
			// show as XY.
			if(!TextUtils.isEmpty(address.city)){
				holder.detail.setText(address.city + address.address);
			}else{
				holder.detail.setText(address.address);
			}
			// Visibility is set in both branches because a recycled row may carry the hidden or
			// shown state of a previous address.
			if(TextUtils.isEmpty(address.identify)){
				holder.cardid_layout.setVisibility(View.GONE);
			}else{
				holder.cardid_layout.setVisibility(View.VISIBLE);
				holder.cardid.setText(address.identify);
			}
			Resources res = getApplicationContext().getResources();
			// Flag 1 marks the default address with the pressed icon, and any other value gets the
			// normal one; bounds must be set for setCompoundDrawables to draw.
			if(1==address.flag){
				Drawable rightDrawable = res.getDrawable(R.drawable.press_add);
				rightDrawable.setBounds(0, 0,
						rightDrawable.getMinimumWidth(),
						rightDrawable.getMinimumHeight());
				holder.add_status.setCompoundDrawables(rightDrawable, null,
						null, null);
				
			}else {
				Drawable rightDrawable = res.getDrawable(R.drawable.noraml_add);
				rightDrawable.setBounds(0, 0,
						rightDrawable.getMinimumWidth(),
						rightDrawable.getMinimumHeight());
				holder.add_status.setCompoundDrawables(rightDrawable, null,
						null, null);

			}
			
			// Listeners are rebound on every call so a recycled row acts on its current address,
			// not the one it last showed.
			holder.delete_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showrefDialog(address);
				}
			});
			holder.edit_add.setOnClickListener(new View.OnClickListener() {//编辑地址
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AddressMangerList.this,
							SaveAddress.class);
					intent.putExtra("targetClassName",
							AddressMangerList.class.getName());
					intent.putExtra("miyaid", miyaid);
					intent.putExtra("address", address);
					AddressMangerList.this.startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
				}
			});
			
			// MyOnclick fixes the position and the address when the row is bound, not when it is
			// tapped.
			holder.add_status.setOnClickListener(new MyOnclick(position));//设为默认地址
			return convertView;
		}

	}
	class Onitemclick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
			// Ignores positions outside the current list.
			if(position>=0 && position<addresses.size()){
				if("MyOrderListActivity".equals(source)){
					Intent intent = new Intent(AddressMangerList.this,SaveAddress.class);
					intent.putExtra("targetClassName",AddressMangerList.class.getName());
					intent.putExtra("miyaid", miyaid);
					intent.putExtra("address", addresses.get(position));
					AddressMangerList.this.startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
				}else{
					adapter.setSelectItem(position);
					adapter.notifyDataSetChanged();
					Intent intent = new Intent("updateaddress");
					// setPackage limits the updateaddress broadcast to receivers in this app.
					intent.setPackage(getPackageName());
					intent.putExtra("address", addresses.get(position));
					sendBroadcast(intent);
					finish();
					overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
				}
			}
		}
	}
	class MyOnclick implements View.OnClickListener{
		int po ;
		Address mAddress;
		public MyOnclick(int po) {
			this.po = po;
			mAddress = addresses.get(po);
		}
		@Override
		public void onClick(View v) {
			setDefAddress();
		}
		//设置默认地址
		private void setDefAddress() {
			if(dialog != null && !dialog.isShowing()){
				dialog.show();
			}
			final String url = ServerConfig.BASE_URL + "front/mall/address2def.htm";
			HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(getApplication(),false) {

				@Override
				protected void processFailed(boolean isTimeout) {
					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
					}
					super.toastNoNet();
				}

				@Override
				protected boolean processResult(String result)
						throws Exception {
					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
					}
					try {
						JSONObject object = new JSONObject(result);
						// The server's reason is shown whatever the status; a missing field lands
						// in the empty catch and leaves the list unchanged.
						Toast.makeText(getApplication(),object.getString("reason"), Toast.LENGTH_SHORT).show();
						if ("1".equals(object.getString("status"))) {
							// On status 1 every flag is rewritten so only the tapped row is
							// default: with four rows and po 2 the flags become 0, 0, 1, 0.
							for (int i = 0; i < addresses.size(); i++) {
								if(i == po){
									addresses.get(i).flag = 1;
								}else{
									addresses.get(i).flag = 0;
								}
							}
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
					}
					return false;
				}

				@Override
				protected void initParams(Map<String, Object> params) {
					params.put("miyaid", miyaid);
					params.put("addressid", mAddress.id);
					params.put("flag", 1);
				}
			}, false);
		}
	}
	
	
	/**
	 * Caches one row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView name;
		TextView phone;
		TextView delete_add;
		TextView edit_add;
		TextView add_status;
		TextView detail;
		TextView cardid;
		LinearLayout cardid_layout;
	}

}
