/*
 * Opens the detail screen for a tapped match, chosen by its type. Type 1 opens WebActivity with
 * the match's picture, title and url, a fixed page title, its id as a string, type 1 and objtype
 * 2. Type 2 opens ShoppingDetaileActivity with the match id and the chat's group id. Both pass
 * this activity's class name as targetClassName and slide in from the right. Any other type does
 * nothing.
 */
package com.zennelio.miya.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.shopping.ShoppingDetaileActivity;
import com.zennelio.miya.bean.shoppingBean.Matches;

class ChatDetailActivity$2 implements AdapterView.OnItemClickListener {
  final ChatDetailActivity this$0;

  ChatDetailActivity$2(ChatDetailActivity activity) {
    this.this$0 = activity;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // position indexes matchesList directly, so the list must match the rows the adapter shows.
    Matches matches = (Matches)this.this$0.matchesList.get(position);
    Intent intent = null;
    switch (matches.type) {
      case 1:
        try {
          intent = new Intent(this.this$0, WebActivity.class);
          intent.putExtra("image", matches.pic);
          intent.putExtra("title", "米呀日刊");
          intent.putExtra("share_title", matches.title);
          intent.putExtra("url", matches.url);
          intent.putExtra("targetClassName", ChatDetailActivity.class
            .getName());
          intent.putExtra("objid", String.valueOf(matches.id));
          intent.putExtra("type", 1);
          intent.putExtra("objtype", 2);
          this.this$0.startActivity(intent);
          this.this$0.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      case 2:
        intent = new Intent(this.this$0, ShoppingDetaileActivity.class);
        intent.putExtra("id", matches.id);
        intent.putExtra("groupid", this.this$0.friend.groupid);
        intent.putExtra("targetClassName", ChatDetailActivity.class
          .getName());
        this.this$0.startActivity(intent);
        this.this$0.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }
  }
}
