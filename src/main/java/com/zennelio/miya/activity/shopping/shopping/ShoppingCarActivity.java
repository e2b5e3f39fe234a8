/*
 * Shows the signed-in user's shopping cart as a paged, pull-to-refresh list. The user can select
 * rows, see the running total, delete rows in edit mode, and send the selected rows to the order
 * screen. Loading starts from a delayed handler message after onCreate. Each page request goes
 * through getData, whose callback passes the JSON to getDataSucess, which fills the gradeList
 * shared with ShoppingCarAdapter. Each row keeps its own isSelect flag, and totleMoney re-reads
 * those flags to update the price, coin total, checkout count and select-all box. The edit button
 * switches between checkout mode and delete mode; delShoppingcart posts the selected ids and
 * removes those rows locally when the server answers status 1.
 */
package com.zennelio.miya.activity.shopping.shopping;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennelio.miya.adapter.ShoppingCarAdapter;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.bean.shoppingBean.PropInfos;
import com.zennelio.miya.bean.shoppingBean.ShopCarModle;
import com.zennelio.miya.util.AppUtil;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.CacheCodec;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ShoppingCarActivity extends CommonActivity {
	/** 编辑 */
	TextView create_group;
	LinearLayout shopcar;
	/** 全选 */
	public CheckBox check_box;
	/** 结算 */
	TextView pay_money;
	/** 总额 */
	TextView money;
	/**
	 * Label beside the total; totleMoney sets it to "合计", and delete mode hides it together with
	 * money.
	 */
	TextView totle_money;
	/** 删除 */
	TextView delete;
	/** 分享 */
	TextView share;
	ImageView back;
	/**
	 * Pull-to-refresh wrapper; its inner ListView is kept in listView and holds the adapter.
	 */
	PullToRefreshListView mPullToRefreshListView;
	ListView listView;
	/**
	 * Panel for an empty cart or a failed load; tv_des holds its message, and reload shows only
	 * after a failed load with no rows on screen.
	 */
	RelativeLayout no_comllect;
	TextView tv_des;
	TextView reload;
	/** 商品总数 */
	public int number;
	/** 米币 */
	int mibi;
	/** 钱 */
	double moneyNum;
	/**
	 * The adapter is built on the same gradeList instance, so clearing or appending to gradeList
	 * changes what it shows after a notify.
	 */
	ShoppingCarAdapter MyAdapter;
	ArrayList<ShopCarModle> gradeList;
	final String TAG = "ShoppingCarActivity";
	/**
	 * Paging cursor: null asks for the first page; otherwise it is the id of the last shown row,
	 * sent as "lastId".
	 */
	String lastId = null;
	/**
	 * True while the cart is in delete mode; the edit button sets and clears it, and pull-down
	 * refresh clears it.
	 */
	public boolean isdelete = false;
	/** 删除请求控制 */
	boolean isSendData = true;
	/** 商品总数 */
	int shopCout;
	Dialog mDialog;
	SharedPreferences sp;
	/**
	 * Comma-joined ids of the selected rows, rebuilt on each delete.
	 */
	StringBuffer sb;
	/**
	 * The same ids without the trailing comma, sent as "ids".
	 */
	String ids;
	private Handler mhander = null;

	public ApplicationUtil applicationUtil;

	/**
	 * Last parsed delete response, read in the success callback and in its UI-thread runnable.
	 */
	ResponseStatus status = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_car);
		// Cancelable loading dialog, shared with the adapter, shown before requests and dismissed
		// in each callback.
		mDialog = DialogHelper.showCancelableDialog(getApplicationContext(),
				this, true);
		applicationUtil = (ApplicationUtil) getApplication();
		isdelete = false;
		initHander();
		initView();
		setLisener();
		// Posts message 1 after 200 ms; the handler ignores the message code and runs a first full
		// refresh with the dialog up.
		mhander.sendEmptyMessageDelayed(1, 200);

	}

	private void initHander() {
		// Built on the UI thread, so handleMessage also runs there and may touch the views.
		mhander = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (mDialog != null && !mDialog.isShowing()) {
					mDialog.show();
				}
				getData(true);
			}
		};
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.image_back);
		((TextView) findViewById(R.id.back_textview_id)).setText("购物车");
		create_group = (TextView) findViewById(R.id.create_group);
		create_group.setText("编辑");

		pay_money = (TextView) findViewById(R.id.pay_money);
		delete = (TextView) findViewById(R.id.delete);
		share = (TextView) findViewById(R.id.share);
		totle_money = (TextView) findViewById(R.id.totle_money);
		money = (TextView) findViewById(R.id.money);

		no_comllect = (RelativeLayout) findViewById(R.id.no_comllect);
		tv_des = (TextView) findViewById(R.id.tv_des);
		reload = (TextView) findViewById(R.id.reload);
		shopcar = (LinearLayout) findViewById(R.id.shopcar);
		// Stays hidden until a non-empty page arrives, so the total and checkout bar never sit
		// over an empty cart.
		shopcar.setVisibility(View.INVISIBLE);

		check_box = (CheckBox) findViewById(R.id.check_box);
		mPullToRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.mama_d_list);
		listView = mPullToRefreshListView.getRefreshableView();

		// Pull-up paging stays off until getDataSucess finds rows and switches the mode to BOTH.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		mPullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
		gradeList = new ArrayList<ShopCarModle>();
		MyAdapter = new ShoppingCarAdapter(gradeList, this, mDialog);
		listView.setAdapter(MyAdapter);

	}

	private void iniCach() {
		sp = getSharedPreferences("dataCache", Context.MODE_PRIVATE);

		String oldJson = sp.getString(TAG, "");

		if (!TextUtils.isEmpty(oldJson)) {
			try {
				byte[] jsonStrBytes = CacheCodec.decode(oldJson);
				String jsonStr = new String(jsonStrBytes);
				getDataSucess(true, jsonStr);

			} catch (Exception e) {
			}
		}

	}

	// true是下拉刷新 false上拉加载
	final void getData(final boolean isRefresh) {
		// Each call asks for up to 10 rows; when lastId is set, the server continues after that
		// row.
		String url = ServerConfig.BASE_URL + "front/mall/listshoppingcart.htm";
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(this, true) {
			@Override
			protected boolean processResult(String json) throws Exception {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// The empty panel is hidden before parsing; getDataSucess shows it again through
				// noData if the refreshed page is empty.
				no_comllect.setVisibility(View.GONE);
				mPullToRefreshListView.onRefreshComplete();
				getDataSucess(isRefresh, json);
				return true;
			}

			@Override
			protected void processFailed(boolean noNetwork) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// The failure panel replaces the list only when no rows are loaded; with rows on
				// screen, the old list stays and only the toast appears.
				if (gradeList == null || gradeList.size() == 0) {
					shopcar.setVisibility(View.GONE);
					reload.setVisibility(View.VISIBLE);
					no_comllect.setVisibility(View.VISIBLE);
					tv_des.setText("加载失败");
				}
				mPullToRefreshListView.onRefreshComplete();

				if (noNetwork) {
					super.toastNoNet();
				} else
					Toast.makeText(getApplicationContext(), "网络异常",
							Toast.LENGTH_LONG).show();
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", applicationUtil.getConfig().getUsername());
				if (!TextUtils.isEmpty(lastId)) {
					params.put("lastId", lastId);
				}
				params.put("number", "10");
			}

		}, false);

	}

	final void getDataSucess(boolean isRefresh, String json) {
		try {
			// A refresh unticks select-all and replaces the whole list; a load-more keeps the
			// existing rows and appends to them.
			if (isRefresh) {
				check_box.setChecked(false);
				gradeList.clear();
				// On a refresh, gradeList is already cleared when parsing runs, so a parse error
				// ends in the empty catch below with no rows, no adapter notify and no shopCout
				// recount.
				ArrayList<ShopCarModle> list = (ArrayList<ShopCarModle>) JsonMapper
						.listFromJson(json, ShopCarModle.class);
				gradeList.addAll(list);
				if (gradeList != null) {
					if (gradeList.size() > 0)
						mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					if (gradeList.size() == 0) {
						noData("购物车空空如也");
					} else {
						shopcar.setVisibility(View.VISIBLE);
					}
					MyAdapter.notifyDataSetChanged();
				}

			} else {
				ArrayList<ShopCarModle> list = (ArrayList<ShopCarModle>) JsonMapper
						.listFromJson(json, ShopCarModle.class);
				// A non-empty extra page unticks select-all, because the new rows arrive
				// unselected.
				if (list.size() > 0) {
					check_box.setChecked(false);
				}
				gradeList.addAll(list);
				// addData receives the whole merged list, not only the new page.
				MyAdapter.addData(gradeList);

			}

			// shopCout counts only in-stock rows whose statusVal is "1", the rows that select-all
			// picks outside delete mode. totleMoney ticks the select-all
			// box only when the selected count equals this number, so selecting a row with any
			// other status can keep the box unticked.
			shopCout = 0;
			for (int i = 0; i < gradeList.size(); i++) {
				ShopCarModle map = gradeList.get(i);
				if (map != null && "1".equals(map.statusVal) && map.inventory > 0) {
					shopCout++;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * An empty list shows the panel with the message and no reload button. A non-empty list hides
	 * the panel and shows the cart bar. A null list changes nothing.
	 */
	public synchronized void noData(String message) {
		if (gradeList != null && gradeList.size() == 0) {
			shopcar.setVisibility(View.GONE);
			reload.setVisibility(View.GONE);
			tv_des.setText(message);
			no_comllect.setVisibility(View.VISIBLE);
		} else if (gradeList != null && gradeList.size() > 0) {
			no_comllect.setVisibility(View.GONE);
			shopcar.setVisibility(View.VISIBLE);
		}
	}

	private void setLisener() {
		MyOnclick lsner = new MyOnclick();
		create_group.setOnClickListener(lsner);
		back.setOnClickListener(lsner);
		check_box.setOnClickListener(lsner);
		share.setOnClickListener(lsner);
		delete.setOnClickListener(lsner);
		pay_money.setOnClickListener(lsner);
		reload.setOnClickListener(lsner);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down puts the screen back into checkout mode: select-all off, every
						// row deselected through the adapter, cursor cleared and the first page
						// reloaded.
						check_box.setChecked(false);
						if (MyAdapter != null)
							MyAdapter.setSelectAll(check_box.isChecked());
						lastId = null;
						// Totals are recomputed at once from the adapter's current rows, before
						// the new page arrives.
						totleMoney();
						getData(true);
						create_group.setText("编辑");
						pay_money.setVisibility(View.VISIBLE);
						totle_money.setVisibility(View.VISIBLE);
						money.setVisibility(View.VISIBLE);
						delete.setVisibility(View.GONE);
						share.setVisibility(View.GONE);
						isdelete = false;
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (MyAdapter != null) {
							ArrayList<ShopCarModle> mlist = MyAdapter
									.getItems();
							if (mlist != null && mlist.size() > 0) {
								// The cursor is the id of the last row the adapter holds; with no
								// rows, the spinner is simply stopped.
								lastId = mlist.get(mlist.size() - 1).id;
								totleMoney();
								getData(false);
							} else {
								mPullToRefreshListView.onRefreshComplete();
							}
						}
					}
				});
	}

	class MyOnclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reload:
				// Reload always starts over from the first page.
				lastId = null;
				totleMoney();
				if (mDialog != null && !mDialog.isShowing()) {
					mDialog.show();
				}
				getData(true);
				break;
			case R.id.image_back:
				back(null);
				// 返回
				break;
			case R.id.check_box:
				// 全选
				if (MyAdapter != null) {
					// A CheckBox toggles itself before its click listener runs, so isChecked
					// already holds the new state that is copied to every row.
					MyAdapter.setSelectAll(check_box.isChecked());
					MyAdapter.notifyDataSetChanged();
				}
				totleMoney();
				break;
			case R.id.delete:
				// isSendData blocks a second delete while one is pending; delShoppingcart sets it
				// back on every outcome, including the "nothing selected" paths.
				if (isSendData) {
					isSendData = false;
					delShoppingcart();
				}
				break;
			case R.id.pay_money:
				// 去结算
				toPay();
				break;
			case R.id.create_group:
				// The button's text tracks the mode: "编辑" means checkout mode is showing and a
				// click enters delete mode, while "完成" returns to checkout mode.
				if ("编辑".equals(create_group.getText())) {
					create_group.setText("完成");
					pay_money.setVisibility(View.GONE);
					totle_money.setVisibility(View.INVISIBLE);
					money.setVisibility(View.INVISIBLE);
					delete.setVisibility(View.VISIBLE);
					share.setVisibility(View.GONE);
					isdelete = true;
				} else {
					create_group.setText("编辑");
					pay_money.setVisibility(View.VISIBLE);
					totle_money.setVisibility(View.VISIBLE);
					money.setVisibility(View.VISIBLE);
					delete.setVisibility(View.GONE);
					share.setVisibility(View.GONE);
					isdelete = false;
					if (MyAdapter != null) {
						ArrayList<ShopCarModle> mlist = MyAdapter.getItems();
						if (mlist != null && mlist.size() > 0) {
							for (int i = 0; i < mlist.size(); i++) {
								ShopCarModle shopcarnmodle = mlist.get(i);
								// Leaving delete mode clears every row's selection, so rows picked
								// for deletion do not carry into checkout. The last totleMoney
								// call runs after all rows are cleared, so it shows zero totals
								// and unticks select-all.
								shopcarnmodle.isSelect = false;
								totleMoney();
							}
						}
						MyAdapter.notifyDataSetChanged();

					}
				}
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Recomputes the money total, coin total and selected-row count from the adapter's rows and
	 * writes them to the bottom bar; number counts rows, not units.
	 */
	public void totleMoney() {
		number = 0;
		// With no adapter or no item list, only number is reset; the labels keep their old text.
		if (MyAdapter != null && MyAdapter.getItems() != null) {
			ArrayList<ShopCarModle> mlist = MyAdapter.getItems();
			moneyNum = 0.0;
			mibi = 0;
			for (int i = 0; i < mlist.size(); i++) {
				ShopCarModle shopCarModle = mlist.get(i);
				if (shopCarModle.isSelect) {
					number = number + 1;
					// Example: selected rows (price 12.5, mibi 10, commnumber 2) and (price 3,
					// mibi 0, commnumber 1) give moneyNum 28.0 and mibi 20, shown as "￥:
					// 28.00+20米" with "去结算(2)".
					moneyNum = moneyNum + shopCarModle.price
							* shopCarModle.commnumber;
					mibi = mibi + shopCarModle.mibi * shopCarModle.commnumber;
				}
			}
			DecimalFormat df = new DecimalFormat("#0.00");
			String numberPrice = df.format(moneyNum);
			money.setText("￥: " + numberPrice + "+" + mibi + "米");
			totle_money.setText("合计");
			pay_money.setText("去结算(" + number + ")");
			// Select-all is ticked only when the selected row count equals shopCout and is not
			// zero; an empty selection always unticks it.
			if (shopCout == number && number != 0) {
				if (!check_box.isChecked()) {
					check_box.setChecked(true);

				}
			} else {
				if (check_box.isChecked()) {
					check_box.setChecked(false);
				}
			}
		}
	}

	private void updataSeverData(final String ids, final String commnumber) {
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
		final String url = ServerConfig.BASE_URL
				+ "front/mall/updateShoppingCart.htm";
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(this.getApplication(),
				false) {

			@Override
			protected void processFailed(boolean noNetwork) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if (noNetwork) {
					super.toastNoNet();
				}

			}

			@Override
			protected boolean processResult(String json) throws Exception {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				try {
					JSONObject jsononject = new JSONObject(json);
					String reason = jsononject.getString("reason");
					int status = jsononject.getInt("status");
					if (status == 1) {
						ShoppingCarActivity.super.toastText(reason);
					} else {
						ShoppingCarActivity.super.toastText(reason);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("id", ids);
				params.put("commnumber", commnumber);
				params.put("miyaid", applicationUtil.getConfig().getUsername());
				new StringBuilder().append(params.toString()).append("   ").append(url);
			}

		}, false);

	}

	private void toPay() {
		// createShopOrderData returns null when the adapter has no rows and an empty list when
		// none is selected; both cases end in the "请选择要结算的商品" toast.
		ArrayList<PropInfos> infos = createShopOrderData();
		if (infos != null && infos.size() != 0) {
			// The limit counts selected rows, not units: eleven rows of one unit each are refused,
			// while one row of 20 units passes.
			if (infos.size() > 10) {
				Toast.makeText(this, "最多只能结算10个商品", Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(getApplicationContext(),
						GoodsSubmitOrderActivity.class);
				/** 目标Activity */
				intent.putExtra("targetClassName",
						GoodsSubmitOrderActivity.class.getName());
				// The order screen receives the selected rows as PropInfos, a flag marking that
				// they come from the cart, and the user name as "miyaid".
				intent.putExtra("shopInfos", infos);
				intent.putExtra("isshopcar", true);
				intent.putExtra("miyaid", applicationUtil.getConfig().getUsername());

				startActivity(intent);

				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		} else {
			Toast.makeText(this, "请选择要结算的商品", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Maps each selected row to a PropInfos holding its quantity, group id, item id, property id
	 * and property value, in list order.
	 */
	private ArrayList<PropInfos> createShopOrderData() {
		ArrayList<PropInfos> infos = null;
		if (MyAdapter != null) {
			ArrayList<ShopCarModle> mlist = MyAdapter.getItems();
			if (mlist != null && mlist.size() != 0) {
				infos = new ArrayList<PropInfos>();
				for (int i = 0; i < mlist.size(); i++) {
					ShopCarModle shopCarModle = mlist.get(i);
					if (shopCarModle.isSelect) {
						PropInfos temp = new PropInfos();
						temp.count = shopCarModle.commnumber;
						temp.groupid = shopCarModle.groupid;
						// commid and commpropid must be decimal integer strings; otherwise
						// Integer.parseInt throws NumberFormatException, and nothing in this
						// method catches it.
						temp.id = Integer.parseInt(shopCarModle.commid);
						temp.propid = Integer.parseInt(shopCarModle.commpropid);
						temp.propvalue = shopCarModle.commpropval;
						infos.add(temp);
					}
				}
			}
		}
		return infos;
	}

	/**
	 * Builds the common fields sent with a delete. User id and session token come from the app
	 * config, or from the "miya_config" preferences (empty string when absent) when the config
	 * value is empty. Login type "1" and the app's version name and code are added.
	 */
	private HashMap<String, Object> setparam() {
		String currentUserId = null;
		String sessiontoken = null;

		HashMap<String, Object> param = new HashMap<String, Object>();
		if (applicationUtil != null && applicationUtil.getConfig() != null) {
			sessiontoken = applicationUtil.getConfig().getSessionToken();
			currentUserId = applicationUtil.getConfig().getUsername();

		}
		if (!TextUtils.isEmpty(currentUserId)) {
			param.put("currentUserId", currentUserId);
		} else {
			SharedPreferences sp = getSharedPreferences("miya_config",
					Context.MODE_PRIVATE);
			String vCurrentUserId = sp.getString("username", "");

			param.put("currentUserId", vCurrentUserId);
		}

		if (!TextUtils.isEmpty(sessiontoken)) {
			param.put("sessiontoken", sessiontoken);
		} else {
			SharedPreferences sp = getSharedPreferences("miya_config",
					Context.MODE_PRIVATE);
			String vsessiontoken = sp.getString("sessionToken", "");
			param.put("sessiontoken", vsessiontoken);
		}

		param.put("applogintype", "1");
		param.put("appversion", AppUtil.getVersionName(this));
		param.put("developmentversion",
				String.valueOf(AppUtil.getVersionCode(this)));
		return param;

	}

	private void delShoppingcart() {
		// Rows come from the adapter, and each selected row's id is appended with a trailing
		// comma.
		if (MyAdapter != null && MyAdapter.getItems().size() != 0) {
			sb = new StringBuffer();
			ArrayList<ShopCarModle> mlist = MyAdapter.getItems();
			for (int i = 0; i < mlist.size(); i++) {
				ShopCarModle shopCarModle = mlist.get(i);
				if (shopCarModle.isSelect) {
					sb.append(shopCarModle.id).append(",");
				}
			}
			// trim leaves the trailing comma in place, so the string is empty only when no row is
			// selected.
			String idsStr = sb.toString().trim();
			if (TextUtils.isEmpty(idsStr)) {
				isSendData = true;
				Toast.makeText(this, "没有要删除的商品", Toast.LENGTH_LONG).show();
			} else {
				if (mDialog != null && !mDialog.isShowing()) {
					mDialog.show();
				}

				// Drops the final comma: selected ids 5 and 9 give "5,9," and then "5,9".
				ids = sb.toString().substring(0, sb.length() - 1);
				if (mDialog != null && !mDialog.isShowing()) {
					mDialog.show();
				}
				String delurl = ServerConfig.BASE_URL
						+ "front/mall/delshoppingcart.htm";
				FinalHttp finalhttp = new FinalHttp();
				AjaxParams ajaxparams = new AjaxParams();
				ajaxparams.put("miyaid", applicationUtil.getConfig().getUsername());
				ajaxparams.put("ids", ids);
				// The common fields are added after miyaid and ids, each value sent as a string;
				// every lookup builds a fresh setparam() map.
				for (String key : setparam().keySet()) {
					ajaxparams.put(key, String.valueOf(setparam().get(key)));
				}
				finalhttp.post(delurl, ajaxparams, new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Re-enables delete after a failure so the user can retry.
						isSendData = true;
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						Toast.makeText(getApplicationContext(), "删除失败",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						isSendData = true;
						try {
							status = JsonMapper.fromJsonString(t.toString(),
									ResponseStatus.class);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						// Only status 1 changes the list; any other status just shows the server's
						// reason.
						if (status != null) {
							switch (Integer.valueOf(status.getStatus())) {

							case 1:
								ArrayList<ShopCarModle> list = new ArrayList<ShopCarModle>();
								// Removes from gradeList every row still marked isSelect.
								for (int i = 0; i < gradeList.size(); i++) {
									ShopCarModle modle = gradeList.get(i);
									if (modle.isSelect) {
										list.add(modle);
									}
								}
								gradeList.removeAll(list);
								// The adapter update and the toast run on the UI thread; noData
								// then shows the empty panel if the delete emptied the cart.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										MyAdapter.addData(gradeList);
										Toast.makeText(
												getApplicationContext(),
												status.getReason(),
												Toast.LENGTH_LONG).show();
										noData("购物车空空如也");
									}
								});

								break;
							default:
								Toast.makeText(getApplicationContext(),
										status.getReason(), Toast.LENGTH_LONG)
										.show();
								break;
							}
						}
					}

				});
			}
		} else {
			isSendData = true;
			Toast.makeText(this, "没有要删除的商品", Toast.LENGTH_LONG).show();
		}

	}

}
