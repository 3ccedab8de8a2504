package com.pelbefen.century.model

import java.util.ArrayList

/**
 * As a data class, equality and hashCode include every var and the mutable questionList, so
 * changing one changes the hash.
 */
data class PaperInfo(
    var categoryId: Int,//章节
    var courseId: Int,
    var createBy: Int,
    var createTime: String,
    var degree: Int,//难度
    var deleted: Int,
    var enabled: Int,
    var examCount: Int,//答题次数
    var examTime: Int,
    var fullMarks: Int,//总分
    var hasCount: Int,//以做答I次数
    var id: Int,
    var isPublic: Int,//是否是广场试卷 0-不是，1-是,2-草稿,3-精选
    var paperVersion: Int,//版本号
    var passLine: Int,//及格线
    var questionList: ArrayList<HomeworkInfo>,
    var reExamCount: Int,//重答次数
    var timeType: Int,//限时类型
    var title: String,
    var type: Int,//类型 0-课后练习，1-课堂练习
    var updateBy: Int,
    var updateTime: String
)
