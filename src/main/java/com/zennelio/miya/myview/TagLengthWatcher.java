/*
 * Warns with a toast when the tag dialog's input grows past five characters; it does not shorten
 * the text.
 */
package com.zennelio.miya.myview;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

final class TagLengthWatcher implements TextWatcher {

	final TagDialog owner;

	TagLengthWatcher(TagDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// Reads the field's current text rather than s. Six characters is the first length that
		// triggers the warning, so typing a sixth character shows the toast, and every further
		// edit above five shows it again.
		if (owner.input.getText().toString().length() > 5) {
			if (owner.toast == null) {
				// The toast is made once and kept on the dialog, so later warnings reuse it.
				owner.toast = new Toast(owner.activity);
				owner.toast = Toast.makeText(owner.activity, "标签长度只能为6个字",
						Toast.LENGTH_LONG);

			}
			owner.toast.show();
		}
	}

}
