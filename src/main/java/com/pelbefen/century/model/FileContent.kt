/*
 * Immutable file metadata record: code, description, createTime and updateTime may be null, and
 * the other fields may not.
 */
package com.pelbefen.century.model

data class FileContent(
    val id: Int,
    val name: String,
    val code: String?,
    val type: Int,
    val url: String,
    val size: Int,
    val mimeType: String,
    val height: Int,
    val width: Int,
    val length: Int,
    val description: String?,
    val createTime: String?,
    val updateTime: String?
)
