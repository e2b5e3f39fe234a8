/*
 * Top-up screen. The user enters an amount, and "next" posts miyaid to validate.htm; the returned
 * status picks the route: 1 or 2 opens the card manager through PingppOne with a MyPaymentHandler,
 * and 3 opens ConfirmationTransactionActivity with the amount. When the card manager reports an
 * added card, addCardSuccess posts the token, SMS code and customerid to addbankcard, and on
 * status "1" opens WriteBankInfoActivity. The status and customerid fields are set by the validate
 * response and read later by addCardSuccess, so a card is only added after validate has answered.
 */
package com.zennelio.miya.activity.wallet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingplusplus.android.PingppLog;
import com.pingplusplus.libone.PingppOne;
import com.pingplusplus.nocard.minterface.CardOperationCallback;
import com.pingplusplus.nocard.minterface.PaymentHandler;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.myview.BankSelectView;
import com.zennelio.miya.uitls.AmountTextWatcher;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.DecimalInputFilter;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;

import org.json.JSONObject;

import java.util.Map;

/*
 * 充值
 */
public class PutMoneyActivity extends CommonActivity implements View.OnClickListener {

	final String TAG = PutMoneyActivity.class.getName();
	LinearLayout banklayout;

	TextView next;

	EditText money;

	String miyaid;

	Dialog mDialog;

	ApplicationUtil applicationUtil;
	String customerid;

