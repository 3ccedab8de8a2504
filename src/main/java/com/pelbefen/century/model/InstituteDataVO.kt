package com.pelbefen.century.model

/**
 * 研究所信息
 */
class InstituteDataVO(
    var instituteStatus: Int,
    var previewProgress: Int,//直播预习进度
    var signInStatus: Int,//签到状态
    var attendStatus: Int,//报名状态
    var attendingStatus: Int,//是否报名
    var campStatus: Int,//训练营状态
    var campProgress: Int,
    var graduationStatus: Int,
    var downloadGraduationStatus: Int   // 毕业证的状态
)
