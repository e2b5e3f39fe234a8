/*
 * Captures mono 16-bit PCM from the microphone on its own thread and hands each filled buffer to a
 * listener. The sample rate must be set before start(), because run() reads it only once. The read
 * loop ends only when the thread is interrupted, and the recorder is then released.
 */
package com.yixia.camera;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * <p>
 * 音频录制
 * </p>
 */
public final class AudioRecordThread extends Thread {

	/* 录音对象 */
	private AudioRecord audioRecord = null;

	/* 采样率 */
	private int sampleRate = 44100;
	
	private AudioDataListener listener;

	public AudioRecordThread(AudioDataListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置采样率
	 * 
	 * @param sampleRate
	 */
	public final void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	@Override
	public final void run() {
		// Any other rate makes run() return at once, without recording and without calling the
		// listener.
		if (sampleRate == 8000 || sampleRate == 16000 || sampleRate == 22050 || sampleRate == 44100) {
			int buffSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			if (AudioRecord.ERROR_BAD_VALUE != buffSize) {
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffSize);
				if (audioRecord != null) {
					try {
						audioRecord.startRecording();
					} catch (IllegalStateException e) {
						return;
					}
					byte[] audioData = new byte[buffSize];
					try {
						while (!Thread.currentThread().isInterrupted()) {
							int bufferReadResult = audioRecord.read(audioData, 0, buffSize);
							if (bufferReadResult > 0) {
								// The same buffer is reused on every pass, and only its first
								// bufferReadResult bytes are new.
								listener.onAudioData(audioData, bufferReadResult);
							}
						}
					} catch (Exception e) {
						e.getMessage();
					}
					audioRecord.release();
					audioRecord = null;
				}
			}
		}
	}

}
