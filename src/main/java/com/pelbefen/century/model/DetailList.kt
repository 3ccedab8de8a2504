/*
 * Immutable record of a nickname, avatar URL and receive-time string.
 */
package com.pelbefen.century.model

data class DetailList(
    val headImgUrl: String,
    val nickName: String,
    val receiveTime: String
)
