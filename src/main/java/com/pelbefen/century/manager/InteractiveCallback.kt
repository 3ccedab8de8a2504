/*
 * Declares video screen actions: full screen, audio or video playback switches, float window and
 * permission, back, casting and play errors.
 */
package com.pelbefen.century.manager

interface InteractiveCallback {
    fun startFullScreen()
    fun stopFullScreen()
    fun startPlaybackAudio()
    fun startFloatWindowPlay(): Boolean
    fun checkFloatPermission(): Boolean
    fun clickBack(videoId: Int)
    fun switchPlaybackVideo()
    fun startCastScreen()
    fun onPlayError(position: Int)
}
