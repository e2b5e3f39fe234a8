/*
 * Extends EditText so that every constructor registers an EmojiInputWatcher on the view itself. It
 * also provides a static check for characters outside the accepted set.
 */
package com.zennelio.miya.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class TextViewContent extends EditText {
	int cursorPosition;
	Context context;
	String textBeforeChange;
	boolean resetText;

	public TextViewContent(Context context) {
		super(context);
		this.context = context;
		addChangeListener();
	}

	public TextViewContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		addChangeListener();
	}

	public TextViewContent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		addChangeListener();
	}

	private void addChangeListener() {
		addTextChangedListener(new EmojiInputWatcher(this));
	}

	// 含有XML非法字符(如表情)时返回true
	public static boolean containsEmoji(String data) {
		int length = data.length();
		for (int i = 0; i < length; i++) {
			char dataChar = data.charAt(i);
			Integer.toHexString(dataChar);
			// Accepted chars are NUL plus the XML 1.0 Char ranges, minus 0x263A. Java chars are
			// 16-bit, so surrogate halves fall outside every accepted range, and a character
			// beyond U+FFFF returns true at its first half.
			if ((dataChar == 0) || (dataChar == 0x9) || (dataChar == 0xA) || (dataChar == 0xD)
					|| ((dataChar >= 0x20) && (dataChar <= 0xD7FF) && (dataChar != 0x263A))
					|| ((dataChar >= 0xE000) && (dataChar <= 0xFFFD)) || ((dataChar >= 0x10000) && (dataChar <= 0x10FFFF))) {
			} else {
				return true;
			}
		}
		return false;
	}
}
