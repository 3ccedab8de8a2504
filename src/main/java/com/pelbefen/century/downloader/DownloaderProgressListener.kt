package com.pelbefen.century.downloader

/**
 * @Description 进度监听
 */
interface DownloaderProgressListener {

    /** 下载过程响应
     * @param current   当前下载器的视频单位（M3U8的单位为片，mp4的单位是字节）的进度
     * @param total     总共的视频单位（M3U8的单位为片，mp4的单位是字节）的进度   */
    fun onDownload(current: Long, total: Long)

    /** 下载成功 */
    fun onDownloadSuccess()

    /** 下载失败
     * @param errorReason 错误原因 */
    fun onDownloadFail(errorReason: DownloaderErrorReason)
}
