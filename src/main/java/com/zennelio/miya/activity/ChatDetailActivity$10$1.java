/*
 * Finishes the hide animation on the matches list: once it ends, the list is set to GONE (8) and
 * the chat list jumps to the position equal to sendMsgList's size, which is its end.
 */
package com.zennelio.miya.activity;

import android.view.animation.Animation;

class ChatDetailActivity$10$1 implements Animation.AnimationListener {
  final ChatDetailActivity$10 this$1;

  ChatDetailActivity$10$1(ChatDetailActivity$10 listener) {
    this.this$1 = listener;
  }

  public void onAnimationEnd(Animation animation) {
    this.this$1.this$0.data_list_layout.setVisibility(8);
    this.this$1.this$0.listView.setSelection(this.this$1.this$0.sendMsgList.size());
  }

  public void onAnimationRepeat(Animation animation) {
  }

  public void onAnimationStart(Animation animation) {
  }
}
