/*
 * Holds one record's view time, chapter position and resource details; as a data class, records
 * with equal fields compare equal.
 */
package com.pelbefen.century.model

data class  RecordInfo(
    val lastViewTime: String,
    val chapterName: String,
    val progress: Int,
    val resourceName: String,
    val columnFirName: String,
    val resourceCover: String,
    val columnFirId: Int,
    val chapterId: Int,
    val resourceId: Int,
    val chapterCount: Int,
    val chapterSort: Int,
    val currentTimes: Int,
    val coverVertical: String
)
