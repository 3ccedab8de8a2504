package com.pelbefen.century.downloader

/**
 * 功能:开始下载前的监听器
 */
interface DownloaderBeforeStartListener {

    /**
     * 开始之前
     * @return 是否下载
     */
    fun onBeforeStart(): Boolean

}
