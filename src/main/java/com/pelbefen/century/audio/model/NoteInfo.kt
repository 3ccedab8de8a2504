package com.pelbefen.century.audio.model

/**
 * The user's note on a resource or chapter, as the server returns it with the chapter. The fields
 * follow what cont/note/add stores.
 */
data class NoteInfo(
    val id: Int = 0,
    val note: String? = null,
    val resourceId: Int = 0,
    val resourceType: Int = 0,
    val title: String? = null,
    val type: Int = 0
)
