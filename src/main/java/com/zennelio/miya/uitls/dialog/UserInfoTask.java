/*
 * HTTP callback used by MsgSyncManager.fetchUser; its only request parameter is the user id given
 * at construction, which fetchUser also passes as the tag.
 */
package com.zennelio.miya.uitls.dialog;

import android.content.Context;

import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.Map;

final class UserInfoTask extends HttpUtil.StringCallback {

    final String userId;
    
    final MsgSyncManager outer;

    UserInfoTask(MsgSyncManager outer, Context context, String tag, String userId) {
        super(context, tag);
        this.outer = outer;
        this.userId = userId;
    }

    @Override
    protected final void initParams(Map<String, Object> params) {
        params.put("", userId);
    }
}
