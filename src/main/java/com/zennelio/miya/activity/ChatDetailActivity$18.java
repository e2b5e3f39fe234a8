/*
 * Loads the next older page of messages for pull-to-refresh and posts it to mhandler as code 2121.
 * It does nothing when index1 is 0. mRefresh is set false for the load and set back to true by the
 * 2121 case in ChatDetailActivity$14. tempsize and flag record the page size and whether it had
 * any rows, which the handler uses to keep the scroll position. The page also tops up the app-wide
 * sent-message cache for the friend or group.
 */
package com.zennelio.miya.activity;

import android.os.Message;

import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.uitls.ApplicationUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class ChatDetailActivity$18 implements Runnable {
  final ChatDetailActivity this$0;

  ChatDetailActivity$18(ChatDetailActivity activity) {
    this.this$0 = activity;
  }

  public void run() {
    if (this.this$0.index1 != 0) {
       new ArrayList();
       this.this$0.mRefresh = false;
      List sendMsgList2;
      if("msg".equals(this.this$0.action)){
    	  sendMsgList2 = this.this$0.msgDBManager.getlLmsgList(this.this$0.myid, this.this$0.friend.miyaid, this.this$0.index1);
    	  this.this$0.tempsize = sendMsgList2.size();
          if (sendMsgList2.size() > 0)
              this.this$0.flag = true;
            else {
              this.this$0.flag = false;
            }
          LinkedList sendMsgCache = (LinkedList)this.this$0.applicationUtil.getSendMsgCache().get(this.this$0.friend.miyaid);
	      // The cache is topped up only when it already holds 1 to 9 entries. The check comes
	      // before each add, so it can reach 11: 9 → 10, then 10 is not over 10, so it adds to 11
	      // and stops.
	      if(sendMsgCache!=null&&sendMsgCache.size()>0&&sendMsgCache.size()<10){
	    	  Iterator iterator = sendMsgList2.iterator();
	             while (iterator.hasNext()) {
	              if(sendMsgCache.size()>10)break;
	               SendMsg msg = (SendMsg)iterator.next();
	               sendMsgCache.add(msg);
	             }
	             this.this$0.applicationUtil.putSendMsgs(this.this$0.friend.miyaid, sendMsgCache);
	      }
      }else{
    	  sendMsgList2 = this.this$0.msgDBManager.getlgmsgList(this.this$0.myid, this.this$0.friend.groupid, this.this$0.index1);
    	  this.this$0.tempsize = sendMsgList2.size();
          if (sendMsgList2.size() > 0)
              this.this$0.flag = true;
            else {
              this.this$0.flag = false;
            }
          // Group chats key the shared cache by groupid instead of the friend's miyaid; the top-up
          // rule is the same.
          LinkedList gsendMsgCache = (LinkedList)this.this$0.applicationUtil.getSendMsgCache().get(this.this$0.friend.groupid);
	      if(gsendMsgCache!=null&&gsendMsgCache.size()>0&&gsendMsgCache.size()<10){
	    	  Iterator groupIterator = sendMsgList2.iterator();
	             while (groupIterator.hasNext()) {
	              if(gsendMsgCache.size()>10)break;
	               SendMsg groupMsg = (SendMsg)groupIterator.next();
	               gsendMsgCache.add(groupMsg);
	             }
	             this.this$0.applicationUtil.putSendMsgs(this.this$0.friend.groupid, gsendMsgCache);
	      }
      }
      List result = sendMsgList2;
       Message message = new Message();
       message.what = 2121;
       message.obj = result;
       this.this$0.mhandler.sendMessage(message);
    }
  }
}
