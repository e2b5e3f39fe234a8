/*
 * Sends one cart row's new quantity to the server and reports the result through the cart's
 * ShoppingCarActivity. ShoppingCarAdapter creates it with the row's id and the count as text.
 * initParams adds the user name from the app config as miyaid, and both result paths close the
 * adapter's loading dialog.
 */
package com.zennelio.miya.adapter;

import android.content.Context;

import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.Map;

import org.json.JSONObject;

final class UpdateCartCallback extends HttpUtil.RequestCallback {
    final ShoppingCarAdapter adapter;
    final String goodsId;
    final String commNumber;

    UpdateCartCallback(final ShoppingCarAdapter adapter,
	    final Context context, final String goodsId,
	    final String commNumber) {
	super(context, false);
	this.adapter = adapter;
	this.goodsId = goodsId;
	this.commNumber = commNumber;
    }

    @Override
    protected final void processFailed(final boolean isexception) {
	if (null != this.adapter.loadingDialog
		&& this.adapter.loadingDialog.isShowing()) {
	    this.adapter.loadingDialog.dismiss();
	}
	// A failure without the exception flag closes the dialog silently, with no toast.
	if (isexception) {
	    toastNoNet();
	}
    }

    @Override
    protected final boolean processResult(String content) throws Exception {
	if (null != this.adapter.loadingDialog
		&& this.adapter.loadingDialog.isShowing()) {
	    this.adapter.loadingDialog.dismiss();
	}
	try {
	    JSONObject jobj = new JSONObject(content);
	    String reason = jobj.getString("reason");
	    int status = jobj.getInt("status");
	    // Only status 1 makes totleMoney recompute the total. Any other status only shows the
	    // server's reason, and the count already changed in the adapter stays as it is. A missing
	    // key or bad JSON is printed and nothing is shown.
	    if (status == 1) {
		this.adapter.activity.toastText(reason);
		this.adapter.activity.totleMoney();
	    } else {
		this.adapter.activity.toastText(reason);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return false;
    }

    @Override
    protected final void initParams(Map<String, Object> params) {
	params.put("id", this.goodsId);
	params.put("commnumber", this.commNumber);
	params.put("miyaid", this.adapter.activity.applicationUtil.getConfig()
		.getUsername());
    }
}
