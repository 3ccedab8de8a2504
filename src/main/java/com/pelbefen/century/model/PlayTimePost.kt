package com.pelbefen.century.model

/**
 * 课程播放日志
 */
class PlayTimePost(
    val time: Int = 0,
    val playPos: Int
)
