package com.pelbefen.century.downloader

/**
 * @Description 等待下载监听
 */
interface DownloaderWaitingListener {

    /** 进入等待时的回调 */
    fun onEnterWaiting()
}
