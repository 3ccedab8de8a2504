/*
 * Holds one user's profile as read-only values: department and duty level each as an id plus a
 * name, post name, phone, two image strings, and integer codes for gender, boss and leave status.
 */
package com.pelbefen.century.model

data class SystemUserInfo(
    //公司负责人
    val agentBoss: Int,
    //市场岗位等级
    val agentLevel: String,
    //用户部门id
    val departmentId: Int,
    //部门名称
    val departmentName: String,
    //职务等级id
    val dutyLevelId: Int,
    //职务等级名称
    val dutyLevelName: String,
    //性别
    val gender: Int,
    val longName: String,
    val name: String,
    val phone: String,
    //职务名称
    val postName: String,
    val type: Int,
    val wxAvatar: String,
    val wxQrcodeImage: String,
    //是否为老板
    val boss: Int,
    //离职状态
    val leaveStatus: Int
)
