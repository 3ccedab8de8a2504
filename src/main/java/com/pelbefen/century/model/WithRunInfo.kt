/*
 * Ten read-only item fields in a plain class, so equality is by identity.
 */
package com.pelbefen.century.model

class WithRunInfo(
    val cover: String,
    val defaultAmount: Int,
    val duration: Int,
    val id: Int,
    val playPower: Int,
    val progress: Int,
    val studyDay: String,
    val subtitle: String,
    val title: String,
    val viewCount: Int
)
