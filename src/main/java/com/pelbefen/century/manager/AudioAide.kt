/*
 * Declares audio playback operations built on the support-library media classes: connecting a
 * browser and a session, subscribing and disconnecting by page id, seeking, and exposing transport
 * controls, the browser and playback state.
 */
package com.pelbefen.century.manager

import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

/**
 *  @desc 音频播放助手
 */
interface AudioAide {
    fun getTransportControls(): MediaControllerCompat.TransportControls

    fun connectToSession(sessionToken: MediaSessionCompat.Token)

    fun startSubscribe(pageId: Int)

    fun disconnect(pageId: Int)

    fun connect()

    fun getMediaBrowser(): MediaBrowserCompat?

    fun seekToPosition(mpSeekProgress: Long)

    fun getPlaybackState(): PlaybackStateCompat?
}
