/*
 * Scrolls so the item at index tempsize, the first one after the prepended older page, sits 100
 * pixels below the top of the list.
 */
package com.zennelio.miya.activity;

class ChatDetailActivity$14$1 implements Runnable {
  final ChatDetailActivity$14 this$1;

  ChatDetailActivity$14$1(ChatDetailActivity$14 handler) {
    this.this$1 = handler;
  }

  public void run() {
    this.this$1.this$0.listView.setSelectionFromTop(this.this$1.this$0.tempsize, 100);
  }
}
