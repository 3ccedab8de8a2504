/*
 * One question's answer: an Int list, answer text and question id.
 */
package com.pelbefen.century.model

import java.util.ArrayList

data class AnswerInfo(
    var answer:ArrayList<Int>,
    var answerText:String,
    var questionId:Int
)
