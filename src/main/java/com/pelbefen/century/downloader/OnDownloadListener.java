/*
 * Callbacks a downloader uses to report percentage progress, completion, errors, merging and file
 * size.
 */
package com.pelbefen.century.downloader;

public interface OnDownloadListener {

	void onProgress(int progress);

	void onComplete();

	void onError(Exception e);

	void onIntegrate();

    void onFileSize(long length);
}
