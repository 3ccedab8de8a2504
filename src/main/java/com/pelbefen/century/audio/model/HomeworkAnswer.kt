package com.pelbefen.century.audio.model

/**
 * The user's answer to a chapter's homework paper, as the server returns it with the chapter:
 * which paper, and the marks scored out of the full marks.
 */
data class HomeworkAnswer(
    val id: Int = 0,
    val paperId: Int = 0,
    val marks: Int = 0,
    val fullMarks: Int = 0
)
