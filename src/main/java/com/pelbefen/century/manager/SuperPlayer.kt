package com.pelbefen.century.manager

import android.widget.TextView
import com.pelbefen.century.adapter.VideoDetailPageAdapter
import com.pelbefen.century.net.RetTypes

/**
 * Host contract for a screen playing video. playVideo takes the same model and auto-play flag as
 * HyPlayer.playVideo.
 */
interface SuperPlayer {
    fun playVideo(model: RetTypes.Media.VideoModel, auto: Boolean)
    val currentTime: Long
    fun setAutoPlay(auto: Boolean)
    val needFloat: Boolean
    val buyView: TextView
    var floatWindowMark: Boolean
    fun finishActivity()
    fun setCurrentChapter(chapterId: Int)
    val detailAdapter: VideoDetailPageAdapter
    fun withRun(): Boolean
    fun nowPlay(): Boolean
    fun setIsAudio(isAudio: Boolean)
    fun setSkipTime(time: Long)
    fun needShow(): Boolean
    fun hasChapter(): Boolean
    var randomId: String
}
