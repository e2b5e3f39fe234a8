/*
 * Plays voice messages when their bubble is tapped, using one MediaPlayer and one
 * AnimationDrawable kept in static fields shared by every instance. onClick stops playback when a
 * different view is tapped and ignores taps under 100 ms apart. It then toggles: stopping, or
 * marking an unheard message as heard in the database and playing the clip from its text path.
 * PlaybackCompletionListener clears the player when a clip ends, and stopAnimation restores the
 * still icon on the side matching the sender.
 */
package com.zennelio.miya.chat;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zennelio.miya.activity.ChatDetailActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.sqlite.dbmanger.MsgDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;

/**
 * 语音点击监听
 *
 */
public final class VoiceClickListener implements View.OnClickListener {

	public static MediaPlayer player = null;
	public static AnimationDrawable animation = null;
	private long lastClickTime;
	private View currentView;
	private boolean playing;
	private ImageView selfVoiceIcon;
	private ImageView otherVoiceIcon;
	private SendMsg message;
	MsgDBManager msgDb = null;
	/**
	 * 
	 * @param activity
	 */
	public VoiceClickListener(ChatDetailActivity activity) {
		// Because player is static, creating a listener stops anything a previous instance was
		// playing.
		stopPlayer();
		player = new MediaPlayer();
		ApplicationUtil app = activity.getMyApplication();
		msgDb = (MsgDBManager) app.getDbManager(MsgDBManager.class, app.getUserDbName());
	}

	public final void onClick(View view) {

		// 播放声音时点击其他 取消声音播放
		if ((currentView != null) && (currentView != view)) {
			stopPlayer();
			stopAnimation();
			this.playing = false;
		}
		this.currentView = view;

		long timeNow = System.currentTimeMillis();
		// 防止重复点击
		if (timeNow - lastClickTime < 100)
			return;
		
		// Only accepted taps move lastClickTime: with taps at 0, 60 and 120 ms, the 60 is dropped
		// and the 120 plays, since 120 minus 0 is not under 100.
		lastClickTime = timeNow;
		
		if (playing) {
			stopAnimation();
			stopPlayer();
			this.playing = false;
		} else {
			this.playing = true;
			// Both icons are looked up; startAnimation and stopAnimation pick one by comparing
			// userid with fromid.
			selfVoiceIcon = (ImageView) view.findViewById(R.id.myimgphoto);
			otherVoiceIcon = (ImageView) view.findViewById(R.id.imgvoice);
			message = (SendMsg) view.getTag();
			
			if ("4".equals(message.sendflag)) { // 语音未听过的状态
				((View)view.getParent()).findViewById(R.id.voice_read).setVisibility(View.GONE);
				message.sendflag = "2";
				// Group messages ("gmsg") are keyed by toid, all others by sid.
				String keyrefer = (TextUtils.equals("gmsg", message.action)) ? message.toid : message.sid;
				msgDb.updatemsg(message.id.toString(), "2", null, message.action, keyrefer);// 更新数据库中的状态
			} 
			
			String path = message.text;
			if (path != null) {
				// Null after stopPlayer or a finished clip, so a new player is created here.
				if (player == null) {
					player = new MediaPlayer();
				}
				try {
					
					player.setDataSource(path);
					player.prepare();
					player.start();
					
					// A leftover animation is stopped, restoring its still icon, and a new one
					// starts only if the player is actually playing.
					if (animation == null) {
						startAnimation();
					} else {
						stopAnimation();
						if (player.isPlaying())
							startAnimation();
					}
					
					player.setOnCompletionListener(new PlaybackCompletionListener(this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Stops only a playing player, but always releases and clears it, so the next play builds a
	 * fresh one.
	 */
	private static void stopPlayer() {
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
	}

	/**
	 * Package-private so PlaybackCompletionListener can call it; does nothing unless an animation
	 * exists, and uses the message and icons from the last tap.
	 */
	final void stopAnimation() {
		if (animation != null) {
			animation.stop();
			animation = null;
			if (message.userid.equals(message.fromid)) {
				this.selfVoiceIcon.setBackgroundResource(R.drawable.chatto_voice_playing_f3);
			} else {
				
				this.otherVoiceIcon.setBackgroundResource(R.drawable.chatfrom_voice_playing_f3);
			}
			
			this.playing = false;
		}
	}

	/**
	 * Assumes the voice drawables are animation lists, since the background is cast to
	 * AnimationDrawable.
	 */
	private void startAnimation() {
		if (message.userid.equals(message.fromid)) {
			this.selfVoiceIcon.setBackgroundResource(R.drawable.voice_to_icon);
			animation = (AnimationDrawable) this.selfVoiceIcon.getBackground();
		} else {
			this.otherVoiceIcon.setBackgroundResource(R.drawable.voice_from_icon);
			animation = (AnimationDrawable) this.otherVoiceIcon.getBackground();
		}

		animation.start();
	}

}
