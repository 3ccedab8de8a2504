package com.pelbefen.century.downloader

/**
 * @Description 下载速度的监听者
 * 如需修改回调间隔，请更改 [IDownloader.speedCallbackInterval]
 */
interface DownloaderSpeedListener {

    /** 每隔{@link Downloader#speedCallbackInterval}毫秒会响应一次
     * @param speed 当前下载器的下载速度 */
    fun onSpeed(speed: Int)
}
