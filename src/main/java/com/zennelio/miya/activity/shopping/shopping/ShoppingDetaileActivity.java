/*
 * Shows one mall product: a WebView renders the server detail page while a JSON request fills
 * goodsDetail and picks a default size and colour that has stock. A full-screen PopupWindow lets
 * the user choose size, colour and quantity. Those choices live in shared fields
 * (sizeType/colorType, sizeIndex/colorIndexOut, seloctSizeId, currentSize, selectColorStr, num),
 * which the add-to-cart, favourite and buy-now paths and the order screen all read. The page and
 * the native side talk both ways: the page calls jsShowPop and webJs through a JsInterface, and
 * the OK button pushes the selection back by running a javascript: URL. Cart counts are fetched
 * again on every resume, and a "paysuccess" broadcast closes the screen.
 */
package com.zennelio.miya.activity.shopping.shopping;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.favorite.WechatFavorite;

import com.mob.tools.util.h;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mama.SendShare;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.shopping.web.JsInterface;
import com.zennelio.miya.bean.GoodsDetail;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.bean.shoppingBean.PropInfos;
import com.zennelio.miya.myview.FlowRadioGroup;
import com.zennelio.miya.onekeyshare.ShareContent;
import com.zennelio.miya.onekeyshare.ShareEventHandler;
import com.zennelio.miya.onekeyshare.ShareReporter;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONObject;

/**
 * @Description 商品详情
 */
public class ShoppingDetaileActivity extends CommonActivity {
    // 关闭弹出窗口
    View close;
    //显示商品价格
    TextView price;
    // 显示原始价格
    TextView line_price;
    /**
     * Quantity box in the popup. It is bound only in initPopView, so it stays null until the popup
     * has been shown once. Its TextWatcher keeps the field num equal to the typed value.
     */
    EditText shopNumEdit;
    // 加商品数量
    TextView tv_add_one;
    // 减商品数量
    TextView tv_pl_one;
    // 加入购物车
    TextView addcar;
    // 添加到收藏
    RelativeLayout re_conllect;
    /**
     * Favourite icon. Its selected state mirrors goodsDetail.addflag: disposed sets it, and the
     * add and delete favourite callbacks flip it.
     */
    TextView shop_conllect;
    // 商品库存量
    TextView shop_number;
    ImageLoader mImageLoader;
    // 自定义商品大小和属性
    LinearLayout add_props;
    /**
     * Flow rows that hold the size and colour chips. setSize and setColor create new ones each
     * time they build the popup.
     */
    FlowRadioGroup flowRadioGroupSize, flowRadioGroupcolor;
    /**
     * Finishes this screen on the "paysuccess" action. It is registered in iniData and
     * unregistered in onDestroy.
     */
    private MyBroadcastReceiver broadcastReceiver;
    /**
     * Retry button on the failure layout. Its click runs iniData again and shows the detail
     * layout.
     */
    TextView reload;
    /**
     * Opened in onCreate under the application's user database name. Its only use here is loading
     * users.
     */
    private UserDBManager mUserDB;
    // 当前用户
    public Users users;
    final String TAG = "ShoppingDetaileActivity";
    /**
     * Product id as text, taken from the int extra "id" with 0 as the default. It is therefore
     * never null, and Integer.parseInt on it in the order code always gets digits.
     */
    String shopId;
    // 商品图片
    ImageView pic_pop;
    /**
     * Renders the server detail page. It is also the target of webJs, which runs javascript: URLs
     * inside the current page.
     */
    WebView webView;
    /**
     * Whole detail layout. When the WebView reports a load error it is hidden and onfaile is
     * shown; the reload button reverses this.
     */
    LinearLayout linDetaile;
    RelativeLayout onfaile;
    // 返回按钮
    ImageView back;

    /**
     * Bridge object exposed to the page under the name "app". initInterface builds it by
     * reflection and returns null if that fails.
     */
    JsInterface js = null;//接口的调用
    /**
     * Product parsed from the viewgroup.htm response. It is null until the first response arrives,
     * so every click handler that needs it starts a new fetch instead of going on.
     */
    GoodsDetail goodsDetail;//商品详情类
    // 购物车入口
    ImageView shop_car;
    //当前已选择了的数量
    int num = 0;//显示开始库存数量减去这个数
    //防抖动
    private long currentTime = 0L;
    /**
     * Total items in the cart, shown in car_count and capped as "99+". It is set from the server
     * on each resume and raised locally after a successful add.
     */
    int carNum;//购物车中物品的数量
    /**
     * Cart quantity of this product alone, shown on the add button as "(n)加入购物车".
     */
    int oneCarNum;
    /**
     * Re-entry guards. Each is set false when its request starts and back to true in every result
     * and failure callback. A second tap while a request is pending therefore does nothing, except
     * that the cart button shows a toast.
     */
    boolean isaddcar = true;
    /**
     * Guard for buy now. checShopInfos and startActivty set it back to true on every exit path.
     */
    boolean isconmit = true;
    boolean isconnlect = true;
    // 分享链接
    ImageView share;
    /**
     * Application object. It supplies the image loader and the config whose username is sent as
     * miyaid with every request and page URL.
     */
    ApplicationUtil mApplicationUtil;
    // 默认选中的尺寸和颜色下标
    int sizeType, colorType;
    // 加载对话框
    Dialog mDialog;
    // 查看商品类型详情
    PopupWindow window;
    //是否pop窗口出现
    boolean isPupShow = true;
    // 自定义商品属相类别
    LinearLayout ll = null, llcolor = null;
    // 上次选中的尺寸、颜色
    TextView oldColortextview = null;
    /**
     * Chips currently marked selected, kept so the next click can clear them. This keeps at most
     * one size chip and one colour chip selected.
     */
    TextView oldSizetextview = null;
    // 获取选中的尺寸
    int seloctSizeId = 1;
    // 获取选中的颜色
    String selectColorStr = "";
    //选择的尺码下标
    int sizeIndex = 0;
    /**
     * Name of the chosen prop, the "title:value" string from props[].name. It is sent as
     * commpropname and handed to the page by the OK button.
     */
    String currentSize = "";
    //选中的颜色下标
    int colorIndexOut = 0;
    /**
     * Trimmed quantity text from before the latest edit. beforeTextChanged saves it so
     * onTextChanged can roll back an amount above the stock or above 199.
     */
    String temp;
    //团购ID
    String groupId;

    /**
     * Order matters here. The user record and the ids are read first. iniView must bind webView
     * and the buttons before iniData loads the page and before inilisener attaches the handlers;
     * otherwise those calls hit null fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_detaile);

        //加载进度对话框
        mDialog = DialogHelper.showCancelableDialog(this, this, true);
        mDialog.setCanceledOnTouchOutside(false);
        mApplicationUtil = (ApplicationUtil) ApplicationUtil.getApplication();
        mImageLoader = mApplicationUtil.getImageLoader();
        //获取物品ID
        shopId = getIntent().getIntExtra("id", 0) + "";
        String dbName = getMyApplication().getUserDbName();
        // groupId is null when the extra is absent. The requests add it only when it is non-empty,
        // but the page URL and the order intent pass it as it is.
        groupId = getIntent().getStringExtra("groupid");
        //初始化dataBase
        mUserDB = getMyApplication().getDbManager(UserDBManager.class, dbName);
        users = mUserDB.getUser();//得到dataBase中的数据
        //初始化布局
        iniView();
        iniData();
        inilisener();
    }

    /**
     * Returns the user read from the database in onCreate; the value is never reloaded afterwards.
     */
    public Users getUsers() {
        return users;
    }

