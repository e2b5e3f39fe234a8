/*
 * HTTP callback that fills the request parameters for a group lookup with the group id under
 * groupids and the current username from the owning MsgSyncManager's config.
 */
package com.zennelio.miya.uitls.dialog;

import android.content.Context;

import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.Map;

final class GroupInfoTask extends HttpUtil.StringCallback {

    final String groupId;
    final MsgSyncManager outer;

    GroupInfoTask(MsgSyncManager outer, Context context, String tag, String groupId) {
        super(context, tag);
        this.outer = outer;
        this.groupId = groupId;
    }

    @Override
    protected final void initParams(Map<String, Object> params) {
        params.put("groupids", groupId);
        params.put("", outer.config.getUsername());
    }

}
