/*
 * Carries a media id, with the chapter flag and play time defaulting to false and zero.
 */
package com.pelbefen.century.model

data class CacheEvent(
    var mediaId: Int,
    var hasChapter: Boolean = false,
    var playTime: Long = 0
)
