/*
 * A mutable, non-data holder of one homework result; it nests a PaperInfo and a list of
 * QuestionResultInfo, and every field must be supplied.
 */
package com.pelbefen.century.model

class HomeworkResultInfo(var courseInfoId: Int, var createBy: Int, var createTime: String, var deleted: Int, var id: Int, var marks: Int, var fullMarks: Int, var paper: PaperInfo, var questionResultList: ArrayList<QuestionResultInfo>, var paperId:Int, var userId: Int, var visitWay: Int, var updateBy: Int, var updateTime: String)
