package com.pelbefen.century.model

/*
 *  悬浮窗广告
 * */
data class PupInfo(
    val cover: String,
    val id: Int,
    val name: String,
    val redirectUrl: String,
    val sort: Int,
    val text: String,
    val textId: Int,
    val type: Int,
    val visibleType: String?
)
