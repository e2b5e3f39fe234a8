/*
 * Deletes a whole post. It sends the user id, the post id and an optional reason type. On status
 * "1" it removes the detail from the adapter's list and refreshes the view; the server's reason is
 * toasted either way.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.Map;

final class DeleteDynamicTask extends HttpUtil.RequestCallback {
    final int type;
    private final String btnStr;
    private final MamaQuanAdapter4 owner;
    final MamaQuanDetail detail;

    DeleteDynamicTask(MamaQuanAdapter4 owner, Context context, MamaQuanDetail detail,
            int type, String btnStr) {
        super(context, false);
        this.owner = owner;
        this.detail = detail;
        this.type = type;
        this.btnStr = btnStr;
    }

    protected final boolean processResult(String result) throws Exception {
        ResponseStatus responsestatus = JsonMapper.fromJsonString(result, ResponseStatus.class);
        if ("1".equals(responsestatus.getStatus()))
        {
            // Removal matches by equals, so detail must be an element of details (or equal to one)
            // for the row to disappear.
            owner.details.remove(detail);
            owner.notifyDataSetChanged();
        }
        Toast.makeText(owner.context,responsestatus.getReason(),Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Failures that are not network errors produce no message.
     */
    protected final void processFailed(boolean isNetworkError) {
      if (isNetworkError) {
          toastNoNet();
      }
    }

    protected final void initParams(Map<String, Object> params) {
        params.put("miyaid",owner.activity.miyaid);
        params.put("id",detail.id);
        // Type 0 means no reason, so only a nonzero type is sent.
        if(type!=0){
            params.put("type",type);
        }
        Log.i("****删除动态****--》",btnStr + params.toString());
    }
}
