/*
 * Keeps one Downloader per key in process-wide maps and creates each one the first time it is
 * asked for. Video downloaders all share a single-thread executor, while PPT downloaders sit in
 * their own map and get no executor. Keys come from getKey and combine vid, bit rate, file type
 * (left out for video) and speed-type name. The bulk calls startAll, startUnfinished and stopAll
 * copy the map under the class lock and then call start or stop outside it. releaseDownload stops
 * everything and then empties the video map and the downloading list.
 */
package com.pelbefen.century.downloader

import android.content.Context

import com.pelbefen.century.net.RetTypes.Media.MediaModel.HlsSpeedType

import java.util.concurrent.Executors

/**
 * @Description 下载器管理器
 */
object DownloaderManager {

    /**
     * Video downloaders by getKey key, guarded by the class lock; insertion order means startAll
     * and startUnfinished start them in the order they were first requested.
     */
    private val downloaderMap = LinkedHashMap<String, Downloader>()
    /**
     * PPT downloaders live here, apart from video ones. Only lookup and creation in this map hold
     * the lock, and releaseDownload does not clear it.
     */
    private val pptDownloaderMap = LinkedHashMap<String, Downloader>()
    /**
     * Keys of running tasks; updateDownloadQueue removes one and may start a waiting task, and
     * clearDownloading empties it.
     */
    private val downloadingList = ArrayList<String>()
    /**
     * Keys of queued tasks; stopAll clears this, and updateDownloadQueue uses it to pick the next
     * downloader to start.
     */
    private val waitingList = ArrayList<String>()

    /**
     * Passed to every video Downloader made here; because it has one thread, any work they submit
     * to it runs one task at a time.
     */
    private val downloadExecutor = Executors.newSingleThreadExecutor()

    /**
     * 获取下载器
     * @param vid           视频vid
     * @param bitRate       业务流程的码率
     * @param fileType      文件类型（2 为PPT）
     * @param hlsSpeedType  带宽等级
     */
    /*=================视频下载部分========================*/
    fun getPolyvDownloader(vid: String?, bitRate: Int): Downloader? {
        // vid!! throws NullPointerException when vid is null.
        return getPolyvDownloader(vid!!, bitRate, HlsSpeedType.SPEED_1X)
    }

    @Deprecated("")
    fun getPolyvDownloader(vid: String, bitRate: Int, hlsSpeedType: HlsSpeedType): Downloader? {
        return getPolyvDownloader(vid, bitRate, Downloader.FILE_VIDEO, hlsSpeedType)
    }

    fun getPolyvDownloader(vid: String, bitRate: Int, fileType: Int): Downloader? {
        return getPolyvDownloader(vid, bitRate, fileType, HlsSpeedType.SPEED_1X)
    }

    @Deprecated("")
    fun getPolyvDownloader(vid: String, bitRate: Int, fileType: Int, hlsSpeedType: HlsSpeedType): Downloader? {
        // PPT requests go to the PPT map, and bitRate and hlsSpeedType are ignored there.
        if (fileType == Downloader.FILE_PPT) {
            return getPolyvPptDownloader(vid);
        }
        val key = getKey(vid, bitRate, fileType, hlsSpeedType)
        var downloader: Downloader? = null
        // The lookup and insert happen together under the lock, so two threads asking for the same
        // key get the same instance; hlsSpeedType reaches only the key, not the constructor.
        synchronized(DownloaderManager::class.java) {
            downloader = downloaderMap[key]
            if (downloader == null) {
                downloader = Downloader(fileType, vid, bitRate, downloadExecutor)
                downloaderMap[key] = downloader!!
            }
        }
        return downloader
    }




    /*===================== 下载队列 =====================*/
    /** 下载队列最大数量 */
    private var downloadQueueCount = 1

    /**
     * 获取下载队列的最大数量
     * @return  0 -> 无数量限制；其他 -> 下载队列的最大数量
     */
    fun getDownloadQueueCount(): Int {
        return downloadQueueCount
    }

    /**
     * 设置下载队列的最大数量
     * @param count     0 -> 无数量限制；其他 -> 下载队列的最大数量
     */
    fun setDownloadQueueCount(count: Int) {
        // Negative values become 0, which means no limit; for example, -3 is stored as 0.
        downloadQueueCount = if (count < 0) 0 else count
    }

