/*
 * Item callback for MediaBrowserCompat loads that only calls the base implementation.
 */
package com.pelbefen.century.activity

import android.support.v4.media.MediaBrowserCompat

internal class AudioPlayDetailItemCallback : MediaBrowserCompat.ItemCallback() {

    override fun onItemLoaded(item: MediaBrowserCompat.MediaItem?) {
        super.onItemLoaded(item)


    }
}