    /**
     * Binds only the views of the main layout. The popup's views (price, shopNumEdit, shop_number,
     * add_props and so on) are bound later in initPopView.
     */
    private void iniView() {
        TextView loginTitle = (TextView) findViewById(R.id.back_textview_id);
        loginTitle.setText("商品详情");
        back = (ImageView) findViewById(R.id.image_back);

        webView = (WebView) findViewById(R.id.webView);

        addcar = (TextView) findViewById(R.id.addcar);
        re_conllect = (RelativeLayout) findViewById(R.id.re_conllect);
        shop_conllect = (TextView) findViewById(R.id.shop_conllect);
        buy_now = (TextView) findViewById(R.id.buy_now);
        shop_car = (ImageView) findViewById(R.id.shop_car);
        car_count = (TextView) findViewById(R.id.car_count);
        share = (ImageView) findViewById(R.id.share);
        // 商品详情页面的整个布局
        linDetaile = (LinearLayout) findViewById(R.id.linDetaile);
        //请求网络失败时界面的布局
        onfaile = (RelativeLayout) findViewById(R.id.onfaile);
        reload = (TextView) findViewById(R.id.reload);
    }

    //初始化必要的数据
    private void iniData() {
        // 设置WebView属性，能够执行Javascript脚本  ,javascript控制当前webview方法
        setWebSetting();
        //从后台网络请求数据显示到页面
        getShopData();
        //设置一个注册广播
        broadcastReceiver = new MyBroadcastReceiver();
        registerBoradcastReceiver();
    }

    /**
     * Runs on first start and on every return, for example from the cart or order screen. Both
     * counters are therefore fetched fresh instead of relying on the amounts added locally.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 购物车数量
        getShopCarNum();
        // 单个商品加入购物车的数量
        getOneShopNum();

    }

    /**
     * @Title: getShopData
     * @Description: 商品详细信息请求
     * @return void 返回类型
     */
    private void getShopData() {
        // Sends miyaid and id. A successful response goes to disposed, and in both outcomes the
        // loading dialog is closed.
        String url = ServerConfig.BASE_URL + "front/mall/viewgroup.htm";
        HttpUtil.loadRemote(url, new RequestCallback(ShoppingDetaileActivity.this, false) {
            @Override
            protected boolean processResult(String result) throws Exception {
                if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
                // A literal "null" body is treated like an empty one, so goodsDetail keeps its old
                // value.
                if (!TextUtils.isEmpty(result) && !("null".equals(result))) disposed(result);
                return false;
            }

            @Override
            protected void processFailed(boolean hasNet) {
                if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
            }

            @Override
            protected void initParams(Map<String, Object> params) {
                // params is cleared first so that only these two keys are sent.
                params.clear();
                params.put("miyaid", mApplicationUtil.getConfig().getUsername());
                params.put("id", shopId);
                new StringBuilder().append(params.toString()).append("  url  = ").append(url);
            }
        }, false);
    }

