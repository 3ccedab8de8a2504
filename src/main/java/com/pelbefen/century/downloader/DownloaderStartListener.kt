package com.pelbefen.century.downloader

/**
 * @Description 开始下载监听
 */
interface DownloaderStartListener {

    /** 开始下载的回调 */
    fun onStart()
}
