package com.pelbefen.century.downloader

/**
 * 下載信息
 */
data class DownloadInfo(
    var vid: String,
    var duration: String,
    var filesize: Long,
    var bitrate: Int,
    var title: String,
    var percent: Long = 0,
    var total: Long = 0,
    var fileType: Int = 0
)
