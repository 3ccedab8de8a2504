/*
 * Downloads one video file with okdownload and relays its events to a DownloadShortListener. The
 * task is built once, at construction, into the folder from IOUtil.getParentFile. start enqueues
 * it and marks it through its tag, and the end callback clears that mark so a later start can
 * enqueue the same task again; stop cancels it.
 */
package com.pelbefen.century.manager

import android.content.Context
import android.os.Environment
import com.pelbefen.century.utils.IOUtil
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.SpeedCalculator
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.kotlin.enqueue4WithSpeed
import java.io.File

class DownloadShortVideoManager(
    val context: Context,
    val downloadUrl: String,
    val videoId: String? = null,
    var downloadShortListener: DownloadShortListener
) : DownloadShortImpl {

    /**
     * Built during construction; createDownloadTask reads context, downloadUrl and videoId, which
     * are already set because constructor properties initialise first.
     */
    var task: DownloadTask? = createDownloadTask()
    override fun getDownloaderManager(): DownloadShortImpl {
        return this
    }

    override fun start() {
        task?.let {
            // A non-null tag marks a task that has already been enqueued
            if (it.tag == null) {
                it.enqueue4WithSpeed(
                    onTaskStart = {
                        downloadShortListener.onTaskStart()
                    },
                    onInfoReadyWithSpeed = { _, info, _, _ ->
                        downloadShortListener.updateDownloadProgress(info)
                    },
                    onProgressWithSpeed = { task: DownloadTask, blockMaxProgress: Long, taskSpeed: SpeedCalculator ->
                            downloadShortListener.onProgressWithSpeed(task,blockMaxProgress,taskSpeed)
                    },
                    onTaskEndWithSpeed = { task: DownloadTask,
                                  cause: EndCause,
                                  realCause: java.lang.Exception?,
                                  taskSpeed: SpeedCalculator ->
                        task.tag = null
                        println("TAG,  onProgressWithSpeed 11  cause: $cause")
                        downloadShortListener.onTaskComplete(task,cause,realCause,taskSpeed)
                    }
                )
                // Set after enqueueing, so a second start before the end callback runs does
                // nothing.
                it.tag = "mark-task-started"
            }
        }

    }



    override fun stop() {
        // Cancelling leaves the tag alone; only the end callback clears it.
        task?.cancel()
    }

    override fun createDownloadTask(): DownloadTask? {
        // The download goes into this folder. moviesDir is built only for logging.
        val parent = IOUtil.getParentFile(context)
        println("TAG  createDownloadTask -->>  parentFile $parent")
        val moviesDir =
            File(IOUtil.ROOT_PATH + File.separator + Environment.DIRECTORY_MOVIES + "/Huaye")
        println("TAG  createDownloadTask -->>  parentFile1 $moviesDir")
        // With a null videoId the template yields video_null.mp4, so every download without an id
        // gets the same file name.
        val fileName="video_$videoId.mp4"
        return DownloadTask.Builder(
            downloadUrl,
            parent
        ).apply {
            setFilename(fileName)
            // One connection, progress callbacks at most every 16 ms, and the file is downloaded
            // again even when a completed copy exists.
            setConnectionCount(1)
            setMinIntervalMillisCallbackProcess(16)
            setPassIfAlreadyCompleted(false)
        }.build()
    }

    fun isQAbove() = true

}
