/*
 * Shows the text passed in the "text" extra in full. DensityUtil renders it with emoji through an
 * EmojiLoader tied to this activity.
 */
package com.zennelio.miya.activity.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennelio.miya.activity.ActionActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.adapter.EmojiLoader;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.DensityUtil;

public class ShowTextActivity extends ActionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.chat_text_show);
		TextView textview=(TextView) findViewById(R.id.textView1);
		String text=getIntent().getStringExtra("text");
		EmojiLoader emojiLoader=new EmojiLoader(ShowTextActivity.this);
		DensityUtil.setEmojiText((ApplicationUtil) getApplication(),emojiLoader, textview, text, null);
	}

	/**
	 * Its public void signature with a View argument fits a layout click handler; it simply closes
	 * this screen.
	 */
	public void hidden(View view){
		this.finish();
	}
}
