package com.pelbefen.century.downloader

/**
 * @Description 进度监听
 */
interface DownloaderProgressListener2 {

    /** 下载过程响应 */
    fun onDownload(current: Long, total: Long)

    /** 下载成功
     * @param bitrate 视频下载成功的码率 */
    fun onDownloadSuccess(bitrate: Int)

    /** 下载失败
     * @param errorReason 错误原因 */
    fun onDownloadFail(errorReason: DownloaderErrorReason)
}
