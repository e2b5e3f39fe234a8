/*
 * Callback for loading a resource from its cached file or from the network.
 */
package com.zennelio.miya.uitls.httputil;

import java.io.File;

/**
 * Receives the result of FileTransfer.loadResource.
 */
public interface DownloadCallback {

	/**
	 * Where a downloaded resource is kept, and looked up before downloading again.
	 */
	File getTargetFile();

	/**
	 * Percent done, from 0 to 100; it is not called when the length is unknown.
	 */
	void onProgress(int progress);

	void onDownloadComplete();

	/**
	 * The resource could not be read or fetched.
	 */
	void onDownloadError();

	/**
	 * The load was stopped before it ended.
	 */
	void onDownloadFailed();
}
