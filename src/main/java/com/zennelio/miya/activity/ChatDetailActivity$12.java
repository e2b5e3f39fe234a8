/*
 * Forwards every click on its view to onClickEdit, the same handler the focus listener in
 * ChatDetailActivity$11 uses.
 */
package com.zennelio.miya.activity;

import android.view.View;

class ChatDetailActivity$12 implements View.OnClickListener {
  final ChatDetailActivity this$0;

  ChatDetailActivity$12(ChatDetailActivity activity) {
    this.this$0 = activity;
  }

  public void onClick(View view) {
    this.this$0.onClickEdit(view);
  }
}