    //获取到数据后处理数据
    final void disposed(String result) {
        // Parses the product, syncs the favourite icon and, for a product whose statusVal is "1",
        // picks the default selection. The default is the first prop, scanning in order, whose
        // comma-separated inventory has a positive entry. For example, props[0].inventory "0,0"
        // and props[1].inventory "0,5" give sizeType 1, colorType 1 and num 1, and that prop's id,
        // name and second value become seloctSizeId, currentSize and selectColorStr. If no entry
        // is positive, num ends at 0. Any parse error is swallowed and keeps the fields set so
        // far.
        try {
            goodsDetail = JsonMapper.fromJsonString(result, GoodsDetail.class);
            new StringBuilder().append(goodsDetail.addflag);
            //设置图片
            if (goodsDetail != null && goodsDetail.addflag) {
                shop_conllect.setSelected(true);
            } else {
                shop_conllect.setSelected(false);
            }
            // Any statusVal other than "1" sends the product to noShopNum, which greys out and
            // disables add-to-cart and buy-now.
            if (goodsDetail == null || "1".equals(goodsDetail.statusVal)) {
                //                设置属性
                if (goodsDetail != null && goodsDetail.props != null
                        && goodsDetail.props.length > 0) {
                    GoodsDetail.Props[] props = goodsDetail.props;
                    //默认选中第一个有库存的属性
                    if (props != null && props.length > 0) {
                        for (int i = 0; i < props.length; i++) {
                            GoodsDetail.Props pro = props[i];
                            if (!TextUtils.isEmpty(pro.inventory)) {
                                String[] invens = pro.inventory.split(",");
                                if (invens != null && invens.length > 0) {
                                    for (int j = 0; j < invens.length; j++) {
                                        String inventory = pro.inventory.split(",")[j];
                                        if (!TextUtils.isEmpty(inventory) && Integer.parseInt(inventory) > 0) {
                                            this.num = 1;//初始购买数量是显示为1
                                            //获取当前选中的数量
                                            this.sizeType = i;
                                            this.colorType = j;

                                            this.seloctSizeId = props[i].id;
                                            if (!TextUtils.isEmpty(props[i].values))
                                                this.selectColorStr = props[i].values.split(",")[j];
                                            this.currentSize = props[i].name;
                                            new StringBuilder().append(currentSize).append(selectColorStr);
                                            // Returning on the first hit ends both loops, so later
                                            // props never replace the default.
                                            return;
                                        } else {
                                            // num goes back to 0 for each empty stock entry; it
                                            // stays 1 only when a match ends the loop.
                                            this.num = 0;//初始购买数量是显示为0
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            } else {
                // 商品已下架
                noShopNum();
            }
        } catch (Exception e) {
        }
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void setWebSetting() {
        // The page gets the same product id, user name and group id as the native requests. A null
        // groupId appears as the text "null" in the URL.
        String url = ServerConfig.BASE_URL + "front/mall/detailgroup.htm?id="
                + shopId + "&miyaid=" + mApplicationUtil.getConfig().getUsername() + "&groupid=" + groupId;

        webView.getSettings().setJavaScriptEnabled(true);//
        webView.getSettings().setUseWideViewPort(true);//（支持屏幕兼容）：设置是否使用网页内的广版标签，仅适用LoadWithOverviewMode为ture时。
        webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);//设置缓存
        webView.getSettings().setSupportZoom(true);//（设置支持缩放）：设置是否支持缩放
        // This later call replaces the earlier setUseWideViewPort(true), so the page is laid out
        // without the wide viewport.
        webView.getSettings().setUseWideViewPort(false);
        // * 缩放至屏幕的大小
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);//DOM storage API 功能
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        // 设置优先级
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);    //提高渲染的优先级
        webView.getSettings().setSavePassword(false);//禁止保存密码
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//允许js自动打开窗口
        // Blank content is loaded into the view first, then the real URL.
        webView.loadData("", "text/html", "utf-8");
        webView.loadUrl(url);

        // 设置接口与js交互
        js = initInterface();
        // Scripts in the page reach the bridge object as window.app.
        webView.addJavascriptInterface(js, "app");
        webView.setWebViewClient(new WebViewClient() {
            // Every link is loaded inside this same WebView instead of being handed to another
            // app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            // The loading dialog is shown on each page start and closed on finish, so pages
            // reached through links also show it.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mDialog != null && !mDialog.isShowing()) {
                    mDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }

            // Any load error swaps the detail layout for the failure layout. The reload button
            // swaps them back and loads everything again.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                linDetaile.setVisibility(View.GONE);
                onfaile.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Picks the bridge implementation by platform level. From API 17 (JELLY_BEAN_MR1) on it uses
     * the class JsInterfaceAfter4_2 in JsInterface's package; below that it uses
     * JsInterfaceBefore4_2. The class is loaded by name and built through its constructor that
     * takes this activity, so renaming either class or that constructor fails only at run time.
     * Any exception is printed and null is returned.
     */
    private JsInterface initInterface() {
        String package1 = JsInterface.class.getPackage().getName();
        String classType = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            classType = package1 + ".JsInterfaceAfter4_2";
        } else {
            classType = package1 + ".JsInterfaceBefore4_2";
        }
        JsInterface bind = null;
        try {
            bind = (JsInterface) JsInterface.class.getClassLoader().loadClass(classType)
                    .getConstructor(ShoppingDetaileActivity.class)
                    .newInstance(ShoppingDetaileActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bind;
    }

    /**
     * @Title: webJs
     * @Description: 用于与h5交互
     * @param url    设定参数
     * @return void 返回类型
     */
    @JavascriptInterface
    public void webJs(String url) {
        // Both the page's bridge thread and the OK button call this. Posting to the WebView runs
        // loadUrl on the UI thread, which WebView requires. A javascript: URL passed here runs
        // that script in the current page.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    /**
     * @Title:
     * @Description: 设置事件
     * @param
     * @return void
     */
    private void inilisener() {
        // One shared MyOnclick dispatches by view id. initPopView later attaches the same instance
        // to the popup buttons, so myOnclick must exist before the popup is first shown.
        myOnclick = new MyOnclick();
        back.setOnClickListener(myOnclick);
        buy_now.setOnClickListener(myOnclick);
        re_conllect.setOnClickListener(myOnclick);
        addcar.setOnClickListener(myOnclick);
        reload.setOnClickListener(myOnclick);
        share.setOnClickListener(myOnclick);
        shop_car.setOnClickListener(myOnclick);
    }

    MyOnclick myOnclick;

    /**
     * Returns true when an add must be stopped. That happens when num is 0 or less (a toast asks
     * for a quantity) or when both currentSize and selectColorStr are empty (a toast asks for
     * attributes). It returns false when num is positive and at least one attribute is set.
     */
    private boolean checkProp() {
        if (this.num <= 0) {
            Toast.makeText(ShoppingDetaileActivity.this, "请选择数量", Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(this.selectColorStr) || !TextUtils.isEmpty(this.currentSize)) {
            return false;
        } else {
            Toast.makeText(ShoppingDetaileActivity.this, "请选择商品属性", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * Checks with checkProp, then posts the current selection to addshoppingcart.htm. A blocked
     * call has to reset isaddcar itself, because no callback will run.
     */
    private void addCarOnclik() {
        if (checkProp()) {
            isaddcar = true;
            return;
        }
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
        String url = ServerConfig.BASE_URL + "front/mall/addshoppingcart.htm";
        HttpUtil.loadRemote(url, new RequestCallback(ShoppingDetaileActivity.this, false) {
            @Override
            protected boolean processResult(String result) throws Exception {
                isaddcar = true;
                if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject object = new JSONObject(result);
                        if ("1".equals(object.getString("status"))) {
                            // On status "1" both counters grow by the quantity just sent. For
                            // example, oneCarNum 98 plus num 3 gives 101, shown as "(99+)加入购物车".
                            // The server's reason text is shown as a toast either way.
                            ShoppingDetaileActivity.this.carNum += num;
                            oneCarNum += num;
                            if (oneCarNum > 99) {
                                addcar.setText(String.valueOf("(99+)加入购物车"));
                            } else {
                                addcar.setText(String.valueOf("(" + oneCarNum + ")加入购物车"));
                            }
                            if (carNum > 99) {
                                car_count.setText("99+");
                            } else {
                                car_count.setText("" + carNum);
                            }
                            Toast.makeText(getApplicationContext(), object.getString("reason"), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), object.getString("reason"), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                }
                return false;
            }

            @Override
            protected void processFailed(boolean hasNet) {
                isaddcar = true;
                if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
                if (hasNet) toastNoNet();
                else {
                    Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void initParams(Map<String, Object> params) {
                params.clear();
                params.put("miyaid", mApplicationUtil.getConfig().getUsername());
                params.put("commid", shopId);
                // num, seloctSizeId, currentSize and selectColorStr come from the default chosen
                // in disposed, or from the popup chips if the user changed them.
                params.put("commnumber", num);
                if (!TextUtils.isEmpty(groupId)) {
                    params.put("groupid", groupId);
                }
                params.put("commpropid", seloctSizeId);
                params.put("commpropname", currentSize);
                params.put("commpropval", selectColorStr);
            }
        }, false);
    }

    /**
     * @Title: getOneShopNum
     * @Description: 单个商品添加到购物车数量
     * @param
     * @return void
     */
    private void getOneShopNum() {
        // Same endpoint as getShopCarNum, but sending commid returns the count for this product
        // only. The result replaces oneCarNum and the add button label, and a failure keeps the
        // old label.
        String url = ServerConfig.BASE_URL + "front/mall/getshoppingcartnum.htm";
        HttpUtil.loadRemote(url, new RequestCallback(ShoppingDetaileActivity.this, false) {
            @Override
            protected boolean processResult(String result) throws Exception {
                try {
                    JSONObject object = new JSONObject(result);
                    oneCarNum = object.getInt("num");
                    if (oneCarNum > 99) {
                        addcar.setText(String.valueOf("(99+)加入购物车"));
                    } else {
                        addcar.setText(String.valueOf("(" + oneCarNum + ")加入购物车"));
                    }
                } catch (Exception e) {
                }
                return false;
            }

            @Override
            protected void processFailed(boolean hasNet) {

            }

            @Override
            protected void initParams(Map<String, Object> params) {
                params.put("miyaid", mApplicationUtil.getConfig().getUsername());
                params.put("commid", shopId);
                new StringBuilder().append(params.toString()).append("   url").append(url);
            }
        }, false);
    }

    /**
     * @Title: getShopCarNum
     * @Description: 获取购物车商品总数
     * @param
     * @return void
     */
    private void getShopCarNum() {
        // Sends only miyaid, so the count covers the whole cart. It replaces carNum, which is
        // shown capped at "99+"; a failure keeps the old value.
        String url = ServerConfig.BASE_URL + "front/mall/getshoppingcartnum.htm";
        HttpUtil.loadRemote(url, new RequestCallback(ShoppingDetaileActivity.this, false) {
            @Override
            protected boolean processResult(String result) throws Exception {
                try {
                    JSONObject object = new JSONObject(result);
                    carNum = object.getInt("num");
                    if (carNum > 99) {
                        car_count.setText("99+");
                    } else {
                        car_count.setText("" + carNum);
                    }
                } catch (Exception e) {
                }
                return false;
            }

            @Override
            protected void processFailed(boolean hasNet) {
            }

            @Override
            protected void initParams(Map<String, Object> params) {
                params.put("miyaid", mApplicationUtil.getConfig().getUsername());

            }
        }, false);
    }

    /**
     * @Title: addConllectList
     * @Description: 添加到相关商品到收藏夹里面
     * @param
     * @return void
     */
    private void addConllectList() {
        // A favourite needs a quantity, so 0 is raised to 1 before sending. This also changes the
        // num later used by the cart and order paths. The same selection fields as the cart
        // request are sent. On success addflag and the icon are set, so the next tap deletes
        // instead of adding.
        if (this.num == 0) {
            this.num = 1;
        }
        if (mDialog != null && !mDialog.isShowing()) mDialog.show();
        String url = ServerConfig.BASE_URL + "front/mall/addfavorite.htm";
        HttpUtil.loadRemote(url, new RequestCallback(ShoppingDetaileActivity.this, false) {
            @Override
            protected boolean processResult(String result) throws Exception {
                isconnlect = true;
                if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(result);
                    if ("1".equals(object.getString("status"))) {
                        ShoppingDetaileActivity.this.shop_conllect.setSelected(true);
                        ShoppingDetaileActivity.this.goodsDetail.addflag = true;
                        Toast.makeText(getApplicationContext(), object.getString("reason"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), object.getString("reason"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
                return false;
            }

            @Override
            protected void processFailed(boolean hasNet) {
                isconnlect = true;

                if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();

                if (hasNet) toastNoNet();
                else {
                    Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void initParams(Map<String, Object> params) {
                params.clear();
                params.put("miyaid", mApplicationUtil.getConfig().getUsername());
                params.put("commid", shopId);
                if (!TextUtils.isEmpty(groupId)) params.put("groupid", groupId);
                params.put("commnumber", num);
                params.put("commpropid", seloctSizeId);
                params.put("commpropname", currentSize);
                params.put("commpropval", selectColorStr);
            }
        }, false);
    }

    /**
     * @Title: deleteConllectList
     * @Description: 从收藏夹里面删除
     * @param
     * @return void
     */
    private void deleteConllectList() {
        // Removes the product, and the group when one is set, from the favourites. On status "1"
        // addflag and the icon go false, so the next tap adds again.
        if (mDialog != null && !mDialog.isShowing()) mDialog.show();
        String url = ServerConfig.BASE_URL + "front/mall/delfavoritecomm.htm";
        HttpUtil.loadRemote(url, new RequestCallback(ShoppingDetaileActivity.this, false) {
            @Override
            protected boolean processResult(String result) throws Exception {
                isconnlect = true;
                if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(result);
                    if ("1".equals(object.getString("status"))) {
                        ShoppingDetaileActivity.this.goodsDetail.addflag = false;
                        ShoppingDetaileActivity.this.shop_conllect.setSelected(false);
                        Toast.makeText(getApplicationContext(), object.getString("reason"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), object.getString("reason"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
                return false;
            }

            @Override
            protected void processFailed(boolean hasNet) {
                isconnlect = true;
                if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
                if (hasNet) {
                    toastNoNet();
                } else {
                    Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void initParams(Map<String, Object> params) {
                params.clear();
                params.put("miyaid", mApplicationUtil.getConfig().getUsername());
                params.put("commid", shopId);
                if (!TextUtils.isEmpty(groupId)) {
                    params.put("groupid", groupId);
                }
            }
        }, false);
    }

    /**
     * 由H5页面调用，切换到主线程设置尺寸和颜色并显示属性窗口
     *
     * @param size
     * @param color
     */
    public void jsShowPop(final String size, final String color) {
        // The page's values replace currentSize and selectColorStr before the popup opens.
        // Building the default chips in showPup can then overwrite selectColorStr with the value
        // of the preselected entry.
        try {
            // 切换到主线程
            runOnUiThread(new Runnable() {
                @Override
                public void run() {//产生尺寸和颜色
                    currentSize = size;
                    selectColorStr = color;
                    new StringBuilder().append(currentSize).append(selectColorStr);
                    showPup();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Checks before buy now. A product without props needs only num > 0. A product with props also
     * needs a seloctSizeId other than -1. Every path that does not open the order screen sets
     * isconmit back to true. Only the props path stamps currentTime, which starts the one-second
     * lock on the buy button.
     */
    private void checShopInfos(Intent intent) {
        if (goodsDetail == null) {
            isconmit = true;
            return;
        }
        // 没有属性列表的时候
        if (goodsDetail.props == null || goodsDetail.props.length == 0) {
            if (this.num > 0) {
                startActivty(intent);
            } else {
                isconmit = true;
                Toast.makeText(getApplicationContext(), "请选择商品数量", Toast.LENGTH_LONG).show();
            }
        } else {// 有属性列表的时候必须选择商品属性
            if (this.num <= 0) {
                isconmit = true;
                Toast.makeText(getApplicationContext(), "请选择商品数量", Toast.LENGTH_LONG).show();
            } else {
                if (seloctSizeId == -1) {
                    isconmit = true;
                    Toast.makeText(getApplicationContext(), "请选择商品属性", Toast.LENGTH_LONG).show();
                    return;
                }
                currentTime = System.currentTimeMillis();// 点击时间
                startActivty(intent);
                isconmit = true;
            }
        }
    }

    /**
     * @Title: createShopOrderData
     * @Description: 创建传递数据
     * @param
     * @return ArrayList<PropInfos>
     */
    private ArrayList<PropInfos> createShopOrderData() {
        // Builds a one-item list from the current selection: quantity, group, product id, prop id
        // and chosen value. shopId always holds digits, so parseInt cannot fail here.
        ArrayList<PropInfos> shopInfos = new ArrayList<PropInfos>();
        PropInfos pro = new PropInfos();
        pro.count = this.num;
        pro.groupid = groupId;
        pro.id = Integer.parseInt(shopId);
        pro.propid = seloctSizeId;
        pro.propvalue = selectColorStr;
        shopInfos.add(pro);
        return shopInfos;

    }

    /**
     * @Title: startActivty
     * @Description: 在弹出窗口提交启动
     * @param
     * @return void
     */
    private void startActivty(Intent intent) {
        // Opens the order screen with the selection list, user name, product id and group id as
        // extras, then slides it in.
        ArrayList<PropInfos> shopInfos = createShopOrderData();
        intent = new Intent(getApplicationContext(), GoodsSubmitOrderActivity.class);
        intent.putExtra("targetClassName", GoodsSubmitOrderActivity.class.getName());
        intent.putExtra("shopInfos", shopInfos);
        intent.putExtra("miyaid", mApplicationUtil.getConfig().getUsername());
        intent.putExtra("id", Integer.parseInt(shopId));
        intent.putExtra("groupid", groupId);
        startActivity(intent);
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        isconmit = true;
    }

    TextView buy_now;
    TextView car_count;

    /***
     * 初始化pup
     * @return void
     */
    final void showPup() {
        // Has three outcomes. With no product yet, it fetches the product again under the loading
        // dialog. With a product off sale, it only shows a toast. Otherwise it builds the popup,
        // unless one is already showing; isPupShow tracks this until the dismiss listener resets
        // it.
        if (goodsDetail == null) {
            if (mDialog != null && !mDialog.isShowing()) {
                mDialog.show();
            }
            getShopData();
        } else if (!"1".equals(goodsDetail.statusVal)) {
            Toast.makeText(ShoppingDetaileActivity.this, "该商品已下架", Toast.LENGTH_LONG).show();
        } else if (isPupShow) {
            isPupShow = false;
            View window_view = View.inflate(ShoppingDetaileActivity.this, R.layout.shop_detaile_pup, null);
            // initPopView must run before setPopData, because it binds price, shop_number,
            // shopNumEdit and add_props, which the data step writes into.
            initPopView(window_view);
            //显示全屏
            window = new PopupWindow(window_view, -1, -1);
            // 设置PopupWindow获取焦点
            window.setFocusable(true);

            // 实例化一个ColorDrawable颜色为全透明
            ColorDrawable dw = new ColorDrawable(0x00000000);
            window.setBackgroundDrawable(dw);
            // 设置popWindow弹出窗体动画效果
            window.setAnimationStyle(R.style.popwindow_right_in_left_out);
            //在底部显示
            window.showAtLocation((View) findViewById(R.id.addcar), Gravity.BOTTOM, 0, 0);
            // Filled in after showing. The prop rows are appended to add_props of the newly
            // inflated view, so each showing starts from an empty list.
            setPopData();
            //消失触发的事件
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    isPupShow = true;
                }
            });
        }
    }

    /**
     * Writes the product-level price, picture and total stock first. setProps then builds the
     * chips, and the default chips replace the price and stock with the values of their own entry.
     */
    private void setPopData() {
        if (goodsDetail != null) {
            // 获取商品价格
            setPrice(goodsDetail.price, goodsDetail.mibi);
            // 设置图标
            setShopPic(goodsDetail.pic);
            // 获取商品数量
            this.shop_number.setText("库存：" + goodsDetail.inventory + "件");
            // 获取商品属性
            setProps();
        }
    }

    /***
     * 图片异步加载
     * @param url
     * @return void
     */
    final synchronized void setShopPic(String url) {
        // FinalBitmap loads the URL into the popup picture asynchronously. It serves both the
        // product picture and the per-colour photo chosen by a chip click.
        pic_pop.setVisibility(View.VISIBLE);
        FinalBitmap.create(this.getApplication(), false).display(pic_pop, url);
    }

    /***
     * 设置商品团购价
     *
     * @param price
     * @param mibi
     * @return void
     */
    private void setGroupPrice(String price, String mibi) {
        if (!TextUtils.isEmpty(price)) {
            line_price.setText("市场价￥：" + price);
        } else {
            line_price.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mibi)) {
            line_price.setText("团购价￥：" + mibi);
        } else {
            line_price.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mibi) && !TextUtils.isEmpty(price)) {
            line_price.setText("市场价￥：" + price + "\n" + "团购价￥：" + mibi);
        } else {

            line_price.setVisibility(View.GONE);
        }
    }

    /***
     * 设置商品价格
     * @param
     * @return void
     */
    final void setPrice(double price, int mibi) {
        // String.valueOf of a number is never empty, so every check here passes. The text
        // therefore always ends as "￥:" + price + " + " + mibi + "米"; for example, 12.5 and 30
        // give "￥:12.5 + 30米".
        if (!TextUtils.isEmpty(String.valueOf(price))) {
            this.price.setText("￥:" + price);
        }
        if (!TextUtils.isEmpty(String.valueOf(price)) && !TextUtils.isEmpty(String.valueOf(mibi))) {
            this.price.setText("￥:" + price + " + " + mibi + "米");
        }
        if (TextUtils.isEmpty(String.valueOf(price)) && !TextUtils.isEmpty(String.valueOf(mibi))) {
            this.price.setText("￥:0.0 + " + price + "米");
        }
        if (!TextUtils.isEmpty(String.valueOf(price)) && !TextUtils.isEmpty(String.valueOf(mibi))) {
            this.price.setText("￥:" + price + " + " + mibi + "米");
        }

    }


    /**
     * @Title: getTitle
     * @Description: 产生标题lable模板
     * @param title
     * @return View
     */
    private View getTitle(String title) {
        // Builds a label chip with a white background and equal padding on all sides, taken from
        // h.a(context, 8). It has no click handler, so it only names the row.
        int padding = h.a(getApplicationContext(), 8);
        View view = View.inflate(getApplicationContext(), R.layout.item_lable_textview, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_item_lable);
        textView.setBackgroundColor(getResources().getColor(R.color.white));
        textView.setText(title);
        textView.setPadding(padding, padding, padding, padding);
        return view;
    }


    /**
     * @Title: getItemViewColor
     * @Description: 商品属性颜色模板
     * @param colorStr
     * @param index
     * @param position
     * @return View
     */
    private View getItemViewColor(String colorStr, int index, final int position) {
        // Builds one colour chip for the prop row at position. The chip's tag holds its index in
        // the values list, and the click handler reads it back. Its view id is set to the row
        // position.
        int padding = h.a(getApplicationContext(), 8);
        View view = View.inflate(getApplicationContext(), R.layout.item_lable_textview, null);
        final TextView textView = (TextView) view.findViewById(R.id.tv_item_lable);
        textView.setText(colorStr);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTag(index);
        textView.setId(position);
        // The chip is preselected when index equals colorType in the default row (position ==
        // sizeType), and at index 0 in any other row. For example, sizeType 1 and colorType 2
        // preselect the third chip of row 1 and the first chip everywhere else.
        if (index == (position == sizeType ? colorType : 0)) {
            try {
                colorIndexOut = index;
                textView.setSelected(true);
                oldColortextview = textView;
                GoodsDetail.Props props = goodsDetail.props[position];
                selectColorStr = props.values.split(",")[index];
                // The price, mibi and stock lists are comma-separated and parallel to values, so
                // the same index picks the matching entry in each. A shorter list throws, and the
                // catch skips the remaining steps.
                setPrice(Double.parseDouble(props.prices.split(",")[colorIndexOut].trim()), Integer.parseInt(props.mibis.split(",")[colorIndexOut].trim()));
                //                                       1.异常 2.越界 3转换错误
                if (Integer.parseInt(props.inventory.split(",")[colorIndexOut]) > 0) {
                    num = 1;
                    // The stock shown is the entry minus the one unit already chosen. For example,
                    // inventory "991,23,3,3" with index 1 shows "库存：22件".
                    shop_number.setText("库存：" + (Integer.parseInt(props.inventory.split(",")[index]) - num) + "件");
                    shopNumEdit.setText(String.valueOf(num));
                } else {
                    num = 0;
                    shop_number.setText("库存：" + (0) + "件");
                    shopNumEdit.setText(num + "");
                }
                shopNumEdit.setSelection(shopNumEdit.getText().toString().trim().length());
            } catch (Exception e) {
                // 不处理
            }
        }
        // 选择颜色
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the selection to this chip. It then reloads the price, selectColorStr,
                // seloctSizeId, quantity, stock text and photo from the same index of this row's
                // lists.
                TextView textview = (TextView) v;
                // 取消上次选中的颜色
                if (oldColortextview != null) {
                    oldColortextview.setSelected(false);
                }
                textview.setSelected(true);
                oldColortextview = textview;
                GoodsDetail.Props props = goodsDetail.props[position];
                Integer integer = (Integer) textview.getTag();
                colorIndexOut = integer;
                // 设置商品价格
                String mibis = props.mibis;
                String values = props.values;
                String prices = props.prices;
                String inventory = props.inventory;
                // 设置商品图片
                String photos = props.photos;
                try {
                    // The price and the chosen value are updated only when mibis is non-empty; the
                    // stock and photo steps below run either way.
                    if (!TextUtils.isEmpty(mibis)) {
                        String[] mibiArray = mibis.split(",");
                        String[] priceArry = prices.split(",");
                        String[] valuesStr = values.split(",");
                        if (mibiArray.length > 0) {
                            String mibi = mibiArray[integer];
                            setPrice(Double.parseDouble(priceArry[integer].trim()), Integer.parseInt(mibi.trim()));
                            seloctSizeId = goodsDetail.props[position].id;
                            selectColorStr = valuesStr[integer];
                        }
                    }
                    // 设置商品数量.inventory" : "991,23,3,3"
                    if (!TextUtils.isEmpty(inventory)) {
                        String[] numArrays = inventory.split(",");
                        if (numArrays != null && numArrays.length > 0) {
                            if (!TextUtils.isEmpty(numArrays[integer])) {
                                // 将库存数量的错误修改掉
                                if (Integer.parseInt(numArrays[integer]) > 0) {
                                    num = 1;
                                    int int1 = Integer.parseInt(numArrays[integer]);
                                    shop_number.setText("库存：" + (int1 - num) + "件");
                                } else {
                                    num = 0;
                                    shop_number.setText("库存：" + 0 + "件");
                                }
                            } else {
                                shop_number.setText("库存：" + 0 + "件");
                            }
                            shopNumEdit.setText(num + "");
                            shopNumEdit.setSelection(shopNumEdit.getText().toString().trim().length());
                        }
                    }
                    // 设置对应的图标
                    if (!TextUtils.isEmpty(photos)) {
                        String[] split = photos.split(",");
                        // photos is indexed like values, so each colour can show its own picture.
                        setShopPic(split[integer]);
                    }
                } catch (Exception e) {
                    // 处理下标越界
                }
            }
        });

        return view;
    }

    /***
     * 库存中有商品时启用加入购物车和立即购买按钮
     *
     * @return void
     */
    private void haveShopNum() {
        ShoppingDetaileActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addcar.setEnabled(true);
                addcar.setTextColor(getResources().getColor(R.color.btn_ok));
                buy_now.setEnabled(true);
                buy_now.setTextColor(getResources().getColor(R.color.btn_ok));
            }
        });

    }

    /***
     * 库存中无商品时禁用加入购物车和立即购买按钮
     *
     * @return void
     */
    private void noShopNum() {
        // Posted to the UI thread so disposed can call it from the request callback. Disabling
        // both buttons stops their clicks, and the colour change marks them as off.
        ShoppingDetaileActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addcar.setEnabled(false);
                addcar.setTextColor(getResources().getColor(R.color.title_color1));
                buy_now.setEnabled(false);
                buy_now.setTextColor(getResources().getColor(R.color.title_color1));
            }
        });

    }

    /***
     * 商品属性尺寸模板
     *
     * @param sizeTitle
     * @param colorSize
     * @param index
     * @return View
     */
    private View getItemViewSize(String sizeTitle, int colorSize, int index) {
        // Builds one size chip whose tag holds its prop index. Clicking it selects that prop,
        // records its name and id, and rebuilds the colour row for it through setColor.
        int padding = h.a(getApplicationContext(), 8);
        View view = View.inflate(getApplicationContext(), R.layout.item_lable_textview, null);
        final TextView textView = (TextView) view.findViewById(R.id.tv_item_lable);
        textView.setText(sizeTitle);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTag(index);
        //选择尺寸
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView sizeTextView = (TextView) v;
                Integer integer = (Integer) sizeTextView.getTag();
                // sizeIndex and colorIndexOut together are what the quantity buttons and the
                // TextWatcher use to find the stock entry.
                sizeIndex = integer;
                // 取消上次选中的尺寸
                if (oldSizetextview != null) {
                    oldSizetextview.setSelected(false);
                }
                sizeTextView.setSelected(true);
                oldSizetextview = sizeTextView;
                GoodsDetail.Props props = goodsDetail.props[integer];
                currentSize = props.name;
                seloctSizeId = goodsDetail.props[integer].id;
                //设置colorList
                setColor(integer);
            }
        });
        int sysType = sizeType;
        try {
            // The chip whose index equals sizeType becomes the default selection when the popup is
            // built; it also sets the price, quantity and stock text.
            if (index == sysType) {
                sizeIndex = index;
                GoodsDetail.Props props = goodsDetail.props[index];
                this.seloctSizeId = props.id;
                textView.setSelected(true);
                oldSizetextview = textView;
                selectColorStr = props.values.split(",")[index];
                setPrice(Double.parseDouble(props.prices.split(",")[index].trim()), Integer.parseInt(props.mibis.split(",")[index].trim()));
                if (Integer.parseInt(props.inventory.split(",")[index]) > 0) {
                    num = 1;
                    shop_number.setText("库存：" + (Integer.parseInt(props.inventory.split(",")[index]) - num) + "件");
                    shopNumEdit.setText(String.valueOf(num));
                } else {
                    num = 0;
                    shop_number.setText("库存：" + (0) + "件");
                    shopNumEdit.setText(num + "");
                }
                shopNumEdit.setSelection(shopNumEdit.getText().toString().trim().length());
            }
        } catch (Exception e) {
            // 不处理
        }
        return view;
    }

    /**
     * @Title: setColor
     * @Description: 设置颜色
     * @param position
     * @return void
     */
    final void setColor(int position) {
        // Replaces the colour row in add_props with one built from props[position].values, a comma
        // list of "title:value" entries. The title of the first entry becomes the row label, and
        // each value becomes a chip. For example, "Color:Red,Color:Blue" gives the label "Color"
        // and the chips "Red" and "Blue". An entry without ":" throws at split(":")[1]; the
        // exception is printed and later entries are not added.
        GoodsDetail.Props[] props = goodsDetail.props;
        // Removing the previous row first keeps only one colour row after repeated size clicks.
        if (null != llcolor) {
            add_props.removeView(llcolor);
        }
        //颜色
        if (props.length > 0) {
            for (int colorSize = 0; colorSize < props.length; colorSize++) {
                if (colorSize == position) {
                    GoodsDetail.Props p = props[colorSize];
                    if (p != null) {
                        String values = p.values;
                        if (!TextUtils.isEmpty(values)) {
                            llcolor = new LinearLayout(this);
                            llcolor.setOrientation(LinearLayout.HORIZONTAL);// 水平方向显示
                            flowRadioGroupcolor = new FlowRadioGroup(this);
                            try {
                                String[] valArray = values.split(",");

                                if (valArray.length > 0) {
                                    if (!TextUtils.isEmpty(valArray[0]) && !TextUtils.isEmpty(valArray[0].split(":")[0])) {
                                        View titleColor = getTitle(valArray[0].split(":")[0]);
                                        llcolor.addView(titleColor);
                                    }
                                    for (int i = 0; i < valArray.length; i++) {
                                        if (!TextUtils.isEmpty(valArray[i]) && !TextUtils.isEmpty(valArray[i].split(":")[1])) {
                                            View colorItem = getItemViewColor(valArray[i].split(":")[1], i, position);
                                            flowRadioGroupcolor.addView(colorItem);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }
            if (null != flowRadioGroupcolor) {
                llcolor.addView(flowRadioGroupcolor);
            }
            if (null != llcolor) add_props.addView(llcolor);
        }
    }

    /**
     * @Title: setSize
     * @Description: 设置尺寸
     * @param
     * @return void
     */
    private void setSize() {
        // 尺寸
        GoodsDetail.Props[] props = goodsDetail.props;
        // Builds the size row from the props' names in "title:value" form. The first prop creates
        // the row and its title label, and its chip goes straight into ll. Chips of later props go
        // into flowRadioGroupSize, which is appended after the loop. For example, "Size:S",
        // "Size:M" and "Size:L" give the label "Size", the chip S, then a flow group holding M and
        // L.
        if (props.length > 0) {
            for (int size = 0; size < props.length; size++) {
                GoodsDetail.Props p = props[size];
                if (p != null) {
                    String name = p.name;
                    if (size == 0) {
                        ll = new LinearLayout(this);
                        ll.setOrientation(LinearLayout.HORIZONTAL);// 水平方向显示
                        flowRadioGroupSize = new FlowRadioGroup(this);
                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(name.split(":")[0])) {
                            View titleColor = getTitle(name.split(":")[0]);
                            ll.addView(titleColor);
                        }
                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(name.split(":")[1])) {
                            View colorItem = getItemViewSize(name.split(":")[1], 1, 0);
                            ll.addView(colorItem);
                        }
                    } else {
                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(name.split(":")[1])) {
                            View colorItem = getItemViewSize(name.split(":")[1], 1, size);
                            flowRadioGroupSize.addView(colorItem);
                        }
                    }
                }
            }
            if (null != flowRadioGroupSize) {
                ll.addView(flowRadioGroupSize);
            }
            if (null != ll)
                add_props.addView(ll);
        }
    }

    /**
     * @Title: initOnekeyShare
     * @Description: 分享
     * @param title
     * @param url
     * @param imageUrl
     * @param shareId
     */
    private void initOnekeyShare(String title, String url, String imageUrl, int shareId) {
        Context context = getApplicationContext();
        ShareContent qs = new ShareContent();
        if (!TextUtils.isEmpty(title)) qs.setTitle(title);
        else qs.setTitle(getString(R.string.app_name));
        qs.setTitleUrl(url);
        qs.setText(title + url);
        qs.setImageUrl(imageUrl);
        qs.setSilent(false);
        qs.setUrl(url);
        qs.setSite(getString(R.string.app_name));
        qs.setComment(title);
        qs.prepare();
        qs.commit();
        // 点击事件
        qs.setOnShareButtonClickListener(new ShareEventHandler.ShareButtonClickListener() {

            @Override
            public void onClick(View button, List<Object> tags) {
            }
        });
        qs.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_LONG)
                        .show();
                String platformName = platform.getName();
                int shareTypeId = 5;
                try {
                    ShareReporter.reportShare(ShoppingDetaileActivity.this,
                            mApplicationUtil.getConfig().getUsername(), platformName,
                            String.valueOf(shareId), shareTypeId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Platform platform, int action, Throwable error) {
                Toast.makeText(getApplicationContext(), "分享出错", Toast.LENGTH_LONG)
                        .show();
            }

            @Override
            public void onCancel(Platform platform, int action) {
                Toast.makeText(getApplicationContext(), "分享取消", Toast.LENGTH_LONG)
                        .show();
            }
        });

        // 屏蔽微信收藏
        qs.addHiddenPlatform(WechatFavorite.NAME);
        // 启动分享GUI
        qs.show(context);
    }

    /**
     * @Title: setProps
     * @Description: 设置商品属性
     * @param
     * @return void
     */
    private void setProps() {
        // Builds the size row first, then the colour row of the default size. An exception in
        // either, for example from null props, is swallowed and leaves add_props partly built.
        try {
            // 初始化尺寸
            setSize();
            // 设置颜色
            setColor(sizeType);
        } catch (Exception e) {
        }
    }

    // 确定按钮
    TextView ok_btn;

    /**
     * @param view void
     * @Description: 初始化pup窗体
     * @Title: initPopView
     */
    private void initPopView(View view) {
        // Binds the popup views again each time, because every showing inflates a new layout, and
        // seeds the quantity box with num.
        pic_pop = (ImageView) view.findViewById(R.id.pic_pop);

        price = (TextView) view.findViewById(R.id.price);
        line_price = (TextView) view.findViewById(R.id.line_price);
        ok_btn = (TextView) view.findViewById(R.id.ok_btn);
        tv_pl_one = (TextView) view.findViewById(R.id.tv_pl_one);
        tv_add_one = (TextView) view.findViewById(R.id.tv_add_one);
        shopNumEdit = (EditText) view.findViewById(R.id.shop_num);
        shop_number = (TextView) view.findViewById(R.id.shop_number);
        close = view.findViewById(R.id.close);
        add_props = (LinearLayout) view.findViewById(R.id.add_props);

        ok_btn.setOnClickListener(myOnclick);
        tv_pl_one.setOnClickListener(myOnclick);
        tv_add_one.setOnClickListener(myOnclick);
        close.setOnClickListener(myOnclick);
        shopNumEdit.setText(num + "");
        shopNumEdit.setSelection(shopNumEdit.getText().toString().length());//设置光标

        shopNumEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box is set back to "1"; that setText triggers this watcher again with
                // the new text.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    shopNumEdit.setText("1");
                    shopNumEdit.setSelection(shopNumEdit.getText().length());
                } else if (!TextUtils.isEmpty(s.toString().trim())) {
                    // The limit is the stock entry at sizeIndex and colorIndexOut when props
                    // exist, and the product total otherwise. Above the limit, or above 199, the
                    // text rolls back to temp. For example, with stock 5 and temp "3", typing "35"
                    // restores "3" and shows the "库存不足" toast.
                    int num = (goodsDetail.props != null && goodsDetail.props.length > 0)
                            ? Integer.parseInt(goodsDetail.props[sizeIndex].inventory.split(",")[colorIndexOut])
                            : goodsDetail.inventory;
                    if (num > 0) {
                        if (Integer.parseInt(shopNumEdit.getText().toString().trim()) > num) {
                            shopNumEdit.setText(temp);
                            shopNumEdit.setSelection(shopNumEdit.getText().length());
                            Toast.makeText(getApplicationContext(), "库存不足", Toast.LENGTH_LONG).show();
                        } else if (Integer.parseInt(shopNumEdit.getText().toString().trim()) > 199) {
                            shopNumEdit.setText(temp);
                            shopNumEdit.setSelection(shopNumEdit.getText().length());
                            Toast.makeText(getApplicationContext(), "最多只能购买199件商品", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // The local limit is out of scope here, so this assigns the field num and keeps
                // the order quantity equal to the box.
                num = Integer.parseInt(shopNumEdit.getText().toString().trim());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }


    /**
     * Single handler for the main-screen and popup buttons, switching on view id.
     */
    class MyOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //网络请求失败时的点击事件
                case R.id.reload:
                    // Loads the page and the product data again. The failure layout is hidden at
                    // once and comes back only if the page fails again.
                    iniData();
                    linDetaile.setVisibility(View.VISIBLE);
                    onfaile.setVisibility(View.GONE);
                    break;
                //返回键
                case R.id.image_back:
                    back(null);
                    break;
                //分享
                case R.id.share:
                    // Without product data a share tap only starts a new fetch, so a second tap is
                    // needed once the data arrives; add-to-cart, favourite and buy now behave the
                    // same way.
                    if (goodsDetail == null) {
                        getShopData();
                        return;
                    }
                    SendShare send = new SendShare(ShoppingDetaileActivity.this, mApplicationUtil.getConfig().getUsername());
                    // The product id and the group id are joined with a comma and passed as one
                    // share id.
                    send.sendshareMsg("", goodsDetail.name, shopId + "," + groupId, goodsDetail.pic, 22, "");
                    break;

                case R.id.addcar:// 加入购物车控件
                    if (goodsDetail == null) {
                        if (mDialog != null && !mDialog.isShowing()) {
                            mDialog.show();
                        }
                        getShopData();
                        return;
                    }
                    // While an add is pending the tap only shows a toast; the request callback
                    // sets isaddcar back to true.
                    if (isaddcar) {
                        isaddcar = false;
                        addCarOnclik();
                    } else {
                        Toast.makeText(getApplicationContext(), "正在加入购物车中", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.re_conllect:// 收藏功能按钮
                    if (goodsDetail == null) {
                        if (mDialog != null && !mDialog.isShowing()) mDialog.show();
                        getShopData();
                        return;
                    }
                    if (isconnlect) {
                        isconnlect = false;
                        // addflag decides the direction: a product already in the favourites is
                        // removed, otherwise it is added.
                        if (goodsDetail.addflag) {
                            deleteConllectList();
                        } else {
                            addConllectList();
                        }
                    }
                    break;
                case R.id.buy_now:// 立即购买
                    // Taps within 1000 ms of currentTime are ignored. currentTime is stamped when
                    // checShopInfos passes the props checks.
                    if (System.currentTimeMillis() - currentTime > 1000) {
                        if (goodsDetail == null) {
                            if (mDialog != null && !mDialog.isShowing()) {
                                mDialog.show();
                            }
                            getShopData();
                            return;
                        }
                        if (isconmit) {
                            isconmit = false;
                            checShopInfos(null);
                        }
                    }
                    break;
                case R.id.shop_car:// 跳转到购物车
                    Intent intent = new Intent();
                    intent.setClass(ShoppingDetaileActivity.this, ShoppingCarActivity.class);
                    intent.putExtra("targetClassName", ShoppingCarActivity.class.getName());
                    TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
                    startActivity(intent);
                    ShoppingDetaileActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    break;

                case R.id.ok_btn://动态加载js 事件，把尺寸和颜色，以及选定的数量传给HTML页面
                    String js = String.format("javascript:setSelCommProp('%s','%s','%s')", toJsStringContent(currentSize), toJsStringContent(selectColorStr), num);
                    webJs(js);
                    window.dismiss();
                    break;
                case R.id.close:
                    window.dismiss();
                    break;
                case R.id.tv_pl_one://减数量
                    try {
                        // The quantity never goes below 1. The stock text is the selected entry
                        // minus num; for example, stock 10 with num 3 becomes num 2 and shows
                        // "库存：8件".
                        if (ShoppingDetaileActivity.this.num > 1) {
                            ShoppingDetaileActivity.this.num -= 1;
                            if (goodsDetail.props != null && goodsDetail.props.length > 0) {//设置开始数量显示
                                GoodsDetail.Props props = goodsDetail.props[sizeIndex];
                                int inventory = Integer.parseInt(props.inventory.split(",")[colorIndexOut]) - num;
                                shop_number.setText("库存：" + inventory + "件");
                            } else {
                                shop_number.setText("库存：" + (goodsDetail.inventory - num) + "件");
                            }
                            shopNumEdit.setText(num + "");
                            shopNumEdit.setSelection(shopNumEdit.getText().length());
                        }
                    } catch (Exception e) {
                    }
                    break;
                case R.id.tv_add_one:
                    try {
                        // Adds one while the selected stock entry is larger than num. For example,
                        // stock 10 with num 3 becomes 4 and shows "库存：6件". Without props, the
                        // product total is the limit.
                        if (goodsDetail.props != null && goodsDetail.props.length > 0) {
                            int inventory = Integer.parseInt(goodsDetail.props[sizeIndex].inventory.split(",")[colorIndexOut]);
                            if (inventory > ShoppingDetaileActivity.this.num) {
                                if (ShoppingDetaileActivity.this.num > 199) {
                                    Toast.makeText(getApplicationContext(), "最多只能购买199件商品", Toast.LENGTH_LONG).show();
                                } else {
                                    ShoppingDetaileActivity.this.num += 1;
                                    shop_number.setText("库存：" + (inventory - num) + "件");
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "库存不足", Toast.LENGTH_LONG).show();
                            }


                        } else {
                            if (goodsDetail.inventory > ShoppingDetaileActivity.this.num) {
                                ShoppingDetaileActivity.this.num += 1;
                                shop_number.setText("库存：" + (goodsDetail.inventory - num) + "件");
                            }
                        }

                        // The box is rewritten even when num did not change; the TextWatcher then
                        // sees the same value.
                        shopNumEdit.setText(num + "");
                        shopNumEdit.setSelection(shopNumEdit.getText().length());
                    } catch (Exception e) {// 数组越界
                    }

                    break;
            }
        }
    }

    /**
     * 将文本转换为可放入js单引号字符串中的内容
     */
    private static String toJsStringContent(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() * 2);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * 注册广播接收者
     */
    public void registerBoradcastReceiver() {
        // Listens only for the "paysuccess" action. broadcastReceiver must be created before this
        // runs, as iniData does.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("paysuccess");
        // 注册广播
        registerReceiver(broadcastReceiver, myIntentFilter);
    }

    /**
     * Unregisters the receiver that iniData registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销广播
        unregisterReceiver(broadcastReceiver);
    }

    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On the "paysuccess" action the activity finishes; any other action is ignored.
            if ("paysuccess".equals(intent.getAction())) {
                finish();
            }
        }
    }
}
