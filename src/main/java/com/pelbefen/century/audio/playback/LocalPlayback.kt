/*
 * Drives one MediaPlayer for the current queue item and reports PlaybackStateCompat states to a
 * Callback. play resumes a prepared player for the same media id, or it releases the player and
 * builds a new one from the MEDIA_URI that MusicProvider holds, preparing asynchronously in
 * STATE_BUFFERING. onPrepared then seeks to the saved position and starts or reports paused,
 * depending on mPlayOnPrepared. mCurrentPosition carries the position across pause, stop and
 * player rebuilds, and mPrepared gates the calls made on the player.
 */
package com.pelbefen.century.audio.playback

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Build
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.pelbefen.century.audio.model.MusicProvider
import com.pelbefen.century.audio.utils.LogHelper
import java.io.IOException

/**
 * Plays one item at a time with android.media.MediaPlayer, from the url MusicProvider holds for
 * it. The state is a PlaybackStateCompat state; every change is reported to the callback.
 */
class LocalPlayback(context: Context, private val mMusicProvider: MusicProvider) :
    MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

    interface Callback {
        fun onCompletion()

        fun onPlaybackStatusChanged(state: Int)

        fun onError(error: String)
    }

    private val mContext: Context = context.applicationContext
    private var mCallback: Callback? = null
    private var mMediaPlayer: MediaPlayer? = null
    /**
     * True only between onPrepared and releasePlayer; calls such as currentPosition, seekTo and
     * isPlaying are made on the player only while it is true.
     */
    private var mPrepared = false
    /**
     * Cleared by a pause while the player is still preparing, so it does not start when ready.
     */
    private var mPlayOnPrepared = false
    /**
     * Saved position in milliseconds, used while there is no prepared player; onPrepared seeks to
     * it.
     */
    private var mCurrentPosition = 0

    var state: Int = PlaybackStateCompat.STATE_NONE
        private set

    var currentMediaId: String? = null
        private set

    var speed: Float = 1.0f
        private set

    /**
     * The speed the current player was last set to; a new player plays at 1.0.
     */
    private var mPlayerSpeed = 1.0f

    val isPlaying: Boolean
        get() = state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING

    /**
     * Milliseconds into the current item.
     */
    val currentStreamPosition: Int
        get() {
            val player = mMediaPlayer
            // Before preparing or after a release, the saved position is returned instead.
            return if (player != null && mPrepared) player.currentPosition else mCurrentPosition
        }

    fun setCallback(callback: Callback) {
        mCallback = callback
    }

    /**
     * Resumes the item if it is the one already loaded; otherwise loads it from the start.
     */
    fun play(item: MediaSessionCompat.QueueItem) {
        val mediaId = item.description.mediaId
        // A null id compared with a null currentMediaId counts as unchanged.
        val mediaHasChanged = mediaId != currentMediaId
        if (mediaHasChanged) {
            mCurrentPosition = 0
            currentMediaId = mediaId
        }
        val player = mMediaPlayer
        // For the same item on a prepared player this resumes without reloading, keeping its
        // position.
        if (!mediaHasChanged && player != null && mPrepared) {
            if (!player.isPlaying) {
                player.start()
                // Speed is applied after start; see applySpeed.
                applySpeed(player)
            }
            setState(PlaybackStateCompat.STATE_PLAYING)
            return
        }

        releasePlayer()
        val source = mMusicProvider.getMusic(mediaId)?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)
        if (source.isNullOrEmpty()) {
            // Set directly, so onPlaybackStatusChanged is not called; only onError reports it.
            state = PlaybackStateCompat.STATE_ERROR
            mCallback?.onError("no source for $mediaId")
            return
        }
        try {
            val newPlayer = MediaPlayer()
            newPlayer.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            )
            newPlayer.setOnPreparedListener(this)
            newPlayer.setOnCompletionListener(this)
            newPlayer.setOnErrorListener(this)
            newPlayer.setOnSeekCompleteListener(this)
            // Stored before setDataSource, so releasePlayer in the catch frees the new player too.
            mMediaPlayer = newPlayer
            // A pause that arrives before onPrepared clears this flag.
            mPlayOnPrepared = true
            newPlayer.setDataSource(mContext, android.net.Uri.parse(source))
            newPlayer.prepareAsync()
            setState(PlaybackStateCompat.STATE_BUFFERING)
        } catch (e: IOException) {
            LogHelper.e(TAG, e, "Exception playing song")
            releasePlayer()
            state = PlaybackStateCompat.STATE_ERROR
            mCallback?.onError(e.message ?: "cannot play $source")
        }
    }

    fun pause() {
        val player = mMediaPlayer
        // Without a prepared, playing player, the last saved position is kept.
        if (player != null && mPrepared && player.isPlaying) {
            player.pause()
            mCurrentPosition = player.currentPosition
        }
        mPlayOnPrepared = false
        setState(PlaybackStateCompat.STATE_PAUSED)
    }

    fun stop(notifyListeners: Boolean) {
        // Read before releasePlayer, because afterwards currentStreamPosition falls back to
        // mCurrentPosition.
        mCurrentPosition = currentStreamPosition
        state = PlaybackStateCompat.STATE_STOPPED
        if (notifyListeners) {
            mCallback?.onPlaybackStatusChanged(state)
        }
        releasePlayer()
    }

    fun seekTo(position: Int) {
        val player = mMediaPlayer
        // Stored even without a prepared player, so onPrepared seeks there.
        mCurrentPosition = position
        if (player != null && mPrepared) {
            // While playing, the state is BUFFERING until onSeekComplete sets it to PLAYING; a
            // paused player keeps its state.
            if (player.isPlaying) {
                state = PlaybackStateCompat.STATE_BUFFERING
            }
            player.seekTo(position)
        }
        mCallback?.onPlaybackStatusChanged(state)
    }

    /**
     * Applied at once while playing, otherwise when playback starts.
     */
    fun setPlaybackSpeed(speed: Float) {
        this.speed = speed
        val player = mMediaPlayer
        if (player != null && mPrepared && player.isPlaying) {
            applySpeed(player)
        }
    }

    /**
     * Only called on a playing player: on a paused one a new speed would start playback.
     */
    private fun applySpeed(player: MediaPlayer) {
        // PlaybackParams needs API 23; below that the speed is stored but never applied. For
        // example, speed 1.5 with mPlayerSpeed 1.0 sets the player, and a second call at 1.5 does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && speed != mPlayerSpeed) {
            player.playbackParams = PlaybackParams().setSpeed(speed)
            mPlayerSpeed = speed
        }
    }

    private fun setState(newState: Int) {
        state = newState
        mCallback?.onPlaybackStatusChanged(state)
    }

    private fun releasePlayer() {
        mMediaPlayer?.let {
            it.reset()
            it.release()
        }
        mMediaPlayer = null
        mPrepared = false
        // A new player plays at 1.0, so the next applySpeed must set the speed again.
        mPlayerSpeed = 1.0f
    }

    override fun onPrepared(mp: MediaPlayer) {
        mPrepared = true
        // At position 0 no seek is needed.
        if (mCurrentPosition > 0) {
            mp.seekTo(mCurrentPosition)
        }
        if (mPlayOnPrepared) {
            mp.start()
            applySpeed(mp)
            setState(PlaybackStateCompat.STATE_PLAYING)
        } else {
            // Reached when pause ran during preparing: the player is ready but not started.
            setState(PlaybackStateCompat.STATE_PAUSED)
        }
    }

    override fun onSeekComplete(mp: MediaPlayer) {
        mCurrentPosition = mp.currentPosition
        // Only a seek issued while playing leaves BUFFERING.
        if (state == PlaybackStateCompat.STATE_BUFFERING && mPrepared) {
            state = PlaybackStateCompat.STATE_PLAYING
        }
        mCallback?.onPlaybackStatusChanged(state)
    }

    /**
     * The player is released first, so a replay starts again from the beginning.
     */
    override fun onCompletion(mp: MediaPlayer) {
        releasePlayer()
        // Together with releasing the player, this makes the next play of the same id load the
        // item again from 0.
        mCurrentPosition = 0
        mCallback?.onCompletion()
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        LogHelper.e(TAG, "Media player error: what=", what, ", extra=", extra)
        releasePlayer()
        state = PlaybackStateCompat.STATE_ERROR
        mCallback?.onError("MediaPlayer error $what ($extra)")
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true
    }

    companion object {
        private val TAG = LogHelper.makeLogTag(LocalPlayback::class.java)
    }
}
