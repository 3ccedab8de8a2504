package com.pelbefen.century.downloader

/**
 * 下载PPT监听
 */
interface DownloaderPptListener {

    /** 进度响应
     * @param current   当前下载器的ppt进度
     * @param total     总共的ppt进度 */
    fun onProgress(current: Int, total: Int)

    /** PPT下载成功 */
    fun onSuccess()

    /** PPT下载失败
     * @param errorReason  下载失败的原因 */
    fun onFailure(@PptErrorReason.PptError errorReason: Int)
}
