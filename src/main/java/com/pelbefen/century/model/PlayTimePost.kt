package com.pelbefen.century.model

/**
 * 课程播放日志
 */
class PlayTimePost(
    val time: Int = 0,
    val playPos: Int,
    val currentPlayId: Int = 0//播放中的章节id
)
