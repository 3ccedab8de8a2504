/*
 * Bridges the media session and the player: MediaSessionCallback turns transport commands into
 * queue changes on QueueManager and into play, pause, stop, seek or speed calls on LocalPlayback.
 * LocalPlayback reports back through the Callback methods implemented here. Every state report
 * goes through updatePlaybackState, which builds a PlaybackStateCompat and hands it to the
 * PlaybackServiceCallback. The init block registers this manager with the playback, so the
 * playback's reports reach it from construction on.
 */
package com.pelbefen.century.audio.playback

import android.content.res.Resources
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.pelbefen.century.R
import com.pelbefen.century.audio.model.MusicProvider
import com.pelbefen.century.audio.utils.LogHelper

/**
 * Turns the session's transport controls into work on the queue and the playback, and reports
 * the resulting playback state to the service.
 */
class PlaybackManager(
    private val mServiceCallback: PlaybackServiceCallback,
    private val mResources: Resources,
    private val mMusicProvider: MusicProvider,
    private val mQueueManager: QueueManager,
    val playback: LocalPlayback
) : LocalPlayback.Callback {

    /**
     * Receives the manager's start, stop, notification and state reports. onPlaybackStart comes
     * before play is called, and onPlaybackStop comes after pause or stop.
     */
    interface PlaybackServiceCallback {
        fun onPlaybackStart()

        fun onNotificationRequired()

        fun onPlaybackStop()

        fun onPlaybackStateUpdated(newState: PlaybackStateCompat?)
    }

    /**
     * Created once, so getMediaSessionCallback hands the same instance to every caller.
     */
    private val mMediaSessionCallback = MediaSessionCallback()

    init {
        // Registering in init means completion, status and error reports from the playback arrive
        // as soon as the manager exists.
        playback.setCallback(this)
    }

    fun getMediaSessionCallback(): MediaSessionCompat.Callback = mMediaSessionCallback

    /**
     * Plays the queue's current item; with an empty queue nothing happens.
     */
    fun handlePlayRequest() {
        val currentMusic = mQueueManager.getCurrentMusic() ?: return
        // The service hears of the start before play is called.
        mServiceCallback.onPlaybackStart()
        playback.play(currentMusic)
    }

    fun handlePauseRequest() {
        // A pause while not playing does nothing and sends no stop report.
        if (playback.isPlaying) {
            playback.pause()
            mServiceCallback.onPlaybackStop()
        }
    }

    /**
     * @param withError shown in the playback state, or null for a plain stop
     */
    fun handleStopRequest(withError: String?) {
        playback.stop(true)
        mServiceCallback.onPlaybackStop()
        // Published after the stop, so a given error message replaces whatever state the playback
        // now reports.
        updatePlaybackState(withError)
    }

    /**
     * Publishes the playback state: position, speed, current queue item, and the error when one is
     * given. A playing or paused item also asks for the notification.
     */
    fun updatePlaybackState(error: String?) {
        LogHelper.d(TAG, "updatePlaybackState, playback state=", playback.state)
        // The position is read once and stamped with elapsedRealtime below, so a client can
        // extrapolate the current position from the position, the speed and the update time.
        val position = playback.currentStreamPosition.toLong()
        val stateBuilder = PlaybackStateCompat.Builder().setActions(getAvailableActions())

        var state = playback.state
        // An error overrides the playback's own state: a playing item with error text is published
        // as STATE_ERROR, and no notification is requested for it.
        if (error != null) {
            stateBuilder.setErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, error)
            state = PlaybackStateCompat.STATE_ERROR
        }
        stateBuilder.setState(state, position, playback.speed, SystemClock.elapsedRealtime())

        // With an empty queue no active item id is set.
        mQueueManager.getCurrentMusic()?.let { stateBuilder.setActiveQueueItemId(it.queueId) }

        mServiceCallback.onPlaybackStateUpdated(stateBuilder.build())

        // Compared with the possibly overridden state, so an error report never asks for the
        // notification.
        if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_PAUSED) {
            mServiceCallback.onNotificationRequired()
        }
    }

    private fun getAvailableActions(): Long {
        var actions = PlaybackStateCompat.ACTION_PLAY_PAUSE or
                PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM or
                PlaybackStateCompat.ACTION_SEEK_TO or
                PlaybackStateCompat.ACTION_STOP or
                PlaybackStateCompat.ACTION_SET_PLAYBACK_SPEED
        // Exactly one of PAUSE or PLAY is added, matching what the next toggle would do: while
        // playing a client sees PAUSE, otherwise PLAY.
        actions = if (playback.isPlaying) {
            actions or PlaybackStateCompat.ACTION_PAUSE
        } else {
            actions or PlaybackStateCompat.ACTION_PLAY
        }
        return actions
    }

    /**
     * At the end of an item the next one in the queue plays; after the last one playback stops.
     */
    override fun onCompletion() {
        // skipQueuePosition(1) fails on the last item, for example at index 4 of 5 items, which
        // leads to the stop branch with no error.
        if (mQueueManager.skipQueuePosition(1)) {
            handlePlayRequest()
            // Metadata is published after play has been started for the new current item.
            mQueueManager.updateMetadata()
        } else {
            handleStopRequest(null)
        }
    }

    override fun onPlaybackStatusChanged(state: Int) {
        // The state argument is ignored; updatePlaybackState reads the state from the playback
        // itself.
        updatePlaybackState(null)
    }

    override fun onError(error: String) {
        updatePlaybackState(error)
    }

    private inner class MediaSessionCallback : MediaSessionCompat.Callback() {
        override fun onPlay() {
            handlePlayRequest()
        }

        /**
         * Only the current item and its metadata change; playback is not restarted here, and an
         * unknown queueId leaves the index where it was.
         */
        override fun onSkipToQueueItem(queueId: Long) {
            mQueueManager.setCurrentQueueItem(queueId)
            mQueueManager.updateMetadata()
        }

        override fun onSeekTo(position: Long) {
            // The session's Long position is narrowed to Int for LocalPlayback.
            playback.seekTo(position.toInt())
        }

        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            LogHelper.d(TAG, "playFromMediaId mediaId:", mediaId)
            // A null or unknown id publishes an error state and leaves the queue unchanged.
            if (mediaId == null || mMusicProvider.getMusic(mediaId) == null) {
                updatePlaybackState(mResources.getString(R.string.error_no_metadata))
                return
            }
            // The queue is rebuilt around the item before play, so handlePlayRequest picks that
            // item up as current.
            mQueueManager.setQueueFromMusic(mediaId)
            handlePlayRequest()
        }

        override fun onPause() {
            handlePauseRequest()
        }

        override fun onStop() {
            handleStopRequest(null)
        }

        override fun onSetPlaybackSpeed(speed: Float) {
            // Published at once because the speed is part of the published state.
            playback.setPlaybackSpeed(speed)
            updatePlaybackState(null)
        }
    }

    companion object {
        private val TAG = LogHelper.makeLogTag(PlaybackManager::class.java)
    }
}