    /**
     * 更新下载队列
     * @param vid           视频vid
     * @param bitRate       业务流程的码率
     * @param fileType      文件类型
     */
    private fun updateDownloadQueue(vid: String, bitRate: Int, fileType: Int) {
        synchronized(DownloaderManager::class.java) {
            // The key is built with SPEED_1X, so it matches only tasks keyed with the default
            // speed type.
            val key = getKey(vid, bitRate, fileType)
            if (downloadingList.contains(key)) {
                downloadingList.remove(key)
                // A slot is free when there is no limit or the running count is below the limit;
                // with a limit of 1, removing the only running key leaves 0 < 1.
                if ((downloadQueueCount == 0 || downloadingList.size < downloadQueueCount) && !waitingList.isEmpty()) {
                    var downloader: Downloader? = null
                    // 找到一个存在的 downloader 并结束循环
                    for (key in waitingList) {
                        if (downloaderMap.containsKey(key)) {
                            downloader = downloaderMap[key]
                            break
                        }
                    }
                    if (downloader == null) {
                        // No waiting key maps to a live downloader, so the whole waiting list is
                        // dropped.
                        waitingList.clear()
                    } else {
                        // 重新走一遍下载的逻辑，这时候应该会变成下载状态的
                        downloader.start(downloader.context)
                    }
                }
            } else if (waitingList.contains(key)) {
                waitingList.remove(key)
            }
        }
    }

    /**
     * 是否在等待下载中
     * @param vid           视频vid
     * @param bitRate       业务流程的码率
     * @param fileType      文件类型
     */
    @JvmOverloads
    fun isWaitingDownload(vid: String?, bitRate: Int, fileType: Int = Downloader.FILE_VIDEO): Boolean {
        // Looks up the key built with SPEED_1X.
        val key = getKey(vid!!, bitRate, fileType)
        return waitingList.contains(key)
    }

    /*===================== 下载器管理 =====================*/
    /**
     * 清除Polyv下载器
     * @param vid           视频vid
     * @param bitRate       业务流程的码率
     * @param fileType      文件类型（2 为PPT）
     * @param hlsSpeedType  带宽等级
     * @return              被清除的下载器
     */
    fun clearPolyvDownload(vid: String?, bitRate: Int): Downloader? {
        return clearPolyvDownload(vid!!, bitRate, HlsSpeedType.SPEED_1X)
    }

    @Deprecated("")
    fun clearPolyvDownload(vid: String, bitRate: Int, hlsSpeedType: HlsSpeedType): Downloader? {
        return clearPolyvDownload(vid, bitRate, Downloader.FILE_VIDEO, hlsSpeedType)
    }

    fun clearPolyvDownload(vid: String, bitRate: Int, fileType: Int): Downloader? {
        return clearPolyvDownload(vid, bitRate, fileType, HlsSpeedType.SPEED_1X)
    }

    @Deprecated("")
    fun clearPolyvDownload(vid: String, bitRate: Int, fileType: Int, hlsSpeedType: HlsSpeedType): Downloader? {
        if (fileType == Downloader.FILE_PPT) {
            return clearPolyvPptDownload(vid);
        }
        // This lookup creates a downloader when none exists, so clearing an unknown key builds
        // one, destroys it with stop(true) and returns it rather than null.
        var downloader = getPolyvDownloader(vid, bitRate, fileType, hlsSpeedType)
        if (downloader != null) {
            downloader.stop(true)
        }
        synchronized(DownloaderManager::class.java) {
            // The entry is removed only after the stop, so a later getPolyvDownloader for this key
            // builds a fresh instance.
            downloaderMap.remove(getKey(vid, bitRate, fileType, hlsSpeedType))
        }
        return downloader
    }

    /**
     * 全部开始下载
     * @param context   上下文
     */
    @Deprecated("")
    fun startAll() {
        startAll(null)
    }

    fun startAll(context: Context?) {
        // Iterates a copy taken under the lock.
        synchronized(DownloaderManager::class.java) { ArrayList(downloaderMap.values) }.forEach {
            it?.start(context)
        }
    }

