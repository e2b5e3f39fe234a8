/*
 * Handles a tap on a post's praise button. Visitors are refused with a toast. Other users are
 * counted in two analytics services, the toggle is applied locally, and then it is sent to the
 * server.
 */
package com.zennelio.miya.adapter;

import android.view.View;

import com.baidu.mobstat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.activity.mama.MamaHomeActivty2;
import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.util.ToastUtil;

final class PraiseClickListener implements View.OnClickListener {
	final MamaQuanDetail detail;
	final int position;
	final MamaHomeAdapter.MamaViewHolder holder;
	final MamaHomeAdapter adapter;

	PraiseClickListener(MamaHomeAdapter adapter,
			MamaQuanDetail detail, int position, MamaHomeAdapter.MamaViewHolder holder) {
		this.adapter = adapter;
		this.detail = detail;
		this.position = position;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		// Any nickname containing 游客 marks a visitor, who may not praise.
		if (adapter.activity.mynickname.indexOf("游客") >= 0) {
			ToastUtil.show(adapter.activity,
					MamaHomeActivty2.class.getName(), "游客不能点赞哦~");
			return;
		}
		StatService.onEvent(adapter.activity, "MAMA_PARISE",
				"妈妈圈点赞", 1);
		TCAgent.onEvent(adapter.activity, "MAMA_PARISE",
				"妈妈圈点赞");
		// updatePraise must receive the state from before the tap. It flips detail.praised, so it
		// runs first and requestPraise follows.
		adapter.updatePraise(detail.praised, position, holder.praiseButton);
		adapter.requestPraise(String.valueOf(detail.id), position,
				holder.praiseButton);
	}
}
