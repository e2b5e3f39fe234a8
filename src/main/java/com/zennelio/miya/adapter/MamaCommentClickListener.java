/*
 * Opens a user's page when a comment avatar is tapped, choosing the screen by the adapter's
 * clickAction and marking whether the comment is the adapter user's own. Both handled cases pass
 * MumDetailsActivity as targetClassName and play the same push animation; any other clickAction
 * value does nothing.
 */
package com.zennelio.miya.adapter;

import android.content.Intent;
import android.view.View;

import com.zennelio.miya.activity.mama.MumDetailsActivity;
import com.zennelio.miya.activity.mama.PersonageStateActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.Discover_MyHome;
import com.zennelio.miya.bean.MamaQuanComment;
import com.zennelio.miya.uitls.TransitionAnim;

final class MamaCommentClickListener implements View.OnClickListener {
	final MamaCommentAdapter adapter;
	final MamaQuanComment comment;

	MamaCommentClickListener(MamaCommentAdapter adapter, MamaQuanComment comment) {
		this.adapter = adapter;
		this.comment = comment;
	}

	@Override
	public final void onClick(View v) {
		// 跳转到用户主页
		switch (adapter.clickAction) {
			case 0:
				Intent k = new Intent(adapter.activity, PersonageStateActivity.class);
				k.putExtra("miyaid", comment.miyaid);
				k.putExtra("nickname", comment.nickname);
				k.putExtra("pic", comment.pic);
				// Own comments carry exceptedStr; other users' comments get self=false instead.
				if (comment.miyaid.equals(adapter.miyaId)) {
					k.putExtra("exceptedStr", adapter.exceptedStr);
				} else {
					k.putExtra("self", false);
				}
				k.putExtra("targetClassName", MumDetailsActivity.class.getName());
				// The animation is registered with TransitionAnim before the activity starts, and
				// overridePendingTransition applies it right after.
				TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
				adapter.activity.startActivity(k);
				adapter.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);// 跳转动画
				break;
			case 1:
				Intent k2 = new Intent(adapter.activity, Discover_MyHome.class);
				k2.putExtra("targetClassName", MumDetailsActivity.class.getName());
				
				k2.putExtra("miyaId", comment.miyaid);
				// flag is "my" for the adapter user's own comment and "other" otherwise.
				if (comment.miyaid.equals(adapter.miyaId)) {
					k2.putExtra("flag", "my");
				} else {
					k2.putExtra("flag", "other");
				}
				adapter.activity.startActivity(k2);
				adapter.activity.overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);// 跳转动画
				break;
			default:
				break;
		}

	}
}
