/*
 * Media item callback whose onItemLoaded only forwards to the base class, adding nothing.
 */
package com.pelbefen.century.activity

import android.support.v4.media.MediaBrowserCompat

// 自定义的 ItemCallback 实现
class ControllerConnectedItemCallback : MediaBrowserCompat.ItemCallback() {
    // 回调成功，加载到媒体项
    override fun onItemLoaded(item: MediaBrowserCompat.MediaItem?) {
        super.onItemLoaded(item)
    }
}
