/*
 * Holds one received item as read-only values: chapter, column, resource and rights ids, display
 * text, and receiveTime as a string.
 */
package com.pelbefen.century.model

data class ReceiveInfo(
    val chapterId: Int,
    val columnFirId: Int,
    val columnFirType: Int,
    val columnSecId: Int,
    val cover: String,
    val giveNickName: String,
    val receiveTime: String,
    val resourceId: Int,
    val rightsId: Int,
    val subtitle: String,
    val targetType: Int,
    val title: String,
    val type: Int
)
