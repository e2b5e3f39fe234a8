/*
 * Long-click handler bound to a fixed position: it opens the owning MenuPopup2 for that position
 * and returns show's result, which is always true.
 */
package com.zennelio.miya.myview;

import android.view.View;
import android.view.View.OnLongClickListener;

/**
 * 按位置长按显示菜单的监听器
 * 
 */
final class PositionLongClickListener implements OnLongClickListener {
	final MenuPopup2 owner;
	final int position;

	PositionLongClickListener(MenuPopup2 owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public final boolean onLongClick(View v) {
		return owner.show(position);
	}
}
