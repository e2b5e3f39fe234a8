/*
 * Confirms an exchange of one goods item paid in mibi. initdata fills the screen from intent
 * extras, and for physical goods getdata loads the address list and preselects the first entry;
 * later address changes arrive as an updateaddress broadcast. submit serializes the item and its
 * props into a one-element JSON array and sends it through saveorder, and a status 1 reply opens a
 * dialog whose confirm or cancel calls payorder on the pay or cancel path. A successful pay or
 * cancel broadcasts updateorderlist, and only pay closes the screen. Each click handler and
 * payorder ignore calls within one second of the last accepted one.
 */
package com.zennelio.miya.activity.mi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.bean.Address;
import com.zennelio.miya.bean.GoodsDetail;
import com.zennelio.miya.bean.OrderForm;
import com.zennelio.miya.bean.storeitem;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BaseDialog3;
import com.zennelio.miya.uitls.BitmapLoader;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.Map;

public class SubmitOrderForm extends CommonActivity {
    @ViewInject(R.id.oeder_pro)
    private TextView oeder_pro;
    @ViewInject(R.id.peisong_lin)
    private LinearLayout peisong_lin;
    @ViewInject(R.id.address_lin)
    private RelativeLayout address_lin;
    @ViewInject(R.id.select_address)
    private TextView select_address;

    @ViewInject(R.id.add_name)
    private TextView add_name;
    @ViewInject(R.id.add_phone)
    private TextView add_phone;
    @ViewInject(R.id.add_address_detail)
    private TextView add_address;

    @ViewInject(R.id.oeder_pic)
    private ImageView orderpic;
    @ViewInject(R.id.oeder_name)
    private TextView goodsname;
    @ViewInject(R.id.oeder_num)
    private TextView goodsnum;
    @ViewInject(R.id.oeder_mi)
    private TextView goodsmibi;
    /**
     * Set in initdata from the application object, then used to load the goods picture.
     */
    private BitmapLoader imageUtils;
    @ViewInject(R.id.submit)
    TextView submit;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private MyBroadcastReceiver broadcastReceiver;
    String miyaid;
    GoodsDetail goodsDetail;
    int storenum; // 兑换的数目
    int allmibi;  // 总价格
    String lastpro; // 属性
    /**
     * Delivery address for the order; set by disposed or by a broadcast, and null blocks
     * submitting physical goods.
     */
    private Address address;
    /**
     * Passed to the address list screen; replaced by each parsed server list.
     */
    private ArrayList<Address> addresses = new ArrayList<Address>();

