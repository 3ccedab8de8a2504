/*
 * Links a user to a target by id and type; createTime stays a string.
 */
package com.pelbefen.century.model

data class PunchInfo(
    val createTime: String,
    val id: Int,
    val targetId: Int,
    val targetTitle: String,
    val targetType: Int,
    val userId: Int,
    val userNickName: String,
    val userRealName: String
)
