// A plain stand-in for the VCamera SDK (MediaObject), for this app: nothing is ever recorded.
package com.yixia.camera.model;

public class MediaObject {

	public static class MediaPart {
	}
}
