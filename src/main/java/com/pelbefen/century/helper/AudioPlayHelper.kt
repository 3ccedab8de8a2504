package com.pelbefen.century.helper

import android.app.Activity
import android.content.ComponentName
import android.os.RemoteException
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.pelbefen.century.audio.AudioPlayService

/**
 * Connects a screen to AudioPlayService: a media browser for the audio lists and a media
 * controller for playback. Connect in onStart and disconnect in onStop.
 */
class AudioPlayHelper(private val activity: Activity) {

    /**
     * What the screen's manager hears from the service.
     */
    interface Callback {
        /** Connected: the controller is ready, so playback can be driven or subscribed. */
        fun buildTransportControls(mediaController: MediaControllerCompat)

        /** The items of the subscribed id, after startSubscribe. */
        fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>)

        fun onPlaybackStateChanged(state: PlaybackStateCompat?)

        fun onMetadataChanged(metadata: MediaMetadataCompat?)
    }

    private var callback: Callback? = null
    private var mediaController: MediaControllerCompat? = null
    private var subscribedId: String? = null

    var mediaBrowser: MediaBrowserCompat? = null
        private set

    val transportControls: MediaControllerCompat.TransportControls?
        get() = mediaController?.transportControls

    val playbackState: PlaybackStateCompat?
        get() = mediaController?.playbackState

    private val connectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            val browser = mediaBrowser ?: return
            try {
                val controller = MediaControllerCompat(activity, browser.sessionToken)
                MediaControllerCompat.setMediaController(activity, controller)
                controller.registerCallback(controllerCallback)
                mediaController = controller
                callback?.buildTransportControls(controller)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            callback?.onPlaybackStateChanged(state)
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            callback?.onMetadataChanged(metadata)
        }
    }

    private val subscriptionCallback = object : MediaBrowserCompat.SubscriptionCallback() {
        override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {
            callback?.onChildrenLoaded(parentId, children)
        }
    }

    init {
        mediaBrowser = MediaBrowserCompat(activity, ComponentName(activity, AudioPlayService::class.java),
            connectionCallback, null)
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun connect() {
        val browser = mediaBrowser ?: return
        if (!browser.isConnected) {
            browser.connect()
        }
    }

    /**
     * Drops the subscription of mediaId (when above 0) and the controller callback, then
     * disconnects; playback in the service goes on.
     */
    fun disconnect(mediaId: Int) {
        val browser = mediaBrowser ?: return
        if (browser.isConnected && mediaId > 0) {
            browser.unsubscribe(mediaId.toString())
            if (subscribedId == mediaId.toString()) subscribedId = null
        }
        mediaController?.unregisterCallback(controllerCallback)
        mediaController = null
        browser.disconnect()
    }

    /**
     * Asks the service for the audio list of mediaId; it arrives in Callback.onChildrenLoaded.
     */
    fun startSubscribe(mediaId: Int) {
        val browser = mediaBrowser ?: return
        if (!browser.isConnected) return
        subscribedId?.let { browser.unsubscribe(it) }
        subscribedId = mediaId.toString()
        browser.subscribe(mediaId.toString(), subscriptionCallback)
    }

    fun seekToPosition(position: Long) {
        transportControls?.seekTo(position)
    }

    fun seekToPosition(position: Int) = seekToPosition(position.toLong())
}
