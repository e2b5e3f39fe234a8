/*
 * Sends each focus gain on the view to the activity's onClickEdit, so gaining focus acts like a
 * tap; losing focus does nothing.
 */
package com.zennelio.miya.activity;

import android.view.View;

class ChatDetailActivity$11 implements View.OnFocusChangeListener {
  final ChatDetailActivity this$0;

  ChatDetailActivity$11(ChatDetailActivity activity) {
    this.this$0 = activity;
  }

  public void onFocusChange(View view, boolean hasFocus) {
    if (hasFocus)
      this.this$0.onClickEdit(view);
  }
}
