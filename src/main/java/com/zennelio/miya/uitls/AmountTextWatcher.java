/*
 * Rewrites the amount field as the user types and toggles the next button. Each change strips
 * spaces, puts a 0 before a leading dot and removes leading zeros from the integer part through
 * BigInteger. The result is written back only when it differs, and next is enabled only when the
 * value parses above zero.
 */
package com.zennelio.miya.uitls;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigInteger;

/**
 * 金额输入监听：去掉多余的前导0，金额大于0时"下一步"才可点
 */
public final class AmountTextWatcher implements TextWatcher {

	private TextView next;
	private EditText editText;
	/**
	 * Space-free length seen on the previous pass; reset to 0 when the field empties.
	 */
	private int length;

	public AmountTextWatcher(TextView next, EditText editText) {
		this.next = next;
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String content = editText.getText().toString().replace(" ", "");
		if (TextUtils.isEmpty(content)) {
			length = 0;
			next.setEnabled(false);
			return;
		}
		// An unchanged length ends the pass early. The setText below re-enters this method, and
		// that nested pass either stops here or finds the text already normalized, so no loop
		// forms.
		if (length == content.length()) {
			return;
		}
		length = content.length();
		if (content.startsWith(".")) {
			content = "0" + content;
		}
		String normalized;
		int dot = content.indexOf('.');
		if (dot >= 0) {
			// Example: '007.5' becomes '7' + '.5' = '7.5', '.5' becomes '0.5', and '5.' stays
			// '5.'.
			normalized = new BigInteger(content.substring(0, dot)) + content.substring(dot);
		} else {
			normalized = String.valueOf(new BigInteger(content));
		}
		if (!normalized.equals(editText.getText().toString())) {
			editText.setText(normalized);
			// Moves the caret to the end after the rewrite.
			editText.setSelection(normalized.length());
		}
		try {
			// '0.' and '0' disable next; '5.' parses to 5.0 and enables it.
			next.setEnabled(Double.parseDouble(normalized) > 0);
		} catch (NumberFormatException e) {
			next.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
