package com.pelbefen.century.model

/**
 * @param buyCount 购买课程数量
 * @param cardCount 我的卡包数量
 * @param examCount 作业考试数量
 * @param noteCount 咨询助教数量
 */
class CountInfo(
    val buyCount: Int,
    val cardCount: Int,
    val examCount: Int,
    val noteCount: Int
)
