/*
 * Turns emoji indices into bitmaps and draws emoji inside an EditText. getEmojiBitmap finds a
 * drawable resource named by formatIndex in the app's own package, decodes it and caches it under
 * that name. addEmojiWatcher attaches an EmojiTextWatcher that runs after each edit. It can first
 * rewrite matched emoji tags through EmojiMapper, then lays an ImageSpan built from getEmojiBitmap
 * over every recognised code, and finally reports the text to a FaceWatcher. The watcher's state
 * field stops its own edits from starting the pass again.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.DensityUtil;
import com.zennelio.miya.uitls.emoji.EmojiMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

/**
 * 和表情相关
 */
public final class EmojiLoader
{
	private Activity activity;
	
	/**
	 * Receives the editor's text as a String after each spanning pass.
	 */
	public interface FaceWatcher {
		public void afterTextChanged(String text);
	}
	
	public EmojiLoader(Activity activity)
	{
		super();
		this.activity = activity;
	}

	/**
	 * Keyed by the formatted resource name. Only successful decodes are stored, so a resource that
	 * fails to decode is looked up again on every call.
	 */
	private Map<String, Bitmap> bitmapCache = new ConcurrentHashMap<String, Bitmap>();

	/**
	 * Indices with one to three digits get basePrefix in front; longer ones come back as plain
	 * decimal.
	 */
	public static String formatIndex(int index)
	{
		String basePrefix = "";
		String idx = Integer.toString(index);
		switch (idx.length())
		{
		case 1:
			idx = basePrefix + idx;
			break;
		case 2:
			idx = basePrefix + idx;
			break;
		case 3:
			idx = basePrefix + idx;
			break;
		}
		return idx;
	}

	public final Bitmap getEmojiBitmap(int index)
	{
		String item = formatIndex(index);
		Bitmap bitmap = this.bitmapCache.get(item);
		if (null == bitmap)
		{
			ApplicationUtil app = (ApplicationUtil) this.activity
					.getApplication();
			String packageName = app.getPackageInfo().packageName;
			// getIdentifier searches the drawable resources of the app's own package for this
			// name.
			int resId = this.activity.getResources().getIdentifier(item,
					"drawable", packageName);
			bitmap = BitmapFactory.decodeResource(this.activity.getResources(),
					resId);
			if (null != bitmap)
			{
				this.bitmapCache.put(item, bitmap);
			}
		}
		return bitmap;
	}

	public final void addEmojiWatcher(EditText editText,
			FaceWatcher listener, boolean onlyClearWithException) {
		EmojiTextWatcher textWatcher = new EmojiTextWatcher();
		textWatcher.editText = editText;
		textWatcher.listener = listener;
		// The onlyClearWithException flag becomes emojiEnabled, which only switches the
		// tag-rewriting pass on or off; span drawing runs either way.
		textWatcher.emojiEnabled = onlyClearWithException;
		editText.addTextChangedListener(textWatcher);
	}
	
	private final class EmojiTextWatcher implements TextWatcher {
		/**
		 * 0 means idle, 2 means emoji tags are being rewritten and 1 means spans are being
		 * applied. Any nonzero value makes the nested callbacks caused by those edits return
		 * early.
		 */
		private int state;
		private EditText editText;
		private FaceWatcher listener;
		private boolean emojiEnabled;
		private List<ImageSpan> spans = new ArrayList<ImageSpan>();

		@Override
		public final void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
			// Skipped while the watcher is editing the text itself, so its own changes do not
			// strip spans in the middle of a pass.
			if(this.state != 0) {
				return;
			}
			
			// Spans from the previous pass are removed before each outside edit; afterTextChanged
			// then rebuilds them over the new text.
			Editable edit = editText.getEditableText();
			for (ImageSpan span : spans) {
				edit.removeSpan(span);
			}
			spans.clear();
		}

		private void replaceEmojiTags(final Editable edit,final List<EmojiMatch> matchs) {
			EmojiMatch info = null;
			// Replacing from the last match backward keeps the earlier start and end offsets
			// valid, even when a replacement has a different length.
			for (int i = matchs.size() - 1; i >= 0; i--) {
				info = matchs.get(i);
				edit.replace(info.start, info.end,
						EmojiMapper.formatCode(info.code));
			}
		}

		@Override
		public final void afterTextChanged(Editable s)
		{
			int start;
			int end;
			if ((this.state == 0) && this.emojiEnabled) {
				// edit.replace below fires this watcher again; state 2 makes those nested calls
				// skip both passes.
				this.state = 2;
				String text = s.toString();
				final List<EmojiLoader.EmojiMatch> emojiPositions = new ArrayList<EmojiLoader.EmojiMatch>();
				EmojiMatch emoji;
				Matcher matcher = EmojiMapper.buildPattern(false).matcher(
						text);
				while (matcher.find()) {
					emoji = new EmojiMatch();
					emoji.start = matcher.start();
					emoji.end = matcher.end();
					emoji.code = EmojiMapper.parseCode(text.substring(
							emoji.start, emoji.end));
					// parseCode returns -1 for text it cannot map, and such matches are left as
					// typed.
					if (emoji.code != -1) {
						emojiPositions.add(emoji);
					}
				}
				replaceEmojiTags(s, emojiPositions);
				// Reset to 0 so the span pass below still runs in this same call.
				this.state = 0;
			}
			
			if (this.state == 0) {
				this.state = 1;
				// The selection is saved here and restored after spanning, so the caret stays
				// where the user put it.
				int selectionStart = editText.getSelectionStart();
				int selectionEnd = editText.getSelectionEnd();
				String text = s.toString();
				Matcher matcher = EmojiMapper.buildPattern(true).matcher(text);
				int code;
				while (matcher.find()) {
					start = matcher.start();
					end = matcher.end();
					code = EmojiMapper.parseCode(text.substring(start, end));
					if (code != -1) {
						Drawable emojiDrawable = new BitmapDrawable(
								EmojiLoader.this.getEmojiBitmap(code));
						// Each emoji is drawn as a 20dp square, converted to pixels for this
						// screen.
						int edge = DensityUtil.dip2px(
								activity, 20.0F);
						emojiDrawable.setBounds(0, 0, edge, edge);
						ImageSpan span = new ImageSpan(emojiDrawable, 0);
						// INCLUSIVE_EXCLUSIVE means text typed at the start of the span falls
						// inside it, while text typed at its end does not.
						s.setSpan(span, start, end,
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						// Recorded so that beforeTextChanged can remove these spans on the next
						// edit.
						spans.add(span);
					}
				}

				editText.setSelection(selectionStart, selectionEnd);
				this.state = 0;
				// The listener gets the string read before the spans were set; setting spans does
				// not change the characters.
				if (this.listener != null)
					this.listener.afterTextChanged(text);
			}
		}

		@Override
		public final void onTextChanged(CharSequence s, int start,
				int before, int count) {

		}

	}
	
	/**
	 * One matched emoji tag: its start and end offsets in the text and the code parsed from it.
	 */
	private final class EmojiMatch {
		private int start;
		private int end;
		private int code;
	}
}
