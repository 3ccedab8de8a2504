/*
 * Mutable data class for one question option; isSelected defaults to false, so callers may omit
 * it.
 */
package com.pelbefen.century.model

data class OptionInfo(
    var optContent:String,
    var createBy: Int,
    var createTime: String,
    var deleted: Int,
    var id: Int,
    var isAnswer:Boolean,
    var questionId: Int,
    var text: String,
    var updateBy: Int,
    var updateTime: String,
    var isSelected: Boolean = false    //题目选项是否选择
)
