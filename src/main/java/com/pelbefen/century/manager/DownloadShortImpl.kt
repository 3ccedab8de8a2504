/*
 * Declares start, stop and task creation for an okdownload-based download.
 */
package com.pelbefen.century.manager

import com.liulishuo.okdownload.DownloadTask

interface DownloadShortImpl {
    fun start()
    fun stop()
    fun createDownloadTask():DownloadTask?
    fun getDownloaderManager(): DownloadShortImpl
}
