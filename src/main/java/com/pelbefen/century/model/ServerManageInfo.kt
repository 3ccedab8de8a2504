package com.pelbefen.century.model

/**
 * 团队管理对象
 */
data class ServerManageInfo(
    val agentBoss: Int,
    val agentLevel: String,
    val departmentId: Int,
    val departmentName: String,
    val dutyLevelId: Int,
    val dutyLevelName: String,
    val gender: Int,
    val longName: String,
    val name: String,
    val phone: String,
    val postName: String,
    val type: Int,
    val wxAvatar: String,
    val wxQrcodeImage: String,
    val leaveStatus: Int
)