    /**
     * 获取key
     * @param vid           视频vid
     * @param bitRate       业务流程的码率
     * @param fileType      文件类型
     * @param hlsSpeedType  带宽等级
     */
    fun getKey(vid: String?, bitRate: Int): String {
        return getKey(vid!!, bitRate, HlsSpeedType.SPEED_1X)
    }

    @Deprecated("")
    fun getKey(vid: String, bitRate: Int, hlsSpeedType: HlsSpeedType): String {
        return getKey(vid, bitRate, Downloader.FILE_VIDEO, hlsSpeedType)
    }

    fun getKey(vid: String, bitRate: Int, fileType: Int): String {
        return getKey(vid, bitRate, fileType, HlsSpeedType.SPEED_1X)
    }

    @Deprecated("")
    fun getKey(vid: String, bitRate: Int, fileType: Int,
               hlsSpeedType: HlsSpeedType): String {
        return if (fileType == Downloader.FILE_VIDEO)
            // Video keys leave out the file type: vid "abc" at bitRate 2 gives "abc_2_" plus the
            // speed name, while fileType 3 gives "abc_2_3_" plus the speed name.
            vid + "_" + bitRate + "_" + hlsSpeedType.getName()
        else
            vid + "_" + bitRate + "_" + fileType + "_" + hlsSpeedType.getName()
    }

    /**
     * 开始除传入的已完成key(任务)以外的所有下载器
     * @param finishKeys        已完成的key
     * @param context           上下文
     */
    @Deprecated("")
    fun startUnfinished(finishKeys: List<String?>?) {
        startUnfinished(finishKeys, null)
    }

    fun startUnfinished(finishKeys: List<String?>?, context: Context?) {
        // Walks a copy so that start runs outside the lock and changes to the map meanwhile cannot
        // break the loop.
        for ((key, downloader) in synchronized(DownloaderManager::class.java) { LinkedHashMap(downloaderMap) }) {
            // A null or empty finishKeys starts every downloader.
            if (finishKeys != null && finishKeys.isNotEmpty() && finishKeys.contains(key)) {
                continue
            }
            downloader?.start(context)
        }
    }

    /** 全部停止 */
    fun stopAll() {
        val downloaders = synchronized(DownloaderManager::class.java) {
            // The waiting list is cleared in the same locked step as the snapshot, and the stop
            // calls then run unlocked.
            waitingList.clear()
            ArrayList(downloaderMap.values)
        }
        downloaders.forEach {
            it?.stop()
        }
    }

    /** 释放下载：停止全部并清除所有下载器 */
    fun releaseDownload() {
        stopAll()
        // stopAll has already emptied waitingList; the queue limit is left as it was.
        clearDownloading()
    }

    /** 清除所有的key(任务) */
    private fun clearDownloading() {
        synchronized(DownloaderManager::class.java) {
            downloadingList.clear()
            downloaderMap.clear()
        }
    }

    /*===================== PPT下载部分 =======================*/

    /** 获取下载 */
    fun getPolyvPptDownloader(videoId: String?): Downloader? {
        // The bit rate is always BitRate.ziDong.num and the speed type SPEED_1X, so each video id
        // maps to exactly one PPT key.
        val key = getKey(videoId!!, BitRate.ziDong.num, Downloader.FILE_PPT)
        var downloader: Downloader? = null
        synchronized(DownloaderManager::class.java) {
            downloader = pptDownloaderMap.get(key)
            if (downloader == null) {
                // Unlike video downloaders, this uses DownloaderStrategyType.PPT and no executor.
                downloader = Downloader(DownloaderStrategyType.PPT, videoId, BitRate.ziDong.num, null)
                pptDownloaderMap.put(key, downloader!!)
            }
        }
        return downloader
    }

    /** 清除下载 */
    fun clearPolyvPptDownload(videoId: String?): Downloader? {
        // Like the video clear, this creates a downloader when none exists and then destroys it.
        var downloader: Downloader? = getPolyvPptDownloader(videoId)
        if (downloader != null) {
            downloader.stop(true)
        }
        val key = getKey(videoId!!, BitRate.ziDong.num, Downloader.FILE_PPT)
        pptDownloaderMap.remove(key)
        return downloader
    }
}
