/*
 * Click handler for a moment row that opens its detail screen with slide animations. The intent
 * carries the moment, its position and the class to return to. A time stamp shared on the adapter
 * throttles repeated clicks.
 */
package com.zennelio.miya.adapter;

import android.content.Intent;
import android.view.View;

import com.zennelio.miya.activity.mama.MumDetailsActivity;
import com.zennelio.miya.activity.mama.MamaQuanHomeActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.uitls.TransitionAnim;

/**
 * 打开详情
 */
final class OpenDetailListener implements View.OnClickListener
{
	final MamaQuanDetail detail;
	
	final MamaQuanAdapter adapter;
	
	final int position;
	
	/**
	 * @param adapter
	 * @param detail
	 * @param position
	 */
	OpenDetailListener(final MamaQuanAdapter adapter, final MamaQuanDetail detail, int position)
	{
		this.adapter = adapter;
		this.detail = detail;
		this.position = position;
	}
	
	@Override
	public final void onClick(View v)
	{
		// 忽略一秒内的重复点击
		if ((System.currentTimeMillis() - adapter.lastClickTime) > 1000L)
		{
			adapter.lastClickTime = System.currentTimeMillis();
			final Intent intent = new Intent(adapter.activity, MumDetailsActivity.class);
			// Tells the detail screen which activity class to return to.
			intent.putExtra("targetClassName", MamaQuanHomeActivity.class.getName());
			intent.putExtra("mamaQuanDetail", detail);
			intent.putExtra("position", position);
			intent.putExtra("type", "mum");
			// The same animation pair is recorded in TransitionAnim and applied to this
			// transition.
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			adapter.activity.startActivity(intent);
			adapter.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}
}
