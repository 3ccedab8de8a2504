/*
 * Turns touch events on a NestedScrollView into a delayed scrolling on/off callback. Each move or
 * scroll event cancels any pending stop report and schedules true after startDelay ms, and lifting
 * or cancelling the touch schedules false after stopDelay ms.
 */
package com.pelbefen.century.exts

import android.view.MotionEvent
import android.view.View
import androidx.core.widget.NestedScrollView

fun NestedScrollView.onScrollStateChanged(
    startDelay: Long = 100L,
    stopDelay: Long = 400L,
    listener: (isScrolling: Boolean) -> Unit
) {
    this.setOnTouchListener(object : View.OnTouchListener {
        // A single shared Runnable instance, so removeCallbacks can find and cancel the pending
        // stop report.
        private val stopRunnable = Runnable { listener.invoke(false) }

        override fun onTouch(view: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                    handler.postDelayed(stopRunnable, stopDelay)
                MotionEvent.ACTION_SCROLL, MotionEvent.ACTION_MOVE -> {
                    handler.removeCallbacks(stopRunnable)
                    handler.postDelayed({
                        listener.invoke(true)
                    }, startDelay)
                }
            }
            // Returning false leaves the event unconsumed, so the view still scrolls normally.
            return false
        }
    })
}
