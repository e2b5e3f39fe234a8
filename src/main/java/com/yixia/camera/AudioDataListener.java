/*
 * Callback for receiving recorded PCM chunks and naming their media part.
 */
package com.yixia.camera;

import com.yixia.camera.model.MediaObject;

public interface AudioDataListener {
	void onAudioData(byte[] audioData, int bufferReadResult);

	MediaObject.MediaPart getPart();
}
