package com.pelbefen.century.model

/**
 * 是否播放完成
 */
class PlayCompletion()
