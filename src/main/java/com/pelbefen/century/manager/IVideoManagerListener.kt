/*
 * Declares callbacks for a video manager: play info setup, media, run and MP4 loading, play-time
 * logging, homework and status tasks, playback clicks and release.
 */
package com.pelbefen.century.manager

interface IVideoManagerListener {

    fun initPlayInfo(videoId: Int, chapterId: Int, runId: Int)

    fun loadMediaResource(withChapter: Boolean, withRun: Boolean, videoId: String?)

    fun getWithRunResource(runId: Int)

    fun getMediaMp4Url(playUrl: String?)

    fun getPlayInfoParam(playUrl: String?)

    fun recordPlayTimeLog()

    fun instituteStatusTask()

    fun getHomeworkTask(videoId: Int)

    fun clickPlayback()

    fun release()

}
