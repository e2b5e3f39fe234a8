/*
 * Checks that a post still exists before sharing it. If the reply carries a diaryObj, the reply is
 * mapped to a MamaQuanDetail and a share message is sent through SendShare. Otherwise the user is
 * told the post was deleted, and the stale detail is removed from the adapter's list, which is
 * then refreshed. After a non-empty reply, the post menu is hidden in both cases.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zennelio.miya.activity.mama.SendShare;
import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.Map;

import org.json.JSONObject;

final class ShareDynamicTask extends HttpUtil.RequestCallback {
    final MamaQuanDetail detail;
    final String id;
    final MamaQuanAdapter4 owner;
    ShareDynamicTask(MamaQuanAdapter4 owner, Context context, String s,
            MamaQuanDetail detail, String id) {
        super(context, s);
        this.owner = owner;
        this.detail = detail;
        this.id = id;
    }

    protected final boolean processResult(String s) throws Exception {
        // An empty reply does nothing, and the menu stays shown.
        if (!TextUtils.isEmpty(s)) {
            JSONObject jsonobject = new JSONObject(s);
            // getString throws JSONException when diaryObj is absent. A JSON null or the text
            // "null" reads as "null" and goes to the deleted branch.
            if (jsonobject.getString("diaryObj") == null
                    || !"null".equals(jsonobject.getString("diaryObj"))) {
                // The whole reply is mapped, not only the diaryObj value.
                MamaQuanDetail mamaquandetail = (MamaQuanDetail) JsonMapper.fromJsonString(s, MamaQuanDetail.class);
                SendShare sendshare = new SendShare(owner.activity, owner.activity.miyaid);
                sendshare.sendshareMsg("", mamaquandetail.content,
                        String.valueOf(mamaquandetail.id), mamaquandetail.userpic, 5, "");
            } else {
                // A duration of 0 is Toast.LENGTH_SHORT.
                Toast.makeText(owner.context, "该动态已被删除", 0).show();
                // Removal matches by equals, so detail must be an element of the adapter's list
                // for its row to disappear.
                owner.details.remove(detail);
                owner.notifyDataSetChanged();
            }
            if(owner.detailMenu!=null){
                owner.detailMenu.hidden();
            }
        }
        return true;
    }

    protected final void processFailed(boolean isNetworkError) {
        if (isNetworkError) {
            toastNoNet();
        }
    }

    protected final void initParams(Map<String, Object> params) {
        // Only the post id is sent; no user id goes with this request.
        params.put("id", id);
    }
}
