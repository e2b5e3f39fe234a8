/*
 * Records microphone audio into a raw AMR narrowband file at the path given to the constructor.
 * start() builds a fresh MediaRecorder and starts it, stop() releases it, and getAmplitude()
 * returns the peak level since its previous call, or 0 when no recorder is held.
 */
package com.zennelio.miya.chat2;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 
 * 音频录音器
 * 
 */
public final class AudioRecorder {
	final String outputPath;
	private MediaRecorder recorder;

	public AudioRecorder(String filepath) {
		this.outputPath = filepath;
	}

	public final void start() throws IOException {
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(outputPath);
		recorder.prepare();
		try {
			recorder.start();
		} catch (Exception e) {
			// A failed start releases the recorder at once, so later getAmplitude calls return 0
			// instead of reading a recorder that never started.
			stop();
		}
	}

	public final void stop() throws IOException {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	public final double getAmplitude() {
		if (recorder != null) {
			return (recorder.getMaxAmplitude());
		} else {
			return 0;
		}

	}
}
