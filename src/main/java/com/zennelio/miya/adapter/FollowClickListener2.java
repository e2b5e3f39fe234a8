/*
 * Follow-button handler for SelectUserAdapter2. Depending on whether the row's user is already a
 * friend, it unfollows or follows through the adapter's UserApi, sending the params built in
 * getView. It then records the row in selectedIndex.
 */
package com.zennelio.miya.adapter;

import android.view.View;

import java.util.HashMap;

final class FollowClickListener2 implements View.OnClickListener {
    final int position;
    final HashMap params;
    final SelectUserAdapter2 owner;
    FollowClickListener2(SelectUserAdapter2 owner,int position,HashMap params) {
        this.owner = owner;
        this.position= position;
        this.params=params;
    }

    @Override
    public void onClick(View v) {
        if (owner.users.get(position).isFriend()) {
            owner.focusHelper.delFocusUser(params);
        } else {
            owner.focusHelper.focusUser(params);
        }
        owner.selectedIndex = position;
    }
}
