package com.pelbefen.century.model

/**
 * 指定跳转位置的参数
 */
data class SpecifyPositionModel(val name: String, val resourceId: Int, val chapterId: Int)
