/*
 * Declares the actions an audio page can trigger: seeking and skipping, starting playback and
 * choosing speed, notes, homework, comments, collecting, recommendations and play-time logging.
 */
package com.pelbefen.century.manager

import android.support.v4.media.session.PlaybackStateCompat

interface AudioPlayer {

    fun progressChanged(progress: Int)

    fun stopSeekTouch()

    fun goBackSeconds()

    fun startPlayback()

    fun fastForwardSeconds()

    fun playEndWhenBackend(playbackState: PlaybackStateCompat)

    fun writeNote()

    fun getAudioResource()

    fun getRecommendInfo()

    fun getTotalDuration(): Long

    fun collect()

    fun getCommentRecord()

    fun recordPlayTimeLog()

    fun startPlayMediaId(pageInfoId: Int)

    fun postComment(commentContent: String)

    fun popComment()

    fun saveNoteTask(title: String, noteContent: String)

    fun homeWorkTask()

    fun popHomework()

    fun selectSpeed()

}
