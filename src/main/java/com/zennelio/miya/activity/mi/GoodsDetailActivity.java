/*
 * Shows one mall item, lets the user pick its properties and a quantity in a slide-up panel, and
 * passes the filled item to SubmitOrderForm. onCreate reads the intent, requests the user's
 * balance only when the caller passed none, then requests the item detail. disposed parses the
 * detail into goodsDetail, fills the panel through initpopData and the header texts, and sets the
 * exchange button's look. Both requests are asynchronous and share mibinum and goodsDetail, so
 * updateDuihuan runs from whichever result arrives last. The panel's OK handler validates each
 * property, works out the total price, starts the order screen and closes this one.
 */
package com.zennelio.miya.activity.mi;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mama.SendShare;
import com.zennelio.miya.adapter.GoodsPropsAdapter;
import com.zennelio.miya.bean.GoodsDetail;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.CitySelectDialog;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 商品详情
 */

public class GoodsDetailActivity extends CommonActivity implements View.OnClickListener {
    @ViewInject(R.id.image_id)
    private ImageView argueback;//返回键
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.desc)
    private WebView webView;//详情文本
    @ViewInject(R.id.pop_view)
    private LinearLayout pop_view;//请选择界面
    @ViewInject(R.id.dui_huan)
    private TextView dui_huan;

    @ViewInject(R.id.mibi_num)
    private TextView mibi_num;//米粒
    @ViewInject(R.id.surplus_num)
    private TextView surplus_num;//库存

    @ViewInject(R.id.mibi)
    private TextView mibi;//pop选择的米粒
    @ViewInject(R.id.kucun)
    private TextView kucun;//pop选择的库存
    @ViewInject(R.id.por_listView)
    private ListView listView;
    @ViewInject(R.id.ok)
    private TextView ok;
    @ViewInject(R.id.close)
    private ImageView close;
    @ViewInject(R.id.pic)
    private ImageView pic;//pop里的图片
    @ViewInject(R.id.num_lin)
    private LinearLayout num_lin;
    /**
     * Null until disposed parses the detail response; the share and exchange handlers check it for
     * null before using it.
     */
    GoodsDetail goodsDetail;
    /**
     * Filled by initpopData from goodsDetail.props and given to the adapter; onActivityResult
     * edits the entry at adapter.groupPosition.
     */
    ArrayList<GoodsDetail.Props> propslist = new ArrayList<GoodsDetail.Props>();
    private GoodsPropsAdapter adapter;
    //组织最终数据参数
    String id;
    /**
     * Taken from the application config's username and sent with both server requests and to the
     * order screen.
     */
    String miyaid;
    /**
     * Set from the group chooser result; when non-null, OK writes it into the values of the
     * property at adapter.groupPosition.
     */
    String groupid;
    /**
     * Member count returned by the group chooser; OK compares it with the first selected value.
     */
    int groupnum;
    /**
     * Recomputed in disposed: false as soon as any property is PHONE, GROUP or USER. Passed to the
     * order screen as is_address.
     */
    private boolean is_address = true;
    /**
     * Chosen quantity, starting at 1; the minus button never takes it below 1.
     */
    private int storenum = 1;
    //减号
    @ViewInject(R.id.reduce_num)
    private TextView reduce_num;
    //编辑框
    @ViewInject(R.id.edit_num)
    private TextView edit_num;
    //加号
    @ViewInject(R.id.add_num)
    private TextView add_num;
    /**
     * Time of the last accepted share tap; a tap within 1000 ms of it is ignored. currentTime1
     * does the same for the OK button.
     */
    private long currentTime = 0;
    private long currentTime1 = 0;
    /**
     * Loaded each time goDuihuan opens the panel; close reuses bottomoutAnimation.
     */
    Animation bottominAnimation, bottomoutAnimation;
    /**
     * -1 means the balance is not known yet, either because no extra was passed or because the
     * server has not answered.
     */
    int mibinum;//米粒数量
    /**
     * Unit price times storenum. The unit price is adapter.totalPrice when that is non-zero,
     * otherwise goodsDetail.mibi.
     */
    int all = 0;//添加数量后的总价格

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goodsdetail_layout);
        ViewUtils.inject(this);
        // Views are injected before this runs, because the balance callback may touch dui_huan.
        // initDate must run before loadData, since the detail request sends id and miyaid.
        initDate();
        initView();
        loadData();//获取数据
    }

    public void initDate() {
        miyaid = ((ApplicationUtil) getApplication()).getConfig().getUsername();
        id = getIntent().getStringExtra("id");
        // An extra of 250 is used directly. A missing extra gives -1, which triggers the server
        // query below.
        mibinum = getIntent().getIntExtra("mibinum", -1);
        if (-1 == mibinum) {
            queryUserInfo(miyaid);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onEventStart(getApplicationContext(), "GOODS_DETAILS", "米商城-查看商品（停留时间）");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onEventEnd(getApplicationContext(), "GOODS_DETAILS", "米商城-查看商品（停留时间）");
    }

    /**
     * 从服务器查询用户米粒数量
     */
    private void queryUserInfo(final String miyaId) {
        // The balance arrives asynchronously; if it lands after disposed() has run, the exchange
        // button state is refreshed here with the new mibinum.
        HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/user/gold.htm",
                new HttpUtil.RequestCallback(this, miyaId) {
                    @Override
                    protected void initParams(Map<String, Object> params) {
                        // The user id is sent as miyaid, matching the parameter name used by the
                        // detail request.
                        params.put("miyaid", miyaId);
                    }

                    @Override
                    protected boolean processResult(String result) throws Exception {
                        JSONObject obj = new JSONObject(result);
                        // The server's gold field replaces any value from the intent.
                        mibinum = obj.getInt("gold");
                        if (goodsDetail != null) {
                            updateDuihuan();
                        }
                        return true;
                    }

                    @Override
                    protected void processFailed(boolean isNetError) {
                        // Only network errors are reported to the user; other failures leave
                        // mibinum at -1.
                        if (isNetError) {
                            toastNoNet();
                        }
                    }
                }, false);
    }

    //转发
    @OnClick(R.id.outer_share)
    public void onSendShare(View v) {
        // Example: taps at 0 ms and 600 ms open one dialog; a third tap at 1200 ms opens another.
        if (System.currentTimeMillis() - currentTime > 1000) {
            currentTime = System.currentTimeMillis();
            if (goodsDetail != null) {
                ArrayList<String> slist = new ArrayList<String>();
                slist.add("转发");
                // The dialog has a single entry, so only position 0 is handled. It shares the
                // item's name, id and picture.
                CitySelectDialog ds = new CitySelectDialog(this, slist) {
                    @Override
                    public void setitemclick(int position) {
                        switch (position) {
                            case 0:
                                SendShare sendShare = new SendShare(GoodsDetailActivity.this, miyaid);
                                String jarjson = "";
                                sendShare.sendshareMsg(jarjson, goodsDetail.name, id, goodsDetail.pic, 18, "");
                                break;
                        }
                    }
                };
                ds.showDialog();
            }
        }
    }

    //初始化弹出框
    public void initpopData(GoodsDetail goodsDetail) {
        // The unit price goes into the panel. An inventory of -1 is shown as ample stock instead
        // of a count.
        mibi.setText(goodsDetail.mibi + "");
        if (goodsDetail.inventory == -1) {
            kucun.setText("库存充足");
        } else
            kucun.setText("库存" + goodsDetail.inventory + "件");
        // Visibility is set again for every property, so the last property decides: with props
        // [OPTIONS, PHONE] the quantity row is hidden. With no properties, the row keeps its
        // layout visibility.
        for (int i = 0; i < goodsDetail.props.length; i++) {
            propslist.add(goodsDetail.props[i]);
            if (!goodsDetail.props[i].type.equals("OPTIONS")) {
                num_lin.setVisibility(View.GONE);
            } else {
                num_lin.setVisibility(View.VISIBLE);
            }
        }
        // The adapter receives the panel's picture and price views and the unit price. Its
        // totalPrice, groupPosition, propsArray and selectedValues are read later by onClick and
        // onActivityResult.
        adapter = new GoodsPropsAdapter(getApplicationContext(), this, propslist, pic, mibi, goodsDetail.mibi);
        ok.setOnClickListener(this);
        close.setOnClickListener(this);
        add_num.setOnClickListener(this);
        reduce_num.setOnClickListener(this);
        listView.setAdapter(adapter);
    }

    public void initView() {
        argueback.setOnClickListener(this);
    }

    //积分兑换
    @OnClick(R.id.dui_huan)
    private void goDuihuan(View view) {
        if (goodsDetail != null) {
            // The panel opens only when the balance is strictly above the price and the inventory
            // is positive. A balance of 100 with a price of 100 keeps it closed. An inventory of
            // -1 (ample stock) or an unknown balance (-1) also keeps it closed.
            if (mibinum > goodsDetail.mibi && goodsDetail.inventory > 0) {
                bottominAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
                bottomoutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
                pop_view.setAnimation(bottominAnimation);
                pop_view.setVisibility(View.VISIBLE);
            }
        }
    }

    final void disposed(String result) {
        try {
            // If any step below throws, the stack trace is printed and the rest of the screen
            // stays unfilled. goodsDetail may already be set at that point.
            goodsDetail = JsonMapper.fromJsonString(result, GoodsDetail.class);
            initpopData(goodsDetail);
            for (int i = 0; i < goodsDetail.props.length; i++) {
                // Each pass resets the flag to true, then breaks with false at the first PHONE,
                // GROUP or USER property. With an empty props array the flag keeps its previous
                // value.
                if (goodsDetail.props[i].type.equals("PHONE") || goodsDetail.props[i].type.equals("GROUP") || goodsDetail.props[i].type.equals("USER")) {
                    is_address = false;
                    break;
                }
                is_address = true;
            }
            title.setText(goodsDetail.name);
            // The price is colored by an HTML font tag parsed through Html.fromHtml, followed by
            // the unit text.
            Spanned text1 = Html.fromHtml("<font color ='#ff4400'>" + goodsDetail.mibi + "</font>" + "米粒");
            mibi_num.setText(text1);
            Spanned text2;
            // An inventory of -1 puts the ample-stock text in the colored slot instead of a
            // number.
            if (goodsDetail.inventory == -1) {
                text2 = Html.fromHtml("余" + "<font color ='#ff4400'>" + "库存充足" + "</font>" + "件");
            } else
                text2 = Html.fromHtml("余" + "<font color ='#ff4400'>" + goodsDetail.inventory + "</font>" + "件");
            surplus_num.setText(text2);
            updateDuihuan();
            // The description field is treated as a path relative to BASE_URL, and the page is
            // loaded with JavaScript enabled.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(ServerConfig.BASE_URL + goodsDetail.desc);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void updateDuihuan() {
        // Same rule as goDuihuan, so the enabled look matches when the picker can open; low
        // stock alone keeps the label and only greys the button. An unknown balance (-1)
        // greys the button without the label until the balance arrives.
        if (mibinum > goodsDetail.mibi && goodsDetail.inventory > 0) {
            dui_huan.setBackgroundResource(R.drawable.duihuan_press_bg);
        } else {
            if (mibinum != -1 && mibinum <= goodsDetail.mibi) {
                dui_huan.setText("米粒不足");
            }
            dui_huan.setBackgroundResource(R.drawable.btnno_press_bg);
        }
    }

    private void loadData() {//加载商品详情数据
        final String url = ServerConfig.BASE_URL + "front/mall/view.htm";

        String cacheKey = null;
        // A cache key is built only when no item id was passed; with an id, the callback gets a
        // null key.
        if (id == null) {
            cacheKey = url + "_" + miyaid;
        }

        HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(GoodsDetailActivity.this, cacheKey) {

            @Override
            protected boolean processResult(String result) throws Exception {
                disposed(result);
                return true;
            }

            @Override
            protected void processFailed(boolean isNetError) {
                toastNoNet();
            }

            @Override
            protected void initParams(Map<String, Object> params) {
                params.put("miyaid", miyaid);
                params.put("id", id);
                // Logs the full URL followed by the parameter map.
                Log.i("****商品详情****------>", url + params.toString());
            }
        }, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_id://返回
                finish();
                // Closing uses the slide-out transition, the reverse of the one used when opening
                // the order screen.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                break;
            case R.id.close://关闭POP布局
                pop_view.setAnimation(bottomoutAnimation);
                pop_view.setVisibility(View.GONE);
                break;
            case R.id.reduce_num://减号
                // At 1 the count stays put and the minus button switches to its disabled
                // background.
                if (storenum > 1) storenum--;
                else reduce_num.setBackgroundResource(R.drawable.store_minusno);
                // Example: totalPrice 0, price 50, quantity 3 gives all = 150, which is shown in
                // the panel.
                if (adapter.totalPrice == 0) all = goodsDetail.mibi * storenum;
                else all = adapter.totalPrice * storenum;
                edit_num.setText(storenum + "");
                mibi.setText("" + all);
                break;
            case R.id.add_num://加号
                storenum++;
                // Any increase gives the minus button back its active background.
                reduce_num.setBackgroundResource(R.drawable.store_minus_pressed);
                if (adapter.totalPrice == 0) all = goodsDetail.mibi * storenum;
                else all = adapter.totalPrice * storenum;
                edit_num.setText(storenum + "");
                mibi.setText(all + "");
                edit_num.setText(storenum + "");
                break;
            case R.id.ok:
                if (System.currentTimeMillis() - currentTime1 > 1000) {
                    currentTime1 = System.currentTimeMillis();
                    GoodsDetail.Props[] props = adapter.propsArray;
                    // The group-size check runs before anything else. With first selected value
                    // "50" and groupnum 50, the toast is shown and OK stops, because 50 >= 50.
                    if (groupid != null) {
                        if (adapter.selectedValues[0] != null) {
                            int i = Integer.parseInt(adapter.selectedValues[0]);
                            if (groupnum >= i) {
                                Toast.makeText(getApplicationContext(), "选择的群已经超过" + adapter.selectedValues[0] + "人了", Toast.LENGTH_LONG).show();
                                break;
                            }
                        }
                        props[adapter.groupPosition].values = groupid;
                    }
                    // The loop only ends through a break. Any failed check stops it with a toast.
                    // Reaching props.length means every property passed, and the order is built.
                    for (int i = 0; ; i++) {
                        if (i >= props.length) {
                            StringBuffer sBuffer = new StringBuffer();//拼接所选属性目标串传递到订单里去
                            // Non-null selected values are joined with a trailing space each, for
                            // example ["red", null, "L"] becomes "red L ".
                            for (int j = 0; j < adapter.selectedValues.length; j++) {
                                if (adapter.selectedValues[j] != null) {
                                    sBuffer.append(adapter.selectedValues[j] + " ");
                                }
                            }
                            if (adapter.totalPrice == 0)
                                all = goodsDetail.mibi * storenum;
                            else all = adapter.totalPrice * storenum;
                            // Here a balance equal to the total is accepted. When the balance is
                            // lower, the OK button is relabelled and the order is not sent.
                            if (mibinum < all) {
                                ok.setBackgroundResource(R.drawable.btnno_press_bg);
                                ok.setText("米粒不足");
                                break;
                            }
                            // The validated property array, including any group id written above,
                            // is stored back on the item sent to the order screen.
                            goodsDetail.props = props;
                            Intent intent = new Intent(getApplicationContext(), SubmitOrderForm.class);
                            intent.putExtra("targetClassName", GoodsDetailActivity.class.getName());
                            intent.putExtra("miyaid", miyaid);
                            intent.putExtra("is_address", is_address);
                            intent.putExtra("lastpro", sBuffer.toString());
                            intent.putExtra("goodsDetail", goodsDetail);
                            // The quantity is read back from edit_num, which the plus and minus
                            // handlers keep equal to storenum.
                            intent.putExtra("edit_num", Integer.parseInt(edit_num.getText().toString()));
                            intent.putExtra("allmibi", all);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                            // This screen is finished, so going back from the order screen does
                            // not land here.
                            finish();
                            break;
                        }
                        Log.i("==11111==最终选择返回=====", props[i].id + "***" + props[i].values + "/////" + props[i].mibis + "***" + "type***" + props[i].type);
                        // A property counts as unselected when its value is null or, read as a
                        // long, is negative.
                        if (props[i].values == null || Long.valueOf(props[i].values) < 0) {
                            Toast.makeText(getApplicationContext(), "还有未选择的属性", Toast.LENGTH_LONG).show();
                            break;
                        }
                        // A PHONE value shorter than 11 characters is rejected.
                        if ((("PHONE").equals(props[i].type)) && props[i].values.length() < 11) {
                            Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_LONG).show();
                            break;
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 3033 is the group chooser result; a cancelled chooser returning no Intent is ignored.
            case 3033:
                if (data == null) break;
                // groupid becomes null if the result carries no groupid extra. groupnum is changed
                // only when a count is present.
                String id = data.getStringExtra("groupid");
                groupid = id;
                String num = data.getStringExtra("groupnum");
                if (num != null) {
                    groupnum = Integer.parseInt(num);
                }
                String name = data.getStringExtra("groupname");
                // The group name is stored on the property at the adapter's group position, and
                // the list is redrawn to show it.
                GoodsDetail.Props propsTemp2 = propslist.get(adapter.groupPosition);
                propsTemp2.groupname = name;
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
