/*
 * Runs audio playback as a browsable media service. onCreate wires a MusicProvider, a
 * QueueManager, a LocalPlayback and a PlaybackManager to one MediaSessionCompat, and the manager
 * reports back through the PlaybackServiceCallback methods here. While playing, a once-per-second
 * task stores the stream position under the "play_time" preference. When playback stops, that task
 * is cancelled and the value is reset to 0. A delayed handler stops the service 30 seconds after a
 * start command or stop, unless something is playing by then. onLoadChildren reloads the catalog
 * whenever the requested parent id changes.
 */
package com.pelbefen.century.audio

import android.app.Service
import android.content.Intent
import android.media.MediaRouter
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.RemoteException
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver
import com.pelbefen.century.R
import com.pelbefen.century.audio.model.MusicProvider
import com.pelbefen.century.audio.playback.LocalPlayback
import com.pelbefen.century.audio.playback.PlaybackManager
import com.pelbefen.century.audio.playback.QueueManager
import com.pelbefen.century.audio.utils.LogHelper
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.utils.EventBusUtil
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Media browser service for audio playback; periodically stores the current playback position.
 */
class AudioPlayService : MediaBrowserServiceCompat(), PlaybackManager.PlaybackServiceCallback {
    /**
     * Checked in onGetRoot; the !! there needs onCreate to have run first.
     */
    private var mPackageValidator: PackageValidator? = null
    private lateinit var mMusicProvider: MusicProvider
    private var mPlaybackManager: PlaybackManager? = null
    private var mMediaSession: MediaSessionCompat? = null
    /**
     * Holds the service only weakly, so a pending stop message does not keep a destroyed service
     * reachable.
     */
    private val mDelayedStopHandler = DelayedStopHandler(this)
    private var mMediaNotificationManager: MediaNotificationManager? = null
    private lateinit var mStateBuilder: PlaybackStateCompat.Builder
    private var mMediaRouter: MediaRouter? = null
    /**
     * The executor thread only triggers the task; each run is posted to mHandler, so the position
     * is read on the thread that constructed the service.
     */
    private val mExecutorService: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private val mHandler: Handler = Handler()
    private var mScheduleFuture: ScheduledFuture<*>? = null

    private val mSavePlayTimeTask = object : Runnable {
        override fun run() {
            System.out.println("TAG  AudioPlayService -->>> 2222  mSavePlayTimeTask  -->>>>>  ")
            mPlaybackManager?.let { AndroidKit.setPreference("play_time", it.playback.currentStreamPosition) }
        }
    }

    /**
     * Last parent id passed to onLoadChildren; a different id there forces a catalog reload.
     */
    private var cacheCurrentPlayId = ""

    override fun onCreate() {
        super.onCreate()
        mMusicProvider = MusicProvider()
        mPackageValidator = PackageValidator(this)
        // Metadata and queue changes go straight to the session, and a retrieval error becomes an
        // error playback state.
        val queueManager = QueueManager(mMusicProvider, resources,
            object : QueueManager.MetadataUpdateListener {
                override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
                    mMediaSession?.setMetadata(metadata)
                }

                override fun onMetadataRetrieveError() {
                    System.out.println(" TAG   Audio  PlaybackManager    ---- onMetadataRetrieveError ----   ")
                    mPlaybackManager?.updatePlaybackState(getString(R.string.error_no_metadata))
                }

                override fun onCurrentQueueIndexUpdated(queueIndex: Int) {
                    System.out.println(" TAG   Audio  PlaybackManager    ---- onCurrentQueueIndexUpdated ----   ")
                    // While the "covert_page" preference is true, a queue index change does not
                    // start playback.
                    if (AndroidKit.getBoolPreference("covert_page", false)) return
                    // The !! relies on mPlaybackManager being assigned just below, before any
                    // index update can fire.
                    mPlaybackManager!!.handlePlayRequest()
                }

                override fun onQueueUpdated(title: String?, newQueue: List<MediaSessionCompat.QueueItem>) {
                    mMediaSession?.setQueue(newQueue)
                    mMediaSession?.setQueueTitle(title)
                }
            })

        val playback = LocalPlayback(this, mMusicProvider)
        // Passing this as the callback routes the manager's start, stop, state and notification
        // events back into this service.
        mPlaybackManager = PlaybackManager(this, resources, mMusicProvider, queueManager, playback)

