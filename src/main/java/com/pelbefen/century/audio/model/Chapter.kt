/*
 * Holds one chapter's media URLs, exam fields, homework answer, note and progress as read-only
 * values, nesting a HomeworkAnswer and a NoteInfo.
 */
package com.pelbefen.century.audio.model

/**
 * Every property is non-null, and the generated equals, hashCode and copy cover all of them.
 */
data class Chapter(
    val id: Int,
    val audioUrl: String,
    val preAudioUrl: String,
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
    val videoUrl: String,
    val parentId: Int,
    val playPower: Int,
    val prelisten: Int,
    val preview: Int,
    val viewCount: Int,
    val cover: String,
    val defaultAmount: Int,
    val studyDay:String
)
