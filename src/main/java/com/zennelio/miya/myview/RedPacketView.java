/*
 * Builds a red-packet dialog from the redpaper layout and exposes its views as fields.
 * bindRedPacket fills in the sender's name and picture, and sets the open button and labels for
 * one of three states. show then sizes the dialog to four fifths of a screen width and displays
 * it. The cancel view closes the dialog through CancelClickListener2.
 */
package com.zennelio.miya.myview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.redpacketbean.RedInfo;
import com.zennelio.miya.uitls.ImageLoaderUtils;

/**
 * 红包视图
 * 
 */
public final class RedPacketView {
	private Context context;
	public RedPacketDialog dialog;
	public ImageView headImage;
	public TextView nameText;
	public TextView distanceText;
	View cancelView;
	public TextView targetText;
	public TextView allPersonText;
	public ImageView beginButton;

	public RedPacketView(Context context) {
		super();
		this.dialog = new RedPacketDialog(context, View.inflate(context, R.layout.redpaper, null));
		this.context = context;
		this.cancelView = this.dialog.findViewById(R.id.cancel);
		this.headImage = (ImageView) this.dialog.findViewById(R.id.red_user_pic);
		this.nameText = (TextView) this.dialog.findViewById(R.id.red_username);
		this.distanceText = (TextView) this.dialog.findViewById(R.id.tv_dis);
		this.targetText = (TextView) this.dialog.findViewById(R.id.tv_target);
		this.allPersonText = (TextView) this.dialog.findViewById(R.id.all_person);
		this.beginButton = (ImageView) this.dialog.findViewById(R.id.iv_begin);
		this.cancelView.setOnClickListener(new CancelClickListener2(this));
	}

	/**
	 * 绑定红包
	 */
	public final void bindRedPacket(ImageLoader imageLoader, RedInfo redInfo, int which, String content) {
		// Any exception while binding is printed and swallowed, leaving whatever views were
		// already set before it.
		try {
			if (null != redInfo) {
				this.nameText.setText(redInfo.nickname);
				imageLoader.displayImage(redInfo.pic, this.headImage, ImageLoaderUtils.buildUserPicOptions(false, true));
			}
			// State 0 enables the open button and shows redInfo.content. State 1 disables the
			// button, sets the red_no_open background and shows the caller's content. State 2 does
			// the same as state 1 and also hides the target and all-person labels. Any other value
			// leaves these views unchanged.
			switch (which) {
			case 0:
				this.targetText.setVisibility(View.VISIBLE);
				beginButton.setEnabled(true);
				allPersonText.setVisibility(View.VISIBLE);
				distanceText.setText(redInfo.content);
				break;
			case 1:
				this.targetText.setVisibility(View.VISIBLE);
				beginButton.setEnabled(false);
				beginButton.setBackgroundResource(R.drawable.red_no_open);
				allPersonText.setVisibility(View.VISIBLE);
				distanceText.setText(content);
				break;
			case 2:
				this.targetText.setVisibility(View.GONE);
				beginButton.setEnabled(false);
				beginButton.setBackgroundResource(R.drawable.red_no_open);
				allPersonText.setVisibility(View.GONE);
				distanceText.setText(content);
				break;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 显示窗口
	 */
	public final void show() {
		int screenWidth = com.yixia.camera.c.a.a(context);
		// Integer arithmetic truncates: with a value of 1080, the width becomes 1080 * 4 / 5 =
		// 864, and the height wraps the content.
		dialog.getWindow().setLayout(screenWidth * 4 / 5, LayoutParams.WRAP_CONTENT);
		dialog.show();
	}
}
