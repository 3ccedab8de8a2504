package com.pelbefen.century.downloader

import android.content.Context

import com.pelbefen.century.net.RetTypes

/**
 * @Description 下载器接口
 */
interface IDownloader {
    /** 开始下载 */
    fun start(context: Context?)

    /** 开始下载
     * @deprecated 没有context来源，暂时不推荐使用
     * @see start(context: Context)
     */
    @Deprecated("")
    fun start()

    /** 停止下载 */
    fun stop()


    /**
     * 停止下载
     * @param isDestroy 是否需要释放资源
     */
    fun stop(isDestroy: Boolean)

    /** 调用delete并删除对应下载器的缓存
     * @return 是否成功删除缓存，true:成功；false:失败
     */
    @Deprecated("")
    fun deleteVideo(): Boolean

    /** 删除此下载器对应的视频
     * @return 是否成功删除，true:成功；false:失败
     */
    fun delete(): Boolean

    /**
     * DownloaderManager passes this back into start when it promotes a waiting downloader, so it
     * may be null.
     */
    val context: Context?

    val isDownloading: Boolean

    var isAllowAdaptiveBitrate: Boolean

    /** 回调速度的间隔时间（ms） */
    var speedCallbackInterval: Int

    /** true:响应下载过程和速度时视频文件依然存在 */
    fun isCallbackProgressWhereExists(): Boolean

    /** @see isCallbackProgressWhereExists */
    fun isCallbackProgressWhereExists(isCallback: Boolean)




    /**
     * These older deletes take the same id and bit rate parts used by getKey; the second also
     * takes the HLS speed type.
     */
    @Deprecated("")
    fun deleteVideo(videoId: String, bitRate: Int): Boolean

    @Deprecated("")
    fun deleteVideo(videoId: String, bitRate: Int, hlsSpeedType: RetTypes.Media.MediaModel.HlsSpeedType): Boolean

}
