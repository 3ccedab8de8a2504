package com.pelbefen.century.model

/**
 * Describe :获取播放音频或者视频
 */
data class TranscodeMedia (
    val audioStreamSet: ArrayList<AudioStream>?,
    val bitrate: Int,
    val container: String?,
    val definition: Int,
    val duration: Int,
    val height: Int,
    val md5: String?,
    val size: Int,
    val url: String?,
    val videoStreamSet:  ArrayList<VideoStream>?,
    val width: Int,
    val downloadUrl: String?
)
