/*
 * Sends a like for a post and passes the reply to MamaQuanAdapter4.handlePraiseResponse with the
 * row position. The adapter's praiseViews holds likes in progress, keyed by the integer stored in
 * the like view's tag. Both the success path and the failure path remove that entry.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.Map;

final class LikeTask2 extends HttpUtil.RequestCallback {
    private final String btnStr;
    private final String id;
    private final TextView likeView;
    private final int position;
    private final MamaQuanAdapter4 owner;

    LikeTask2(MamaQuanAdapter4 owner, Context context, int position, TextView likeView,
            String id, String btnStr) {
        super(context, false);
        this.owner = owner;
        this.position = position;
        this.likeView = likeView;
        this.id = id;
        this.btnStr = btnStr;
    }

    protected final boolean processResult(String s) throws Exception {
        Log.i("点赞----->", s);
        owner.handlePraiseResponse(s, position);
        // The tag must hold an integer string, or parseInt throws before the entry is removed.
        int i = Integer.parseInt(likeView.getTag().toString());
        // The entry is removed only if one exists for that tag value.
        if(owner.praiseViews.get(i)!=null){
            owner.praiseViews.remove(Integer.valueOf(i));
        }
        return true;
    }

    protected final void processFailed(boolean isNetworkError) {
        // Runs on failure too, so a failed like does not leave its entry behind.
        int i = Integer.parseInt(likeView.getTag().toString());
        if(owner.praiseViews.get(i)!=null){
            owner.praiseViews.remove(Integer.valueOf(i));
        }
        if (isNetworkError) {
            toastNoNet();
        }
    }

    /**
     * Sends only the user id and the post id; btnStr is just the log prefix.
     */
    protected final void initParams(Map<String, Object> params) {
        params.put("miyaid",owner.activity.miyaid);
        params.put("id", id);
        Log.i("点赞--url--->", btnStr + params.toString());
    }
}
