/*
 * Serializable, fully mutable record of one question with its options and answers; only refAnswer
 * and userAnswer have defaults, empty strings, yet both accept null.
 */
package com.pelbefen.century.model

import java.io.Serializable

data class HomeworkInfo(
    var answerText: String,
    var createBy: Int,
    var createTime: String,
    var deleted: Int,
    var id: Int,
    var marks: Int,
    var optionList: ArrayList<OptionInfo>,
    var paperId: Int,
    var title: String,
    var type: Int,
    var updateBy: Int,
    var updateTime: String,
    var selectedAnswerId: ArrayList<Int>,
    var refAnswer: String? = "",
    var userAnswer: String? = ""
): Serializable
