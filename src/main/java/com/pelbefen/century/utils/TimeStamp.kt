package com.pelbefen.century.utils

import java.util.Calendar
import java.util.Date

object TimeStamp {

    private val WEEK_DAYS = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

    /**
     * Day of the week of date, e.g. "周一".
     */
    fun getWeekOfDate(date: Date): String {
        val calendar = Calendar.getInstance()
        calendar.time = date
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1]
    }
}
