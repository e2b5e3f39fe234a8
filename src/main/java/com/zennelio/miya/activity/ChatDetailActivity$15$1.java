/*
 * Reads a page of messages from the database off the main thread: the friend's chat for "msg",
 * otherwise the group chat, starting from the activity's index. The list is posted to mhandler as
 * code 2122, which ChatDetailActivity$14 treats as a loaded page.
 */
package com.zennelio.miya.activity;

import android.os.Message;

import com.zennelio.miya.bean.SendMsg;

import java.util.List;

class ChatDetailActivity$15$1 implements Runnable {
  final ChatDetailActivity$15 this$1;

  ChatDetailActivity$15$1(ChatDetailActivity$15 callback) {
    this.this$1 = callback;
  }

  public void run() {
    List<SendMsg> msgs = null;
    if ("msg".equals(this.this$1.this$0.action))
      msgs = this.this$1.this$0.msgDBManager.getlLmsgList(this.this$1.this$0.myid, this.this$1.this$0.friend.miyaid, this.this$1.this$0.index);
    else
      msgs = this.this$1.this$0.msgDBManager.getlgmsgList(this.this$1.this$0.myid, this.this$1.this$0.friend.groupid, this.this$1.this$0.index);
    Message message = new Message();
    message.what = 2122;
    message.obj = msgs;
    this.this$1.this$0.mhandler.sendMessage(message);
  }
}
