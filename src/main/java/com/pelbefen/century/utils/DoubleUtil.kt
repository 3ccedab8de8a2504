package com.pelbefen.century.utils

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * Price text. Both round half up to two decimals.
 */
object DoubleUtil {

    /**
     * Drops zero decimals: 12.0 gives "12", 12.5 gives "12.5", 0.125 gives "0.13".
     */
    fun format2(value: Double): String {
        val format = DecimalFormat("0.##")
        format.roundingMode = RoundingMode.HALF_UP
        return format.format(value)
    }

    /**
     * Always two decimals: 12.0 gives "12.00", 0.125 gives "0.13".
     */
    fun roundDouble(value: Double): String {
        return BigDecimal(value.toString()).setScale(2, RoundingMode.HALF_UP).toPlainString()
    }
}
