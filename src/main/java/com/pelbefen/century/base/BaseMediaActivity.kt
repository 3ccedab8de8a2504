/*
 * Connects an activity to AudioPlayService through a MediaBrowserCompat. The browser is created in
 * afterInit unless samePlayingAudio is set, connects in onStart and disconnects in onStop. Once
 * connected, a MediaControllerCompat built from the session token is attached to the activity. Its
 * playback state is stored through updatePlayState, and subclasses are then notified through
 * onMediaControllerConnected.
 */
package com.pelbefen.century.base

import android.content.ComponentName
import android.os.Bundle
import android.os.RemoteException
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.pelbefen.century.audio.AudioPlayService
import com.pelbefen.century.audio.MediaBrowserProvider
import com.pelbefen.century.audio.utils.LogHelper

abstract class BaseMediaActivity: BaseActivity(), MediaBrowserProvider {
	val TAG: String = LogHelper.makeLogTag(BaseMediaActivity::class.java)
	var mMediaBrowser: MediaBrowserCompat? = null
	/**
	 * Reading this before the first successful connection throws, because it is first assigned in
	 * connectToSession.
	 */
	lateinit var mPlaybackState: PlaybackStateCompat
	var samePlayingAudio = false
	override fun afterSetContentView(savedInstanceState: Bundle?) {
		super.afterSetContentView(savedInstanceState)
	}

	override fun afterInit() {
		// afterInit runs after init, so a subclass that sets samePlayingAudio in init gets no
		// browser, and onStart then never connects.
		if(!samePlayingAudio) createMediaBrowser()
	}

	open fun createMediaBrowser() {
		if (mMediaBrowser == null) {
			mMediaBrowser = MediaBrowserCompat(
				this, ComponentName(this, AudioPlayService::class.java),
				mConnectionCallback, null
			)
		}
	}

	override fun getMediaBrowser(): MediaBrowserCompat? {
		return mMediaBrowser
	}

	private val mConnectionCallback = object:MediaBrowserCompat.ConnectionCallback() {
		override fun onConnected() {
			try {
				// The session token is read here because it is only available once the browser has
				// connected.
				mMediaBrowser?.let { connectToSession(it.sessionToken) }
			} catch (e: RemoteException) {
				LogHelper.e(TAG, e, "could not connect media controller")
			}
		}
	}

	override fun onStart() {
		super.onStart()
		//如果当前已经连接了,不需要再次连接
		if (mMediaBrowser != null && !mMediaBrowser!!.isConnected) {
			mMediaBrowser?.connect()
		}
	}

	override fun onStop() {
		super.onStop()
		if (mMediaBrowser != null) {
			// The controller callback is removed before disconnecting, so no playback updates
			// arrive after onStop.
			MediaControllerCompat.getMediaController(this)?.unregisterCallback(mMediaControllerCallback)
			mMediaBrowser?.disconnect()
		}
	}

	private fun connectToSession(token: MediaSessionCompat.Token) {
		val mediaController = MediaControllerCompat(this, token)
		MediaControllerCompat.setMediaController(this, mediaController)
		mediaController.registerCallback(mMediaControllerCallback)
		val playbackState = mediaController.playbackState
		// This throws if the controller reports no playback state.
		updatePlayState(playbackState!!)
		onMediaControllerConnected()
	}

	open fun onMediaControllerConnected() {

	}

	private val mMediaControllerCallback = object:MediaControllerCompat.Callback() {
		override fun onMetadataChanged(metadata: MediaMetadataCompat) {
		}

		override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
			updatePlayState(state)
		}
	}

	open fun updatePlayState(state: PlaybackStateCompat) {
		mPlaybackState = state
	}
}
