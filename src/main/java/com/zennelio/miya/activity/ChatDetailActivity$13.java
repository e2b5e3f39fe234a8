/*
 * Loads a user's profile by miyaid to refresh the chat header and the news marker. The request
 * carries only the miyaid. In a "msg" chat, the friend's nickname and picture are copied from the
 * reply and the title is redrawn. In every chat, newsstate shows only when the user's diary text
 * is non-empty.
 */
package com.zennelio.miya.activity;

import android.content.Context;

import com.zennelio.miya.bean.Users;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.Map;

class ChatDetailActivity$13 extends HttpUtil.RequestCallback {
  final ChatDetailActivity this$0;
  final String val$miyaid;

  ChatDetailActivity$13(ChatDetailActivity activity, Context context, String url, String miyaid) {
    super(context, url);
    this.this$0 = activity;
    this.val$miyaid = miyaid;
  }

  /**
   * Own profile is never cached (null), while other users' profiles are cached for 600000 ms,
   * which is 10 minutes. When users is null, the 10-minute value is used.
   */
  public Long getCacheTime() {
    Long cacheTime = null;
    if ((this.this$0.users != null) && (this.val$miyaid.equals(this.this$0.users.getMiyaid())))
      cacheTime = null;
    else
      cacheTime = Long.valueOf(600000L);
    return cacheTime;
  }

  protected void processFailed(boolean flag) {
  }

  protected boolean processResult(String s) throws Exception {
    Users users = (Users)JsonMapper.fromJsonString(s, Users.class);
    if (users != null) {
      if ("msg".equals(this.this$0.action)) {
        this.this$0.friend.nickname = users.getNickname();
        this.this$0.friend.pic = users.getPic();
        this.this$0.setTitle();
      }
      if ((users.diary != null) && (users.diary.length() > 0))
        this.this$0.newsstate.setVisibility(0);
      else {
        this.this$0.newsstate.setVisibility(8);
      }
    }
    // Returns true even when the reply parses to null, in which case nothing on screen changes.
    return true;
  }

  protected void initParams(Map<String, Object> params) {
    params.put("miyaid", this.val$miyaid);
  }
}
