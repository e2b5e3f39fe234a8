/*
 * Handles taps on one page of an emoji grid. Each page covers 23 consecutive emoji indices out of
 * 86, and the cell after them acts as a delete key. The constructor loads bitmaps and names for
 * the page's range; onItemClick turns a grid position into a global index and either inserts that
 * emoji's code at the cursor or sends a delete key.
 */
package com.zennelio.miya.chat;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.zennelio.miya.adapter.EmojiLoader;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.emoji.EmojiMapper;

/**
 * 表情物品点击监听 
 *
 */
public final class EmojiGridClickListener implements AdapterView.OnItemClickListener {
	public Bitmap[] bitmaps;
	public String[] emojiNames;
	public int page = 0;
	public KeyEvent deleteKey;
	ApplicationUtil app;
	
	private EditText editText;

	// 23 emojis per page, 86 emojis in total; the last cell of a page is the delete key
	public EmojiGridClickListener(EmojiLoader acitvity, int page, ApplicationUtil app, EditText edittext) {
		this.page = page;
		this.app = app;
		this.editText = edittext;
		
		deleteKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
		// 24 bitmap slots, one more than the names, for the delete cell; that slot stays null.
		bitmaps = new Bitmap[24];
		emojiNames = new String[23];
		int minIndex = page * 23;
		int maxIndex = minIndex + 23;
		// The last page is clipped: page 3 covers indices 69 to 85, so only 17 slots are filled.
		for (int i = minIndex; i < 86 && i < maxIndex; i++) {
			bitmaps[i - page * 23] = acitvity.getEmojiBitmap(i);
			emojiNames[i - page * 23] = EmojiLoader.formatIndex(i);
		}
	}

	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final int itemIndex = page * 23 + position;
		// Page 0, position 23 gives 23, which is the delete cell; on page 3, position 17 gives 86,
		// the delete cell right after the last emoji.
		if (itemIndex == (page+1) * 23 || itemIndex == 86) {
			editText.onKeyDown(KeyEvent.KEYCODE_DEL, deleteKey);
			return;
		}
		
		editText.getEditableText().insert(editText.getSelectionStart(), EmojiMapper.formatCode(itemIndex));
	}
}
