/*
 * Shows the "我的银行卡" screen. It sets the title, wires the back arrow and finds the pull-to-refresh
 * list. Once the views are found in onCreate, it posts the logged-in username as miyaid to the
 * wallet card-list endpoint.
 */
package com.zennelio.miya.activity.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;

import java.util.Map;

/**
 * 我的银行卡
 * 
 */
public class MyCardsActivity extends CommonActivity implements View.OnClickListener {
	final String TAG = MyCardsActivity.class.getName();
	PullToRefreshListView mPullToRefreshListView;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_cards);
		iniView();
		initdata();
	}
	private void initdata() {
		// If the request fails, only the no-network toast is shown.
		HttpUtil.loadRemote(ServerConfig.BASE_URL+"front/wallet/listblankcard.htm", new RequestCallback(getApplication(), false) {

			@Override
			protected void processFailed(boolean arg0) {
				toastNoNet();
			}

			@Override
			protected boolean processResult(String arg0) throws Exception {
				String tag = TAG;
				return false;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				// Same miyaid value that MoneyOutOfBankActivity sends, read from the app config's
				// username.
				params.put("miyaid", getMyApplication().getConfig().getUsername());
			}

		}, false);
	}
	private void iniView() {
		((TextView) findViewById(R.id.back_textview_id)).setText("我的银行卡");
		((ImageView) findViewById(R.id.image_back)).setOnClickListener(this);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mama_d_list);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			// The back arrow is the only click handled here.
			back(null);
			break;
		default:
			break;
		}
	}
}
