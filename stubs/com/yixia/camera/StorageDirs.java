// A plain stand-in for the VCamera SDK (StorageDirs), for this app: the base folder is the video cache path set on it.
package com.yixia.camera;

public class StorageDirs {

	public static String getBaseDir() {
		return m_2.videoCachePath;
	}
}