	int status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_put_money);
		// This one dialog is shared by the validate request and the add-card request.
		mDialog = DialogHelper.showCancelableDialog(getApplicationContext(), this, true);
		applicationUtil = (ApplicationUtil) getApplicationContext();
		miyaid = applicationUtil.getConfig().getUsername();
		init();
		 // These static PingppOne fields are assigned on every create, before this screen can
		 // reach openCardManager.
		 PingppOne.APP_ID = "YOUR_PINGPP_APP_ID";
		 PingppOne.PUBLISHABLE_KEY="YOUR_PINGPP_PUBLISHABLE_KEY";
	}

	private void init() {
		TextView title = (TextView) findViewById(R.id.back_textview_id);
		title.setText("充值");

		ImageView reset = (ImageView) findViewById(R.id.image_back);
		banklayout = (LinearLayout) findViewById(R.id.banklayout);
		money = (EditText) findViewById(R.id.money);
		next = (TextView) findViewById(R.id.next);

		reset.setOnClickListener(this);
		banklayout.setOnClickListener(this);
		next.setOnClickListener(this);
		 // The length filter caps the text at five characters, so "12345" and "99.99" are the
		 // longest amounts accepted.
		 InputFilter[] filters = {new DecimalInputFilter(),new InputFilter.LengthFilter(5)};
		 money.setFilters(filters);
		 money.setMaxEms(5);
		 money.addTextChangedListener(new AmountTextWatcher(next,money));
	}

	/**
	 * 判断是否设置支付密码
	 */
	private void isSetPws() {
		if (mDialog != null && !mDialog.isShowing())
			mDialog.show();

		String url = ServerConfig.BASE_URL + "front/wallet/validate.htm";
		HttpUtil.loadRemote(url, new RequestCallback(getApplication(), false) {

			@Override
			protected boolean processResult(String t) throws Exception {
				if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(t);
					// optInt gives 0 when "status" is missing or not numeric; 0 and any value
					// other than 1, 2 or 3 match no case, so only the dialog closes.
					status = jsonObject.optInt("status");
					// Kept in a field because addCardSuccess sends it later as "customerid".
					customerid = jsonObject.optString("customerid");
					switch (status) {
					case 1:
					case 2:
						 initBandcard();
						break;
					case 3:
						Intent intent = new Intent(getApplication(), ConfirmationTransactionActivity.class);
						intent.putExtra("targetClassName", PutMoneyActivity.class.getName());
						// The amount is passed as the trimmed text of the field, not as a parsed
						// number.
						intent.putExtra("money", money.getText().toString().trim());
						TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
						startActivity(intent);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						break;
					}

				} catch (Exception e) {
				}
				return false;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaid);
			}

			@Override
			protected void processFailed(boolean isParseException) {
				toastNoNet();
				if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();
			}
		}, false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			isSetPws();
			break;
		case R.id.banklayout:
			new BankSelectView(this);
			break;
		case R.id.image_back:
			back(null);
			break;
		}

	}
	 /**设置卡相关回调*/
    class MyPaymentHandler implements PaymentHandler{

        @Override
        public void handlePaymentResult(Intent data) {

        }

        /**
         * @param operationType 取值 add:0,delete:1,default:2
         * @param data 银行卡数据
         * @param callback 回调对象，处理完以上操作后调用 continueOperation
         */
        @Override
        public void handleCardOperation(int operationType, JSONObject data, CardOperationCallback callback) {
            try {

                // Follows the documented codes: 0 add, 1 delete, 2 set default; any other code
                // skips straight to continueOperation.
                if (operationType == 1) {
                    // do delete card
                    deleteCard(data);
                } else if (operationType == 2) {
                    //set default card
                    setDefaultCard(data);
                } else if (operationType == 0) {
                    // add card
                	addCardSuccess(data);
                }
                // Reached only if the chosen branch returns normally; if it throws, the catch
                // prints the trace and the card manager is not told to continue.
                callback.continueOperation("", true, ""); //继续处理
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    final void initBandcard(){
   	 PingppLog.DEBUG = true;
   	 PingppOne.openCardManager(this, "",new MyPaymentHandler());
    }
    private void deleteCard(JSONObject data){
    	String cardId=data.optString("card_id");
    	String customerId=data.optString("customer_id");
    	String resultuUrl=ServerConfig.MALL_URL+"front/wallet/relieveblankcard";
    }
    private void setDefaultCard(JSONObject data){
    	String cardId=data.optString("card_id");
    	String customerId=data.optString("customer_id");
    }
    private void addCardSuccess(JSONObject data){
    	String tokenId=data.optString("id");
    	// If "sms_code" is absent, optJSONObject returns null and the next line throws, which
    	// handleCardOperation catches.
    	JSONObject jsonObject=data.optJSONObject("sms_code");
    	String smsId=jsonObject.optString("id");
    	
    	String smsCode=jsonObject.optString("code");
    	if (mDialog != null && !mDialog.isShowing())
			mDialog.show();

		String url = ServerConfig.MALL_URL + "front/wallet/addbankcard";
		HttpUtil.loadRemote(url, new RequestCallback(getApplication(), false) {

			@Override
			protected boolean processResult(String t) throws Exception {
				if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(t);
					// Status is read as a string and compared with "1", unlike the integer status
					// from validate.htm.
					String status=jsonObject.optString("status");
					// The server's "reason" text is shown whatever the status is; only status "1"
					// moves on to the pay password step.
					toastText(jsonObject.optString("reason"));
					// 跳转至设置支付密码
					if ("1".equals(status)) {
						enterSettingPayPwd();
					}
				} catch (Exception e) {
				}
				return false;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				
				// All four values go to the server as one JSON string under the single "param"
				// key.
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("miyaid", miyaid);
					jsonObject.put("tokenid", tokenId);
	            	jsonObject.put("smscode", smsCode);
	            	jsonObject.put("customerid", customerid);
					params.put("param", jsonObject.toString());
				} catch (Exception e) {
				}
				
			}

			@Override
			protected void processFailed(boolean isParseException) {
				// This failure path only closes the dialog and shows no toast, unlike the validate
				// request.
				if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();
			}
		}, false);
    }
    /**
     * The intent is made for this screen and then pointed at WriteBankInfoActivity; setClass
     * changes its target but keeps the "targetClassName" extra.
     */
    final void enterSettingPayPwd(){
    	 Intent intent=new Intent(this,PutMoneyActivity.class);
         intent.putExtra("targetClassName", PutMoneyActivity.class.getName());
         // The animation is recorded before startActivity, and the same pair is applied again
         // after it.
         TransitionAnim.setAnim(R.anim.push_right_in,R.anim.push_left_out);
    	
    	
    	
    	intent.setClass(this,WriteBankInfoActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }
}
