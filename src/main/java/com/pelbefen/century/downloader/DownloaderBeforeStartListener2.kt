package com.pelbefen.century.downloader

/**
 * 功能:下载前回调
 */
interface DownloaderBeforeStartListener2 {

    /**
     * 开始下载前回调
     * @return 是否下载
     */
    fun onBeforeStart(): Boolean

}
