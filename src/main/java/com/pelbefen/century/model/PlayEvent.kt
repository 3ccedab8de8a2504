/*
 * Carries a media id and chapter id; fromAudio defaults null and playing defaults false.
 */
package com.pelbefen.century.model

data class PlayEvent(
    var mediaId: Int,
    var chapterId: Int,
    var fromAudio: Boolean? = null,
    var playing: Boolean = false
)
