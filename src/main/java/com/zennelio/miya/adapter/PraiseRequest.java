/*
 * Carries one praise request for the adapter. It adds the user id and post id as parameters,
 * passes a successful reply to onPraiseResponse with the row position, and on failure removes that
 * row's entry from the adapter's praiseViews map.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.Map;

final class PraiseRequest extends HttpUtil.RequestCallback {
    final int position;
    final TextView praiseView;
    final String detailId;
    final MamaQuanAdapter2 adapter;

    PraiseRequest(MamaQuanAdapter2 adapter, Context context, int position, TextView praiseView, String detailId) {
        super(context, false);
        this.adapter = adapter;
        this.position = position;
        this.praiseView = praiseView;
        this.detailId = detailId;
    }

    @Override
    protected boolean processResult(String result) throws Exception {
        adapter.onPraiseResponse(result, position);
        return true;
    }

    @Override
    protected void processFailed(boolean conerr) {
        // The key is read from the view's tag, which getView sets to the row position; a
        // connection error also shows the no-network toast.
        int pos = Integer.parseInt(praiseView.getTag().toString());
        if (adapter.praiseViews.get(pos) != null) {
            adapter.praiseViews.remove(pos);
        }
        if (conerr) toastNoNet();
    }

    @Override
    protected void initParams(Map<String, Object> params) {
        params.put("miyaid", adapter.activity.miyaid);
        params.put("id", detailId);
    }
}
