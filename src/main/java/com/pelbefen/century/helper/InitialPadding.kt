package com.pelbefen.century.helper

/**
 * A class which captures the padding state of a View so it can be restored later.
 */
data class InitialPadding(
        val left: Int, val top: Int, val right: Int, val bottom: Int
)