        // Start a new MediaSession
        mMediaSession = MediaSessionCompat(this, CLASS_NAME)
        mMediaSession?.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
        // Until the PlaybackManager publishes a fuller state, only play and pause are advertised.
        mStateBuilder = PlaybackStateCompat.Builder().setActions((PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE))
        mMediaSession?.setPlaybackState(mStateBuilder.build())
        mPlaybackManager?.let { mMediaSession?.setCallback(it.getMediaSessionCallback()) }
        // Publishing the token lets connected browsers build a MediaController for this session.
        sessionToken = mMediaSession?.sessionToken

        // A null error pushes the initial state through onPlaybackStateUpdated to the session and
        // the event bus.
        mPlaybackManager?.updatePlaybackState(null)

        try {
            mMediaNotificationManager = MediaNotificationManager(this)
        } catch (e: RemoteException) {
            // A RemoteException here is rethrown, so the service fails to start rather than
            // running without notifications.
            throw IllegalStateException("Could not create a MediaNotificationManager", e)
        }
    }

    /**
     * Cancels any earlier periodic save first, so at most one runs; saves start immediately and
     * repeat every 1000 ms, and nothing is scheduled after onDestroy has shut the executor down.
     */
    private fun scheduleTimeUpdate() {
        stopTimeUpdate()
        if (!mExecutorService.isShutdown) {
            mScheduleFuture = mExecutorService.scheduleAtFixedRate(
                { mHandler.post(mSavePlayTimeTask) }, 0,
                1000, TimeUnit.MILLISECONDS
            )
        }
    }

    /**
     * Once any save has been scheduled, every call writes 0 to "play_time", including the call
     * from scheduleTimeUpdate just before a new save begins.
     */
    private fun stopTimeUpdate() {
        if (mScheduleFuture != null && mScheduleFuture != null) {
            mScheduleFuture?.cancel(false)
            AndroidKit.setPreference("play_time", 0)
        }
    }

    /**
     * A null intent (a sticky restart) is skipped. Under ACTION_CMD only CMD_PAUSE acts, and any
     * other intent is handed to MediaButtonReceiver.
     */
    override fun onStartCommand(startIntent: Intent?, flags: Int, startId: Int): Int {
        startIntent?.apply {
            val action: String? = this.action
            val command: String? = this.getStringExtra(CMD_NAME)
            if (ACTION_CMD == action) {
                if (CMD_PAUSE == command) {
                    mPlaybackManager?.handlePauseRequest()
                }
            } else {
                // Try to handle the intent as a media button event wrapped by MediaButtonReceiver
                MediaButtonReceiver.handleIntent(mMediaSession, this)
            }
        }

        // Every start command pushes the stop check to 30 s from now; the handler stops the
        // service then only if playback is idle.
        mDelayedStopHandler.removeCallbacksAndMessages(null)
        mDelayedStopHandler.sendEmptyMessageDelayed(0, STOP_DELAY.toLong())
        return Service.START_STICKY
    }

    /**
     * Ends playback and the notification, drops pending stop checks, and releases the session and
     * provider; shutting the executor down keeps scheduleTimeUpdate from scheduling again.
     */
    override fun onDestroy() {
        mPlaybackManager?.handleStopRequest(null)
        mMediaNotificationManager?.stopNotification()
        mDelayedStopHandler.removeCallbacksAndMessages(null)
        mMediaSession?.release()
        mMusicProvider.onDestroy()
        mExecutorService.shutdown()
    }

    override fun onLoadChildren(parentMediaId: String, result: Result<List<MediaBrowserCompat.MediaItem>>) {
        // A different parent id marks a loaded provider NON_INITIALIZED and reloads; a load still
        // running is left as it is, so the same id joins it. A repeated id reuses the loaded
        // catalog. The id is cached before loading finishes.
        if (cacheCurrentPlayId != parentMediaId) {
            // The id is recorded before loading finishes, so a repeat request for it during the
            // load takes the else branch.
            cacheCurrentPlayId = parentMediaId
            // A result that is sent later must be detached before onLoadChildren returns, or
            // MediaBrowserServiceCompat throws IllegalStateException.
            result.detach()

            // Example: after "A" has loaded, a request for "B" caches "B", resets the state and
            // reloads; a second "B" then returns at once.
            if (mMusicProvider.isInitialized) mMusicProvider.setCurrentState(MusicProvider.State.NON_INITIALIZED)
            mMusicProvider.retrieveMediaAsync(parentMediaId, object : MusicProvider.Callback {
                override fun onMusicCatalogReady(success: Boolean) {
                    // When loading fails, no result is sent for this request.
                    if (success) {
                        result.sendResult(mMusicProvider.getChildren(parentMediaId, resources))
                    }
                }
            })
        } else
            if (mMusicProvider.isInitialized) {
                // if music library is ready, return immediately
                result.sendResult(mMusicProvider.getChildren(parentMediaId, resources))
            } else {
                // otherwise, only return results when the music library is retrieved
                result.detach()

                mMusicProvider.retrieveMediaAsync(parentMediaId, object : MusicProvider.Callback {
                    override fun onMusicCatalogReady(success: Boolean) {
                        if (success) {
                            result.sendResult(mMusicProvider.getChildren(parentMediaId, resources))
                        }
                    }
                })
            }
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot {
        // To ensure you are not allowing any arbitrary app to browse your app's contents, you
        // need to check the origin:
        if (!mPackageValidator!!.isCallerAllowed(this, clientPackageName, clientUid)) {
            // If the request comes from an untrusted package, return an empty browser root.
            // If you return null, then the media browser will not be able to connect and
            // no further calls will be made to other media browsing methods.
            LogHelper.i(
                CLASS_NAME,
                ("OnGetRoot: Browsing NOT ALLOWED for unknown caller. "
                        + "Returning empty browser root so all apps can use MediaController." + clientPackageName)
            )
            return BrowserRoot("__EMPTY_ROOT__", null)
        } else {
            return BrowserRoot("__ROOT__", null)
        }
    }

    override fun onPlaybackStateUpdated(newState: PlaybackStateCompat?) {
        // A stopped state cancels the position saves and resets "play_time" to 0; every state,
        // null included, is posted on the event bus and set on the session.
        if (newState?.state == PlaybackStateCompat.STATE_STOPPED)
            stopTimeUpdate()

        EventBusUtil.post(newState)
        mMediaSession?.setPlaybackState(newState)
    }

    override fun onPlaybackStart() {
        // Activates the session, cancels any pending stop check and starts the once-per-second
        // position saves.
        mMediaSession?.isActive = true
        mDelayedStopHandler.removeCallbacksAndMessages(null)
        scheduleTimeUpdate()

        // The service needs to continue running even after the bound client (usually a
        // MediaController) disconnects, otherwise the music playback will stop.
        // Calling startService(Intent) will keep the service running until it is explicitly killed.
        startService(Intent(applicationContext, AudioPlayService::class.java))
    }

    /**
     * Deactivates the session, stops saving, restarts the 30 s stop check and removes foreground
     * status along with its notification.
     */
    override fun onPlaybackStop() {
        mMediaSession?.isActive = false
        mDelayedStopHandler.removeCallbacksAndMessages(null)
        stopTimeUpdate()
        mDelayedStopHandler.sendEmptyMessageDelayed(0, STOP_DELAY.toLong())
        stopForeground(true)
    }

    override fun onNotificationRequired() {
        // While "audio_init_play" is true, no notification is shown.
        if (AndroidKit.getBoolPreference("audio_init_play", false)) return
        mMediaNotificationManager?.startNotification()
    }

    class DelayedStopHandler(service: AudioPlayService) : Handler() {
        private val mWeakReference: WeakReference<AudioPlayService> = WeakReference(service)

        /**
         * Stops the service only when a playback exists and is not playing; a missing or playing
         * playback keeps it alive.
         */
        override fun handleMessage(msg: Message) {
            mWeakReference.get()?.let {
                if (it.mPlaybackManager?.playback == null ||
                    it.mPlaybackManager?.playback?.isPlaying == true
                ) {
                    return
                }
                it.stopSelf()
            }
        }
    }

    companion object {
        const val CMD_NAME = "CMD_NAME"
        const val CMD_PAUSE = "CMD_PAUSE"
        const val ACTION_CMD = "com.pelbefen.century.audio.ACTION_CMD"
        /**
         * Delay in milliseconds (30 s) before an idle service stops itself.
         */
        private const val STOP_DELAY = 30000//service发现没有播放任务进行更这是开始计时这个时间蝗灾销毁
        @JvmField
        val CLASS_NAME: String = javaClass.name
    }
}
