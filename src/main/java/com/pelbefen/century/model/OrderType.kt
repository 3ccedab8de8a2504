/*
 * Lists order kinds as bare constants that carry no numeric code of their own.
 */
package com.pelbefen.century.model

/**
 * 	1-首冲 2-复冲 3-赠送好友 4-直接购买课程 5-直播获打赏资料 6-直播购买资料 7-班内购买资料 8-格拉纳达报名 9-线下课程
 *
 */
enum class OrderType{
    /**
     * Ordinals start here at zero, so inserting or reordering constants shifts every later
     * ordinal.
     */
    ORDER_TYPE_VIP,
    ORDER_TYPE_VIP_GRANADA,
    ORDER_TYPE_VIP_GROUP,
    ORDER_TYPE_SEND_FRIEND,
    ORDER_TYPE_RESOURCE,
    ORDER_TYPE_REWARD_RESOURCE,
    ORDER_TYPE_REWARD_LIVE_ADMIRE,
    ORDER_TYPE_LIVE_CLASS,
    ORDER_TYPE_LIVE_BUY,
    ORDER_TYPE_GRANADA_SIGN,
    ORDER_TYPE_LINE_CLASS,
    ORDER_TYPE_AFFILIATE,
    ORDER_TYPE_MARKETING_JOIN_GROUP,
    ORDER_TYPE_MARKETING_FLASH_SALE,
    ORDER_TYPE_MARKETING_SET_MEAL
}
