package com.pelbefen.century.downloader

/**
 * 功能:监听事件
 */
interface DownloaderListenerEvent {

    /**
     * 由于下载前有些业务处理可能要做,为了避免阻塞UI线程.所以使用该回调告诉使用方是
     * 否可以下载
     * @param l 该回掉在主线程执行.返回值为true,才能下载.否则不能下载
     */
    @Deprecated("")
    fun setDownloadBeforeStartListener(l: DownloaderBeforeStartListener)

    /**
     * 开始下载前的回调
     * @param l 返回的true,才能执行下载
     */
    fun setDownloadBeforeStartListener2(l: DownloaderBeforeStartListener2)

    /**
     * 设置进度监听器
     */
    @Deprecated("")
    fun setDownloadProressListener(l: DownloaderProgressListener)

    /**
     * 设置此下载器的开始监听器
     */
    @Deprecated("")
    fun setDownloadSDKStartListener(l: DownloaderStartListener2)

    /**
     * 设置进度监听器
     */
    @Deprecated("")
    fun setDownloadSDKEndListener(l: DownloaderProgressListener2)

    /**
     * 设置结束or停止之后的监听器
     */
    @Deprecated("")
    fun setDownloadSDKStopListener(l: DownloaderStopListener)

    /**
     * 设置传统SDK的下载 之前的监听器
     */
    fun setDownloadSDKBeforeStartListener(l: DownloaderProgressListener)

    /**
     * 设置此下载器的开始监听器
     */
    @Deprecated("")
    fun setDownloadStartListener(l: DownloaderStartListener)

    /**
     * 设置此下载器的开始监听器
     */
    fun setDownloadStartListener2(l: DownloaderStartListener2)

    /**
     * 设置停止监听器
     */
    fun setDownloadStopListener(l: DownloaderStopListener)

    /**
     * 设置解压监听器
     */
    fun setDownloadUnzipListener(l: DownloaderUnzipListener)

    /**
     * 设置进度监听器
     */
    fun setDownloadProgressListener2(l: DownloaderProgressListener2)

    /**
     * 获取下载速度回调
     */
    fun setDownloadSpeedListener(l: DownloaderSpeedListener)

    /**
     * 视频详情监听器
     */
    fun setDownloadVideoInfoListener(l: DownloaderVideoInfoListener)

    /**
     * 设置预览ppt下载监听器
     */
    fun setDownloadPptListener(l: DownloaderPptListener)

    /**
     * 设置等待监听器
     */
    fun setDownloadWaitingListener(l: DownloaderWaitingListener)

}
