/*
 * Handles the request that adds a post in MamaQuanAdapter4 to the user's favourites. It sends the
 * user's miyaid and the item id, then toasts the server's reason text whatever the status. On
 * failure it shows the no-network toast and hides the adapter's list popup, plus the comment menu
 * if one exists.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.Map;

final class CollectTask2 extends HttpUtil.RequestCallback {
    private final String logText;
    final Integer collectId;
    private final MamaQuanAdapter4 owner;

    CollectTask2(MamaQuanAdapter4 owner, Context context, Integer collectId, String logText) {
        super(context, false);
        this.owner = owner;
        this.collectId = collectId;
        this.logText = logText;
    }

    protected final boolean processResult(String s) throws Exception {
        ResponseStatus  responsestatus = JsonMapper.fromJsonString(s, ResponseStatus.class);
        // Assumes the reply maps to a non-null ResponseStatus; the reason is shown without
        // checking the status.
        Toast.makeText(owner.context, responsestatus.getReason(), Toast.LENGTH_SHORT).show();
        return true;
    }

    protected final void processFailed(boolean isNetworkError) {
        toastNoNet();
        // listPopup is not null-checked, so it must already exist when a failure arrives;
        // commentMenu is checked.
        owner.listPopup.hidden();
        if (owner.commentMenu != null) {
            owner.commentMenu.hidden();
        }
    }

    protected final void initParams(Map<String, Object> params) {
        params.put("miyaid", owner.activity.miyaid);
        params.put("id", collectId);
        Log.i("----->收藏", logText + params.toString());
    }
}
