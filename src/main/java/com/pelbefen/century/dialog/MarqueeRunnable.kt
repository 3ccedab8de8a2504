/*
 * Shows a message in the dialog's tvGongGao marquee by making its parent visible, setting the text
 * and registering the duration listener, then stopping and restarting the scroll. Nothing happens
 * when tvGongGao is null.
 */
package com.pelbefen.century.dialog

import android.view.View
import android.view.ViewGroup

internal class MarqueeRunnable(val dialog: LiveDiscussionDialog, private val msg: CharSequence) :
    Runnable {
    override fun run() {
        val view = dialog.tvGongGao
        if (view != null) {
            val parent = view.parent
            (parent as ViewGroup).visibility = View.VISIBLE
            view.text = msg

            view.setOnGetRollDurationListener(MarqueeRollDurationListener(view, this))
            view.stopScroll()//先把动画停掉
            view.startScroll()
        }
    }
}
