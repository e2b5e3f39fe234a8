/*
 * Reacts to size changes of the chat screen's root layout to hide or show the matches list and the
 * group action buttons. Nothing but the scroll happens unless isShow is true. When the height
 * shrinks, the matches list animates out and the data and apply panels are hidden; otherwise the
 * group rules below pick which buttons show and the list animates back in. Each branch ends by
 * scrolling the chat list to its last item. The ChatDetailActivity$10$1 listener completes the
 * hide once the out-animation ends.
 */
package com.zennelio.miya.activity;

import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.myview.MyLinearLayout;

class ChatDetailActivity$10 implements MyLinearLayout.OnSizeChangedListener {
  final ChatDetailActivity this$0;

  ChatDetailActivity$10(ChatDetailActivity activity) {
    this.this$0 = activity;
  }

  public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    if (this.this$0.isShow == true)
      // layout shrank: the soft keyboard is showing
      if (oldHeight > height) {
        Animation animation = AnimationUtils.loadAnimation(this.this$0, R.anim.top_out);
        // The list is not hidden here; ChatDetailActivity$10$1 sets it GONE only after the
        // animation ends, so the animation can still play.
        animation.setAnimationListener(new ChatDetailActivity$10$1(this));
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        // Order 2 is LayoutAnimationController.ORDER_RANDOM. The delay of 5.0 is a fraction of the
        // animation's duration, so each child starts five durations after the one before it.
        controller.setOrder(2);
        controller.setDelay(5.0F);
        this.this$0.data_list_layout.setLayoutAnimation(controller);
        this.this$0.data_layout.setVisibility(8);
        this.this$0.apply_layouts.setVisibility(8);
      } else {
        // Rules for a group chat: the admin sees the shop and topic buttons plus the data panel
        // only when commsflag is 2, and otherwise sees the apply panel. Non-admins see the two
        // buttons when commsflag is 2, and otherwise those buttons and the data panel are hidden.
        // With no groupUsers, every visibility is left unchanged.
        if (this.this$0.groupUsers != null) {
          if ((!TextUtils.isEmpty(this.this$0.groupUsers.admin)) && (this.this$0.groupUsers.admin.equals(this.this$0.users.getMiyaid()))) {
            if (2 == this.this$0.groupUsers.commsflag) {
              this.this$0.send_shop_match.setVisibility(0);
              this.this$0.send_toppic_match.setVisibility(0);
              this.this$0.data_layout.setVisibility(0);
              this.this$0.admin = true;
              this.this$0.apply_layouts.setVisibility(8);
            } else {
              this.this$0.apply_layouts.setVisibility(0);
            }
          } else {
            this.this$0.admin = false;
            if (2 == this.this$0.groupUsers.commsflag) {
              this.this$0.send_shop_match.setVisibility(0);
              this.this$0.send_toppic_match.setVisibility(0);
            } else {
              this.this$0.send_toppic_match.setVisibility(8);
              this.this$0.send_shop_match.setVisibility(8);
              this.this$0.data_layout.setVisibility(8);
            }
          }
        }
        Animation animation = AnimationUtils.loadAnimation(this.this$0, R.anim.top_in);
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        controller.setOrder(2);
        controller.setDelay(5.0F);
        this.this$0.data_list_layout.setLayoutAnimation(controller);
        // The list animates back only when there is at least one match; with an empty or null
        // matchesList it stays hidden.
        if ((this.this$0.matchesList != null) && (this.this$0.matchesList.size() > 0)) {
          this.this$0.data_list_layout.setVisibility(0);
        }
        int count = this.this$0.adapter.getCount();
        this.this$0.listView.setSelection(count);
      }
    else if (this.this$0.adapter != null) {
      int count = this.this$0.adapter.getCount();
      this.this$0.listView.setSelection(count);
    }
  }
}
