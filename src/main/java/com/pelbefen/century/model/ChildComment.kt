/*
 * Immutable comment record whose equality compares all four fields.
 */
package com.pelbefen.century.model

data class ChildComment(
    val comment: String, val createTime: String,
    val headImgUrl: String, val nickName: String
)
