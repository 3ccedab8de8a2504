/*
 * Receives one okdownload task's events: start, breakpoint info when ready, repeated progress with
 * speed, and a final completion carrying the end cause and any exception.
 */
package com.pelbefen.century.manager

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.SpeedCalculator
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause

interface DownloadShortListener {
     fun onTaskStart()
     fun updateDownloadProgress(info: BreakpointInfo?)
     fun onProgressWithSpeed(
        task: DownloadTask,
        blockMaxProgress: Long,
        taskSpeed: SpeedCalculator
    )
    fun onTaskComplete(
        task: DownloadTask,
        cause: EndCause,
        realCause: java.lang.Exception?,
        taskSpeed: SpeedCalculator
    )
}
