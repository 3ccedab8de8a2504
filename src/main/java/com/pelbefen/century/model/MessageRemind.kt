/*
 * Holds one message reminder's fields; receiver may be null, others cannot.
 */
package com.pelbefen.century.model

class MessageRemind(
    val createTime: String,
    val id: Int,
    val readStatus: Int,
    val readTime: String,
    val receiver: Int?,
    val type: Int
)
