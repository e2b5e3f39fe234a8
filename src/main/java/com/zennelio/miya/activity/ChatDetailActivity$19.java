/*
 * Resolves a message sender's nickname and picture by miyaid and keeps them in memory and in the
 * database. On success, a ChatUserInfo of type 0 is built, copied onto the message, put in
 * mChatUserInfoMap under the miyaid and saved through chatUserInfoDb, and then the list is
 * redrawn. On failure, the sender's fromid is removed from mChatUserInfoSet.
 */
package com.zennelio.miya.activity;

import android.content.Context;

import com.zennelio.miya.bean.ChatUserInfo;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.Map;

class ChatDetailActivity$19 extends HttpUtil.RequestCallback {
  final ChatDetailActivity this$0;
  final SendMsg val$msg;
  final String val$miyaid;

  ChatDetailActivity$19(ChatDetailActivity activity, Context context, boolean flag, SendMsg msg, String miyaid) {
    super(context, flag);
    this.this$0 = activity;
    this.val$msg = msg;
    this.val$miyaid = miyaid;
  }

  protected void processFailed(boolean flag) {
    this.this$0.mChatUserInfoSet.remove(this.val$msg.fromid);
  }

  protected boolean processResult(String result) throws Exception {
	    try {
	      Users users = (Users)JsonMapper.fromJsonString(result, Users.class);
	      if (users != null) {
	        ChatUserInfo info = new ChatUserInfo();
	        info.miyaid = this.val$miyaid;
	        info.userPic = users.getPic();
	        info.nickName = users.getNickname();
	        info.type = 0;
	        this.val$msg.userPic = info.userPic;
	        this.val$msg.nickName = info.nickName;
	        this.this$0.mChatUserInfoMap.put(this.val$miyaid, info);
	        this.this$0.adapter.notifyDataSetChanged();
	        this.this$0.chatUserInfoDb.saveChatUserInfo(info, 0);
	       }
	      } catch (Exception e) {
	          e.printStackTrace();
	      }
	      // Returns true even when parsing throws, since the exception is caught and only logged.
	      return true;
  }

  protected void initParams(Map<String, Object> params) {
    params.put("miyaid", this.val$miyaid);
  }
}
