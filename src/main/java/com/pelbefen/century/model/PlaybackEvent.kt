/*
 * Carries a playback state code, minus one when none is given.
 */
package com.pelbefen.century.model

class PlaybackEvent(var playstate: Int = -1)
