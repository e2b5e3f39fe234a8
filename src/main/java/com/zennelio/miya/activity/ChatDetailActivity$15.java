/*
 * Checks the user's standing in the given groups and then reloads the chat from the database. The
 * request sends the group ids and the user's miyaid, and replies are cached for 600000 ms (10
 * minutes). On a reply, the "group" object is parsed to GroupUsers and a short toast naming the
 * group is shown. The database read is then run as ChatDetailActivity$15$1 in the background.
 */
package com.zennelio.miya.activity;

import android.content.Context;
import android.widget.Toast;

import com.zennelio.miya.bean.GroupUsers;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

class ChatDetailActivity$15 extends HttpUtil.RequestCallback {
  final ChatDetailActivity this$0;
  final String val$groupids;

  ChatDetailActivity$15(ChatDetailActivity activity, Context context, String url, String groupids) {
    super(context, url);
    this.this$0 = activity;
    this.val$groupids = groupids;
  }

  public Long getCacheTime() {
    return Long.valueOf(600000L);
  }

  protected void processFailed(boolean flag) {
  }

  protected boolean processResult(String s) throws Exception {
    GroupUsers group = (GroupUsers)JsonMapper.fromJsonObject(new JSONObject(s).getJSONObject("group"), GroupUsers.class);
    // Duration 0 is Toast.LENGTH_SHORT. The reply must contain a "group" object, or parsing throws
    // before the toast.
    Toast.makeText(this.this$0, new StringBuilder().append("你己退出社群[").append(group.getGroupname()).append("]或被禁言").toString(), 0).show();
    // Each reply creates a new single-thread executor to run the database read off the main
    // thread.
    Executors.newSingleThreadExecutor().execute(new ChatDetailActivity$15$1(this));
    return false;
  }

  protected void initParams(Map<String, Object> params) {
    params.put("groupids", this.val$groupids);
    params.put("miyaid", this.this$0.users.getMiyaid());
  }
}
