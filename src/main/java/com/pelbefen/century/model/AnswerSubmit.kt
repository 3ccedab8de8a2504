/*
 * Groups the answers for one exam and paper; the answer list may be null.
 */
package com.pelbefen.century.model

import java.util.ArrayList

class AnswerSubmit (
    var examId : Int,
    var paperId:Int,
    var answerList:ArrayList<AnswerInfo>?

)
