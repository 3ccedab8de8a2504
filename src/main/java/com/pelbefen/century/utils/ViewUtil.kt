package com.pelbefen.century.utils

import android.text.Layout
import android.widget.TextView
import java.util.Calendar

class ViewUtil {
    companion object {
        @JvmStatic
        fun overTwoLines(target: TextView?): Boolean {
            // A null view, or one without a layout yet, yields false.
            val layout: Layout = target?.layout ?: return 0 >= 1
            val lineStartVertical = layout.getLineForVertical(target.scrollY)
            val lineEndVertical = layout.getLineForVertical(target.height + target.scrollY)
            // True when the line at the visible bottom edge has index 1 or higher.
            return lineEndVertical >= 1

        }


        /**
         * Shared by all callers; starting at 0, the first call always passes.
         */
        var lastClickTime: Long = 0
        private const val LIMIT_TIME = 300L
        // Returns true and records the time when more than LIMIT_TIME ms have passed since the last accepted click
        @JvmStatic
        fun isFastDoubleClick(): Boolean {
            (Calendar.getInstance()).also {
                val currentTime = it.timeInMillis
                if (currentTime - lastClickTime > LIMIT_TIME) {
                    lastClickTime = currentTime
                    return true
                }
            }
            return false
        }
    }
}
