package com.pelbefen.century.model

/**
 * 直播回播详情
 */
data class PlaybackInfo(
    var title: String,
    var createTime: Long,
    var duration: String,
    var videoId: String,
    var videoPoolId: String
)
