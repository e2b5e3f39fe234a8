/*
 * Sends the favourite item the user last picked to the add-to-cart endpoint and shows the server's
 * reply. CollectAdapter stores the row in its selectedCollect field before passing this callback
 * to HttpUtil.loadRemote, and initParams builds the request from that shared field. Both the
 * result path and the failure path dismiss the adapter's loading dialog, which the click handler
 * showed before starting the request.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.Map;

import org.json.JSONObject;

final class AddToCartTask extends HttpUtil.RequestCallback{
    final CollectAdapter owner;
    AddToCartTask(CollectAdapter owner,Context context) {
        super(context,false);
        this.owner= owner;
    }

    @Override
    protected void processFailed(boolean isNetworkError) {
        // Dismissed on failure too, so the spinner the click handler showed does not stay on
        // screen.
        if (owner.loadingDialog!=null&&owner.loadingDialog.isShowing()) {
            owner.loadingDialog.dismiss();
        }
        // A network error gets the base class's no-network toast; any other failure shows a fixed
        // message.
        if (isNetworkError) {
            toastNoNet();
        } else {
            Toast.makeText(owner.activity, "网络异常", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected boolean processResult(String result)
            throws Exception {
        if (owner.loadingDialog!=null&&owner.loadingDialog.isShowing()) {
            owner.loadingDialog.dismiss();
        }

        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject json = new JSONObject(result);

                // Both branches show the server's reason text, so the user sees the same kind of
                // toast whatever the status.
                if ("1".equals(json.getString("status"))) {
                    Toast.makeText(owner.activity, json.getString("reason"), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(owner.activity, json.getString("reason"), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            // malformed responses are ignored
        }
        return false;
    }

    @Override
    protected void initParams(Map<String, Object> params) {
        // Clearing first means only the keys below are sent, whatever the map already held.
        params.clear();
        params.put("miyaid",owner.app.getConfig().getUsername());
        params.put("commid", owner.selectedCollect.commid);
        params.put("commnumber", owner.selectedCollect.commnumber);
        // groupid is sent only when it is non-empty; the other fields are always put, even when
        // null.
        if(!TextUtils.isEmpty(owner.selectedCollect.groupid)){
            params.put("groupid", owner.selectedCollect.groupid);
        }
        params.put("commpropid", owner.selectedCollect.commpropid);
        params.put("commpropname", owner.selectedCollect.commpropname);
        params.put("commpropval", owner.selectedCollect.commpropval);

    }
}
