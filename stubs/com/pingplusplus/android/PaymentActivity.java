// A plain stand-in for the Ping++ SDK (PaymentActivity), for this app: the payment screen that takes the server's
// charge. There is no Ping++ server, so it shows nothing and answers at once with CnpPay's result: unpaid ("cancel")
// unless a test set it paid.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pingplusplus.nocard.CnpPay;

public class PaymentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", CnpPay.payResult()));
		finish();
	}
}
