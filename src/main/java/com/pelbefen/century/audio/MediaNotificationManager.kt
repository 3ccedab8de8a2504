/*
 * Builds and posts the media notification for AudioPlayService from the session's metadata and
 * playback state, and keeps the service in the foreground while it shows. updateSessionToken makes
 * a MediaControllerCompat on the service's token. startNotification reads that controller's
 * current values, registers mCallback and calls startForeground. After that, each state or
 * metadata change rebuilds the notification under the same id, and a stopped or empty state takes
 * it down through stopNotification. mStarted guards both calls, and createNotification gives null
 * until metadata and state are both known.
 */
package com.pelbefen.century.audio

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.gson.Gson
import com.pelbefen.century.R
import com.pelbefen.century.activity.AudioPlayDetailActivity
import com.pelbefen.century.activity.VideoAudioPlayDetailActivity
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.model.PlayEvent

/**
 * The media notification of AudioPlayService: title, subtitle and cover of the current item with a
 * play or pause button. It follows the session through a MediaControllerCompat while started, and
 * keeps the service in the foreground.
 */
class MediaNotificationManager(private val mService: AudioPlayService) {

    /**
     * The token mController was built from; updateSessionToken compares against it so an unchanged
     * token does not create a second controller.
     */
    private var mSessionToken: MediaSessionCompat.Token? = null
    private var mController: MediaControllerCompat? = null
    private var mMetadata: MediaMetadataCompat? = null
    private var mPlaybackState: PlaybackStateCompat? = null
    /**
     * True from a successful startNotification until the next stopNotification; it also decides
     * whether a newly made controller gets mCallback at once.
     */
    private var mStarted = false

    private val mNotificationManager = NotificationManagerCompat.from(mService)

