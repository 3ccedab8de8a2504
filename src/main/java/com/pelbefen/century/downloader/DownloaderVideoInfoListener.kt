/*
 * Callback interface that delivers the media model describing a video's content.
 */
package com.pelbefen.century.downloader

import com.pelbefen.century.net.RetTypes

interface DownloaderVideoInfoListener {

    /**
     * 视频内容信息的回调
     * @param vo    视频信息
     */
    fun onVideoInfo(vo: RetTypes.Media.MediaModel)
}
