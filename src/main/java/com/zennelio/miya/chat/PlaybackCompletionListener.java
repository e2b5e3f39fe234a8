/*
 * When a voice clip finishes, releases and clears the player shared through VoiceClickListener and
 * resets that listener's icon animation.
 */
package com.zennelio.miya.chat;

import android.media.MediaPlayer;

/**
 * 语音播放完毕监听
 */
final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	final VoiceClickListener voicePlayer;
	
	PlaybackCompletionListener(VoiceClickListener voiceClickListener) {
		this.voicePlayer = voiceClickListener;
	}
	
	public final void onCompletion(MediaPlayer mp) {
		VoiceClickListener.player.release();
		VoiceClickListener.player = null;
		voicePlayer.stopAnimation();
	}
}
