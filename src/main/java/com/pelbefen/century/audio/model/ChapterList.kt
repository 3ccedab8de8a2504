/*
 * Describes a parent chapter that carries its own media, exam and progress fields plus its child
 * chapters as nested Chapter records.
 */
package com.pelbefen.century.audio.model

/**
 * childChapterList is a mutable ArrayList, so its contents can change even though the reference is
 * fixed.
 */
data class ChapterList(
    val childChapterList: ArrayList<Chapter>,
    val id: Int,
    val audioUrl: String,
    val duration: Int,
    val examPaperId: Int,
    val examed: Int,
    val examQuestionCount: Int,
    val homeworkAnswer: HomeworkAnswer,
    val note: NoteInfo,
    val preVideoUrl: String,
    val progress: Int,
    val resourceId: Int,
    val subtitle: String,
    val title: String,
    val type: Int,
    val videoUrl: String
)