    /**
     * Pause goes through the service's own command; play is a media button for the session.
     */
    private val mPauseIntent: PendingIntent = PendingIntent.getService(
        mService, REQUEST_CODE_PAUSE,
        Intent(mService, AudioPlayService::class.java)
            .setAction(AudioPlayService.ACTION_CMD)
            .putExtra(AudioPlayService.CMD_NAME, AudioPlayService.CMD_PAUSE),
        PENDING_FLAGS
    )
    /**
     * Distinct request codes keep this and mPauseIntent as two PendingIntents, even though both
     * use FLAG_UPDATE_CURRENT.
     */
    private val mPlayIntent: PendingIntent = PendingIntent.getService(
        mService, REQUEST_CODE_PLAY,
        Intent(Intent.ACTION_MEDIA_BUTTON)
            .setClass(mService, AudioPlayService::class.java)
            .putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)),
        PENDING_FLAGS
    )

    /**
     * Registered only while mStarted is true. Each method stores the new value first, because
     * createNotification reads the fields, not its arguments.
     */
    private val mCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            mPlaybackState = state
            // A null, STATE_STOPPED or STATE_NONE state removes the notification. Any other state,
            // such as STATE_PAUSED, reposts it with the button switched.
            if (state == null || state.state == PlaybackStateCompat.STATE_STOPPED ||
                state.state == PlaybackStateCompat.STATE_NONE) {
                stopNotification()
            } else {
                // Posting under NOTIFICATION_ID replaces the foreground notification rather than
                // adding one; a null from createNotification posts nothing.
                createNotification()?.let { mNotificationManager.notify(NOTIFICATION_ID, it) }
            }
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            mMetadata = metadata
            // Reposts even when the state is unchanged, so a new title, subtitle or cover shows.
            createNotification()?.let { mNotificationManager.notify(NOTIFICATION_ID, it) }
        }

        // The service may now hold a new token; updateSessionToken moves the callback to a
        // controller on it.
        override fun onSessionDestroyed() {
            updateSessionToken()
        }
    }

    /**
     * Property initializers above run first, so mCallback exists here; mStarted is still false, so
     * no callback is registered yet.
     */
    init {
        updateSessionToken()
        // A notification left by an earlier run of the service goes away.
        mNotificationManager.cancelAll()
    }

    /**
     * Shows the notification and puts the service in the foreground; nothing happens while there
     * is no item or state yet, or when it is already shown.
     */
    fun startNotification() {
        if (mStarted) return
        val controller = mController ?: return
        // The callback reports only later changes, so the current values are read directly once.
        mMetadata = controller.metadata
        mPlaybackState = controller.playbackState
        // Without metadata and state there is nothing to show; mStarted stays false, so a later
        // call retries.
        val notification = createNotification() ?: return
        controller.registerCallback(mCallback)
        mService.startForeground(NOTIFICATION_ID, notification)
        mStarted = true
    }

    fun stopNotification() {
        if (!mStarted) return
        // Cleared first so a callback arriving during teardown cannot repost and a repeated stop
        // returns at once.
        mStarted = false
        mController?.unregisterCallback(mCallback)
        mNotificationManager.cancel(NOTIFICATION_ID)
        mService.stopForeground(true)
    }

    private fun updateSessionToken() {
        val freshToken = mService.sessionToken
        // Skipped while the service has no token yet or the token is unchanged.
        if (freshToken == null || freshToken == mSessionToken) return
        // The old controller loses the callback so two controllers never both repost.
        mController?.unregisterCallback(mCallback)
        mSessionToken = freshToken
        val controller = MediaControllerCompat(mService, freshToken)
        mController = controller
        if (mStarted) {
            controller.registerCallback(mCallback)
        }
    }

    private fun createNotification(): android.app.Notification? {
        val metadata = mMetadata ?: return null
        val playbackState = mPlaybackState ?: return null
        val description = metadata.description
        // Called on every build; it does nothing below O or once the channel exists.
        createChannel()

        // Buffering counts as playing, so while loading the button is pause and the notification
        // is ongoing.
        val playing = playbackState.state == PlaybackStateCompat.STATE_PLAYING ||
                playbackState.state == PlaybackStateCompat.STATE_BUFFERING
        val action = if (playing) {
            NotificationCompat.Action(R.drawable.ic_audio_pause, "暂停", mPauseIntent)
        } else {
            NotificationCompat.Action(R.drawable.ic_audio_play, "播放", mPlayIntent)
        }

        val artUrl = description.iconUri?.toString()
        // Prefers the cached icon for the cover url and falls back to the description's bitmap;
        // with neither there is no large icon.
        val art: Bitmap? = AudioFileCache.getInstance().getIconImage(artUrl) ?: description.iconBitmap

        // setOnlyAlertOnce keeps the frequent reposts from alerting again; action index 0 is the
        // only action, shown in compact view.
        return NotificationCompat.Builder(mService, CHANNEL_ID)
            .addAction(action)
            .setStyle(
                androidx.media.app.NotificationCompat.MediaStyle()
                    .setShowActionsInCompactView(0)
                    .setMediaSession(mSessionToken)
            )
            .setSmallIcon(R.drawable.ic_audio_listen)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOnlyAlertOnce(true)
            .setOngoing(playing)
            .setContentIntent(createContentIntent(description))
            .setContentTitle(description.title)
            .setContentText(description.subtitle)
            .setLargeIcon(art)
            .build()
    }

    /**
     * Opens the screen that started the playback: the video course's listen screen when
     * "play_info" says the item came from a video, the audio screen otherwise.
     */
    private fun createContentIntent(description: MediaDescriptionCompat): PendingIntent {
        // An unreadable preference gives null, which selects the audio screen.
        val playInfo = try {
            Gson().fromJson(AndroidKit.getStringPreference("play_info", ""), PlayEvent::class.java)
        } catch (e: Exception) {
            null
        }
        // Only an explicit fromAudio of false goes to the video screen.
        val intent = if (playInfo?.fromAudio == false) {
            Intent(mService, VideoAudioPlayDetailActivity::class.java)
                .putExtra(VideoAudioPlayDetailActivity.KEY_AUDIO_ID, description.mediaId?.toIntOrNull() ?: 0)
                .putExtra(VideoAudioPlayDetailActivity.EXTRA_CURRENT_MEDIA_DESCRIPTION, description)
        } else {
            Intent(mService, AudioPlayDetailActivity::class.java)
                .putExtra(AudioPlayDetailActivity.KEY_AUDIO_ID, playInfo?.mediaId ?: description.mediaId?.toIntOrNull() ?: 0)
                .putExtra(AudioPlayDetailActivity.EXTRA_CURRENT_MEDIA_DESCRIPTION, description)
        }
        // NEW_TASK is needed to start an activity from outside an activity; SINGLE_TOP reuses the
        // screen when it is already on top.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        // A fixed request code with FLAG_UPDATE_CURRENT means each rebuild updates the extras of
        // the same PendingIntent.
        return PendingIntent.getActivity(mService, REQUEST_CODE_CONTENT, intent, PENDING_FLAGS)
    }

    private fun createChannel() {
        // Notification channels exist only from Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = mService.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                // IMPORTANCE_LOW keeps the notification silent.
                val channel = NotificationChannel(CHANNEL_ID, "音频播放", NotificationManager.IMPORTANCE_LOW)
                channel.setShowBadge(false)
                manager.createNotificationChannel(channel)
            }
        }
    }

    companion object {
        private const val CHANNEL_ID = "com.pelbefen.century.audio.MUSIC_CHANNEL_ID"
        private const val NOTIFICATION_ID = 412
        private const val REQUEST_CODE_PAUSE = 100
        private const val REQUEST_CODE_PLAY = 101
        private const val REQUEST_CODE_CONTENT = 102

        /**
         * FLAG_IMMUTABLE is only available from API 23.
         */
        private val PENDING_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT or
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
    }
}
