/*
 * One resource entry under a themeId, with cover, title, subtitle and viewCount.
 */
package com.pelbefen.century.model

data class ThemeDetailInfo(
    val id: Int,
    val resourceCover: String,
    val resourceId: Int,
    val resourceSubtitle: String,
    val resourceTitle: String,
    val themeId: Int,
    val viewCount: Int
)
