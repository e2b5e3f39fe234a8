/*
 * Runs on the thread that created it and applies the results of database loads, uploads and sends
 * to the chat list. Message codes select the case: 2121 prepends an older page, and 2122 finishes
 * the first load or appends newer rows. Other codes mark a message sent, store and upload a new
 * voice clip, finish an image upload, show upload progress, or refresh the list. Background tasks,
 * including ChatDetailActivity$18, post their lists here so the adapter is only changed from this
 * handler.
 */
package com.zennelio.miya.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.zennelio.miya.api.FileUploadApi;
import com.zennelio.miya.bean.SendMsg;

import java.io.File;
import java.util.HashMap;
import java.util.List;

class ChatDetailActivity$14 extends Handler {
  final ChatDetailActivity this$0;

  ChatDetailActivity$14(ChatDetailActivity activity) {
    this.this$0 = activity;
  }

  public void handleMessage(Message message) {
    switch (message.what) {
      case 2121:
        try {
          List olderMsgs = (List)message.obj;
          // An older page is prepended only when the current list already has rows; a page
          // arriving for an empty list is dropped.
          if ((olderMsgs != null) && (olderMsgs.size() > 0) && (this.this$0.sendMsgList != null) && (this.this$0.sendMsgList.size() > 0)) {
            this.this$0.sendMsgList.addAll(0, olderMsgs);
            this.this$0.adapter.notifyDataSetChanged();
          }
          // flag is true only when the older page had rows. The 100 ms delay lets the adapter
          // redraw before ChatDetailActivity$14$1 restores the position.
          if (this.this$0.flag)
            new Handler().postDelayed(new ChatDetailActivity$14$1(this), 100L);
          if (this.this$0.mPullToRefreshView != null) {
            this.this$0.mPullToRefreshView.onRefreshComplete();
            // mRefresh back to true lets the next pull start a load; ChatDetailActivity$18 set it
            // false.
            this.this$0.mRefresh = true;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      case 2122:
        try {
          List loadedMsgs = (List)message.obj;
          this.this$0.mProgressLayout.setVisibility(8);
          // Without a network receiver, the loaded list is handed to afterInitData as the initial
          // load. Otherwise the loaded list is ignored, and the database is asked for rows newer
          // than the id of the last shown message.
          if (this.this$0.networkReceiver == null) {
            this.this$0.afterInitData(loadedMsgs);
          } else {
            List newMsgs = null;
            if ((this.this$0.sendMsgList != null) && (this.this$0.sendMsgList.size() > 0))
              if ("msg".equals(this.this$0.action))
                newMsgs = this.this$0.msgDBManager.getNewlLmsgList(this.this$0.myid, this.this$0.friend.miyaid, ((SendMsg)this.this$0.sendMsgList.get(this.this$0.sendMsgList.size() - 1)).id.intValue());
              else
                newMsgs = this.this$0.msgDBManager.getNewlgmsgList(this.this$0.myid, this.this$0.friend.groupid, ((SendMsg)this.this$0.sendMsgList.get(this.this$0.sendMsgList.size() - 1)).id.intValue());
            // Same guard as the query: when the list is empty, newMsgs stays null and nothing is
            // appended.
            if ((this.this$0.sendMsgList != null) && (this.this$0.sendMsgList.size() > 0)) {
              this.this$0.sendMsgList.addAll(newMsgs);
              this.this$0.adapter.notifyDataSetChanged();
              this.this$0.mNewMsgCount.setVisibility(8);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      case 32432891:
        // obj is an array whose first element is the message id. Its progress label is hidden, and
        // the row's state in the database is set to "3".
        Object[] sentArgs = (Object[])message.obj;
        TextView sentProgress = this.this$0.findProgress(sentArgs[0]);
        if (sentProgress != null) {
          sentProgress.setVisibility(8);
        }
        String targetId = "msg".equals(this.this$0.action) ? this.this$0.friend.miyaid : this.this$0.friend.groupid;
        // The memory cache and the "updatemsgok" broadcast follow only when the database update
        // reports success.
        if (this.this$0.msgDBManager.updatemsg(sentArgs[0].toString(), "3", null, this.this$0.action, targetId)) {
          this.this$0.updateCacheMap(sentArgs[0].toString(), "3");
          this.this$0.sendBroadcast(new Intent("updatemsgok"));
        }
        break;
      //录音后回调显示
      case 3301:
        // Type 2 builds a voice message from filepath. It joins the list and is uploaded only
        // after the database gives it an id, and the VoiceHandler carries that id.
        SendMsg voiceMsg = this.this$0.getSendmsg(this.this$0.filepath, 2, this.this$0.action);
        Integer voiceMsgId = this.this$0.msgDBManager.insertmsg(voiceMsg);
        if (voiceMsgId != null) {
          try {
            voiceMsg.id = voiceMsgId;
            this.this$0.sendMsgList.add(voiceMsg);
            this.this$0.adapter.notifyDataSetChanged();
            this.this$0.listView.setSelection(this.this$0.sendMsgList.size());
            HashMap params = new HashMap();
            params.put("miyaid", this.this$0.myid);
            ChatDetailActivity.VoiceHandler voiceHandler = this.this$0.new VoiceHandler();
            voiceHandler.id = voiceMsg.id;
            FileUploadApi uploadApi = new FileUploadApi(voiceHandler, this.this$0.getApplication());
            uploadApi.upload(params, this.this$0.filepath, "");
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        // The recording state is reset whether or not the insert or the upload succeeded.
        this.this$0.RECODE_STATE = ChatDetailActivity.RECORD_NO;
        break;
      case 10080:
        if ("gmsg".equals(this.this$0.action)) {
          Object obj = message.obj;
        }
        // Forces the adapter to rebuild every row.
        if (this.this$0.adapter != null)
          this.this$0.adapter.notifyDataSetInvalidated();
        break;
      //回复信息 滑回底部  显示条数为0
      case 1343891319:
        // obj is {args, url}, where args is {Integer message id, File image}. The url becomes the
        // activity's URL and is written into the type 3 image message before it is sent.
        Object[] uploadResult = (Object[])message.obj;
        this.this$0.URL = (String)uploadResult[1];
        Object[] uploadArgs = (Object[])uploadResult[0];
        TextView uploadProgress = this.this$0.findProgress(uploadArgs[0]);
        if (uploadProgress != null) {
          uploadProgress.setVisibility(8);
        }
        SendMsg picMsg = this.this$0.getSendmsg(((File)uploadArgs[1]).getAbsolutePath(), 3, this.this$0.action);
        picMsg.id = ((Integer)uploadArgs[0]);
        this.this$0.updateMsg(picMsg, this.this$0.URL);
        this.this$0.getMessageService().send(picMsg);
        try {
          this.this$0.adapter.notifyDataSetChanged();
          this.this$0.listView.setSelection(this.this$0.sendMsgList.size());
          this.this$0.mNewMsgCount.setVisibility(8);
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      //更新进度
      case 983813891:
        Object[] progressArgs = (Object[])message.obj;
        // The id sits one level deeper, at progressArgs[0][0]; a percent of 45 shows as "45%".
        TextView progressView = this.this$0.findProgress(((Object[])progressArgs[0])[0]);
        if (progressView != null)
          progressView.setText(new StringBuilder().append((Integer)progressArgs[1]).append("%").toString());
        break;
      case 2001:
        // Refreshes the rows and closes the pull-to-refresh indicator; this case does not check
        // either for null.
        this.this$0.adapter.notifyDataSetChanged();
        this.this$0.mPullToRefreshView.onRefreshComplete();
        break;
    }
  }
}
