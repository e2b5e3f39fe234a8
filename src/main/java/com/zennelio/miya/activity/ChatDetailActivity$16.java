/*
 * Prepares an image message in the background, then stores and sends it on the main thread.
 * doInBackground compresses the image and copies the result into the app's image directory under a
 * hashed name, and returns the message or null on any failure. onPostExecute inserts only messages
 * that have no id yet. Once the database returns an id, the message is shown at the bottom of the
 * list and passed to sendPic.
 */
package com.zennelio.miya.activity;

import android.os.AsyncTask;

import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BitmapLoader;
import com.zennelio.miya.uitls.FileUtils;
import com.zennelio.miya.uitls.dialog.Md5Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

class ChatDetailActivity$16 extends AsyncTask<String, Void, SendMsg> {
  final ChatDetailActivity this$0;
  final String val$imgpath;

  ChatDetailActivity$16(ChatDetailActivity activity, String imgpath) {
    this.this$0 = activity;
    this.val$imgpath = imgpath;
  }

  protected SendMsg doInBackground(String[] paths)
  {
    String compressedPath = null;
    SendMsg msg = null;
    Map params = new HashMap();
    params.put("miyaid", this.this$0.myid);
    String path = paths[0];
    // A path without a dot gives no message; the suffix includes the dot and is stripped before lookup.
    if (path.lastIndexOf(".") < 0) {
      return null;
    }
    String suffix = path.substring(path.lastIndexOf("."));
    ApplicationUtil app = this.this$0.getMyApplication();
    // The target name is the MD5 hex of the full source path plus the extension code for the
    // suffix without its dot; for "/a/b.jpg" the suffix is ".jpg" and the lookup key is "jpg".
    this.this$0.filepath = (app.getFileManager().getImageDir().getAbsolutePath() + "/" + Md5Util.md5Hex(path.getBytes()) + BitmapLoader.getExtensionCode(suffix.substring(1)));
    try
    {
      // If compression throws FileNotFoundException, compressedPath stays null. The File
      // constructor below then throws NullPointerException, which the next catch turns into a null
      // message.
      compressedPath = this.this$0.compressImage(this.this$0.getApplicationContext(), this.val$imgpath, new File(path).getName(), 100);
    } catch (FileNotFoundException e) {
       e.printStackTrace();
    }
    try {
      msg = this.this$0.getSendmsg(compressedPath, 3, this.this$0.action);
      FileUtils.copy(new File(compressedPath), new File(this.this$0.filepath));
    } catch (Exception e) {
       e.printStackTrace();
       msg = null;
    }
    return msg;
  }

  protected void onPostExecute(SendMsg result) {
    // A null result, or one that already has an id, is ignored. Nothing is listed or sent when the
    // insert returns no id.
    if ((result != null) && (result.id == null)) {
      Integer msgId = this.this$0.msgDBManager.insertmsg(result);
      if (msgId != null)
        try {
          result.id = msgId;
          this.this$0.sendMsgList.add(result);
          this.this$0.adapter.notifyDataSetChanged();
          this.this$0.listView.setSelection(this.this$0.sendMsgList.size());
          this.this$0.mNewMsgCount.setVisibility(8);
          this.this$0.sendPic(result.text, result.id);
        } catch (Exception e) {
          e.printStackTrace();
        }
    }
  }
}
