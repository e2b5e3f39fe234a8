/*
 * Renders HTML chat content with inline images into a TextView. Parsing runs on a new thread
 * because the image getter downloads each image synchronously. The parsed result is stored in sp
 * and handed back through a what=1 message. The handler then sets it on the view with scrolling
 * enabled.
 */
package com.zennelio.miya.activity.chat;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 加入表情的聊天界面公用类
 */
public class HtmlText {
	TextView textViewContent;
	Spanned sp;
	String content;

	public HtmlText(TextView textViewContent, final String content) {
		this.content = content;
		this.textViewContent = textViewContent;
		new Thread(new Runnable() {
			@Override
			public void run() {
				sp = Html.fromHtml(content, imgGetter, null);
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	Html.ImageGetter imgGetter = new Html.ImageGetter() {

		// Called once per image source during parsing and blocks on the download. A decoded image
		// is drawn at five times its minimum size, so 20×30 becomes 100×150. An IOException or an
		// undecodable stream returns null.
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			URL url;
			try {
				url = new URL(source);

				URLConnection conn = url.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				drawable = Drawable.createFromStream(is, "111");
				is.close();
				if (drawable != null) {
					drawable.setBounds(0, 0,
							drawable.getMinimumWidth() * 5, drawable.getMinimumHeight() * 5);
				} else {
					Log.i("resend", source);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			return drawable;
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (textViewContent != null) {
						textViewContent.setMovementMethod(ScrollingMovementMethod.getInstance());
						textViewContent.setText(sp);
					}
					break;
			}
		}
	};

}
