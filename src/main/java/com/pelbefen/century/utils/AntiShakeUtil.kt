package com.pelbefen.century.utils

import android.view.View

/**
 * Drops repeated taps: a click on the same view within INTERVAL ms of the last accepted one is
 * invalid.
 */
object AntiShakeUtil {

    private const val INTERVAL = 800L
    private var lastViewId = View.NO_ID
    private var lastClickTime = 0L

    /**
     * True when the click should be ignored. The first click on a view, or any click after the
     * interval, is valid and is recorded.
     */
    fun isInvalidClick(view: View?): Boolean {
        val now = System.currentTimeMillis()
        val id = view?.id ?: View.NO_ID
        if (id == lastViewId && now - lastClickTime < INTERVAL) {
            return true
        }
        lastViewId = id
        lastClickTime = now
        return false
    }
}
