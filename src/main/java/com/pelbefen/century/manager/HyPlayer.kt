/*
 * Declares a video player's lifecycle and control calls: global setup, pause, resume, destroy and
 * reset, play mode, current play time, float-window handling, overlay display and skipping to a
 * last play position.
 */
package com.pelbefen.century.manager

import com.pelbefen.century.net.RetTypes

interface HyPlayer {
    fun initSuperGlobalConfig()

    fun getCurrentPlayTime(): Float

    fun requestPlayMode(playMode: Int)

    fun updatePlayId(playId: Int)

    fun onVideoPause()

    fun onVideoResume()

    fun onVideoDestroy()

    fun updatePlayInfo(videoId: String, chapterId: Int, runId: Int)

    fun needOpenFloatWindow(hasVideoChapter: Boolean, chapterId: Int)

    fun resetPlayer()

    fun recordFloatMaps(playId: Int)

    fun playVideo(videoModel: RetTypes.Media.VideoModel,autoPlay:Boolean = true)

    fun showVideoOverlay(needShow: Boolean)

    fun skipLastPlayTime(skipPosition: Long)

}
