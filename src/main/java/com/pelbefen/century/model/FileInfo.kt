/*
 * Immutable metadata for one file: URL, size, MIME type, dimensions, length, and string
 * timestamps.
 */
package com.pelbefen.century.model

data class FileInfo(
    val id : Int,
    val name : String,
    val code : String,
    val type : Int,
    val url : String,
    val size : Int,
    val mimeType : String,
    val height : Int,
    val width : Int,
    val length : Int,
    val description : String,
    val createTime : String,
    val updateTime : String
)
