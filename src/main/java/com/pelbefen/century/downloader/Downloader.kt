/*
 * Implements IDownloader for one video id at one bitrate, with a strategy type limited by the
 * StrategyType annotation and an executor for background work. If no executor is passed, the init
 * block creates one. The start, stop and delete methods and the status and setting members all do
 * nothing or return a fixed value. The start and stop calls have no effect, deletes report false,
 * flags report false and the speed interval reads 1.
 */
package com.pelbefen.century.downloader

import android.content.Context
import com.pelbefen.century.net.RetTypes
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 功能:添加下载功能
 */
class Downloader(@DownloaderStrategyType.StrategyType var strategyType: Int,
                 var videoId: String,
                 var bitrate: Int,
                 var executorService: ExecutorService?) : AbstractDownloadEvent(), IDownloader {

    private var speedType: RetTypes.Media.MediaModel.HlsSpeedType = RetTypes.Media.MediaModel.HlsSpeedType.SPEED_1X

    /**
     * 未传入线程池时使用单线程线程池
     */
    init {
        // This check runs only at construction. executorService stays a public var, so a caller
        // can still set it to null later.
        if (executorService == null) {
            this.executorService = Executors.newSingleThreadExecutor()
        }
    }

    override val context: Context
        get() = this.context

    override fun start() = Unit

    override fun start(context: Context) = Unit

    override fun stop() = Unit

    override fun stop(isDestroy: Boolean) = Unit

    /**
     * Reports false, as do all deleteVideo variants, whatever video id, bitrate or speed type is
     * passed.
     */
    override fun delete(): Boolean = false

    override fun deleteVideo(): Boolean = false

    override fun deleteVideo(videoId: String, bitRate: Int): Boolean = false

    override fun deleteVideo(videoId: String, bitRate: Int, hlsSpeedType: RetTypes.Media.MediaModel.HlsSpeedType): Boolean = false

    override fun isAllowAdaptiveBitrate(): Boolean = false

    override fun setAllowAdaptiveBitrate(allow: Boolean) = Unit

    override fun setSpeedCallbackInterval(interval: Int) = Unit

    /**
     * Always 1; setSpeedCallbackInterval keeps nothing, so calling it does not change this value.
     */
    override val speedCallbackInterval: Int
        get() = 1

    override val isDownloading: Boolean
        get() = false

    override val isCallbackProgressWhereExists: Boolean
        get() = false

    override fun isCallbackProgressWhereExists(isCallback: Boolean) = Unit

    override fun setDownloadSpeedListener(l: DownloaderSpeedListener) = Unit

    /**
     * File type codes that match DownloadInfo.fileType, whose default of 0 equals FILE_VIDEO.
     */
    companion object {

        /**
         * 视频
         */
        const val FILE_VIDEO = 0

        /**
         * 音频
         */
        const val FILE_AUDIO = 1

        /**
         * ppt
         */
        const val FILE_PPT = 2
    }

}
