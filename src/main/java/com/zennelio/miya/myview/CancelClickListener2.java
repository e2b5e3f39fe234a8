/*
 * Click handler that dismisses the RedPacketView's dialog; RedPacketView attaches it to its cancel
 * view in its constructor.
 */
package com.zennelio.miya.myview;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 取消按钮点击监听器
 * 
 */
final class CancelClickListener2 implements OnClickListener {
	final RedPacketView owner;

	@Override
	public final void onClick(View view) {
		this.owner.dialog.dismiss();
	}

	CancelClickListener2(RedPacketView owner) {
		this.owner = owner;
	}
}
