/*
 * Shows a short toast (duration 0) with a fixed text through the application context, wrapped as a
 * Runnable so it can be posted to a thread that may show it.
 */
package com.zennelio.miya.activity;

import android.widget.Toast;

class ChatDetailActivity$17 implements Runnable {
  final ChatDetailActivity this$0;

  ChatDetailActivity$17(ChatDetailActivity activity) {
    this.this$0 = activity;
  }

  public void run() {
    Toast.makeText(this.this$0.getApplicationContext(), "图片已经删除", 0).show();
  }
}
