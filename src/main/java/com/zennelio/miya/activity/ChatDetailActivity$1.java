/*
 * Fetches goods data for the current group chat and hands the raw response to the activity.
 * initParams packs the logged-in username as "miyaid" and the chat's group id into one JSON
 * object, which is sent as a string under the single "param" key. processResult passes the body
 * unchanged to disposeGoods, and failures are ignored.
 */
package com.zennelio.miya.activity;

import android.content.Context;

import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.Map;

import org.json.JSONObject;

class ChatDetailActivity$1 extends HttpUtil.RequestCallback {
  final ChatDetailActivity this$0;

  ChatDetailActivity$1(ChatDetailActivity activity, Context context, boolean flag) {
    super(context, flag);
    this.this$0 = activity;
  }

  protected void processFailed(boolean flag) {
  }

  protected boolean processResult(String s) throws Exception {
    this.this$0.disposeGoods(s);
    return false;
  }

  protected void initParams(Map<String, Object> params) {
    try {
      JSONObject json = new JSONObject();
      json.put("miyaid", this.this$0.applicationUtil.getConfig().getUsername());
      json.put("groupid", this.this$0.friend.groupid);
      params.put("param", json.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
