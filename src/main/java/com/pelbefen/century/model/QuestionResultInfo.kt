/*
 * Holds one exam answer record: the user's answer, the reference answer, a correctness value and
 * the question it belongs to.
 */
package com.pelbefen.century.model

/**
 * Only the two user-answer fields are nullable; every other field must be given a value.
 */
data class QuestionResultInfo(var correct:Int,var createBy:Int, var createTime:String
                         ,var deleted:Int,var examId:Int,var id:Int,var question:HomeworkInfo,
                         var paperId:Int,var questionId:Int,var refAnswer:String,var updateBy:Int,
                         var updateTime:String,var userAnswer:String?,var userAnswerText:String?)
