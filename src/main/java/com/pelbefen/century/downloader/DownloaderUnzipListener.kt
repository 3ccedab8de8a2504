package com.pelbefen.century.downloader

/**
 * Reports unzip progress as an Int and signals completion through onDone.
 */
interface DownloaderUnzipListener {

    /** 解压完成 */
    fun onDone()

    /** 解压回调
     * @param progress  进度信息 */
    fun onProgress(progress: Int)
}
