/*
 * Text span for a nickname that opens that user's page when tapped, drawn in a fixed colour with
 * no underline. A type of 1 opens Discover_MyHome with "miyaId" and a my/other flag. Any other
 * type opens PersonageStateActivity with "miyaid", the nickname and a self flag.
 */
package com.zennelio.miya.activity.mama;

import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.Discover_MyHome;
import com.zennelio.miya.uitls.TransitionAnim;

/**
 * 可点击的昵称：点击打开该用户的页面
 */
public class MamaClickableSpan extends ClickableSpan {

	private Activity activity;
	private String miyaid;
	private String nickname;
	private String myMiyaid;
	private String targetClassName;
	private int color;
	/** 0 打开妈妈说，1 打开个人资料 */
	private int type;

	public MamaClickableSpan(Activity activity, String miyaid, String nickname, String myMiyaid,
			String targetClassName, int color, int type) {
		this.activity = activity;
		this.miyaid = miyaid;
		this.nickname = nickname;
		this.myMiyaid = myMiyaid;
		this.targetClassName = targetClassName;
		this.color = color;
		this.type = type;
	}

	@Override
	public void onClick(View widget) {
		// self is true only when miyaid is non-null and equals myMiyaid; a null miyaid always
		// counts as another user.
		boolean self = miyaid != null && miyaid.equals(myMiyaid);
		Intent intent;
		// Every type other than 1 takes the else branch, not only 0.
		if (type == 1) {
			intent = new Intent(activity, Discover_MyHome.class);
			intent.putExtra("miyaId", miyaid);
			intent.putExtra("flag", self ? "my" : "other");
		} else {
			intent = new Intent(activity, PersonageStateActivity.class);
			intent.putExtra("miyaid", miyaid);
			intent.putExtra("nickname", nickname);
			intent.putExtra("self", self);
		}
		intent.putExtra("targetClassName", targetClassName);
		TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(color);
		// Turns off the underline a ClickableSpan would otherwise draw and uses the given colour.
		ds.setUnderlineText(false);
	}
}
