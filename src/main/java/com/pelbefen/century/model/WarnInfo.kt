/*
 * Mutable holder of three Int indicators; as a data class, equality compares all three.
 */
package com.pelbefen.century.model

data class WarnInfo(
        /**
         *带来学习提醒数量
         */
        var learnCount:Int,
        /**
         * 消息中心是否有未读消息，1 是 0否
         */
        var msgIsRead:Int,
        /**
         * 今日推荐的新增数量
         */
        var recommenCount:Int
)
