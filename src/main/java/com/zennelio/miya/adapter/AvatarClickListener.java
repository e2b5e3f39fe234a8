/*
 * Opens the author's profile screen when a post's avatar is tapped. Taps within one second of the
 * last accepted one are ignored. The timestamp lives on MamaHomeAdapter, so all rows' avatar
 * listeners share it. The author's id, nickname, picture, birth text and a flag saying whether the
 * author is the current user travel as intent extras.
 */
package com.zennelio.miya.adapter;

import android.content.Intent;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.activity.mama.PersonageStateActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.uitls.TransitionAnim;

final class AvatarClickListener implements View.OnClickListener {
	final MamaQuanDetail detail;
	final MamaHomeAdapter adapter;

	AvatarClickListener(MamaHomeAdapter adapter, MamaQuanDetail detail) {
		this.adapter = adapter;
		this.detail = detail;
	}

	@Override
	public void onClick(View v) {
		// A tap at most 1000 ms after the last accepted one is dropped. lastClickTime is only
		// updated further down, once a tap passes this check.
		if ((System.currentTimeMillis() - adapter.lastClickTime) <= 1000) {
			return;
		}
		
		StatService.onEvent(adapter.activity, "MAMA_OTHER",
				"妈妈圈点击他人头像", 1);
		TCAgent.onEvent(adapter.activity, "MAMA_OTHER",
				"妈妈圈点击他人头像");
		
		adapter.lastClickTime = System.currentTimeMillis();
		Intent intent = new Intent(adapter.activity,
				PersonageStateActivity.class);
		intent.putExtra("miyaid", detail.miyaid);
		intent.putExtra("nickname", detail.nickname);
		intent.putExtra("pic", detail.userpic);
		// The profile is marked as the viewer's own when the author id equals the activity's
		// current user id.
		if (detail.miyaid.equals(adapter.activity.miyaid)) {
			intent.putExtra("self", true);
		} else {
			intent.putExtra("self", false);
		}
		intent.putExtra("exceptedStr", detail.birth);
		intent.putExtra("isDeleteDiary",
				adapter.activity.isDeleteDiary);

		TransitionAnim.setAnim(R.anim.push_right_in,
				R.anim.push_left_out);

		adapter.activity.startActivity(intent);
		adapter.activity.overridePendingTransition(
				R.anim.push_right_in, R.anim.push_left_out);
	}
}
