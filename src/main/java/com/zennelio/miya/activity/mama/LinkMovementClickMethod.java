/*
 * Movement method for TextViews with clickable spans. A down or up touch over a span highlights it
 * or fires it, and the event is consumed. A touch anywhere else returns false, so the TextView's
 * own click handling runs. One shared instance is created lazily on first request.
 */
package com.zennelio.miya.activity.mama;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 点中链接时执行链接，点在其他文字上时交给 TextView 自己的点击事件
 */
public class LinkMovementClickMethod extends LinkMovementMethod {

	private static LinkMovementClickMethod instance;

	public static MovementMethod getInstance() {
		if (instance == null) {
			instance = new LinkMovementClickMethod();
		}
		return instance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			// Converts the touch point into layout coordinates by removing the padding and adding
			// the scroll offset.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int offset = layout.getOffsetForHorizontal(line, x);
			// Finds the spans covering the character under the touch; only the first one is used.
			ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
			if (links.length != 0) {
				// A span fires only on ACTION_UP; ACTION_DOWN just highlights it by selecting its
				// text range.
				if (action == MotionEvent.ACTION_UP) {
					links[0].onClick(widget);
				} else {
					Selection.setSelection(buffer, buffer.getSpanStart(links[0]),
							buffer.getSpanEnd(links[0]));
				}
				return true;
			}
			// A touch off any span clears the highlight. Other actions such as move or cancel also
			// fall through to false.
			Selection.removeSelection(buffer);
		}
		return false;
	}
}
