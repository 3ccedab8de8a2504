package com.pelbefen.century.downloader;

/**
 * 下载任务
 */
public interface IKillble {

	/**
	 * 终止下载任务
	 */
	void kill();
}
