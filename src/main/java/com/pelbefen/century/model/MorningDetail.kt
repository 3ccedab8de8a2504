/*
 * Data class wrapping one non-null detailContent string, compared by value.
 */
package com.pelbefen.century.model

data class MorningDetail(
    val detailContent: String
)
