/*
 * Immutable holder of four required, non-null string fields.
 */
package com.pelbefen.century.model

data class RankReceiver(
    val id: String,
    val title: String,
    val inviteImg: String,
    val cover: String
)
