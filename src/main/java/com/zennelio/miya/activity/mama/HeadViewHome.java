/*
 * Home-page variant of the header, inflated from mamaquan_home_headview. It is inserted into the
 * page layout above the list's container rather than returned for use as a list header.
 */
package com.zennelio.miya.activity.mama;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennelio.miya.activity.mi.R;

/**
 * 妈妈圈首页的头部，放在列表上方
 */
public class HeadViewHome extends HeadView {

	public HeadViewHome(Context context, final MamaQuanHomeActivity activity, View.OnClickListener listener) {
		super(LayoutInflater.from(context).inflate(R.layout.mamaquan_home_headview, null), activity);
		// The list's parent is taken as the wrapper and the wrapper's parent as the page. The
		// header goes in at the wrapper's index, so it sits just above it. For example, with the
		// wrapper at index 1, the header takes index 1 and the wrapper moves to 2.
		View refreshView = (View) activity.listView.getParent();
		ViewGroup page = (ViewGroup) refreshView.getParent();
		page.addView(getheadview(), page.indexOfChild(refreshView));
		// 点背景图换背景
		bgImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.mMumHeadBgPopup.popupWindowShow(activity.popupWindow);
			}
		});
	}

	/**
	 * 回到页面时按"与我相关"的提醒数显示提示
	 */
	public void initData() {
		Integer diary = app.getRemind().getDiary();
		// A null or zero count both mean no news, so the plain text shows and the icon and number
		// hide.
		boolean hasNews = diary != null && diary > 0;
		newsText.setVisibility(hasNews ? View.GONE : View.VISIBLE);
		newspic.setVisibility(hasNews ? View.VISIBLE : View.GONE);
		newsnum.setVisibility(hasNews ? View.VISIBLE : View.GONE);
		if (hasNews) {
			newsnum.setText(String.valueOf(diary));
		}
	}

	/** 查看与我相关 */
	public void jupToMyself() {
		openAtMine();
	}
}
