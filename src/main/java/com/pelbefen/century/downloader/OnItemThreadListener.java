/*
 * Callbacks one download task uses to report progress with its thread name, finishing or failure.
 */
package com.pelbefen.century.downloader;

public interface OnItemThreadListener {

	void onProgress(String threadName, int progress);
	
	void onFinish();
	
	void onError(Exception e);
}
