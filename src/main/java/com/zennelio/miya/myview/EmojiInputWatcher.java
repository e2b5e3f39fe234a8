/*
 * Rejects emoji typed into a TextViewContent. Before each edit it saves the caret and the text.
 * After a pure insertion that contains emoji, it shows a toast and puts the saved text back. The
 * shared resetText flag keeps the watcher from reacting to its own restoring setText.
 */
package com.zennelio.miya.myview;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.Toast;

/**
 * 文本内容变化监听
 * 
 */
final class EmojiInputWatcher implements TextWatcher {
    
    final TextViewContent content;
    
    /**
     * 构造
     * @param content  所影响的控件
     */
    EmojiInputWatcher(TextViewContent content) {
        this.content = content;
    }
	
	@Override
	public final void beforeTextChanged(CharSequence text, int start, int count,
			int after) {
		// During a restore the saved state is left alone, so the text from before the emoji
		// survives.
		if (!content.resetText) {
		    content.cursorPosition = content.getSelectionEnd();

		    content.textBeforeChange = text.toString();
		}
	}

	@Override
	public final void onTextChanged(CharSequence text, int start, int before, int count) {

		if (!content.resetText) {
			// before == 0 means nothing was replaced, only inserted. The check spans count
			// characters from the saved caret: for example, caret 3 and count 2 tests characters 3
			// to 5.
			if (before == 0) {
		        if (TextViewContent.containsEmoji(text.subSequence(content.cursorPosition, content.cursorPosition + count).toString())) {
		            content.resetText = true;
		            Toast.makeText(content.context, 
		            		"不支持输入表情符号", Toast.LENGTH_SHORT).show();
		            // The flag is set before this call because setText calls back into this
		            // watcher, and its else branch clears the flag.
		            content.setText(content.textBeforeChange);
		            Editable editable = content.getText();
		            if (editable instanceof Spannable) {
		            	Spannable spanText = (Spannable) editable;
		                // The caret goes to the end of the restored text, not to its old position.
		                Selection.setSelection(spanText, spanText.length());
		            }
		        }
		    }
		} else {
			content.resetText = false;
		}
	}

	@Override
	public final void afterTextChanged(Editable arg0) {
	}

}