    /**
     * True for physical goods; overwritten from the is_address extra in initdata, which also
     * defaults to true.
     */
    private boolean is_address=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submitorderform_layout);
        ViewUtils.inject(this);
        // Must run before the is_address check so the extra, not the field default, picks the
        // layout.
        initdata();
        broadcastReceiver = new MyBroadcastReceiver();
        registerBoradcastReceiver();
        if(is_address){
            // The card is shown before the list arrives; setData hides it again if no address is
            // found.
            getdata();
            address_lin.setVisibility(View.VISIBLE);
        }else{
            address_lin.setVisibility(View.GONE);
            select_address.setVisibility(View.GONE);
            peisong_lin.setVisibility(View.GONE);
        }

    }

    private void initdata() {
        imageUtils = ((ApplicationUtil) getApplication()).getFileManager();
        miyaid = getIntent().getStringExtra("miyaid");
        lastpro=getIntent().getStringExtra("lastpro");
        // The goodsDetail extra is required: its name, pic and props are read here and in submit.
        goodsDetail = (GoodsDetail) getIntent().getSerializableExtra("goodsDetail");
        // A missing count or price falls back to 1.
        storenum = getIntent().getIntExtra("edit_num",1);
        allmibi=getIntent().getIntExtra("allmibi",1);
        is_address=getIntent().getBooleanExtra("is_address",true);
        goodsname.setText(goodsDetail.name);
        // The "" prefix makes a String; setText with a bare int would look it up as a resource id.
        goodsmibi.setText("" + allmibi);
        goodsnum.setText(storenum+"件");
        imageUtils.getChatBitmapUtils(this).display(orderpic, goodsDetail.pic);
        oeder_pro.setText(lastpro);
    }

    /**
     * Shows either the address card or the select prompt, never both.
     */
    private void setData() {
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

    @OnClick(R.id.back1)
    private void back1(View v) {
        finish();
        overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
    }

    /**
     * Shared by address_lin and add_address, so a tap on either blocks both for a second.
     */
    private long currentTime1=0;
    @OnClick(R.id.address_lin)
    private void address_lin(View v) {
        long tcur = System.currentTimeMillis();
        // For example tcur 5000 and currentTime1 4500 give 500, not over 1000, so the tap is
        // ignored.
        if (tcur - currentTime1 > 1000) {
            currentTime1 = System.currentTimeMillis();
            Intent intent = new Intent(this, AddressMangerList.class);
            intent.putExtra("targetClassName", SaveAddress.class.getName());
            intent.putExtra("miyaid", miyaid);
            // ArrayList is Serializable, so the whole list travels in this extra.
            intent.putExtra("addresses", addresses);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    private long currentTime=0;
    @OnClick(R.id.submit)
    private void submit(View v) {
        long tcur = System.currentTimeMillis();
        if (tcur - currentTime > 1000) {
            currentTime = System.currentTimeMillis();
            // 提交订单到服务器
            storeitem storeitem = new storeitem();
            storeitem.id = goodsDetail.id;
            storeitem.number = storenum;
            // One prop per goods prop, copying its id and values; no props gives an empty array.
            storeitem.props = new storeitem.prop[goodsDetail.props.length];
            for (int i = 0; i < goodsDetail.props.length; i++) {
                storeitem.prop prop = new storeitem.prop();
                prop.id = goodsDetail.props[i].id;
                prop.value = goodsDetail.props[i].values;
                storeitem.props[i] = prop;
            }
            if(is_address){  // 判断是否是实物
                if (address != null) {
                    // Disabled only on this path; both saveorder callbacks enable it again.
                    submit.setClickable(false);
                    // Brackets turn the single item into a one-element JSON array.
                    String items = "[" + JsonMapper.toJson(storeitem) + "]";
                    saveorder(items,address.id);
                } else {
                    // Toast length 1 is LENGTH_LONG; without an address nothing is sent.
                    Toast.makeText(getApplicationContext(), "您还未填写收货地址", 1).show();
                }
            }else{
                // Non-physical goods send no address, and the button stays clickable.
                String items = "[" + JsonMapper.toJson(storeitem) + "]";
                saveorder(items,null);
            }


        }
    }



    /**
     * Same as address_lin, sharing its one-second timer.
     */
    @OnClick(R.id.add_address)
    private void add_address(View v) {
        long tcur = System.currentTimeMillis();
        if (tcur - currentTime1 > 1000) {
            currentTime1 = System.currentTimeMillis();
            Intent intent = new Intent(this, AddressMangerList.class);
            intent.putExtra("targetClassName", SaveAddress.class.getName());
            intent.putExtra("miyaid", miyaid);
            intent.putExtra("addresses", addresses);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }


    // 获取地址列表

    private void getdata() {
        final String url = ServerConfig.BASE_URL + "front/mall/address.htm";
        HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(getApplicationContext(),
                miyaid + "_" + url) {

            @Override
            protected void processFailed(boolean isShowToast) {
                if (isShowToast) {
                    toastNoNet();
                }
            }

            @Override
            protected boolean processResult(String data) throws Exception {
                // Parsing and screen update are left to disposed.
                disposed(data);
                return true;
            }

            @Override
            protected void initParams(Map<String, Object> params) {
                params.put("miyaid", miyaid);
                Log.i("----地址列表----->", url + params.toString());
            }
        }, true);
    }

    /**
     * 初始化地址列表
     *
     * @param json
     */

    final void disposed(String json) {
        // Any exception here is only printed, leaving address and the screen as they were.
        try {
            addresses = (ArrayList<Address>) JsonMapper.listFromJson(json,
                    Address.class);
            if (addresses != null & addresses.size() > 0) {
                // The first entry becomes the default; an empty list keeps any address already
                // set, and setData shows it or the prompt.
                address = addresses.get(0);
            }
            setData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * addressId is null for non-physical goods, and then no address parameter is sent.
     */
    private void saveorder(final String items, final Integer addressId) {
        final String url = ServerConfig.BASE_URL + "front/mall/order.htm";
        HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(SubmitOrderForm.this, false) {

            @Override
            protected boolean processResult(String data) throws Exception {
                Log.i("提交订单 返回",data);
                // Enabled again first, so the button works whatever the reply holds.
                submit.setClickable(true);
                OrderForm orderForm = null;
                try {
                    orderForm = JsonMapper.fromJsonString(data, OrderForm.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Status 1 means the order was created: the dialog shows its mibi amount and asks
                // to pay; otherwise the server's reason is shown.
                if ("1".equals(orderForm.status)) {
                    String message = "确认支付" + orderForm.order.mibi + "米";
                    showAlertDialog(message, orderForm.order.id, items);
                } else {
                    Toast.makeText(getApplicationContext(), orderForm.reason, 1).show();
                }
                return true;
            }

            @Override
            protected void processFailed(boolean isShowToast) {
                submit.setClickable(true);
                if (isShowToast) {
                    toastNoNet();
                }
            }

            @Override
            protected void initParams(Map<String, Object> params) {
                params.put("miyaid", miyaid);
                if(addressId!=null){
                    params.put("address", addressId);
                }
                params.put("items", items);
                Log.i("提交订单", url + params.toString());
            }
        }, false);
    }

    /**
     * Confirm pays the order; cancel dismisses the dialog and cancels the order on the server;
     * both go through payorder.
     */
    final void showAlertDialog(final String message, final String orderId, final String items) {
        BaseDialog3 baseDialog = new BaseDialog3(this) {
            @Override
            public void setconfirm() {
                payorder(orderId, "front/mall/order/pay.htm");
            }

            @Override
            public void setcancle() {
                dismissDialog();
                payorder(orderId, "front/mall/order/cancel.htm");
            }
        };
        baseDialog.setTitle("消息提示");
        baseDialog.setContent(message);
        baseDialog.showDialog();
    }
    /**
     * Shared by pay and cancel, so a second dialog action within a second is dropped.
     */
    private long currentTime2=0;
    /**
     * path is appended to BASE_URL and selects the pay or cancel endpoint.
     */
    final void payorder(final String orderId, final String path) {
        long tcur = System.currentTimeMillis();
        if (tcur - currentTime2 > 1000) {
            currentTime2 = System.currentTimeMillis();
            final String url = ServerConfig.BASE_URL + path;
            HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(SubmitOrderForm.this, false) {
                @Override
                protected boolean processResult(String data) throws Exception {
                    OrderForm orderForm = JsonMapper.fromJsonString(data, OrderForm.class);
                    // Successful pay and cancel both broadcast updateorderlist with the order's
                    // mibi; only the pay path closes this screen, while cancel keeps it open.
                    if ("1".equals(orderForm.status)) {
                        Intent intent=new Intent("updateorderlist");
                        intent.putExtra("mibi",orderForm.order.mibi);
                        sendBroadcast(intent);
                        if(!"front/mall/order/cancel.htm".equals(path))
                        {
                            Toast.makeText(getApplicationContext(), "兑换成功", 1).show();
                            finish();
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                        }
                        else
                            Toast.makeText(getApplicationContext(), "订单已取消", 1).show();
                    } else {
                        Toast.makeText(getApplicationContext(), orderForm.reason, 1).show();
                    }
                    return true;
                }

                @Override
                protected void processFailed(boolean isShowToast) {
                    if (isShowToast) {
                        toastNoNet();
                    }
                }

                @Override
                protected void initParams(Map<String, Object> params) {
                    params.put("miyaid", miyaid);
                    params.put("orderId", orderId);
                    Log.i("支付订单", url + params.toString());
                }
            }, false);
        }
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 取出Action
            String action = intent.getAction();
            // address is replaced before the action check, so a broadcast without the extra sets
            // it to null and setData then shows the select prompt.
            address = (Address) intent.getSerializableExtra("address");
            // 处理
            if ("updateaddress".equals(action)) {
                setData();
            }

        }
    }

    public void registerBoradcastReceiver()
    {
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("updateaddress");
        // From Android 13, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent by this
        // app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter, getPackageName() + ".permission.C2D_MESSAGE".substring(0, 0) + null, null);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
