package com.pelbefen.century.downloader

/**
 * @Description 停止下载监听
 */
interface DownloaderStopListener {

    /** 暂停下载的回调 */
    fun onStop()
}
