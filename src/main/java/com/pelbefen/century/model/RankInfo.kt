/*
 * Holds one ranking entry; every field except url has a default, so callers must supply url.
 */
package com.pelbefen.century.model

data class RankInfo(
    val createTime: String = "",
    val id: Int = 0,
    val num: Int = 0,
    val points: Int = 0,
    val rownum: Int = 0,
    val targetId: Int = 0,
    val type: Int = 0,
    val updateTime: String = "",
    val url: String,
    val userHeadImgUrl: String = "",
    val userId: Int = 0,
    val userNickName: String = ""
    )
