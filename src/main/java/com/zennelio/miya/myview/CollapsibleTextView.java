/*
 * A text view with a toggle view below it. setText clears the state and lifts the line limit. The
 * next measure pass then counts lines and, past MAX_LINES, cuts the text to that height and shows
 * the toggle. Clicking the toggle then switches between the full text and the cut text.
 */
package com.zennelio.miya.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可收起的文本：超过MAX_LINES行时显示"全文"/"收起"
 * 
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {

	static final int MAX_LINES = 6;

	// 正文
	public TextView contentText;

	// 全文/收起
	private TextView toggleView;

	private boolean expanded;

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		contentText = new TextView(context);
		addView(contentText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		toggleView = new TextView(context);
		toggleView.setVisibility(GONE);
		toggleView.setOnClickListener(this);
		addView(toggleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 设置内容，重新收起
	 */
	public final void setText(CharSequence text) {
		expanded = false;
		// The limit is lifted first so onMeasure sees the real line count; with an old limit left
		// in place, a long text would report at most MAX_LINES lines.
		contentText.setMaxLines(Integer.MAX_VALUE);
		contentText.setText(text);
		toggleView.setVisibility(GONE);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 量出行数后决定是否收起
		if (!expanded && toggleView.getVisibility() == GONE && contentText.getLineCount() > MAX_LINES) {
			contentText.setMaxLines(MAX_LINES);
			toggleView.setText("全文");
			toggleView.setVisibility(VISIBLE);
			// Measured again because the new line limit and the now-visible toggle change the
			// height.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void onClick(View v) {
		expanded = !expanded;
		contentText.setMaxLines(expanded ? Integer.MAX_VALUE : MAX_LINES);
		toggleView.setText(expanded ? "收起" : "全文");
	}
}
