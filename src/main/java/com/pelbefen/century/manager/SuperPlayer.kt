/*
 * Declares what a player host offers: starting playback from a VideoModel, the current time,
 * auto-play, float window and audio flags, chapter and skip-time settings, random id access, plus
 * hooks for the buy view, detail adapter and finishing the activity.
 */
package com.pelbefen.century.manager

import android.widget.TextView
import com.pelbefen.century.adapter.VideoDetailPageAdapter
import com.pelbefen.century.net.RetTypes

interface SuperPlayer {
    fun playVideo(model: RetTypes.Media.VideoModel, auto: Boolean)
    fun getCurrentTime(): Long
    fun setAutoPlay(auto: Boolean)
    fun getNeedFloat(): Boolean
    fun getBuyView(): TextView
    fun getFloatWindowMark(): Boolean
    fun setFloatWindowMark(floatWindow: Boolean)
    fun finishActivity()
    fun setCurrentChapter(chapterId: Int)
    fun getDetailAdapter(): VideoDetailPageAdapter
    fun withRun(): Boolean
    fun nowPlay(): Boolean
    fun setIsAudio(isAudio: Boolean)
    fun setSkipTime(time: Long)
    fun needShow(): Boolean
    fun hasChapter(): Boolean
    fun getRandomId(): String
    fun setRandomId(randomId: String)
}
