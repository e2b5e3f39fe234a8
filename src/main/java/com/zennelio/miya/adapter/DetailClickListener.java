/*
 * Opens the detail screen for one post when its content text is tapped, passing the post, its list
 * position, the return class name and a type of "mum" as intent extras. The one-second debounce
 * lives in the adapter's shared lastClickTime, so it covers taps on every row.
 */
package com.zennelio.miya.adapter;

import android.content.Intent;
import android.view.View;

import com.zennelio.miya.activity.mama.MumDetailsActivity;
import com.zennelio.miya.activity.mama.MamaQuanHomeActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.uitls.TransitionAnim;

final class DetailClickListener implements View.OnClickListener {
    final MamaQuanDetail detail;
    final MamaQuanAdapter2 adapter;
    final int position;

    DetailClickListener(MamaQuanAdapter2 adapter, MamaQuanDetail detail, int position) {

        this.adapter = adapter;
        this.detail = detail;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Example: if the last accepted tap was at 5000 ms, a tap at 5800 ms gives 800, which is
        // not over 1000, so it is dropped.
        if (System.currentTimeMillis() - adapter.lastClickTime > 1000) {
            adapter.lastClickTime = System.currentTimeMillis();
            Intent intent = new Intent(adapter.activity, MumDetailsActivity.class);
            intent.putExtra("targetClassName", MamaQuanHomeActivity.class.getName());
            intent.putExtra("mamaQuanDetail", detail);
            intent.putExtra("position", position);
            intent.putExtra("type", "mum");
            TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
            adapter.activity.startActivity(intent);
            adapter.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }
}
