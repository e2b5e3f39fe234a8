/*
 * Strips characters outside an allowed set from EditTexts as the user types. addWatcher compiles
 * one pattern shared by every field it is given. onTextChanged keeps only the concatenated runs
 * that match, and rewrites the field when anything was removed. The filtering flag handles the
 * re-entrant callback that setText causes, which only restores the cursor.
 */
package com.zennelio.miya.chat;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入过滤器
 *
 */
public final class InputFilterWatcher implements TextWatcher {
	
	private EditText editText;
	private Pattern pattern;
	private int cursorPosition;
	private int filtering;
	
	private InputFilterWatcher(EditText editText, Pattern pattern) {
		this.editText = editText;
		this.pattern = pattern;
	}
	
	public final static void addWatcher(EditText... editTexts) {
		// The class intersects the allowed ranges with a negated list, so the listed characters
		// are rejected even where the ranges include them.
		Pattern filteredPattern = Pattern.compile("[\\w\\d\\p{Punct}\u4e00-\u9fa5\ufe30-\uffa0&&[^\\x21\\x22\\x27\\x2A\\x2C\\x3A\\x3B\\x3F\\uA3A2\\uA3A7]]+");
		for (EditText editText : editTexts) {
			editText.addTextChangedListener(new InputFilterWatcher(editText, filteredPattern));
		}
	}

	public final void afterTextChanged(Editable s) {
		
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// 0 means this call is a user edit, not the nested callback from our own setText.
		if (filtering == 0) {
			filtering = 1;
			// Start of the edit, e.g. 5 when a character is typed at index 5; the nested callback
			// moves the cursor back there.
			cursorPosition = start;
			String originalText = editText.getText().toString();
			StringBuilder filteredText = new StringBuilder();
			Matcher matcher = pattern.matcher(originalText);
			// Disallowed characters simply vanish and their neighbours are joined.
			while (matcher.find()) {
				filteredText.append(originalText.substring(matcher.start(), matcher.end()));
			}
			String newText = filteredText.toString();
			if (!originalText.equals(newText)) {
				// setText fires onTextChanged again synchronously while filtering is 1, reaching
				// the else branch; unchanged text skips this, leaving the cursor alone.
				editText.setText(newText);
			}
			filtering = 0;
		} else {
			editText.setSelection(cursorPosition);
		}
	}
}
