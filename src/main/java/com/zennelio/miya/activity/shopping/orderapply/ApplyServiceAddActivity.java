/*
 * Shows one purchased item of an order and lets the user send an after-sales request that
 * describes a problem with it. The order id, order time and the Goods item arrive as intent extras
 * and fill the header views. Pressing submit checks the description, then posts it to the mall
 * server with the item's group id, id and item id while a progress dialog is shown. A status of 0
 * returns result code 1 to the caller and closes the screen, while status 1 only shows the
 * server's reason.
 */
package com.zennelio.miya.activity.shopping.orderapply;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.shoppingBean.Goods;
import com.zennelio.miya.bean.shoppingBean.SubmitResult;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.Map;

import org.json.JSONObject;

public class ApplyServiceAddActivity extends CommonActivity implements
		View.OnClickListener  {

	private EditText content;
	private Button submit;
	private ImageView back;
	private TextView order_id;
	private TextView order_time;
	private TextView shopping_name;
	private TextView buy_num;
	private TextView tv_pay_money;
	private TextView total_mi;
	private ImageView iv_shop_pic;
	private String miyaid;
	private String ordertime;
	private ImageLoader imageLoader = null;
	/**
	 * Serializable item from the "goods" extra; when it is null the item views keep their layout
	 * defaults.
	 */
	Goods goods = null;
	String orderid;
	/**
	 * Progress dialog built once in initView, shown before each request and cancelled by each
	 * callback.
	 */
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_order_apply_layout);
		// initView must run before initData, because initData writes into the views it looks up;
		// initListener needs submit and back already found.
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		submit.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	private void initView() {
		back= (ImageView) findViewById(R.id.image_back);
		final TextView title = (TextView) findViewById(R.id.back_textview_id);
		title.setText("申请售后服务");
		content = (EditText) findViewById(R.id.content);
		submit = (Button) findViewById(R.id.submit);
		order_id = (TextView) findViewById(R.id.order_id);
		order_time = (TextView) findViewById(R.id.order_time);
		shopping_name = (TextView) findViewById(R.id.shopping_name);
		buy_num = (TextView) findViewById(R.id.buy_num);
		tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
		total_mi = (TextView) findViewById(R.id.total_mi);
		iv_shop_pic = (ImageView) findViewById(R.id.iv_shop_pic);
		dialog = DialogHelper.showCancelableDialog(
				getApplicationContext(), this, false);
	}

	private void initData() {
		imageLoader = ((ApplicationUtil)ApplicationUtil.getApplication()).getImageLoader();
		miyaid= getIntent().getStringExtra("miyaid");
		goods= (Goods) getIntent().getSerializableExtra("goods");
		orderid= getIntent().getStringExtra("orderid");
		ordertime= getIntent().getStringExtra("time");
		order_id.setText(orderid);
		order_time.setText(ordertime);
		if (goods!=null) {
			shopping_name.setText(goods.title);
			// Values are shown raw with a prefix or suffix, so a count of 2, a price of 9.9 and
			// micount 50 show as "x2", "￥9.9" and "50米".
			buy_num.setText("x"+goods.count);
			tv_pay_money.setText("￥"+goods.price);
			total_mi.setText(goods.micount+"米");
			imageLoader.displayImage(goods.pic, iv_shop_pic,
					ImageLoaderUtils.buildRoundedOptions(R.drawable.img_default, false, false));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			back(null);
			break;
		case R.id.submit:
			submitData();
			break;
		

		}

	}

	private void submitData() {
		String problem_desc = content.getText().toString();
		// Validation has two steps: empty text only toasts a prompt, and text longer than 300
		// characters toasts a length warning, so 300 characters pass and 301 are rejected; only
		// text that passes both reaches submit.
		if (TextUtils.isEmpty(problem_desc)) {
			toastText("请填写问题描述");
		}else {
			if (problem_desc.length()>300) {
				toastText("问题描述填写过长");
			} else {
				submit(problem_desc);
			}
			
		}
	}

	/**
	 * 提交售后服务申请
	 */
	private void submit(final String problem_desc) {

		String url = ServerConfig.MALL_URL + "front/orders/apply/create";
		try{	
			// The dialog is shown only when not already visible, so repeated taps do not stack it;
			// an exception from showing is printed and the request is still sent.
			if (dialog != null&&!dialog.isShowing()) {
				dialog.show();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(this, false) {

			@Override
			protected void processFailed(boolean isRefreshTokenFailed) {
				// The no-network toast is shown and the dialog hidden; the screen stays open with
				// the text kept, so pressing submit again resends it.
				toastNoNet();
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			
			}

			@Override
			protected boolean processResult(String result) throws Exception {

				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					
					e.printStackTrace();
				}
	
				// Gson returns null for an empty body, in which case nothing further happens
				// beyond the dialog being cancelled.
				SubmitResult ordering = new Gson().fromJson(result,
						SubmitResult.class);

				if (ordering != null) {
					// Status 0 means success: the reason is toasted, result code 1 is set for the
					// calling screen and the activity finishes with a slide animation; status 1
					// only toasts, and any other status shows nothing.
					if (ordering.status == 0) {
						
						toastText(ordering.result.reason);
						setResult(1);
						finish();
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_right_out);
						
					} else if (1 == ordering.status) {
						toastText(ordering.result.reason);
					}

				}
				return false;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				try {
					JSONObject doc = new JSONObject();
					// The miyaid sent is the logged-in username from the app config, not the
					// "miyaid" intent extra kept in the field.
					doc.put("miyaid", getMyApplication().getConfig().getUsername());
					doc.put("groupid", goods.groupid);
					doc.put("comid", goods.id);
					doc.put("content", problem_desc);
					doc.put("orderid", orderid);
					doc.put("itemid", goods.itemid);
					// The whole request body is a single "param" entry holding the JSON text.
					params.put("param", doc.toString());
					params.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}, true);
	}
}
