/*
 * Converts between dp and pixels with the screen density and turns message text into styled text.
 * buildSpannable is the shared step: it replaces each emoji code with a square image sized from
 * app.intSize. The setters then add clickable links or a mention prefix on top before setting the
 * text on a view.
 */
package com.zennelio.miya.uitls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.zennelio.miya.activity.mama.LinkMovementClickMethod;
import com.zennelio.miya.adapter.EmojiLoader;
import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.myview.CollapsibleTextView;
import com.zennelio.miya.uitls.TextActionHelper.OnActionSelectedListener;
import com.zennelio.miya.uitls.emoji.EmojiMapper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 尺寸换算，以及带表情的文本显示
 */
public final class DensityUtil {

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before truncation rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
		// px.
		return (int) (dip * getDensity(context) + 0.5f);
	}

	public static int toDp(Context context, int px) {
		// 25 px at density 1.5 gives 16.67 + 0.5, truncated to 17 dp.
		return (int) (px / getDensity(context) + 0.5f);
	}

	/**
	 * 保存网络图片的显示尺寸
	 */
	public static void saveIntSize(Context context, int size) {
		// commit writes synchronously, so the value is stored when this returns.
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putInt("http_image_size", size).commit();
	}

	/**
	 * 把表情代码换成表情图片
	 */
	public static SpannableString buildSpannable(ApplicationUtil app, EmojiLoader loader, String text) {
		// Null text becomes an empty spannable.
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		int edge = dip2px(app, app.intSize);
		Matcher matcher = EmojiMapper.buildPattern(true).matcher(spannable);
		while (matcher.find()) {
			int code = EmojiMapper.parseCode(matcher.group());
			// A match with no known code (-1) stays plain text, as does one whose bitmap the
			// loader does not return.
			if (code == -1) {
				continue;
			}
			Bitmap bitmap = loader.getEmojiBitmap(code);
			if (bitmap != null) {
				Drawable drawable = new BitmapDrawable(app.getResources(), bitmap);
				drawable.setBounds(0, 0, edge, edge);
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
						matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	public static void setEmojiText(ApplicationUtil app, EmojiLoader loader, TextView view, String text) {
		setEmojiText(app, loader, view, text, null);
	}

	/**
	 * listener 不为空时，邮件、电话、网址可点击，点击交给 listener
	 */
	public static void setEmojiText(ApplicationUtil app, EmojiLoader loader, TextView view,
			String text, OnActionSelectedListener listener) {
		SpannableString spannable = buildSpannable(app, loader, text);
		if (listener != null) {
			// Order matters: email runs first, and later patterns skip any match overlapping an
			// existing link, so an address's domain does not also become a URL. The listener gets
			// 1 for email, 2 for phone and 3 for web.
			addAction(spannable, Patterns.EMAIL_ADDRESS, 1, listener);
			addAction(spannable, Patterns.PHONE, 2, listener);
			addAction(spannable, Patterns.WEB_URL, 3, listener);
			// The movement method is what lets taps reach the clickable spans.
			view.setMovementMethod(LinkMovementClickMethod.getInstance());
		}
		view.setText(spannable);
	}

	private static void addAction(SpannableString spannable, Pattern pattern, final int id,
			final OnActionSelectedListener listener) {
		Matcher matcher = pattern.matcher(spannable);
		while (matcher.find()) {
			if (spannable.getSpans(matcher.start(), matcher.end(), ClickableSpan.class).length > 0) {
				continue;
			}
			final String target = matcher.group();
			spannable.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					listener.onClick(id, target);
				}
			}, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * 会话列表的消息：有未读且提到自己（@昵称）时前面加红色的"[有人@我]"
	 */
	public static void setMessageText(EmojiLoader loader, TextView view, String text,
			ApplicationUtil app, String nickname) {
		if (!TextUtils.isEmpty(nickname) && text.contains("@" + nickname)) {
			// The prefix depends only on text containing '@' plus nickname. Emoji codes are
			// resolved over prefix plus text, and the red color spans only the prefix.
			String mention = "[有人@我]";
			SpannableString spannable = buildSpannable(app, loader, mention + text);
			spannable.setSpan(new ForegroundColorSpan(Color.RED), 0, mention.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			view.setText(spannable);
		} else {
			view.setText(buildSpannable(app, loader, text));
		}
	}

	/**
	 * 妈妈圈动态正文
	 */
	public static void showContent(ApplicationUtil app, EmojiLoader loader, CollapsibleTextView view,
			String content, FragmentActivity activity, MamaQuanDetail detail, int position, String from) {
		view.setText(buildSpannable(app, loader, content));
	}
}
