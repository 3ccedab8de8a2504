package com.pelbefen.century.audio

import android.support.v4.media.MediaBrowserCompat

/**
 * Implemented by screens that hold a MediaBrowserCompat connected to AudioPlayService, so the
 * parts they host can reach the same browser.
 */
interface MediaBrowserProvider {
    fun getMediaBrowser(): MediaBrowserCompat?
}
