/*
 * Handles a click on one row of the city list: passes the row position fixed at construction to
 * the outer dialog's setitemclick, then dismisses that dialog.
 */
package com.zennelio.miya.uitls;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
    final CitySelectDialog.CityAdapter holder;

    final int position;

    ItemClickListener(CitySelectDialog.CityAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        holder.outer.setitemclick(position);
        holder.outer.dialog.dismiss();
    }
}
